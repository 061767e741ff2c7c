/*
 * Lists by name the classrooms returned by app.getAllClassRoom() and returns the one the user
 * taps. A tap sets result code 1, puts the room in the "from_class_choose_activity" extra and
 * finishes. The back button, shown as cancel with no background, finishes without setting a
 * result.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.ClassRoom;

import java.util.List;

/**
 * 班级选择
 */
public class ClazzChooseActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reads the outer classRooms list directly, so that list must be non-null before the adapter
	 * is asked for its count.
	 */
	class ClazzChooseAdapter extends BaseAdapter {

		class ChooseViewHolder {
			public TextView nameText;
		}

		public ClassRoom getRoom(int position) {
			return classRooms.get(position);
		}

		@Override
		public int getCount() {
			return classRooms.size();
		}

		@Override
		public Object getItem(int position) {
			return getRoom(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, because rooms here are identified only by their place
			// in the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChooseViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(ClazzChooseActivity.this)
						.inflate(R.layout.item_list_single_text_center, null);
				holder = new ChooseViewHolder();
				holder.nameText = ((TextView) convertView
						.findViewById(R.id.list_textshow));
				convertView.setTag(holder);
			} else {
				holder = (ChooseViewHolder) convertView.getTag();
			}
			ClassRoom room = getRoom(position);
			holder.nameText.setText(room.getName());
			return convertView;
		}

	}

	private ListView listView;
	private List<ClassRoom> classRooms;
	private ClassRoom selectedRoom;
	private Button backButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazz_choose);
		setTitle(R.string.title_clazz_choose);
		backButton = (Button) findViewById(R.id.back);
		backButton.setText(R.string.cancel);
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable; TargetApi silences the lint check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			backButton.setBackground(null);
		} else {
			backButton.setBackgroundDrawable(null);
		}
		listView = (ListView) findViewById(R.id.listView);
		backButton.setOnClickListener(this);
		// Assigned before the adapter is attached, since getCount calls size on this list.
		classRooms = app.getAllClassRoom();
		final ClazzChooseAdapter adapter = new ClazzChooseAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedRoom = adapter.getRoom(position);
				Intent intent = new Intent();
				intent.putExtra("from_class_choose_activity",
						selectedRoom);
				// The result code is 1, not RESULT_OK, so the caller must compare against 1 to
				// read the chosen room.
				setResult(1,intent);
				finish();
			}

		});
	}
}
