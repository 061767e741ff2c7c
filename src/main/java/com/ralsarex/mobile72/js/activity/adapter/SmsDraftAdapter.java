/*
 * Shows saved SMS drafts as list rows, using the same row layout as the other SMS lists. getView
 * binds only the name, content and time views. It hands receiverNames and content to the
 * four-argument setnameandcontent of BaseSmsAdapter. The time column shows "今天" for a draft saved
 * on the current local date, and a "yyyy-MM-dd HH:mm" string otherwise.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.model.SmsDraft;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SmsDraftAdapter extends BaseSmsAdapter{

	public List<SmsDraft> draftList;
	private Context context;
	
    /**
     * The given list is used directly, not copied.
     */
    public SmsDraftAdapter(Context context, List<SmsDraft> List) {
    	this.context = context;
    	draftList = List;
    }
    
    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must refresh the
     * view.
     */
    public void setDraftList(List<SmsDraft> List) {
    	draftList = List;
    }
    
	@Override
	public int getCount() {
		return draftList.size();
	}

	@Override
	public Object getItem(int position) {
		return draftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return draftList.get(position).get_id();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHold viewhold;
		if (null == convertView) {

			convertView = LayoutInflater.from(context).inflate(R.layout.smsitem, null);
			viewhold = new MessageViewHold();

			viewhold.name = (TextView) convertView.findViewById(R.id.maillist_name);
			viewhold.content = (TextView) convertView.findViewById(R.id.maillist_content);
			viewhold.time = (TextView) convertView.findViewById(R.id.maillist_time);
			convertView.setTag(viewhold);
		} else {
			viewhold = (MessageViewHold) convertView.getTag();
		}
		
		SmsDraft sb = draftList.get(position);
		// Unlike the sent list, no attachment view is passed and the receiver names are not
		// shortened here.
		setnameandcontent(viewhold.name, viewhold.content, sb.receiverNames, sb.content);
		if(checkWhetherToday(sb.timeStamp)){
			viewhold.time.setText("今天");
		}else{
			// The format is built on each bind and uses the default time zone, the same zone the
			// today check compares in.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");		
			viewhold.time.setText(sdf.format(new Date(sb.timeStamp)));
		}
		
		return convertView;
	}
	@SuppressWarnings("deprecation")
	private boolean checkWhetherToday(long millionSeconds){
		Date date = new Date(millionSeconds);
		Date nowDate = new Date();
		if(date.getYear()== nowDate.getYear() && date.getMonth()==nowDate.getMonth() && date.getDate() == nowDate.getDate()){
			return true;
		}else{
			return false;
		}
	}

}
