/*
 * Shows one pushed information item, fetched by its id. getData starts a background request, and
 * onPostExecute unwraps the title and content through IMChatService and reformats the creation
 * time. It then splits the content on "##" into up to three text blocks and two links, and lowers
 * the local unread count for the message type. Each link opens WebViewActivity with its text as
 * the uriPath extra. The split pieces live in fields that showContent reads right after
 * splitContent fills them.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.PushMsgImpl;
import com.ralsarex.mobile72.js.data.model.GetMessagePushByIdRet;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.PushMessageContentWrapper;
import com.ralsarex.mobile72.js.data.model.PushMessageDetail;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.telnenix.api.school.android.ClientException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 学校资讯详情页面
 */
public class XxzxDetailActivity extends BaseActivity2 {
	
	private PushMessageDetail msg;
	private String html;
	private long id;
	private TextView tvTitle;
	private TextView tvTime;
	private TextView contentTextView1;
	private TextView contentTextView2;
	private TextView contentTextView3;
	private TextView contentUrlone;
	private TextView contentUrltwo;
	
	/**
	 * Pieces of the split content; splitContent assigns only the ones present and leaves the rest
	 * as they were, which is null on the first load.
	 */
	private String oneContent;
	private String oneUrl;
	private String twoContent;
	private String twoUrl;
	private String threeContent;
	private int msgType;
	private PushMsgImpl impl;

	@Override
	protected void initParmas() {
		// Missing extras fall back to id 0 and msgType -1.
		this.id = getIntent().getLongExtra("id", 0);
		msgType = getIntent().getIntExtra("msgType", -1);
		impl = new PushMsgImpl(this);
	}

	protected void setMainView() {
		setContentView(R.layout.xxzx_detail);
	}

