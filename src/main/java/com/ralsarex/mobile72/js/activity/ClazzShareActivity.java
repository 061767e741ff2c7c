/*
 * Lets the user share one local picture, plus optional comment text, into one or more class group
 * chats. onCreate builds the candidate rooms from the application's class list, dropping the room
 * the share started from. The send button either opens SelectClassActivity for a choice or shares
 * straight to the single remaining room. collectTargetRooms fills targetRooms and starts
 * ShareToClassTask, which starts one UploadTask per room. Each UploadTask streams the file over a
 * raw socket, records an attachment row in the chat content provider, marks it sent, and then
 * posts the comment as a separate text message through sendImMessage.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.OLConfig;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.im.provider.ChatProvider.MessageTable;
import com.ralsarex.mobile72.js.request.ImJsonRequest;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzShareActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tag for the Volley requests queued by sendImMessage, so onDestroy can cancel them together.
	 */
	private static final String TAG = ClazzShareActivity.class.getSimpleName();
	
	private EditText commentEdit;
	private TextView inputTipView;
	private Button	backButton;
	private Button nextButton;
	/**
	 * Local file path of the shared picture; used as the upload source, the preview image and the
	 * prefix of stored attachment bodies.
	 */
	private String picUrl;
	private String shareText;
	private String classIds;
	private TextView shareTitleView;
	private ImageView shareIconView;
	private File imageFile;
	/**
	 * Row of the most recently inserted text message; sendImMessage reads it when its request is
	 * built.
	 */
	private Uri chatUri;
	private Uri attachmentUri;
	private SimpleDateFormat dateFormat;
	private Date sendDate ;
    private Locale locale;
	/**
	 * "100" when logged in, "300" otherwise; prepended as text to the user id in sender ids.
	 */
	private String senderIdPrefix;
	
	private long clazzTaskId;
	private List<ClassRoom> allRooms; //所有可以分享的班级列表
	/**
	 * Rooms the current share goes to; rebuilt by each collectTargetRooms call.
	 */
	private List<ClassRoom> targetRooms;
	private ArrayList<Group> receivers;
	/**
	 * Id of the room skipped in onCreate, passed to SelectClassActivity as excluded_clazz_id.
	 */
	private long excludedClazzId;
	
	/**
	 * Uploads imageFile for one room off the main thread, then updates its chat row and sends the
	 * comment. The constructor values are used in onPostExecute, while doInBackground reads its
	 * own copies from the params array.
	 */
	public class UploadTask extends AsyncTask<String, Void, String> {
		private String type = null;
		private long taskId;
		private String buddyName;
		private Uri attachmentUri;
		UploadTask(long taskId, String buddyName) {
			this.taskId = taskId;
			this.buddyName = buddyName;
		}
		@Override
		protected String doInBackground(String... params) {
			String sendTime = params[0];
			type = params[1];
			String voiceLength = params[2];
			long taskId = Long.valueOf(params[3]);
			String buddyName = params[4];
			String attachmentUrl = uploadFile(taskId, imageFile, sendTime, type, voiceLength);
			attachmentUri = insertAttachmentMessage(taskId, buddyName, picUrl, 2);
			return attachmentUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Example: result "x.jpg,t1" gives path "x.jpg" and sent time "t1", and the row body
			// becomes picUrl + ",x.jpg". A result without a comma is treated as the sent time
			// alone, and a null result leaves the row at its initial outbound status.
			if (result != null && result.contains(",")) {
				String[] splits = result.split(",");
				updateMessageStatus(attachmentUri, splits[0], splits[1], 1);
			} else if (result != null) {
				updateMessageStatus(attachmentUri, null, result, 1);
			}
			
			// The comment is read on the main thread when this upload completes, so each room gets
			// whatever the field holds at that moment; a blank comment sends nothing.
			String comment = commentEdit.getText().toString();
			if (!StringUtils.isBlank(comment)) {
				comment = comment.trim();
			}
			if (!StringUtils.isBlank(comment)) {
			    sendTextMessage(taskId, buddyName, comment);
			}
		}		
	}

	/**
	 * Loops over targetRooms in the background and starts one UploadTask per room through
	 * shareImage. onPostExecute dismisses the progress dialog and finishes the activity once the
	 * loop has started the uploads, not when they complete.
	 */
	public class ShareToClassTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			for (int i=0; i<targetRooms.size(); i++) {
				ClassRoom room = targetRooms.get(i);
				shareImage(room.getTaskid(), room.getName(), picUrl);
			}			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.dismissProgress();
			finish();
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgress("", ClazzShareActivity.this, true);
		}

	}
	
	/**
	 * Inserts an outgoing attachment row (type 3) for the room and returns its content Uri.
	 * outbound_status starts at 0 when the chat service is ready and -1 otherwise; onPostExecute
	 * later sets it to 1.
	 */
	private Uri insertAttachmentMessage(long taskId, String buddyName, String path, int dataType) {
		ContentValues values = new ContentValues();
		int outboundStatus = app.chatServiceReady() ? 0 : -1;
		values.put("buddy_id", taskId);
		values.put("buddy_name", buddyName);
		values.put("sender_id", senderIdPrefix + getDefaultAccount().getUserId());
		values.put("body", path);
		values.put("is_inbound", 0);
		values.put("type", 3);
		Date sent = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
		values.put("sent_time", format.format(sent));
		values.put("received_time", format.format(sent));
		values.put("account_name", getDefaultAccount().getLoginname());
		values.put("chat_type", 1);
		values.put("outbound_status", outboundStatus);
		ContentResolver resolver = getContentResolver();
		return resolver.insert(MessageTable.CONTENT_URI, values);
	}

	/**
	 * Protocol: one header line of semicolon-separated key=value pairs ending in CRLF, then the
	 * raw file bytes, then one reply line read back as JSON. Returns "path,createTime" from that
	 * JSON, or null if the connection, transfer or parsing fails, since every exception is caught
	 * and logged.
	 */
	private String uploadFile(long taskId, File file, String sendTime,
			String type, String voiceLength) {
		Socket socket = null;
		OutputStream output = null;
		PushbackInputStream inStream = null;
		RandomAccessFile rait = null;
		String urls = null;
		try {
			OLConfig olConfig = TApplication.getInstance().getOlConfig();
			socket = new Socket(olConfig.ol_socket_ip,
					(int) olConfig.ol_socket_port);
			output = socket.getOutputStream();
			// Reads wait at most 15 seconds, so a silent server makes readLine throw and the
			// method return null.
			socket.setSoTimeout(15000);
			// Content-Length tells the server how many raw bytes follow the header line.
			String head = "Content-Length="
					+ Long.toString(file.length()) + ";filename="
					+ file.getName() + ";sourceid=0"
					+ ";taskId=" + taskId + ";fromUserId="
					+ senderIdPrefix
					+ Long.toString(getDefaultAccount().getUserId())
					+ ";sendTime=" + sendTime + ";type=" + type
					+ ";voiceLength=" + voiceLength
					+ ";action=task" + ";fromUserName="
					+ getDefaultAccount().getUserName() + "\r\n";

			output.write(head.getBytes());
			inStream = new PushbackInputStream(socket.getInputStream());
			rait = new RandomAccessFile(file, "r");

			byte[] buffer = new byte[1024];
			int len = -1;
			// Copies the file in 1024-byte chunks straight after the header, with no separator.
			while ((len = rait.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			String result = readLine(inStream);
			Logger.debug("Send OL Attach:" + result);
			try {
				JSONObject resultObject = new JSONObject(result);
				StringBuilder sb = new StringBuilder();
				sb.append(resultObject.get("path").toString());
				sb.append(",");
				sb.append(resultObject.get("createTime").toString());
				urls = sb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Output is shut down before the streams close so the peer sees end of stream; each
			// close is guarded on its own so one failure does not skip the rest.
			if (socket != null) {
				try {
					socket.shutdownOutput();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rait != null) {
				try {
					rait.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return urls;
	}
	
	/**
	 * Reads one line ending at LF, CR or CRLF, without the terminator; a byte after a lone CR is
	 * pushed back for the next read. Each byte becomes one char without charset decoding. Returns
	 * null only when the stream ends before any character; an empty line gives "".
	 */
	public  static String readLine(PushbackInputStream in) throws IOException {
		char[] buf = new char[128];

		int index = 0;
		int bufferLength = buf.length;
		int i;
		att: for (i = in.read(); i != -1; i = in.read()) {
			switch (i) {
			// Falls through into the LF case to end the line.
			case '\r':
				// Skip following LF if present
				int c = in.read();
				if (c != '\n') {
					if (c != -1) {
						in.unread(c);
					}
				}
			case '\n':
				break att;
			default:
				// bufferLength counts free slots. Example: after 128 chars it is 0, so the 129th
				// makes it -1; buf grows to 256 and bufferLength becomes 256 - 128 - 1 = 127,
				// since the slot for this char is already taken.
				if (--bufferLength < 0) {
					char[] old = buf;
					buf = new char[index + 128];
					bufferLength = buf.length - index - 1;
					System.arraycopy(old, 0, buf, 0, index);
				}
				buf[index++] = (char) i;
			}
		}
		return (i == -1 && index == 0) ? null : String
				.copyValueOf(buf, 0, index);
	}

	/**
	 * entryType 1 takes the checked groups returned by SelectClassActivity; any other value takes
	 * every room in allRooms whose taskid is nonzero and differs from clazzTaskId. Nothing is
	 * shared when the list ends up empty.
	 */
	private void collectTargetRooms(int entryType, List<Group> groups) {
		targetRooms = new ArrayList<ClassRoom>();
		if (entryType == 1) { //点击下一步按钮
			if (groups != null && groups.size() > 0) {
				for (Group group : groups) {
					if (group.isChecked()) {
						ClassRoom room = new ClassRoom();
						room.setId(group.getId());
						room.setTaskid(group.getTaskid());
						String groupName = group.getName();
						// Example: "Grade3 Class2" splits into two parts and stores "Class2";
						// "Class2" or "A B C" keeps the whole name.
						String[] nameSplits = groupName.split(" ");
						if (nameSplits != null && nameSplits.length == 2) {
							room.setName(nameSplits[1]); //只显示班级名
						} else {
							room.setName(groupName);
						}

						targetRooms.add(room);
					}
				}
			}
		} else { //entryType == 2; 点击发送按钮, 只有一个班级时, 直接发给该班级
			if (allRooms != null && allRooms.size() > 0) {
				for (ClassRoom room : allRooms) {
					// allRooms was already filtered the same way in onCreate, so this keeps every
					// remaining room.
					if (clazzTaskId != room.getTaskid() && room.getTaskid() != 0L) {
						targetRooms.add(room);
					}
				}
			}	
		}

		if (targetRooms != null && targetRooms.size() > 0) {
			new ShareToClassTask().execute("");
		}	
	}

	/**
	 * Marks a message row, found by _id, with the server's sent time and a new outbound status.
	 */
	private void updateOutboundStatus(long rowId, String sent, int outboundStatus) {
		ContentValues values = new ContentValues();
		values.put("outbound_status", outboundStatus);
		values.put("sent_time", sent);
		ContentResolver resolver = getContentResolver();
		resolver.update(MessageTable.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(rowId)});
	}
	
	/**
	 * Posts a text message as form parameters to /im.do on the configured IM host. On
	 * response_code 200 it marks the row sent with server_time, by chat Uri when byRowId is false
	 * or by rowId otherwise; 404 or 403 expires the IM token. Errors and other codes leave the row
	 * unchanged.
	 */
	private void sendImMessage(long buddyId, String message, final boolean byRowId, final long rowId) {
		// chatUri is copied now so the callback updates this message's row even if another
		// sendTextMessage replaces chatUri before the response arrives.
		final Uri rowUri = chatUri;
		OLConfig olConfig = TApplication.getInstance().getOlConfig();
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", "sendmsg");
		params.put("token", olConfig.ol_token);
		params.put("chatid", "" + buddyId);
		params.put("taskid", "" + 0);
		params.put("chattype", "1");
		params.put("userid", "" + olConfig.ol_userName);
		sendDate = new Date();
		params.put("sendtime", dateFormat.format(sendDate));
		params.put("fromuserid",  senderIdPrefix + getDefaultAccount().getUserId());
		params.put("fromusername", getDefaultAccount().getUserName());
		params.put("sendcontents", message);
		params.put("module", "0");
		params.put("type", "1");
		
		Random ran = new Random();
		// chatseq is a fresh random int for each request.
		params.put("chatseq", "" + ran.nextInt());
		
		ImJsonRequest imRequest = new ImJsonRequest("http://"
				+ olConfig.ol_ip + ":"
				+ olConfig.ol_port + "/im.do", Request.Method.POST, params, true, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Logger.debug("response=" + response);
				try {
					if (response.getString("response_code").equals("200")) {
						if (!byRowId) {						
						    updateMessageStatus(rowUri, null, response.optString("server_time"), 1);
						} else {
							updateOutboundStatus(rowId, response.optString("server_time"), 1);
						}
					} else if (response.getString("response_code").equals("404") || response.getString("response_code").equals("403")) {
						TApplication.getInstance().expiredIMToken();
					}
					
				} catch (Exception e) {
				}
				
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		
		TApplication.getInstance().addToRequestQueue(imRequest, TAG);
	}

	/**
	 * Updates the row at the given Uri; body is replaced by picUrl + "," + path only when path is
	 * not blank.
	 */
	private void updateMessageStatus(Uri rowId, String path, String sentTime, int outboundStatus) {
		ContentValues values = new ContentValues();
		values.put("outbound_status", outboundStatus);
		values.put("sent_time", sentTime);
		if (!StringUtils.isBlank(path)) {
		    values.put("body", picUrl + "," + path);
		}		
		ContentResolver resolver = getContentResolver();
		resolver.update(rowId, values, null, null);
	}

	/**
	 * Inserts the local row first so chatUri points at it before sendImMessage captures it; empty
	 * text sends nothing.
	 */
	private void sendTextMessage(long buddyId, String buddyName, String message) {
		if (!TextUtils.isEmpty(message)) {
			chatUri = insertTextMessage(buddyId, buddyName, message);
			try {
				sendImMessage(buddyId, message, false, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Inserts an outgoing text row (type 1) and returns its Uri; outbound_status starts at 0 or -1
	 * as in insertAttachmentMessage.
	 */
	private Uri insertTextMessage(long buddyId, String buddyName, String message) {
		ContentValues values = new ContentValues();
		int outboundStatus = app.chatServiceReady() ? 0 : -1;
		values.put("buddy_id", buddyId);
		values.put("buddy_name", buddyName);
		values.put("sender_id", getDefaultAccount().getUserId());
		values.put("body", message);
		values.put("is_inbound", 0);
		values.put("type", 1);
		sendDate = new Date();
		values.put("sent_time", dateFormat.format(sendDate));
		values.put("received_time", dateFormat.format(sendDate));
		values.put("account_name", getLoginName());
		values.put("chat_type", 1);
		values.put("outbound_status", outboundStatus);
		ContentResolver resolver = getContentResolver();
		return resolver.insert(MessageTable.CONTENT_URI, values);
	}
	
	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getCurrentTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}

		pageLog.pageUrl = "ShareToClassZoneViewController"; // 页面请求地址
		pageLog.pageTitle = getTitleText(); // 页面抬头
		pageLog.sessionId = TimeUtils.now(); // 会话ID
		pageLog.enterTime = pageLog.operTime;
		pageLog.pageK1 = ""; // 预留1
		pageLog.pageK2 = ""; // 预留2

		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	/**
	 * Sets imageFile, which the started UploadTask reads on its background thread, and passes the
	 * file length in bytes as the voiceLength parameter with type "2".
	 */
	public void shareImage(long taskId, String buddyName, String imagePath) {
		imageFile = new File(imagePath);
		String sendTime = null;
		sendDate = new Date();
		sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date());
		long voiceLength = imageFile.length();
		new UploadTask(taskId, buddyName).execute(sendTime, "2", "" + voiceLength, "" + taskId, buddyName);
	}

	@Override
	protected void releaseResources() {
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.now();
			StatisticsLogger.getInstance(this).logPage(pageLog);
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the SelectClassActivity launched from onClick; its receiver_result
		// list is shared to at once and the button is relabelled 发送.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Bundle bundle = data.getExtras();
				receivers = (ArrayList<Group>) bundle
						.getSerializable("receiver_result");
				Logger.info(TAG + "onActivityResult | classIds == " + classIds);
				nextButton.setText("发送");
				
				collectTargetRooms(1, receivers);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set:
			StatisticsLogger.getInstance(this).logClick("STCZNextStepEvent", nextButton.getText().toString(), "", "", "");
			// With more than one room the user chooses in SelectClassActivity; with one room the
			// picture goes straight to it, and with none collectTargetRooms starts nothing.
			if (allRooms != null && allRooms.size() > 1) {			
				Intent intent = new Intent(this, SelectClassActivity.class);
				intent.putExtra("excluded_clazz_id", excludedClazzId);
				intent.putExtra("keyPageUrl", "ShareToClassZoneViewController");
				intent.putExtra("keyPageTitle", getTitleText());
				startActivityForResult(intent, 1);
			} else {
				collectTargetRooms(2, null);
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// locale is set here and reused by insertAttachmentMessage and shareImage.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				locale = Locale.getDefault());
		picUrl = getIntent().getStringExtra("pic_url");
		shareText = getIntent().getStringExtra("share_str");
		clazzTaskId = getIntent().getLongExtra("clazz_task_id", 0);
		allRooms  = TApplication.getInstance().getAllClassRoom();
		
		setContentView(R.layout.activity_share);	
		
		// Splits the application's rooms: those with a nonzero taskid different from clazzTaskId
		// stay as candidates; for the others the id goes into excludedClazzId, so if several
		// match, the last one wins.
		targetRooms = new ArrayList<ClassRoom>();
		
		if (allRooms != null && allRooms.size() > 0) {
			for (ClassRoom room : allRooms) {
				if (clazzTaskId != room.getTaskid() && room.getTaskid() != 0L) {
					targetRooms.add(room);
				} else {
					excludedClazzId = room.getId(); //记录点击分享进来的班级
				}
			}
		}
		// From here on allRooms holds only the candidates.
		allRooms = targetRooms;
		
		setTitleText("分享");
		setSubtitle("ShareToClassZoneViewController");

		backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		nextButton = (Button)this.findViewById(R.id.set);
		nextButton.setVisibility(View.VISIBLE);
		if (allRooms != null && allRooms.size() > 1) {
		    nextButton.setText("下一步");
		} else {
			nextButton.setText("发送");
		}	
		nextButton.setOnClickListener(this);

	    inputTipView = (TextView) findViewById(R.id.share_input_tip);
	    // The tip shows how many of 100 characters remain; onTextChanged recomputes it as 100
	    // minus the current length, which goes negative past 100.
	    inputTipView.setText(getResources().getString(R.string.share_input_tip, 100));
		commentEdit = (EditText)this.findViewById(R.id.share_comment_edit);
		commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    inputTipView.setText(ClazzShareActivity.this.getResources().getString(R.string.share_input_tip, 100 - ClazzShareActivity.this.commentEdit.getText().toString().length()));
                
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		if (!StringUtils.isBlank(shareText)) {
			commentEdit.setText(shareText);
			commentEdit.setSelection(shareText.length());
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc()
			.showStubImage(R.drawable.default_today_topic_item)
			.showImageForEmptyUri(R.drawable.default_today_topic_item)
			.showImageOnFail(R.drawable.default_today_topic_item).build();		
		shareIconView = (ImageView) findViewById(R.id.share_icon);				
		groupImageLoader.displayImage("file:///" + picUrl, shareIconView, options);
	    shareTitleView = (TextView) findViewById(R.id.share_title);
	    shareTitleView.setVisibility(View.GONE);
	    
	    if (isLoggedIn()) { 
		    senderIdPrefix = "100";
	    } else {
	    	senderIdPrefix = "300";
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels IM requests still queued under TAG.
		TApplication.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
