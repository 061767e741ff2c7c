package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.ClassRoom;

import java.util.List;

/**
 * Class search results: each row shows the class's nickname and its school. The list is the
 * caller's; refresh() redraws it after the caller changed it.
 */
public class ClassSearchAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<ClassRoom> rooms;

	public ClassSearchAdapter(Context context, List<ClassRoom> rooms) {
		this.inflater = LayoutInflater.from(context);
		this.rooms = rooms;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return rooms.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_class, parent, false);
			// These rows have no action.
			convertView.findViewById(R.id.btn1).setVisibility(View.GONE);
		}
		ClassRoom room = rooms.get(position);
		((TextView) convertView.findViewById(R.id.tvClassName)).setText(room.getClassroomNickName());
		((TextView) convertView.findViewById(R.id.tvSchoolName)).setText(room.getSchoolName());
		return convertView;
	}
}