	@Override
	protected void setView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTime = (TextView) findViewById(R.id.time);
		contentTextView1=(TextView)findViewById(R.id.content1);
		contentTextView2=(TextView)findViewById(R.id.content2);
		contentTextView3=(TextView)findViewById(R.id.content3);
		contentUrlone=(TextView)findViewById(R.id.contentUrlone);
		contentUrltwo=(TextView)findViewById(R.id.contentUrltwo);
		
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
	}

	@Override
	protected void getData() {
		// A new request starts only when CleanUtil reports the previous one finished, so repeated
		// calls do not overlap.
		if (CleanUtil.isAsynctaskFinished(getPushMessageDetailTask)) {
			getPushMessageDetailTask = new GetPushMessageDetailTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:// 点击返回
			finish();
			break;
		}
	}

	private AsyncTask<?, ?, ?> getPushMessageDetailTask;

	private class GetPushMessageDetailTask extends
			AsyncTask<Void, Void, GetMessagePushByIdRet> {
		@Override
		protected GetMessagePushByIdRet doInBackground(Void... params) {
			GetMessagePushByIdRet messagePushById = null;
			try {
				messagePushById = getApi()
						.getMessagePushById(context, id);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return messagePushById;
		}

		protected void onPostExecute(GetMessagePushByIdRet result) {
			super.onPostExecute(result);
			if (!Result2.checkResult(context, result, false)) {
				return;
			}
			if (result.data != null) {
				PushMessageContentWrapper pushMessageContentWrapper = IMChatService
						.getPushMessageContentWrapper(result.data.context);
				tvTitle.setText(pushMessageContentWrapper.title);
				
				String time = result.data.createTime;
				// Expects an English month abbreviation, the day, a comma, the year and a 12-hour
				// time with an AM/PM marker; Locale.UK keeps English month names parseable
				// whatever the device language.
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss aaa", Locale.UK);
				Date d;
				String time3 = null;
				try {
					d = sdf.parse(time);
					time3=DateFormatUtil.format2(d);
					System.out.println(time3);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				tvTime.setText(time3);
				html = pushMessageContentWrapper.content;
				showContent(html);
				getReadDetailCount(msgType);
			} else {
				Toast.makeText(context, "网络异常!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 未读数量
	 * @param msgType
	 */
	private void getReadDetailCount(long msgType) {
		// Takes the first row stored for this user and message type and lowers its unread count by
		// one, never below zero: 3 becomes 2, 1 becomes 0 and 0 stays 0. With no row, nothing
		// changes.
		if (ChmobileApplication.mUser != null) {
			List<MsgBean> list = impl.find(null, "user_id=" + ChmobileApplication.mUser.id
					+ " and msg_type=" + msgType, null, null, null, null, null);
			if(list.size() > 0 && list.get(0).msgType == msgType) {
				MsgBean msgBean = list.get(0);
				if(msgBean.unReadNum > 1) {
					msgBean.unReadNum = msgBean.unReadNum - 1;
					impl.update(msgBean);
				}else if(msgBean.unReadNum == 1) {
					msgBean.unReadNum = 0;
					impl.update(msgBean);
				}
			}
		}
	}
	
	private void showContent(String content) {
		splitContent(content);
		// Each piece is shown only when it is non-null and non-empty; otherwise its view is
		// hidden.
		if(oneContent!=null&&!"".equalsIgnoreCase(oneContent)){
			contentTextView1.setVisibility(View.VISIBLE);
			contentTextView1.setText(oneContent);
		}else{
			contentTextView1.setVisibility(View.GONE);
		}
		if(twoContent!=null&&!"".equalsIgnoreCase(twoContent)){
			contentTextView2.setVisibility(View.VISIBLE);
			contentTextView2.setText(twoContent);
		}else{
			contentTextView2.setVisibility(View.GONE);
		}
		if(threeContent!=null&&!"".equalsIgnoreCase(threeContent)){
			contentTextView3.setVisibility(View.VISIBLE);
			contentTextView3.setText(threeContent);
		}else{
			contentTextView3.setVisibility(View.GONE);
		}
		if(oneUrl!=null&&!"".equalsIgnoreCase(oneUrl)){
			contentUrlone.setVisibility(View.VISIBLE);
			contentUrlone.setText(oneUrl);
		}else{
			contentUrlone.setVisibility(View.GONE);
		}
		if(twoUrl!=null&&!"".equalsIgnoreCase(twoUrl)){
			contentUrltwo.setVisibility(View.VISIBLE);
			contentUrltwo.setText(twoUrl);
		}else{
			contentUrltwo.setVisibility(View.GONE);
		}
		
		// The listeners read the url fields when tapped, so they open whatever splitContent stored
		// last.
		contentUrlone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentone = new Intent(XxzxDetailActivity.this, WebViewActivity.class);
				intentone.putExtra("uriPath", oneUrl);
				startActivity(intentone);
			}
		});
		contentUrltwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intenttwo = new Intent(XxzxDetailActivity.this, WebViewActivity.class);
				intenttwo.putExtra("uriPath", twoUrl);
				startActivity(intenttwo);
			}
		});
		
	}
	
	/**
	 * Content must not be null. String.split drops trailing empty pieces, so with three pieces the
	 * count alone cannot tell text from links; the number of separators breaks the tie.
	 */
	private void splitContent(String content) {
		String[] array =content.split("##");
		int size=array.length;
		switch (size) {
		case 1:
			oneContent=array[0];
			break;
		case 2:
			oneContent=array[0];
			oneUrl=array[1];
			break;
		case 3:
			// For "a##u1##u2##" the split yields three pieces but there are three separators, so
			// the last piece is a second link. For "a##u##b" there are two separators, so the last
			// piece is a second text block.
			int numTow = getOccur(content, "##");
			if(numTow == 3) {
				oneContent = array[0];
				oneUrl = array[1];
				twoUrl = array[2];
			}else {
				oneContent = array[0];
				oneUrl = array[1];
				twoContent = array[2];
			}
			
			break;
		case 4:
			oneContent = array[0];
			oneUrl = array[1];
			twoContent = array[2];
			twoUrl = array[3];
			break;
		case 5:
			oneContent = array[0];
			oneUrl = array[1];
			twoContent = array[2];
			twoUrl = array[3];
			threeContent = array[4];
			break;
		// Zero pieces, as for content made only of separators, or more than five pieces assign
		// nothing.
		default:
			break;
		}

		
	}
	
	   /**
	    * Counts occurrences of ch in str, overlapping ones included, because each search restarts
	    * one character after the last match. indexOf treats the starting -1 as 0. For "a###b" and
	    * "##" it finds matches at 1 and 2, giving 2.
	    */
	   public static int getOccur(String str, String ch) { 
		    int count = 0; 
		    int fromIndex = -1; 
		    while ((fromIndex = str.indexOf(ch, fromIndex)) != -1) { 
		      fromIndex = fromIndex + 1; 
		      count = count + 1; 
		    } 
		    return count; 
		  } 

	@Override
	public void onDestroy() {
		// Cancels the detail request through CleanUtil before the activity is torn down.
		CleanUtil.cancelTask(getPushMessageDetailTask);
		super.onDestroy();
	}
}
