/*
 * Shows a grid of users from a list, followed by two fixed trailing cells that carry an add image
 * and a delete image. getData starts SearchUserTask, whose onPostExecute builds a UserGridAdapter
 * over the task's list and attaches it to the grid. Clicks go to onUserGridItemClick, which
 * ignores the two trailing cells and reads the clicked user's id from the adapter's list.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.V2User;

import java.util.ArrayList;
import java.util.List;

public class V3_GroupTalkingActivity extends BaseActivity2 {

	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.v3_grouptalking);
	}

	@Override
	protected void initView() {
		super.initView();

		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);

		GridView gvUserList = (GridView) findViewById(R.id.gvUserList);
		// The click listener is attached now, but the adapter only arrives when SearchUserTask
		// finishes, so clicks before that have no cells to hit.
		gvUserList.setOnItemClickListener(new onUserGridItemClick());
	}

	@Override
	protected void initParmas() {
		super.initParmas();
	}

	@Override
	protected void getData() {
		super.getData();

		new SearchUserTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private class SearchUserTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Holds the enclosing activity so the adapter it creates can get the layout inflater
		 * service.
		 */
		private Context context = V3_GroupTalkingActivity.this;
		private List<V2User> list = new ArrayList<V2User>();

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute runs on the main thread, so the grid can be given its adapter here;
			// the adapter shares this task's list rather than a copy.
			UserGridAdapter userAdapter = new UserGridAdapter(context, list);
			GridView gvUserHeaders = (GridView) findViewById(R.id.gvUserList);
			gvUserHeaders.setAdapter(userAdapter);
		}
	}

	private class onUserGridItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			// The cast holds because the only adapter ever set on this grid is a UserGridAdapter.
			UserGridAdapter adapter = (UserGridAdapter) parent.getAdapter();
			List<V2User> list = adapter.list;

			// the last two cells are the add and delete buttons
			if (position == (adapter.getCount() - 1) || position == (adapter.getCount() - 2)) {
				return;
			}

			// Positions below the last two map one-to-one onto list indices, so position can index
			// the list directly.
			long userId = list.get(position).id;
		}
	}

	/**
	 * Wraps a user list and reports two extra cells past its end; getView picks what to draw from
	 * where the position falls relative to getCount().
	 */
	private class UserGridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private List<V2User> list;

		public UserGridAdapter(Context ctx, List<V2User> items) {
			this.context = ctx;
			this.list = items;
			mInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Two cells are added for the trailing action images: with 3 users this returns 5,
			// positions 0 to 2 being users, 3 the add cell and 4 the delete cell.
			return list.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			UserHolder itemHolder;
			// A new cell view is inflated only when there is none to reuse; its views are cached
			// in a UserHolder tag so reused cells skip findViewById.
			if (convertView == null) {
				itemHolder = new UserHolder();
				convertView = mInflater.inflate(
						R.layout.item_grouping_userheader, null);

				itemHolder.ivUserHeader = (ImageView) convertView
						.findViewById(R.id.ivUserHeader);
				itemHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tvUserName);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (UserHolder) convertView.getTag();
			}

			// getCount() - 3 equals list.size() - 1, the last user index; with 3 users, positions
			// 0 to 2 show a nickname, 3 gets the add image and 4 the delete image.
			if (position <= (getCount() - 3)) {
				V2User user = list.get(position);
				itemHolder.tvUserName.setText(user.nickname);
			} else if (position == (getCount() - 2)) {
				itemHolder.ivUserHeader
						.setBackgroundResource(R.drawable.shuoshuo_pic_add_n);
			} else if (position == (getCount() - 1)) {
				itemHolder.ivUserHeader
						.setBackgroundResource(R.drawable.v3_group_delete);
			}

			return convertView;
		}

		private class UserHolder {

			public ImageView ivUserHeader;
			public TextView tvUserName;
		}
	}

}
