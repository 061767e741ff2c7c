package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralsarex.mobile72.js.data.CoursewareType;

import java.util.List;

/**
 * One check box per courseware type. Checking a box sets that type's isChecked, which the send
 * screen reads back through getCoursewareList().
 */
public class CoursewareTypeAdapter extends BaseAdapter {
	private final Context context;
	private List<CoursewareType> coursewareList;

	public CoursewareTypeAdapter(Context context, List<CoursewareType> coursewareList) {
		this.context = context;
		this.coursewareList = coursewareList;
	}

	/** Shows this list; the adapter keeps and edits the given instance. */
	public void setCoursewareList(List<CoursewareType> coursewareList) {
		this.coursewareList = coursewareList;
		notifyDataSetChanged();
	}

	public List<CoursewareType> getCoursewareList() {
		return coursewareList;
	}

	@Override
	public int getCount() {
		return coursewareList.size();
	}

	@Override
	public Object getItem(int position) {
		return coursewareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox box = (CheckBox) convertView;
		if (box == null) {
			box = new CheckBox(context);
		}
		final CoursewareType type = coursewareList.get(position);
		// The old row's listener is removed first, so setChecked does not write to that type.
		box.setOnCheckedChangeListener(null);
		box.setText(type.name);
		box.setChecked(type.isChecked);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				type.isChecked = isChecked;
			}
		});
		return box;
	}
}
