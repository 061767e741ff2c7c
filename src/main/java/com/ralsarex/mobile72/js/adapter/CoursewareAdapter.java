/*
 * Shows courseware items as rows with an icon, a title and a checkbox, and keeps each item's
 * checked state on the CoursewareType object itself. Tapping the row body opens the item's play
 * list in NewWebViewActivity and logs the click. Tapping the checkbox or its surrounding layout
 * toggles isChecked and logs that too. Rows are recycled through a view holder, and all listeners
 * are rebound on every getView call so they act on the item now shown.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.WebParams;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.CoursewareType;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CoursewareAdapter extends BaseAdapter {

	private List<CoursewareType> courseware = null;
	private ImageLoader imageLoader = null;
	private Context context;

	public CoursewareAdapter(Context context, List<CoursewareType> List) {
		this.context = context;
		this.courseware = List;
		// The image loader comes from the application singleton rather than from the caller.
		this.imageLoader = TApplication.getInstance().imageLoader;
	}

	public CoursewareType getCourseware(int position) {
		return courseware.get(position);
	}

	public List<CoursewareType> getCoursewareList() {
		return courseware;
	}

	/**
	 * Replaces the list reference outright; no items are copied or merged.
	 */
	public void setCoursewareList(List<CoursewareType> List) {
		courseware = List;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courseware.size();
	}

	@Override
	public Object getItem(int position) {
		return getCourseware(position);
	}

	@Override
	public long getItemId(int position) {
		// The id field must be a decimal string, or parseLong throws NumberFormatException.
		return Long.parseLong(courseware.get(position).id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CoursewareViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CoursewareViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_kejian, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll1);
			viewHolder.checkLayout = (LinearLayout) convertView
					.findViewById(R.id.ll2);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (CoursewareViewHolder) convertView.getTag();

		}

		final CoursewareType courseware = getCourseware(position);
		viewHolder.title.setText(courseware.name);
		viewHolder.checkbox.setTag(courseware.id);
		imageLoader.displayImage(courseware.typePic, viewHolder.icon,
				TApplication.getInstance().defaultOptionsPhoto);

		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A variety of 0 maps to type 1 and any other value to type 2; for id "42" with
				// variety 0 the URL ends in "/42/1".
				int type = courseware.variety == 0 ? 1 : 2;
				String url = ApiConfig.resPlayListUrl + "/" + courseware.id
						+ "/" + type;
				NewWebViewActivity.startWithClass(context, courseware.name,
						url, true, WebParams.emptyParams(),
						new WebAppBridge(), "");

				StatisticsLogger.getInstance(context).logClick(
						"SMPushCoursewareDetailClick", "", url, courseware.id,
						"");
			}
		});

		viewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick(
						"SMCoursewareCheckBtn", "", "", courseware.id, "");
				courseware.isChecked = !courseware.isChecked;
				// The checkbox is looked up through the tapped layout's parent, so it must sit in
				// the same parent as that layout.
				CheckBox checkbox = (CheckBox) ((View) v.getParent())
						.findViewById(R.id.checkbox);
				checkbox.setChecked(courseware.isChecked);
			}
		});

		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick(
						"SMCoursewareCheckBtn", "", "", courseware.id, "");
				// The CheckBox has already toggled itself before this runs; setting it from the
				// toggled model value keeps view and model equal.
				courseware.isChecked = !courseware.isChecked;
				CheckBox checkbox = (CheckBox) v;
				checkbox.setChecked(courseware.isChecked);
			}
		});

		// This is applied after binding so a recycled row shows this item's state, not the
		// previous item's; setChecked does not fire the click listeners.
		viewHolder.checkbox.setChecked(courseware.isChecked);

		return convertView;
	}

	class CoursewareViewHolder {
		ImageView icon;
		TextView title;
		CheckBox checkbox;
		LinearLayout itemLayout;
		LinearLayout checkLayout;
	}
}
