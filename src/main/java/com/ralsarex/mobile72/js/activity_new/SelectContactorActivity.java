package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;

import java.util.List;

/**
 * Picks members of one contact group: ChmobileApplication.tmpUserList, filled by
 * SelectContactGroupActivity. Extras: "title" (the group name), "is_group_selected" (the whole
 * group is picked already), "multi_selectable" (default true). "确定" puts the picked members'
 * ids into ChmobileApplication.choosedSenderIds and returns "is_select_all"; when every member is
 * picked the group selection stands for them and their ids are left out. With a single choice a
 * tap picks that member alone and returns at once. Teachers (type 1) may pick only members with
 * issend 1.
 */
public class SelectContactorActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

	private List<User> users;
	private boolean multiSelectable;
	private ListView listView;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_select_contactor);
	}

	@Override
	protected void initParmas() {
		users = ChmobileApplication.tmpUserList;
		multiSelectable = getIntent().getBooleanExtra("multi_selectable", true);
		boolean groupSelected = getIntent().getBooleanExtra("is_group_selected", false);
		for (User user : users) {
			user.checked = isSelectable(user)
					&& (groupSelected || ChmobileApplication.choosedSenderIds.contains(user.remote_id));
		}
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void setView() {
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		AppUtils.setOnClickForViews(this, new int[] { R.id.back, R.id.ok, R.id.btn_select_all }, this);
		if (!multiSelectable) {
			findViewById(R.id.ok).setVisibility(View.GONE);
			findViewById(R.id.btn_select_all).setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			boolean all = isAllSelected();
			for (User user : users) {
				if (user.checked && !all) {
					ChmobileApplication.choosedSenderIds.add(user.remote_id);
				} else {
					ChmobileApplication.choosedSenderIds.remove(user.remote_id);
				}
			}
			done(all);
			break;
		case R.id.btn_select_all:
			boolean select = !isAllSelected();
			for (User user : users) {
				user.checked = select && isSelectable(user);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = users.get(position);
		if (!isSelectable(user)) {
			return;
		}
		if (multiSelectable) {
			user.checked = !user.checked;
			adapter.notifyDataSetChanged();
		} else {
			ChmobileApplication.choosedSenderIds.clear();
			ChmobileApplication.choosedSenderIds.add(user.remote_id);
			done(false);
		}
	}

	private void done(boolean selectAll) {
		setResult(Activity.RESULT_OK, new Intent().putExtra("is_select_all", selectAll));
		finish();
	}

	/** True when at least one member may be picked and all such members are. */
	private boolean isAllSelected() {
		boolean any = false;
		for (User user : users) {
			if (isSelectable(user)) {
				if (!user.checked) {
					return false;
				}
				any = true;
			}
		}
		return any;
	}

	private boolean isSelectable(User user) {
		return ChmobileApplication.mUser.type != 1 || user.issend == 1;
	}

	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return users.get(position).remote_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.select_contactor_list_child_item, null);
			}
			User user = users.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.nicknameTextView);
			name.setText(user.nickname);
			name.setTextColor(isSelectable(user) ? Color.BLACK : Color.GRAY);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			// the row takes the taps
			cb.setClickable(false);
			cb.setFocusable(false);
			cb.setChecked(user.checked);
			return convertView;
		}
	};
}
