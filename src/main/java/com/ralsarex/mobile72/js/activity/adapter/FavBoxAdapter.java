/*
 * Shows saved messages as rows with the sender name, keyword-highlighted content, an attachment
 * label, a date or today label, and a reply button. The list is either a new empty one or the
 * caller's list used as is; addCommentList and clear change it and refresh the view. getView binds
 * each row through the inherited setnameandcontent. A reply tap starts NewWriteSmsActivity with
 * the message's sender and id.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.NewWriteSmsActivity;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 收藏箱adapter
 * 
 */
public class FavBoxAdapter extends BaseSmsAdapter {

	private Context context;
	public List<FavBox> favList;

	public FavBoxAdapter(Context context) {
		this.context = context;
		favList = new ArrayList<FavBox>();
	}

	/**
	 * The given list is stored rather than copied, so later changes by the caller show up after
	 * the next refresh.
	 */
	public FavBoxAdapter(Context context, List<FavBox> data) {
		this.context = context;
		favList = data;
		}

	@Override
	public int getCount() {
		return favList.size();
	}

	@Override
	public Object getItem(int position) {
		return favList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids come from the stored record's get_id value rather than from the position.
		return favList.get(position).get_id();
	}

	/**
	 * Items are appended after the current ones, and the view refreshes at once.
	 */
	public void addCommentList(List list) {
		favList.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		if (favList != null) {
			favList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FavBox fb;
		final MessageViewHold viewhold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.smsitem, null);
			viewhold = new MessageViewHold();
			viewhold.name = (TextView) convertView
					.findViewById(R.id.maillist_name);
			viewhold.content = (TextView) convertView
					.findViewById(R.id.maillist_content);
			viewhold.time = (TextView) convertView
					.findViewById(R.id.maillist_time);
			viewhold.fujian = (TextView) convertView.findViewById(R.id.maillist_fujian);
			viewhold.huifuLayout = (LinearLayout) convertView.findViewById(R.id.huifuLayout);
			viewhold.shoucangLayout = (LinearLayout) convertView.findViewById(R.id.shoucangLayout);
			convertView.setTag(viewhold);
		} else {
			viewhold = (MessageViewHold) convertView.getTag();
		}

		fb = favList.get(position);
		setnameandcontent(viewhold.name, viewhold.content,viewhold.fujian, fb.sendername,fb.content,fb.attachments);
		if (fb.timestamp != null) {
			// Today's entries show the 今天 label, and other entries show the string from
			// TextUtil.subdatestring. A null timestamp leaves the field blank.
			if (checkWeatherToday(fb.timestamp)) {
				viewhold.time.setText("今天");
			} else {
				viewhold.time.setText(TextUtil.subdatestring(fb.timestamp));
			}
		} else {
			viewhold.time.setText("");
		}
		// A sender id of "0", null or empty hides reply. Any other sender id shows it.
		if ("0".equals(fb.senderid)||fb.senderid==null||"".equals(fb.senderid)) {
			viewhold.huifuLayout.setVisibility(android.view.View.GONE);
		} else {
			viewhold.huifuLayout.setVisibility(android.view.View.VISIBLE);
		}
		// shoucangLayout is hidden on every row here.
		viewhold.shoucangLayout.setVisibility(android.view.View.GONE);
		// A new listener is set on each bind and captures this row's FavBox, so a recycled view
		// replies to the message it now shows.
		viewhold.huifuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent replyin = new Intent(context, NewWriteSmsActivity.class);
				// Extras passed: send_type 6, the sender's name and id, and the message id.
				replyin.putExtra("send_type", 6);
				replyin.putExtra("reply_name", fb.sendername);
				replyin.putExtra("reply_id", fb.senderid);
				replyin.putExtra("msg_id", fb.msg_id);
				context.startActivity(replyin);

			}
		});
		return convertView;
	}

	/**
	 * 判断一个字符串是否是今天
	 * 
	 * @param strDate
	 * @return
	 */
	private boolean checkWeatherToday(String strDate) {
		// If parse4 returns null, the string counts as not today.
		Date date = DateFormatUtil.parse4(strDate);
		if (date != null) {
			// Date.getYear() counts from 1900
			if (date.getYear() + 1900 == Calendar.getInstance().get(Calendar.YEAR)
					&& date.getMonth() == Calendar.getInstance().get(
							Calendar.MONTH)
					&& date.getDate() == Calendar.getInstance().get(
							Calendar.DATE)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
