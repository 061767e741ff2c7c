/*
 * Shows sent messages as list rows for a list view. Each row is built from a SendBox taken from
 * sendList. getView inflates or reuses a row, hides the operation controls, and passes the
 * receiver, content and attachments through the overridden setnameandcontent. That method shortens
 * the receiver list before the base class fills the text views. The time column shows "今天" when
 * checkWhetherToday matches the current local date, and the subdatestring form of the timestamp
 * otherwise.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendBoxAdapter extends BaseSmsAdapter {

	/**
	 * Public and mutable; getCount, getItem, getItemId and getView all read it directly by
	 * position.
	 */
	public List<SendBox> sendList;
	private Context context;

	public SendBoxAdapter(Context context) {
		this.context = context;
		sendList = new ArrayList<SendBox>();
	}
	/**
	 * The given list is kept as is, not copied, so later changes to it show up on the next
	 * refresh.
	 */
	public SendBoxAdapter(Context context, List<SendBox> List) {
		this.context = context;
		sendList = List;
	}
	@Override
	public int getCount() {
		return sendList.size();
	}

	@Override
	public Object getItem(int position) {
		return sendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the model's _id, not from the position.
		return sendList.get(position).get_id();
	}

	/**
	 * Appends to the end of the list and then refreshes the view, so rows already shown keep their
	 * positions.
	 */
	public void addCommentList(List v) {
		sendList.addAll(v);
		this.notifyDataSetChanged();
	}

	public void clear() {
		if (null != sendList) {
			sendList.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHold viewhold;
		if (null == convertView) {

			// Inflates only when there is no recycled row; the holder is stored as the tag so
			// later calls skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.smsitem, null);
			viewhold = new MessageViewHold();

			viewhold.name = (TextView) convertView.findViewById(R.id.maillist_name);
			viewhold.content = (TextView) convertView.findViewById(R.id.maillist_content);
			viewhold.time = (TextView) convertView.findViewById(R.id.maillist_time);
			viewhold.fujian = (TextView) convertView.findViewById(R.id.maillist_fujian);	
			viewhold.huifuLayout = (LinearLayout) convertView.findViewById(R.id.huifuLayout);
			viewhold.shoucangLayout = (LinearLayout) convertView.findViewById(R.id.shoucangLayout);
			viewhold.caozuoLayout = (RelativeLayout) convertView.findViewById(R.id.caozuoLayout);
			viewhold.bottomCaozuo = (TextView) convertView.findViewById(R.id.bottom);
			viewhold.topCaozuo = (TextView) convertView.findViewById(R.id.top);
			convertView.setTag(viewhold);
		} else {
			viewhold = (MessageViewHold) convertView.getTag();
		}
		// Runs on every bind, for new and recycled rows alike, so the operation layout and both
		// top and bottom controls stay hidden in this list.
		viewhold.caozuoLayout.setVisibility(View.GONE);
		viewhold.bottomCaozuo.setVisibility(View.GONE);
		viewhold.topCaozuo.setVisibility(View.GONE);
		
		SendBox sb = sendList.get(position);
		
		setnameandcontent(viewhold.name, viewhold.content, viewhold.fujian, sb.receiver, sb.content, sb.attachments);//调父类方法
		// A timestamp that parse4 cannot read counts as not today and falls through to
		// subdatestring.
		if(checkWhetherToday(sb.timestamp)){
			viewhold.time.setText("今天");
		}else{
			viewhold.time.setText(TextUtil.subdatestring(sb.timestamp));
		}
		
		return convertView;
	}
	@SuppressWarnings("deprecation")
	private boolean checkWhetherToday(String strDate){
		Date date = DateFormatUtil.parse4(strDate);
		Date nowDate = new Date();
		if(null != date && 
				date.getYear()== nowDate.getYear() && 
				date.getMonth()==nowDate.getMonth() && 
				date.getDate() == nowDate.getDate()){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	protected void setnameandcontent(TextView tv_name, TextView tv_content,
			TextView tv_fujian,String strname, String strcontent, String strattachment) {//覆写父类方法
		// Commas are tried first and semicolons only if there is no comma. For example, "A,B,C"
		// becomes "A等人", "A;B" becomes "A等人", and a single "A" stays "A". strname must not be
		// null.
		String[] namearr = strname.split(",");
		String namenew = "";
		if (namearr.length > 1) {
			namenew = namearr[0] + "等人";
 		} else {
 			namearr = strname.split(";");
 			if (namearr.length > 1) {
 				namenew = namearr[0] + "等人";
 			} else {
 				namenew = strname;
 			}
 		}
		super.setnameandcontent(tv_name, tv_content, tv_fujian, namenew, strcontent, strattachment);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
