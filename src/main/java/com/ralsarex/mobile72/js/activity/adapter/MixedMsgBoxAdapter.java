/*
 * Shows SmsSearchActivity.MsgBoxBean messages in smsitem rows. The name, content and attachment
 * text are filled by BaseSmsAdapter.setnameandcontent, and the time column shows the today label
 * for messages dated today and a shortened date otherwise. setDataList only swaps the list
 * reference and does not refresh the list.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.SmsSearchActivity;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.Date;
import java.util.List;

public class MixedMsgBoxAdapter extends BaseSmsAdapter {
	/**
	 * Null until setDataList is called; getCount treats null as an empty list.
	 */
	public List<SmsSearchActivity.MsgBoxBean> data;
	private Context context;
	
	public MixedMsgBoxAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself, so the caller's later changes show on the next redraw.
	 */
	public void setDataList(List<SmsSearchActivity.MsgBoxBean> data){
		this.data = data;
	}

	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHold viewhold;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.smsitem, null);
			viewhold = new MessageViewHold();
			viewhold.name = (TextView)convertView.findViewById(R.id.maillist_name);
			viewhold.content = (TextView)convertView.findViewById(R.id.maillist_content);
			viewhold.time = (TextView)convertView.findViewById(R.id.maillist_time);
			viewhold.fujian =(TextView) convertView.findViewById(R.id.maillist_fujian);
			convertView.setTag(viewhold);
		}else{
			viewhold = (MessageViewHold)convertView.getTag();
		}
		SmsSearchActivity.MsgBoxBean msg = data.get(position);
		
		setnameandcontent(viewhold.name,viewhold.content,viewhold.fujian,msg.name,msg.content,msg.attachments);
			
		// A timestamp that cannot be parsed counts as not today and falls through to
		// subdatestring.
		if(checkWhetherToday(msg.timeStamp)){
			viewhold.time.setText("今天");
		}else{
			viewhold.time.setText(TextUtil.subdatestring(msg.timeStamp));
		}
		return convertView;
	}

	
	/**
	 * Compares year, month and day of month using the deprecated Date getters, which read in the
	 * device's default time zone; a null parse result returns false.
	 */
	private boolean checkWhetherToday(String strDate){
		Date date = DateFormatUtil.parse4(strDate);
		Date today = new Date();
		if(date != null)
			return (date.getYear()==today.getYear()&&date.getMonth()==today.getMonth()&&date.getDate()==today.getDate());
		return false;
	}

}
