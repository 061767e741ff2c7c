/*
 * Composes and sends a message, either fresh or as a reply or forward started from the detail
 * screen. onCreate picks msg_type and the character limit from the user type, query_type and
 * intent action, and hides the sms_zc checkbox and the timer button where they don't apply.
 * Recipients come back from the contact picker through onActivityResult. sendsms checks recipients
 * and text, chooses group or individual sending, and starts sendsmstask, which posts everything to
 * the client and closes the screen on success. The base edit class reads the edit box and limit
 * through getedittext and getlimit.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseEditActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.DateTimePickerDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.HashSet;

/**
 * @ClassName SmsNewActivity
 * @Description 新短信界面
 */
public class SmsNewActivity extends BaseEditActivity implements View.OnClickListener{
	
	/**
	 * Request code matched in onActivityResult for the contact picker.
	 */
	private static final int REQUESTCODE_ADDCONTACTS = 10;
	
	
	private Button titlebtn_send, titlebtn_cancel,contact_add,inserttemplate;
	private TextView contact_name,contact_num,contact_label;
	private EditText sms_edit;
	private AsyncTask<?, ?, ?> task;
	/**
	 * Maximum length reported by getlimit and shown in tv_text_limit; onCreate sets it to 245 or
	 * 140.
	 */
	private int LIMIT=140;
	/**
	 * receiver_type 0 sends to contact_id and 1 sends to group_id; num counts the chosen
	 * recipients and must be above zero before sending.
	 */
	private int receiver_type=0,num=0;
	private String contact_id,group_id;
	private int query_type;
	private long msg_id,student_id;
	private int msg_type;
	private User user;
	LinearLayout contactLayout;
    RelativeLayout jzzcLayout;
    CheckBox sms_zc;
    Button sms_timer_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsnew);
		contact_add=(Button) findViewById(R.id.contact_add);
		titlebtn_send=(Button) findViewById(R.id.titlebtn_send);
		contact_name=(TextView) findViewById(R.id.contact_name);
		contact_num=(TextView) findViewById(R.id.contact_num);
		contact_label=(TextView) findViewById(R.id.contact_label);
		inserttemplate=(Button) findViewById(R.id.inserttemplate);
		titlebtn_cancel=(Button) findViewById(R.id.titlebtn_cancel);
		tv_text_limit=(TextView) findViewById(R.id.tv_text_limit);
		sms_edit=(EditText) findViewById(R.id.sms_edit);
		initedittext();
		contactLayout = (LinearLayout) findViewById(R.id.contact_layout);
		jzzcLayout = (RelativeLayout) findViewById(R.id.jzzc_layout);
		sms_zc = (CheckBox) findViewById(R.id.sms_zc);
		sms_timer_btn = (Button) findViewById(R.id.sms_timer_btn);
		
		jzzcLayout.setClickable(true);
		sms_timer_btn.setText("当前为即时发送");
		
		contactLayout.setOnClickListener(this);
		jzzcLayout.setOnClickListener(this);
		contact_add.setOnClickListener(this);
		inserttemplate.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_send.setOnClickListener(this);
		sms_timer_btn.setOnClickListener(this);

		user = ChmobileApplication.mUser;
		Intent intent = getIntent();
		if(intent!=null){
			String action = intent.getAction();
			query_type = intent.getIntExtra("query_type", 1);
			if (user.type == 1) {
				// For user type 1, query type 1 gives msg_type 14 and keeps the checkbox and
				// timer; any other query type gives 1, hides the checkbox and shows its label line
				// with a limit caption instead.
				msg_type = (query_type == 1) ? 14 : 1;
				LIMIT=245;
				if(msg_type == 1){
					hideJzzc();
					TextView line_tv = (TextView) findViewById(R.id.sms_zc_t);
					line_tv.setVisibility(View.VISIBLE);
					line_tv.setText("最多可输入字数：");
				}
				
			} else {
				// Users of other types send msg_type 8 with neither the checkbox nor the timer.
				msg_type = 8;
				LIMIT=245;
				hideJzzc();
				hideTimerSend();
			}
			// Reply and forward override the choices above: both cut the limit to 140 and hide the
			// checkbox and timer.
			if("com.ralsarex.mobile72.js.sms.reply".equals(action)){
				LIMIT=140;
				hideJzzc();
				hideTimerSend();
				// A reply has exactly one fixed recipient, so num is set to 1 to pass the check in
				// sendsms, and the contact picker is disabled.
				num=1;
				contact_id = intent.getStringExtra("senderid");
				contact_name.setText(intent.getStringExtra("sendername"));
				contact_add.setVisibility(View.INVISIBLE);
				contactLayout.setOnClickListener(null);
				msg_id = intent.getLongExtra("msgid", 0);
				student_id=intent.getLongExtra("student_id", 0);
				if (user.type == 1) {
					// Reply msg_type: user type 1 gives 7 for query type 1 and 1 otherwise, type 3
					// gives 6, and any other type keeps the 8 set above.
					msg_type = (query_type == 1) ? 7 : 1;
				} else if (user.type == 3) {
					msg_type = 6;
				}
			}else if("com.ralsarex.mobile72.js.sms.forward".equals(action)){
				LIMIT=140;
				hideJzzc();
				hideTimerSend();
				sms_edit.setText(intent.getStringExtra("content"));
			}
		}
		// Written last because the reply and forward branches may have lowered LIMIT after its
		// first assignment.
		tv_text_limit.setText(LIMIT+"");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.titlebtn_send:
			sendsms();
			break;
		case R.id.jzzc_layout:
			{
				// A click anywhere on the row toggles the checkbox.
				if (sms_zc.isChecked()) {
					sms_zc.setChecked(false);
				} else {
					sms_zc.setChecked(true);
				}
			}
			break;
		case R.id.contact_layout:
		case R.id.contact_add: {
			Intent i = new Intent("com.ralsarex.mobile72.js.contacts.select");
			i.putExtra("query_type", query_type);
			startActivityForResult(i, REQUESTCODE_ADDCONTACTS);
			break;
		 }
		case R.id.sms_timer_btn: {
			// The picker is handed the timer button; that button's text is what sendsmstask later
			// sends as the timer value, and it starts as the instant-send caption.
			DateTimePickerDialog dateTimePicKDialog=new DateTimePickerDialog(
					this, R.style.customDialog);
			dateTimePicKDialog.dateTimePicKDialog(sms_timer_btn,0);
			break;
		 }
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_ADDCONTACTS && resultCode == RESULT_OK) {
			if (data != null) {
				num = data.getIntExtra("num", 0);
				contact_num.setText("已选:" + num + "人");
				contact_name.setText(data.getStringExtra("contacts"));
				contact_id = data.getStringExtra("ids");
				Log.e("ids", contact_id);
				// The group id is kept only for msg_type 2 to 5 or 14; with msg_type 8, for
				// example, it stays unset and sendsms falls back to contact_id.
				if ((msg_type > 1 && msg_type < 6)
						|| msg_type == 14)
					group_id = data.getStringExtra("group_id");
			}
		}
	}
	
	@Override
	public EditText getedittext() {
		return sms_edit;
	}
	
	private void sendsms(){
		// Example: a reply with num 1, some text and no group_id sends to contact_id with
		// receiver_type 0, while a picker result carrying a group_id sends to the group with
		// receiver_type 1 even when contact_id is also set.
		if(num<=0){
			AlertUtil.showText(SmsNewActivity.this,"请选择联系人");
		}else{
			if(TextUtils.isEmpty(sms_edit.getText().toString())){
				AlertUtil.showText(SmsNewActivity.this,"不能发送空消息");
			}else{
				if(!TextUtils.isEmpty(group_id)) {
					receiver_type = 1;
				} else {
					if(TextUtils.isEmpty(contact_id)) {
						AlertUtil.showText(SmsNewActivity.this,"请选择联系人");
						return;
					}
					receiver_type = 0;
				}
				// Cancels a send still in flight before starting a new one.
				CleanUtil.cancelTask(task);
				task = new sendsmstask()
				.execute();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Any running send is passed to CleanUtil.cancelTask when the screen stops.
		CleanUtil.cancelTask(task);
		super.onStop();
	}

	
	@Override
	public int getlimit() {
		return LIMIT;
	}
	private void hideJzzc(){
		sms_zc.setVisibility(View.GONE);
		sms_zc.setChecked(false);
		TextView line_tv = (TextView) findViewById(R.id.sms_zc_t);
		line_tv.setVisibility(View.GONE);
	}
	private void hideTimerSend(){
		ImageView img = (ImageView) findViewById(R.id.dotline);
		img.setVisibility(View.GONE);
		sms_timer_btn.setVisibility(View.GONE);
	}
	/**
	 * @ClassName sendsmstask
	 * @Description 发送短信
	 */
	private class sendsmstask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result>{

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			try {
				boolean isCheck = false;
				// The sms_zc state is sent only for query type 1; other query types always send
				// false.
				if(query_type == 1) {
					isCheck = sms_zc.isChecked();
				}
				// The timer button's visible text is passed as the send-time argument; a
				// ClientException goes to doError and the method returns null.
				return ChmobileApplication.client.sendSMS(SmsNewActivity.this, receiver_type, receiver_type==0?contact_id:group_id, sms_edit.getText().toString(),msg_type, msg_id, isCheck,sms_timer_btn.getText().toString());
			} catch (ClientException e) {
				doError(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The server's desc is shown for every non-null result, and only result 1 closes the
			// screen.
			if (result != null) {
				AlertUtil.showText(SmsNewActivity.this, result.desc);
				if (result.result == 1)
					finish();
			} else {
				AlertUtil.showText(SmsNewActivity.this, "发送失败！");
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Replaces the shared selected-sender set on the application with an empty one, so the
		// next compose screen starts with no leftover selection.
		ChmobileApplication.choosedSenderIds = new HashSet<Long>();
		super.onDestroy();
	}
	
}
