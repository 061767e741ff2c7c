/*
 * Records outgoing chat messages in the local message table and posts them to the IM server.
 * sendMessage inserts one outbound row per receiver, through insertChatRecord when type is "6" and
 * insertMessageRecord otherwise, and collects the row URIs. It then calls sendToServer, which
 * queues one Volley POST on the application's request queue. When the response code is "200", the
 * stored rows get outbound_status 1 and the server time, and the caller's Handler receives 100;
 * every other outcome sends 99. The handler and sentDate fields are overwritten on each send, so
 * concurrent sends on one instance share them.
 */
package com.ralsarex.mobile72.js.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.OLConfig;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.request.ImJsonRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChatMessageSender {

	/**
	 * Used as the request-queue tag when sendToServer adds its request.
	 */
	private static final String logTag = NewChatActivity.class.getSimpleName();

	private static float scale = 0;
	private static double ratio = 0;
	private Context context;
	protected TApplication application;

	Timer timer = null;
	TimerTask timerTask = null;
	private Locale locale = Locale.getDefault();
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", locale);
	private SimpleDateFormat shortTimeFormat = new SimpleDateFormat(
			"MM月dd日  HH:mm", locale);

	com.galranex.speex.recorder.AudioRecorder voiceRecorder = null;
	com.galranex.speex.recorder.BackgroundEncoder voicePlayer = null;
	private AccountData account;
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	
	public ChatMessageSender(Context context, AccountData account, TApplication application) {
		this.context = context;
		this.account = account;
		this.application = application;
	}


	/**
	 * Inserts an outbound row of type 3 and returns the new row's URI. For single chats (chatType
	 * 0), buddy_role_userid gets a role prefix: userType 3 with buddyId 42 gives "30042", and
	 * userType 1 or 10 gives "10042". sendMessage always passes "0" as schoolId here.
	 */
	private Uri insertChatRecord(long buddyId, String body , int userType,
			String schoolId,String buddyName,int chatType) {
		
		// single chats prefix the buddy id with the role code of the user type
		String buddyUserId = "";
		if (chatType == 0) {
			if(userType == 1 || userType == 10){
				buddyUserId = "100"+buddyId;
			}else if(userType == 3){
				buddyUserId = "300"+buddyId;
			}else{
				buddyUserId = ""+buddyId;
			}
		} else {
			buddyUserId = ""+buddyId;
		}
		
		
		ContentValues values = new ContentValues();

		values.put("user_id", TApplication.getInstance().getCurrentUserId());
		values.put("buddy_id", buddyId);
		values.put("group_id", schoolId);
		values.put("buddy_name", buddyName);
		values.put("buddy_role_userid", buddyUserId);
		
		values.put("sender_id", account.getUserId());
		
		values.put("body", body);
		values.put("is_inbound", 0);
		values.put("type", 3);
		values.put("group_id", schoolId);

		sentDate = new Date();
		values.put("sent_time", timeFormat.format(sentDate));
		values.put("received_time", timeFormat.format(sentDate));
		values.put("account_name", account.getLoginname());
		values.put("chat_type", chatType);
		
		// A row starts at 0 when the chat service is ready and at -1 otherwise; a successful
		// server response later sets it to 1.
		int status = application.chatServiceReady() == true ? 0 : -1; 
		values.put("outbound_status", status);
		Uri uri = context.getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI,
				values);
		return uri;
	}
	
	
	private Date sentDate;
	private List<Uri> insertedUris;
	
	/**
	 * Same as insertChatRecord but stores type 1 and takes the prefix from taskType, with 1, 4, 5
	 * and 10 mapping to "100". account_name comes from the application's default account, not the
	 * account field. sender_id is skipped when account is null, and outbound_status is skipped
	 * when application is null.
	 */
	private Uri insertMessageRecord(String body,String buddyName,long buddyID, String schoolId,
						int chatType,int taskType) {
		
		String buddyUserId = "";
		if (chatType == 0) {
			if(taskType == 1 || taskType == 10
					|| taskType == 4 || taskType == 5
					|| taskType == 10 ){
				buddyUserId = "100"+buddyID;
			}else if(taskType == 3){
				buddyUserId = "300"+buddyID;
			}else{
				buddyUserId = ""+buddyID;
			}
		} else {
			buddyUserId = ""+buddyID;
		}
		
				
		ContentValues values = new ContentValues();
		values.put("user_id", TApplication.getInstance().getCurrentUserId());
		values.put("buddy_id", buddyID);
		values.put("buddy_name", buddyName);
		
		values.put("buddy_role_userid", buddyUserId);
		if(account != null){
			values.put("sender_id", account.getUserId());	
		}	
		
		values.put("body", body);
		values.put("is_inbound", 0);
		values.put("type", 1);
		values.put("group_id", schoolId);
		
		sentDate = new Date();
		values.put("sent_time", timeFormat.format(sentDate));
		values.put("received_time", timeFormat.format(sentDate));		
		values.put("account_name", TApplication.getInstance().getDefaultAccount().loginname);
		values.put("chat_type", chatType);
		
		if(application != null){
			int status = application.chatServiceReady() == true ? 0 : -1; 
			values.put("outbound_status", status);
		}
		
		return context.getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI,values);
	}
	
	/**
	 * Updates the whole message table, filtered by _ID; sendToServer uses this when singleMessage
	 * is true.
	 */
	private void updateOutboundStatus(long id, String sentTime, int outboundStatus) {
		ContentValues values = new ContentValues();
		values.put("outbound_status", outboundStatus);
		values.put("sent_time", sentTime);
		context.getContentResolver().update(ChatProvider.MessageTable.CONTENT_URI, values,
				BaseColumns._ID + "=?", new String[] { "" + id });
	}
	
	/**
	 * Updates only the row that the URI addresses; the body argument is ignored.
	 */
	private void updateRecordStatus(Uri uri, String body, String sentTime, int outboundStatus) {
		ContentValues values = new ContentValues();
		values.put("outbound_status", outboundStatus);
		values.put("sent_time", sentTime);
		context.getContentResolver().update(uri, values, null, null);
	}
	
	/**
	 * Writes the body only when it is not blank; when bodyTmp is non-null, the stored body becomes
	 * bodyTmp, a comma, then body.
	 */
	private void updateRecordBody(Uri uri, String body, String sentTime, int outboundStatus) {
		ContentValues values = new ContentValues();
		values.put("outbound_status", outboundStatus);
		values.put("sent_time", sentTime);
		if(!StringUtils.isBlank(body)) {
			if(bodyTmp != null) {
				values.put("body", bodyTmp+","+body);
			}else{
				values.put("body", body);
			}
		} 
		context.getContentResolver().update(uri, values, null, null);
	}
	
	
	private Handler handler = null;
	private String bodyTmp;
	/**
	 * A null body does nothing. A chatId containing '#' marks several receivers: buddyId and
	 * buddyName are split on '#' and paired by index, so "7#9" with "A#B" inserts two rows, and
	 * names needs at least as many parts as ids. A non-numeric id throws from Long.parseLong
	 * before anything is sent.
	 */
	public void sendMessage(String body,String chatId,String buddyName,String schoolId,int chatType,int taskType,Handler handler,String type,String buddyId) {
		this.handler = handler;
		if (null != body) {
			insertedUris = new ArrayList<Uri>();
			// several receivers are joined with '#'
			if (chatId.contains("#")) {
				String[] ids = buddyId.split("#");
				String[] names = buddyName.split("#");
				for (int i = 0; i < ids.length; i++) {
					Uri uri;
					if(type.equals("6")) {
						uri = insertChatRecord(Long.parseLong(ids[i]), body, taskType,"0",names[i],chatType);				
					}else {
						uri = insertMessageRecord(body,names[i],Long.parseLong(ids[i]), schoolId
						,chatType,taskType);
					}
					insertedUris.add(uri);
				}
			} else {
				Uri uri;
				if(type.equals("6")){
					uri = insertChatRecord(Long.parseLong(buddyId), body, taskType,"0",buddyName,chatType);
				}else {
					uri = insertMessageRecord(body,buddyName, Long.parseLong(buddyId), schoolId
					,chatType, taskType);
				}
				insertedUris.add(uri);
			}
			try {
				// singleMessage false with messageId 0 makes the response update rows by their
				// URIs; exceptions raised while building the request are printed and swallowed.
				sendToServer(body, chatId, false, 0, chatType, insertedUris,type);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		}
	}
	
	
	/**
	 * Builds the form parameters for the "sendmsg" action and reports the result through the
	 * handler field stored by the last sendMessage call. For chatType 0, chatid and userid both
	 * carry chatId; otherwise taskid also carries it.
	 */
	public void sendToServer(final String content, final String chatId,
			final boolean singleMessage, final long messageId, int chatType,
			final List<Uri> uris,final String type) {

		OLConfig ol_config = TApplication.getInstance().getOlConfig();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "sendmsg");
		params.put("token", ol_config.ol_token);
		if (chatType == 0) {
			params.put("chatid", chatId);
			params.put("userid", chatId);
		} else {
			params.put("taskid", "" + chatId);
			params.put("chatid", "" + chatId);
			params.put("userid", "" + chatId);
		}
		params.put("chattype", chatType + "");
		sentDate = new Date();
		params.put("sendtime", timeFormat.format(sentDate));
		
		// Prefixes the sender id by user type: 1, 4, 5 and 10 give "100", and 3 gives "300". For
		// example, userType 3 with userId 15 sends "30015".
		long userType = TApplication.getInstance().getDefaultAccount().getUserType();
		if (userType == 1 || userType == 10 || userType == 4
				 || userType == 5
				|| userType == 10) {
			params.put("fromuserid", "100"
					+ TApplication.getInstance().getDefaultAccount().getUserId());
		} else if(userType == 3){
			params.put("fromuserid", "300"
					+ TApplication.getInstance().getDefaultAccount().getUserId());
		} else {
			params.put("fromuserid", ""
					+ TApplication.getInstance().getDefaultAccount().getUserId());
		}
		
		params.put("fromusername", TApplication.getInstance().getDefaultAccount()
				.getUserName());
		params.put("sendcontents", content);
		params.put("module", "0");
		
		params.put("type", type);
		// chatseq is any int, including negative ones.
		Random r = new Random();		
		params.put("chatseq", String.valueOf(r.nextInt()));
		
		ImJsonRequest req = new ImJsonRequest("http://" + ol_config.ol_ip
				+ ":"	+ ol_config.ol_port + "/im.do", Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.log("response=" + response);
						try {
							if (response.getString("response_code").equals(
									"200")) {
								// Rows are updated only for type "1" (status and time) or "6"
								// (also the body); other types leave the rows as inserted, though
								// the handler still gets 100.
								if (!singleMessage) {
									if(uris != null && uris.size() >0) {
										for(Uri uri : uris) {
											if(type.equals("1")) {
												updateRecordStatus(uri,null,response.optString("server_time"), 1);
											}else if(type.equals("6")){
												updateRecordBody(uri,content,response.optString("server_time"), 1);
											}
										}
									}
								} else {
									updateOutboundStatus(messageId,
											response.optString("server_time"),
											1);
								}
								handler.sendEmptyMessage(100);
							} else if (response.getString("response_code")
									.equals("404")
									|| response.getString("response_code")
											.equals("403")) {
								// the IM token is no longer accepted
								TApplication.getInstance().expiredIMToken();
								handler.sendEmptyMessage(99);
							} else {
								handler.sendEmptyMessage(99);
							}
						} catch (Exception e) {
							// Covers a missing or non-string response_code and any failure during
							// the row updates.
							handler.sendEmptyMessage(99);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport errors leave the rows with the outbound_status set at insert
						// time.
						handler.sendEmptyMessage(99);
					}
				});

		TApplication.getInstance().addToRequestQueue(req, logTag);
	}

}
