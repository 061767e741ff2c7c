/*
 * Lists received messages (RecvBox) in smsitem rows with a reply action and a favourite action.
 * Reply opens NewWriteSmsActivity with the sender and message details. Favourite runs favsmstask,
 * an AsyncTask that calls ChmobileApplication.client.addSMSFav in the background and reports the
 * outcome through AlertUtil. Only the latest favourite task is kept in task, and each new click
 * cancels the previous one through CleanUtil.cancelTask.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.NewWriteSmsActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Attachment;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecvBoxAdapter extends BaseSmsAdapter{
	private Context context;
	public List<RecvBox> recvList;
	private AsyncTask<?,?,?> task;
	
	
	public RecvBoxAdapter(Context context){
		this.context = context;
		recvList = new ArrayList<RecvBox>();
	}

	/**
	 * Uses the caller's list directly; it must not be null, because getCount calls size() on it.
	 */
	public RecvBoxAdapter(Context context, List<RecvBox> data){
		this.context = context;
		this.recvList = data;
	}
	
	@Override
	public int getCount() {
		return recvList.size();
	}

	@Override
	public Object getItem(int position) {
		return recvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return recvList.get(position).get_id();
	}

	/**
	 * Appends rather than replaces, so repeated calls grow the list; the elements must be RecvBox
	 * because getView reads them as such.
	 */
	public void addCommentList(List moods){
		recvList.addAll(moods);
		this.notifyDataSetChanged();
	}
	
	public void clear(){
		if(recvList!=null)
			recvList.clear();
		this.notifyDataSetChanged();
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
			viewhold.fujian = (TextView)convertView.findViewById(R.id.maillist_fujian);
			viewhold.shoucangLayout = (LinearLayout)convertView.findViewById(R.id.shoucangLayout);
			viewhold.huifuLayout = (LinearLayout)convertView.findViewById(R.id.huifuLayout);
			convertView.setTag(viewhold);
		}else{
			viewhold = (MessageViewHold)convertView.getTag();
		}
		// The favourite area is hidden on every row, so its click listener below is never reached
		// from the screen.
		viewhold.shoucangLayout.setVisibility(View.GONE);
		final RecvBox rb = recvList.get(position);
		setnameandcontent(viewhold.name,viewhold.content,viewhold.fujian,rb.sendername,rb.content,rb.attachments);
		
		if(checkWhetherToday(rb.timestamp)){
			viewhold.time.setText("今天");
		}else{
			viewhold.time.setText(TextUtil.subdatestring(rb.timestamp));
		}
		// Reply is hidden when senderid is "0", null or empty, since there is no sender to answer.
		if("0".equals(rb.senderid)||rb.senderid == null || "".equals(rb.senderid)){
			viewhold.huifuLayout.setVisibility(View.GONE);
		}else{
			viewhold.huifuLayout.setVisibility(View.VISIBLE);
		}
		// Listeners are reattached on every call because a recycled row must act on the message it
		// now shows; rb is final so each click uses its own row's message.
		viewhold.huifuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent replyin = new Intent(context, NewWriteSmsActivity.class);
				if (ChmobileApplication.mUser != null) {
					// send_type is 6 for user type 1 and 5 otherwise; when mUser is null no extras
					// are put and the screen starts with none.
					replyin.putExtra("send_type", ChmobileApplication.mUser.type == 1 ? 6:5);
					replyin.putExtra("reply_name", rb.sendername);
					replyin.putExtra("reply_id", rb.senderid);
					replyin.putExtra("msg_id", rb.msg_id);
				}
				context.startActivity(replyin);
			}
		});
		viewhold.shoucangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling first means a second click does not leave two tracked requests
				// running.
				CleanUtil.cancelTask(task);
				if(rb!=null)
					task = new favsmstask().execute(rb);
			}
		});
		return convertView;
	}
	
	private class favsmstask extends
	AsyncTask<RecvBox, Void, Result> {

		@Override
		protected Result doInBackground(
				RecvBox... params) {
			RecvBox recv = params[0];
			Result result = null;
			long xt72chMessageId = 0;
			// When attachments is non-null, the first attachment's xt72chMessageId is sent;
			// otherwise 0.
			if(recv.attachments!=null){
				xt72chMessageId = ((Attachment) recv.getAttachments().get(0)).xt72chMessageId;
			}
			try {
				result = ChmobileApplication.client.addSMSFav(context, recv.msg_id, recv.msg_type, recv.senderid,
						recv.sendername, recv.content, recv.timestamp,recv.student_id,xt72chMessageId);
			} catch (ClientException e) {
				result = null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(final Result result) {
			// A null result shows the failure text, a result of 1 shows the success text, and any
			// other non-null result shows nothing.
			if (result != null) {
				if (result != null && result.result == 1) {
					AlertUtil.showText(context, "收藏成功!");
				}
			} else {
				AlertUtil.showText(context, "收藏失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Same check as in MixedMsgBoxAdapter: an unparsable date is not today, and otherwise year,
	 * month and day are compared in the default time zone.
	 */
	private boolean checkWhetherToday(String strDate){
		Date date = DateFormatUtil.parse4(strDate);
		Date today = new Date();
		if(date != null)
			return (date.getYear()==today.getYear()&&date.getMonth()==today.getMonth()&&date.getDate()==today.getDate());
		return false;
	}
}
