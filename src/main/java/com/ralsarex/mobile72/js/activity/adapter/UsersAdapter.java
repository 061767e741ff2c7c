/*
 * Shows users as list rows with a profile image, a name and one line of summary. The summary
 * depends on the type given to the constructor. Type 0 shows getDetailInfo2, and type 1 shows the
 * parsed timestamp as a relative date. The list starts empty and grows only through the two add
 * methods, each of which refreshes the view. Rows reuse recycled views through the Userviewhold
 * tag.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsersAdapter extends BaseAdapter {

	List<User> data;

	private Context context;
	/**
	 * Only 0 and 1 set the summary text; any other value leaves the summary view as it was
	 * inflated or last bound.
	 */
	private int mtype; // 0 UserDetail 1 以UserTimeline的方式显示

	private LayoutInflater mLayoutInflater;

	public UsersAdapter(Context context, int type) {
		this.context = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mtype = type;
		data = new ArrayList<User>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by position, so an id is not stable when the list changes.
		return position;
	}

	/**
	 * Appends the whole list and then refreshes once.
	 */
	public void add(List<User> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}
	
	public void add(User user){
		data.add(user);
		notifyDataSetChanged();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Userviewhold viewhold;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.user_list_item, null);

			viewhold = new Userviewhold();

			viewhold.profile = (ImageView) convertView.findViewById(R.id.profile_image);
			viewhold.name = (TextView) convertView.findViewById(R.id.name);
			viewhold.summary = (TextView) convertView.findViewById(R.id.summary);

			convertView.setTag(viewhold);

		} else {
			viewhold = (Userviewhold) convertView.getTag();
		}

		User user = data.get(position);

		// Drops the last six characters of profile_url and appends "big". A URL shorter than six
		// characters is not downloaded.
		if (user.profile_url.length() >= 6) {
			ImageDownloader.getinstace(context).download(user.profile_url.substring(0, user.profile_url.length() - 6) + "big", viewhold.profile);
		}
		viewhold.name.setText(User.getName(user));
		if (mtype == 0) {
			viewhold.summary.setText(user.getDetailInfo2());
		} else if (mtype == 1) {
			try {
				// Expects a "yyyy-MM-dd HH:mm:ss" string. If parsing throws ClientException, the
				// raw timestamp text is shown instead of a relative date.
				Date date = DateFormatUtil.parseDate(user.timestamp, "yyyy-MM-dd HH:mm:ss");
				viewhold.summary.setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				viewhold.summary.setText(user.timestamp);
			}
		}

		return convertView;
	}

	/**
	 * Caches the three row views so a recycled row is bound without looking them up again.
	 */
	private class Userviewhold {
		ImageView profile;
		TextView name;
		TextView summary;
	}
}
