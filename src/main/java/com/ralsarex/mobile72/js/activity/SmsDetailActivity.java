/*
 * Shows one message passed in the launching intent and offers reply, forward and favourite actions
 * on it. onCreate reads the box tag and query type, casts the "smsetail" extra to the matching
 * inbox, sent or favourite model, fills the views and hides buttons that don't apply. onClick then
 * builds reply or forward intents from that data, or starts favsmstask. Forwarding goes either
 * straight to forwardsms or first through the dialog built in onCreateDialog. The favourite task
 * reuses the inherited task field and progress dialog.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

/**
 * @ClassName SmsDetailActivity
 * @Description 短信详情界面
 */
public class SmsDetailActivity extends BasetaskActivity implements View.OnClickListener {

	private TextView smstime, contact_label, contact_name, sms_content;
	private Button titlebtn_cancel;
	private ImageButton smsreply_btn, smsfav_btn, smsforward_btn;
	//短信箱类型
	private int smsbox_tag;
	//短信QueryType
	private int query_type;
	/**
	 * Only the field matching smsbox_tag is set and the others stay null, which onClick relies on
	 * to tell which box is shown.
	 */
	private RecvBox recv;
	private SendBox send;
	private FavBox fav;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_FORWARD_QUERYTYPE=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsdetail);
		smstime=(TextView) findViewById(R.id.smstime);
		smsreply_btn=(ImageButton) findViewById(R.id.smsreply_btn);
		contact_label=(TextView) findViewById(R.id.contact_label);
		smsfav_btn=(ImageButton) findViewById(R.id.smsfav_btn);
		titlebtn_cancel=(Button) findViewById(R.id.titlebtn_cancel);
		smsforward_btn=(ImageButton) findViewById(R.id.smsforward_btn);
		contact_name=(TextView) findViewById(R.id.contact_name);
		sms_content=(TextView) findViewById(R.id.sms_content);
		smsreply_btn.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		smsforward_btn.setOnClickListener(this);
		smsfav_btn.setOnClickListener(this);
		Intent intent =getIntent();
		if(intent!=null){
			smsbox_tag=intent.getIntExtra("smsbox_tag", 0);
			query_type=intent.getIntExtra("query_type", 1);
			switch (smsbox_tag) {
			case 0:
				recv=(RecvBox) intent.getSerializableExtra("smsetail");
				contact_label.setText("发件人:");
				sms_content.setText(recv.content);
				contact_name.setText(recv.sendername);
				smstime.setText(recv.timestamp);
				// A sender id that is null, empty or "0" hides the reply button, so no reply can
				// be started without a sender to address.
				if("0".equals(recv.senderid)||recv.senderid==null||"".equals(recv.senderid)){
					smsreply_btn.setVisibility(View.GONE);
				}
				break;
			case 1:
				send=(SendBox) intent.getSerializableExtra("smsetail");
				contact_label.setText("收件人:");
				sms_content.setText(send.content);
				contact_name.setText(send.receiver);
				smstime.setText(send.timestamp);
				// Sent messages can be neither replied to nor favourited, so both buttons are
				// hidden.
				smsreply_btn.setVisibility(View.GONE);
				smsfav_btn.setVisibility(View.GONE);
				break;
			case 2:
				fav=(FavBox) intent.getSerializableExtra("smsetail");
				// The message is already a favourite, so only the favourite button is hidden and
				// reply stays available.
				smsfav_btn.setVisibility(View.GONE);
				contact_label.setText("发件人:");
				sms_content.setText(fav.content);
				contact_name.setText(fav.sendername);
				smstime.setText(fav.timestamp);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.smsreply_btn:
			// Launches by action string; SmsNewActivity treats this action as a reply, taking
			// senderid as the only recipient and msgid as the message replied to.
			Intent replyin=new Intent("com.ralsarex.mobile72.js.sms.reply");
			replyin.putExtra("query_type", query_type);
			replyin.putExtra("content", sms_content.getText().toString());
			// For user type 1 the extra depends on query_type: 1 adds the inbox item's student_id,
			// 2 adds its senderid as teacher_id; other user types add neither.
			if(ChmobileApplication.mUser.type==1 && query_type==1 && recv!=null)
				replyin.putExtra("student_id", recv.student_id);
			else if(ChmobileApplication.mUser.type==1 && query_type==2 && recv!=null)
				replyin.putExtra("teacher_id", recv.senderid);
			if(smsbox_tag==0 && recv!=null){
				replyin.putExtra("sendername", recv.sendername);
				replyin.putExtra("senderid", recv.senderid);
				replyin.putExtra("msgid", recv.msg_id);
			}else if(smsbox_tag==2 && fav!=null){
				replyin.putExtra("sendername", fav.sendername);
				replyin.putExtra("senderid", fav.senderid);
				replyin.putExtra("msgid", fav.msg_id);
			}
			startActivity(replyin);
			break;
		case R.id.smsfav_btn:
			// Cancels any earlier favourite request first. The new task starts only for inbox
			// messages, because recv is null in the other boxes.
			CleanUtil.cancelTask(task);
			if(recv!=null){
				task = new favsmstask()
				.execute();
			}
			break;
		case R.id.smsforward_btn:
			// User type 3 forwards with query type 1 at once; other users first pick the type in
			// the dialog.
			if(ChmobileApplication.mUser.type==3)
				forwardsms(1);
			else
				showDialog(DIALOG_FORWARD_QUERYTYPE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_FORWARD_QUERYTYPE:
			dialog=new AlertDialog.Builder(this)
			.setTitle("选择短信类型")
			.setItems(getResources().getStringArray(R.array.query_type), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen row index selects the entry at the same position in
					// query_type_id, so both arrays must stay in the same order and every id entry
					// must parse as an integer.
					int type=Integer.parseInt(getResources().getStringArray(R.array.query_type_id)[which]);
					forwardsms(type);
				}
			})
			.create();
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * 转发
	 * @param query_type
	 */
	private void forwardsms(int query_type){
		// For this action SmsNewActivity pre-fills its edit box with this content and lowers its
		// limit to 140.
		Intent forwardin=new Intent("com.ralsarex.mobile72.js.sms.forward");
		forwardin.putExtra("query_type", query_type);
		forwardin.putExtra("content", sms_content.getText().toString());
		startActivity(forwardin);
	}
	
	/**
	 * Sends the inbox message's fields to addSMSFav off the UI thread; a ClientException is passed
	 * to doError and ends as a null result.
	 */
	private class favsmstask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result>{

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result result = null;
			try {
				result = ChmobileApplication.client.addSMSFav(SmsDetailActivity.this, recv.msg_id,recv.msg_type,recv.senderid,recv.sendername,recv.content,recv.timestamp,recv.student_id);
			} catch (ClientException e) {
				doError(e);
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			// A result code of 1 means saved and closes the screen; any other code shows the
			// server's desc, and a null result shows a generic failure.
			mProgressDialog.dismiss();
			if (result != null) {
				if (result != null && result.result == 1) {
					AlertUtil.showText(SmsDetailActivity.this, "收藏成功!");
					SmsDetailActivity.this.finish();
				} else {
					AlertUtil.showText(SmsDetailActivity.this, result.desc);
				}
			} else {
				AlertUtil.showText(SmsDetailActivity.this, "收藏失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}
		
	}
}
