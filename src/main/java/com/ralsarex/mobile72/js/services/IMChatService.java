/*
 * Keeps an XMPP chat session running in the background and turns each incoming message into stored
 * conversation rows, notifications, broadcasts and server acknowledgements. onStartCommand or a
 * "relogin" broadcast runs LoginOLAsyncTask, whose login call registers pListeners, connects, logs
 * in, starts the heartbeat and asks the server over HTTP to resend pending offline messages. The
 * integer result reaches mHandler, which sets the static isConnected flag. Each message body goes
 * from pListeners to mChatHandler, which sends position "8" batches to getOffLineMessageResult and
 * other messages to getOnLineMessageResult. Both skip uuids already seen, insert or update MsgBean
 * rows, notify, and acknowledge the uuid over HTTP.
 */
package com.ralsarex.mobile72.js.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.ChatOnetoOneActivity;
import com.ralsarex.mobile72.js.activity_new.XxzxDetailActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.data.dao.impl.OLMessageDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.PushMsgImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.AppClientConfigList;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.OLMessage;
import com.ralsarex.mobile72.js.data.model.OffLineImMessage;
import com.ralsarex.mobile72.js.data.model.OffLineMessage;
import com.ralsarex.mobile72.js.data.model.PushMessageContentWrapper;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.im.app.HeartConnection;
import com.ralsarex.mobile72.js.im.app.V2ChatView;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.XmppConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONException;
import org.json.JSONObject;
import com.telnenix.school.social.Constant;

/**
 * Offers no binder, so it only works through start commands, the relogin broadcast and the XMPP
 * listener. Its handlers are created in field initializers, so they handle messages on the thread
 * that constructs the service.
 */
public class IMChatService extends Service {

	private OLMessageDaoImpl olDaoImpl;

	
	/**
	 * Session ids that have unread messages. It is static, so the set outlives a single service
	 * instance. onCreate fills it from stored rows and showNotification adds to it.
	 */
	public static Set<Long> userIds = new HashSet<Long>();
	/**
	 * Total unread count, rebuilt in onCreate as the sum of unReadNum over stored rows. For
	 * example, rows with 2 and 3 unread give 5.
	 */
	public static long msgCount = 0;
	/**
	 * One Notification object is reused for every alert. showNotification overwrites its time,
	 * ticker and content and posts it under a single id, so each new alert replaces the previous
	 * one.
	 */
	private Notification notification;
	
	private String userName;

	
	private NotificationManager mNm;
	private long user;
	/**
	 * The conversation row touched most recently by the message handlers. showNotification reads
	 * it after processing.
	 */
	private MsgBean msgBean = null;
	private String title=null;
	private String content = null;
	/**
	 * The "position" field of the body that mChatHandler parsed last. It stays null when the body
	 * is not JSON or has no such field.
	 */
	private String mChatPosition = null;
	private SharedPreferences mSharedPre;
	private LoginOLAsyncTask loginOLTask;
	/**
	 * Id of the last system message handled. showNotification passes it as the "id" extra for the
	 * detail screen, so it must be set before that alert is built.
	 */
	private long messageId;
	/**
	 * Set by mHandler from the login result and cleared in onDestroy. onStartCommand reads it to
	 * decide whether to start a new login.
	 */
	public static boolean isConnected;

	private int msgType;

	/**
	 * DAO for the conversation rows (MsgBean) that the message handlers look up, insert and
	 * update.
	 */
	private PushMsgImpl impl;

	private HeartConnection heartConnection;

	public static final int[] msgIcos = { R.drawable.ico_latest_act,
			R.drawable.ico_xxt_helper, R.drawable.icon_app_center };

	/**
	 * Registers mBroadcastReceiver for the "relogin" action. onDestroy unregisters it.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("relogin");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			// The connection manager is initialised before login asks it for a connection.
			XmppConnectionManager.getInstance().init();
			impl = new PushMsgImpl(this);
			olDaoImpl = new OLMessageDaoImpl(this);
			mSharedPre = getSharedPreferences("sp_is_send_message",
					Context.MODE_PRIVATE);
			registerBoradcastReceiver();

			// Depends on ChmobileApplication.mUser. If an exception is thrown here, the catch
			// below skips the rest of setup, including the notification manager and the unread
			// counts.
			heartConnection = new HeartConnection(IMChatService.this,
					ChmobileApplication.mUser.id);

			mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.logo, "",
					System.currentTimeMillis());
			// FLAG_AUTO_CANCEL removes the alert once the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Only msgCount is reset. userIds is static and is not cleared, so ids added earlier
			// stay in it.
			msgCount = 0;
			List<MsgBean> msgList = impl.find();
			for (MsgBean bean : msgList) {
				if (bean.unReadNum != 0) {
					userIds.add(bean.sessionId);
					msgCount += bean.unReadNum;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Chooses the tap target from the row type. Types 5, 6 and 7 open XxzxDetailActivity with the
	 * last messageId. Every other type opens ChatOnetoOneActivity for the sender's session id.
	 */
	private void showNotification(MsgBean bean) {
		String nickname = null;
		notification.when = System.currentTimeMillis();
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (userIds == null || bean == null) {
			return;
		}
		// Marks this session as having unread messages. A set, so a session is never added twice.
		if (!userIds.contains(bean.sessionId)) {
			userIds.add(bean.sessionId);
		}

		
		if (bean.msgType == 5 || bean.msgType == 6
				|| bean.msgType == 7) {
			nickname = MsgBean.getMsgName(bean.msgType);
			userName = MsgBean.getMsgName(bean.msgType) + "的新消息";
			i.putExtra("id", messageId);
			i.putExtra("msgType", bean.msgType);
			i.setClass(this, XxzxDetailActivity.class);
		} else {

			// With no name on the row, the contacts table is queried by session id. If no contact
			// is found, nickname stays null and string concatenation writes it as "null" in the
			// title and ticker.
			if (bean.name == null) {
				V2ContacksDaoImpl v2ContacksDaoImpl = new V2ContacksDaoImpl(this);
				V2Contacks contacker = v2ContacksDaoImpl.getContackByUserid(bean.sessionId);
				if (contacker != null) {
					nickname = contacker.nickname;
					i.putExtra("name", nickname);
				}
			} else {
				nickname = bean.name;
				i.putExtra("name", bean.name);
			}
			userName = nickname + "的新消息";
			i.putExtra("buddy_id", bean.sessionId);
			i.setClass(this, ChatOnetoOneActivity.class);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
		// its extras, so tapping opens the newest sender or message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String content = bean.content;
		System.out.print(content);
		
		notification.tickerText = nickname + "：" + bean.content;
		notification.setLatestEventInfo(this, userName, bean.content,
				contentIntent);
		// DEFAULT_ALL adds the system's default sound, vibration and lights to the alert.
		notification.defaults |= Notification.DEFAULT_ALL;
		mNm.notify(Constants.CHAT_NOTIFICATION_ID, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Returns null because the service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A login starts only when CleanUtil.isAsynctaskFinished accepts the current task and the
		// last login did not succeed, so repeated start commands do not queue duplicate logins.
		if (CleanUtil.isAsynctaskFinished(loginOLTask)
				&& !isConnected) {
			try {
				// Drops any old connection first, so login connects again from scratch.
				XmppConnectionManager.getInstance().disconnect();
				loginOLTask = new LoginOLAsyncTask();
				loginOLTask.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	public void onDestroy() {
		// Cleared so that the next service instance's onStartCommand will log in again.
		isConnected = false;
        stopService(new Intent(this, IMChatService.class));
		XmppConnectionManager.getInstance().disconnect();
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Result codes from login: 0 means success, and these two mark the failures that mHandler
	 * treats as disconnected.
	 */
	private static final int LOGIN_FAILED = 3;// 登录失败
	private static final int CONNECT_FAILED = 4;// 连接失败

	/**
	 * Receives the result posted by LoginOLAsyncTask.onPostExecute. Only what 0 marks the service
	 * as connected; 3, 4 or the task's initial -1 mark it as disconnected.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				isConnected = true;
				break;
			default:
				isConnected = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Static monitor that mChatHandler holds while it turns one body into rows.
	 */
	private static String lock = "";

	/**
	 * Returns 0 on success and CONNECT_FAILED when no connection exists. On an XMPPException it
	 * returns LOGIN_FAILED for codes 401 and 403 and CONNECT_FAILED for anything else. Any other
	 * exception leaves the result null, and onPostExecute then sends nothing.
	 */
	private Integer login(String usern, String pwd) {
		Integer integer = null;
		try {
			XMPPConnection connection = XmppConnectionManager.getInstance()
					.getConnection();
			if (connection != null) {

				// Removes every existing chat listener before adding pListeners. Without this,
				// each repeated login would add another listener and every message would be
				// handled several times.
				Collection<ChatManagerListener> collections = connection
						.getChatManager().getChatListeners();

				if (collections != null && !collections.isEmpty()) {
					for (ChatManagerListener listener : collections) {
						connection.getChatManager().removeChatListener(
								listener);
					}
				}

				connection.getChatManager().addChatListener(pListeners);

				if (!connection.isConnected()) {
					connection.connect();
				}

				// Login needs an open connection, so the connect step above must run first.
				XmppConnectionManager.getInstance().login(usern, pwd);
				Log.d("TAG1", "11111111");
				//启动心跳连接检测
				if(!heartConnection.isrunning){
					heartConnection.startHeartConnection();
				}
				//登录成功后发http请求通知服务器发送8中心的离线消息
				sendRequestWithHttpClient(
						"http://" + getApp()
								+ "/sendOfflineServlet?act=sendOffMessage",
						Long.toString(ChmobileApplication.mUser.id), "99", true);
				integer = 0;
			}else{
				integer = CONNECT_FAILED;
			}
		} catch (Exception xee) {
			xee.printStackTrace();

			ChmobileApplication.getApplication().getmHandler()
					.post(new Runnable() {

						@Override
						public void run() {

						}
					});
			// Exceptions that are not XMPP errors skip this block, so the method returns null.
			if (xee instanceof XMPPException) {
				XMPPException xe = (XMPPException) xee;

				XMPPError error = xe.getXMPPError();
				// With no XMPPError attached, the code stays 0 and falls to CONNECT_FAILED.
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				switch (errorCode) {
				case 401:
					integer = LOGIN_FAILED;
					break;
				case 403:
					integer = LOGIN_FAILED;
					break;
				default:
					integer = CONNECT_FAILED;
					break;
				}
			}
		}
		return integer;
	}

	/**
	 * Adds a message listener to every chat, whether created locally or remotely. The raw body is
	 * handed to mChatHandler, so processing runs on that handler's thread rather than the
	 * listener's.
	 */
	ChatManagerListener pListeners = new ChatManagerListener() {
		public void chatCreated(Chat chat, boolean createdLocally) {
			chat.addMessageListener(new MessageListener() {
				public void processMessage(Chat chat, Message msg) {
					String body = msg.getBody();
					// A new android.os.Message keeps what at 0, which is the only case
					// mChatHandler handles.
					android.os.Message message = new android.os.Message();
					message.obj = body;

					mChatHandler.sendMessage(message);
				}
			});
		}
	};

	private Handler mChatHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				Log.e("", msg.obj.toString());
				String body = msg.obj.toString();

				JSONObject jsonObject;
				// Reset before parsing so that a body that fails to parse takes the single-message
				// branch, not a stale "8".
				mChatPosition = null;
				try {

					jsonObject = new JSONObject(body);

					mChatPosition = jsonObject.get("position").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				synchronized (lock) {
					OffLineImMessage offLineIMMessage = null;

					// Position "8" marks a batch of offline messages that the client parses into a
					// list. Any other position is parsed as one message.
					if (mChatPosition != null && mChatPosition.equalsIgnoreCase("8")) {

						List<OffLineMessage> offLineSystemMessageList = ChmobileApplication.client
								.getOffLineMessage(body);
						if (offLineSystemMessageList != null
								&& offLineSystemMessageList.size() > 0) {
							getOffLineMessageResult(offLineSystemMessageList);
						}
					} else {
						offLineIMMessage = ChmobileApplication.client
								.getNewReceiveMessage(body);
						// Messages whose fromUserId equals the logged-in user's id are ignored.
						if (offLineIMMessage != null
								&& !(Long.parseLong(offLineIMMessage.ImMessage.fromUserId) == ChmobileApplication.mUser.id)) {

							getOnLineMessageResult(offLineIMMessage);
						}
					}

				}

				break;
			default:

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs login on a background thread. onPostExecute then posts the integer result to mHandler
	 * on the main thread.
	 */
	public class LoginOLAsyncTask extends AsyncTask<Void, Void, User> {
		/**
		 * Starts at -1, so if mUser is null the task still reports a non-zero result and
		 * isConnected becomes false.
		 */
		private Integer conResult = -1;

		@Override
		protected User doInBackground(Void... params) {
			if (ChmobileApplication.mUser != null) {
				user = ChmobileApplication.mUser.id;
				System.out.print(user);
				conResult = login(user + "", "XMPP_PASSWORD_PLACEHOLDER");

			}
			return null;
		}

		@Override
		protected void onPostExecute(User result) {

			// A null result, from an unexpected exception in login, is not posted, so isConnected
			// keeps its previous value.
			if (mHandler != null && conResult != null) {
				mHandler.sendEmptyMessage(conResult);
			}
		}

	}

	/**
	 * Escapes newlines as <br/> and spaces as &nbsp; so that Html.fromHtml keeps them, then parses
	 * the unescaped text with gson. For example, "a b\nc" becomes "a&nbsp;b<br/>c", and fromHtml
	 * turns that into "a", a non-breaking space, "b", a newline and "c".
	 */
	public static PushMessageContentWrapper getPushMessageContentWrapper(
			String contentWrapper) { 
		PushMessageContentWrapper wrapper;
		String contentTemp = null;
		if (contentWrapper.contains("\n")) {
			contentTemp = contentWrapper.replaceAll("\n", "<br/>");
		}
		if (contentTemp != null && contentTemp.contains(" ")) {
			contentTemp = contentTemp.replaceAll(" ", "&nbsp;");
		} else {
			if (contentTemp == null && contentWrapper.contains(" ")) {
				contentTemp = contentWrapper.replaceAll(" ", "&nbsp;");
			}
		}
		try {
			String content = null;
			if (contentTemp != null) {
				content = Html.fromHtml(contentTemp).toString();
			} else {
				content = Html.fromHtml(contentWrapper).toString();
			}
			PushMessageContentWrapper tmp = Mobile72Client.gson.fromJson(
					content, PushMessageContentWrapper.class);
			// JSON that parses but has no content gives a null wrapper.
			if (tmp.content == null) {
				wrapper = null;
			} else {
				wrapper = tmp;
			}
		} catch (Exception e) {
			// Any exception, such as text that is not JSON, gives a wrapper holding the whole text
			// as content and no name.
			wrapper = new PushMessageContentWrapper();
			wrapper.content = Html.fromHtml(contentWrapper).toString();
			wrapper.name = null;
		}
		return wrapper;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The receiver only listens for "relogin", but the action is still checked. A new
			// login task starts without the isConnected or running-task check that onStartCommand
			// makes.
			String action = intent.getAction();
			if (action.equals("relogin")) {
				LoginOLAsyncTask loginOLTask = new LoginOLAsyncTask();
				loginOLTask.execute();
			}
		}
	};
	/**
	 * Result of the last lookup by sender in the chat branches. It is reassigned before each use.
	 */
	private List<MsgBean> msgList = new ArrayList<MsgBean>();

	private boolean isNotifyEnable() {
		// Notifications stay on unless the "is_send_message" preference has been stored as false.
		return mSharedPre.getBoolean("is_send_message", true);
	}

	public void stopService() {
		Intent chatServer = new Intent(this, IMChatService.class);
		stopService(chatServer);
	}

	/**
	 * Builds host:port from the app config with id 10003, falling back to Constant.IM_SERVER when
	 * there is none. The port goes through Integer.parseInt, so serverport "0080" gives "host:80",
	 * and non-numeric text throws.
	 */
	private String getApp() {
		String app = Constant.IM_SERVER;
		AppClientConfigList appClientConfigList = ChmobileApplication.getApplication()
				.getApp(10003L);
		if (appClientConfigList != null) {

			String ip = appClientConfigList.ipaddress;
			int port = Integer.parseInt(appClientConfigList.serverport);
			app = ip + ":" + port;
		}
		return app;
	}

	/**
	 * Sends a form POST on a new thread and returns at once. The response is only printed and
	 * every exception is caught and printed. issendOffMessage picks the field names: telNum and
	 * count for the offline request, userName and uuid for acknowledgements.
	 */
	private void sendRequestWithHttpClient(final String url,
			final String firstParam, final String secondParam,
			final boolean issendOffMessage) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpPost httpRequest = new HttpPost(url);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				if (issendOffMessage) {
					params.add(new BasicNameValuePair("telNum", firstParam));
					params.add(new BasicNameValuePair("count", secondParam));
				} else {
					params.add(new BasicNameValuePair("userName", firstParam));
					params.add(new BasicNameValuePair("uuid", secondParam));
				}
				HttpEntity httpentity = null;
				try {
					httpentity = new UrlEncodedFormEntity(params, "utf-8");

					httpRequest.setEntity(httpentity);

					HttpClient httpclient = new DefaultHttpClient();

					// Both timeouts are set in milliseconds, so each is 60 seconds.
					httpclient.getParams().setParameter(
							HttpConnectionParams.CONNECTION_TIMEOUT, 60000); // 设置连接超时
					httpclient.getParams().setParameter(
							HttpConnectionParams.SO_TIMEOUT, 60000); // 设置请求超时

					HttpResponse httpResponse = httpclient.execute(httpRequest);

					// The outcome is only printed, so a non-200 status leaves no trace in the
					// app's state.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						if (issendOffMessage) {
							System.out.print("连接成功" + strResult);
						} else {
							System.out.print("连接成功" + strResult);
						}

					} else {
						if (issendOffMessage) {
							System.out.print("连接成功" + firstParam);
						} else {
							System.out.print("连接失败");
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	

	

	

	/**
	 * 在线消息处理
	 * 
	 * @param offLineImMessage
	 */
	private void getOnLineMessageResult(OffLineImMessage offLineImMessage) {

		// Repeats the own-message check, because this method can also be called directly with any
		// message.
		if (offLineImMessage != null
				&& (!(Long.parseLong(offLineImMessage.ImMessage.fromUserId) == ChmobileApplication.mUser.id))) {
			// Position "1" is a one-to-one chat message. Position "6" is a system message, handled
			// only when the user has at least one class. Other positions are ignored.
			if (offLineImMessage.position.equalsIgnoreCase("1")) {
				try {

					PushMessageContentWrapper messageContentWrapper =getPushMessageContentWrapper(offLineImMessage
							.ImMessage.sendContents);
					// A uuid already stored is only acknowledged again, with no row, notification
					// or broadcast. This makes redelivered messages harmless.
					if (getUuidfromDB(offLineImMessage.uuid)) {
						sendRequestWithHttpClient(
								"http://"
										+ getApp()
										+ "/ImTalkInfoServlet?act=res_submit",
								Long.toString(ChmobileApplication.mUser.id),
								offLineImMessage.uuid, false);
					} else {
						// The uuid is stored before the conversation row, so an exception later
						// still marks the message as seen.
						OLMessage olMsg = new OLMessage();
						olMsg.setUuid(offLineImMessage.uuid);
						olMsg.setContent(messageContentWrapper.content);
						olDaoImpl.insert(olMsg);
						// Replaces the raw wrapper text with its unwrapped content before it is
						// formatted by message type.
						offLineImMessage.ImMessage.sendContents = messageContentWrapper.content;
						// Looks up the existing conversation row for this sender and the current
						// user.
						msgList = impl.find(null, "session_id="
								+ Long.parseLong(offLineImMessage.ImMessage.fromUserId)
								+ " and user_id="
								+ ChmobileApplication.mUser.id, null, null,
								null, null, null);
						if (msgList.size() == 0) {
							msgBean = new MsgBean();
							msgBean.msgType = 2;
							msgBean.userId = ChmobileApplication.mUser.id;
							msgBean.sessionId = Long
									.parseLong(offLineImMessage.ImMessage.fromUserId);
							msgBean.avatarUrl = AppUtils
									.getUserProfileUrl(msgBean.sessionId);
							// Unread stays 0 while that sender's chat is open; otherwise it starts
							// at 1.
							msgBean.unReadNum = ChatOnetoOneActivity.curSessionId == msgBean.sessionId ? 0
									: 1;
							msgBean.content = V2ChatView
									.getContentByType(Integer
											.parseInt(offLineImMessage
													.ImMessage.type),
											offLineImMessage.ImMessage.sendContents);
							msgBean.time = offLineImMessage.ImMessage.sendTime;
							msgBean.position = "1";
							if (messageContentWrapper.name != null) {
								msgBean.name = messageContentWrapper.name;
							} else {
								V2ContacksDaoImpl v2ContacksDaoImpl = new V2ContacksDaoImpl(this);
								V2Contacks contacker = v2ContacksDaoImpl
										.getContackByUserid(msgBean.sessionId);
								if (contacker != null) {
									msgBean.name = contacker.nickname;
								}
							}
							impl.insert(msgBean);
							ChmobileApplication.receive_Message = offLineImMessage
									.ImMessage;

						} else {
							msgBean = msgList.get(0);
							// For example, a row with 2 unread becomes 3, or 0 if the chat with
							// this sender is currently open.
							msgBean.unReadNum = ChatOnetoOneActivity.curSessionId == msgBean.sessionId ? 0
									: msgBean.unReadNum + 1;
							msgBean.content = V2ChatView
									.getContentByType(Integer
											.parseInt(offLineImMessage
													.ImMessage.type),
											offLineImMessage.ImMessage.sendContents);
							msgBean.time = offLineImMessage.ImMessage.sendTime;
							msgBean.position = "1";
							impl.update(msgBean);
							ChmobileApplication.receive_Message = offLineImMessage
									.ImMessage;

						}

						// No alert is shown while the user is viewing that sender's chat.
						if (isNotifyEnable()
								&& msgBean.sessionId != ChatOnetoOneActivity.curSessionId) {
							showNotification(msgBean);
						}
						// Tells listeners which session changed through the chat_task_id extra.
						sendBroadcast(new Intent(
								"com.ralsarex.mobile72.js.intent.action.chat_message")
								.putExtra("chat_task_id", msgBean.sessionId));
						// Acknowledges the uuid after the row has been written.
						sendRequestWithHttpClient(
								"http://"
										+ getApp()
										+ "/ImTalkInfoServlet?act=res_submit",
								Long.toString(ChmobileApplication.mUser.id),
								offLineImMessage.uuid, false);

					}
				} catch (Exception e) {

					e.printStackTrace();

				}

			} else if (offLineImMessage.position.equalsIgnoreCase("6")
					&& ChmobileApplication.mUser.clazz.size() > 0) {
				try {

					PushMessageContentWrapper messageContentWrapper =getPushMessageContentWrapper(offLineImMessage
							.ImMessage.sendContents);
					if (getUuidfromDB(offLineImMessage.uuid)) {
						sendRequestWithHttpClient(
								"http://"
										+ getApp()
										+ "/ImTalkInfoServlet?act=res_submit",
								Long.toString(ChmobileApplication.mUser.id),
								offLineImMessage.uuid, false);
					} else {
						OLMessage olMsg = new OLMessage();
						olMsg.setUuid(offLineImMessage.uuid);
						olMsg.setContent(messageContentWrapper.content);
						olDaoImpl.insert(olMsg);
						// System messages are grouped by type into one row per type with session
						// id 0, instead of one row per sender.
						msgType = MsgBean
								.getMsgTypeFromSysMsg(messageContentWrapper.messageType);
						List<MsgBean> msgList = impl.find(null, "user_id="
								+ ChmobileApplication.mUser.id + " and msg_type="
								+ msgType, null, null, null, null, null);
						content = messageContentWrapper.content;
						messageId = messageContentWrapper.id;
						title = messageContentWrapper.title;
						if (msgList.size() == 0) {
							msgBean = new MsgBean();
							msgBean.msgType = msgType;
							msgBean.userId = ChmobileApplication.mUser.id;
							msgBean.sessionId = 0;
							msgBean.ico = MsgBean.getMsgIco(msgType);
							msgBean.name = MsgBean.getMsgName(msgType);
							// Every "##" is removed from the text before it is stored.
							if (content.contains("##")) {
								msgBean.content = content.replaceAll(
										"##", "");
							} else {
								msgBean.content = content;
							}
							msgBean.time = offLineImMessage.ImMessage.sendTime;
							msgBean.unReadNum = 1;
							msgBean.position = "1";
							impl.insert(msgBean);

						} else {
							msgBean = msgList.get(0);
							msgBean.unReadNum += 1;
							if (content.contains("##")) {
								msgBean.content = content.replaceAll(
										"##", "");
							} else {
								msgBean.content = content;
							}
							msgBean.sessionId = 0;
							msgBean.time = offLineImMessage.ImMessage.sendTime;
							msgBean.position = "1";
							impl.update(msgBean);

						}

						// Unlike chat messages, system alerts are not held back when a chat screen
						// is open.
						if (isNotifyEnable()) {
							showNotification(msgBean);
						}

						sendBroadcast(new Intent(
								"com.ralsarex.mobile72.js.intent.action.sys_message"));
						sendRequestWithHttpClient(
								"http://"
										+ getApp()
										+ "/ImTalkInfoServlet?act=res_submit",
								Long.toString(ChmobileApplication.mUser.id),
								offLineImMessage.uuid, false);

					}
				} catch (Exception e) {

					e.printStackTrace();

				}

			}

		}

	}

	/**
	 * 离线消息处理
	 * 
	 * @param result
	 */
	private void getOffLineMessageResult(List<OffLineMessage> result) {
		// Reset so that the alert after the loop fires only if some message in this batch wrote a
		// row.
		msgBean = null;
		if (result != null && result.size() > 0) {

			for (OffLineMessage offLineMessage : result) {
				// Each message has its own try, so one failure skips only that message.
				try {

					PushMessageContentWrapper messageContentWrapper =getPushMessageContentWrapper(offLineMessage
							.getMessage().ImMessage.sendContents);
					if (getUuidfromDB(offLineMessage.getMessage().uuid)) {
						sendRequestWithHttpClient(
								"http://"
										+ getApp()
										+ "/ImTalkInfoServlet?act=res_submit",
								Long.toString(ChmobileApplication.mUser.id),
								offLineMessage.getMessage().uuid, false);
					} else {
						OLMessage olMsg = new OLMessage();
						olMsg.setUuid(offLineMessage.getMessage().uuid);
						olMsg.setContent(messageContentWrapper.content);
						olDaoImpl.insert(olMsg);
						String position = offLineMessage.getMessage().position;
						if (position != null
								&& position.equalsIgnoreCase("6")) {
							// Without classes, a position "6" message is stored as seen but never
							// acknowledged.
							if (ChmobileApplication.mUser.clazz.size() > 0) {
								if (messageContentWrapper != null) {
									msgType = MsgBean
											.getMsgTypeFromSysMsg(messageContentWrapper.messageType);
									// Only types 5, 6 and 7 get a row. Other types are still
									// acknowledged below.
									if (msgType == 5
											|| msgType == 6
											|| msgType == 7) {

										List<MsgBean> msgList = impl.find(null,
												"user_id="
														+ ChmobileApplication.mUser.id
														+ " and msg_type="
														+ msgType, null, null, null,
												null, null);
										content = messageContentWrapper.content;
										messageId = messageContentWrapper.id;
										title = messageContentWrapper.title;
										if (msgList.size() == 0) {
											msgBean = new MsgBean();
											msgBean.msgType = msgType;
											msgBean.userId = ChmobileApplication.mUser.id;
											msgBean.sessionId = 0;
											msgBean.ico = MsgBean.getMsgIco(msgType);
											msgBean.name = MsgBean.getMsgName(msgType);
											if (content.contains("##")) {
												msgBean.content = content
														.replaceAll("##", "");
											} else {
												msgBean.content = content;
											}
											msgBean.time = offLineMessage
													.getMessage().ImMessage.sendTime;
											msgBean.unReadNum = 1;
											// Rows written from batches get position "8", while
											// single messages set "1".
											msgBean.position = "8";
											impl.insert(msgBean);

										} else {
											msgBean = msgList.get(0);
											msgBean.unReadNum += 1;
											if (content.contains("##")) {
												msgBean.content = content
														.replaceAll("##", "");
											} else {
												msgBean.content = content;
											}
											msgBean.sessionId = 0;
											msgBean.time = offLineMessage
													.getMessage().ImMessage.sendTime;
											msgBean.position = "8";
											impl.update(msgBean);

										}

									}
								}

								sendRequestWithHttpClient(
										"http://"
												+ getApp()
												+ "/ImTalkInfoServlet?act=res_submit",
										Long.toString(ChmobileApplication.mUser.id),
										offLineMessage.getMessage().uuid, false);
							}

						} else {
							msgList = impl.find(null, "session_id="
									+ Long.parseLong(offLineMessage.getMessage().ImMessage.fromUserId)
									+ " and user_id="
									+ ChmobileApplication.mUser.id, null, null,
									null, null, null);

							if (msgList.size() == 0) {
								// A null wrapper skips the new row, but receive_Message is still
								// updated.
								if (messageContentWrapper != null) {
									msgBean = new MsgBean();
									msgBean.msgType = 2;
									msgBean.userId = ChmobileApplication.mUser.id;
									msgBean.sessionId = Long
											.parseLong(offLineMessage
													.getMessage().ImMessage.fromUserId);
									msgBean.avatarUrl = AppUtils
											.getUserProfileUrl(msgBean.sessionId);
									msgBean.unReadNum = ChatOnetoOneActivity.curSessionId == msgBean.sessionId ? 0
											: 1;
									msgBean.content = V2ChatView
											.getContentByType(
													Integer.parseInt(offLineMessage
															.getMessage().ImMessage.type),
													messageContentWrapper.content);
									msgBean.time = offLineMessage.getMessage().ImMessage.sendTime;
									msgBean.position = "8";
									if (messageContentWrapper.name != null) {
										msgBean.name = messageContentWrapper.name;
									} else {
										V2ContacksDaoImpl v2ContacksDaoImpl = new V2ContacksDaoImpl(this);
										V2Contacks contacker = v2ContacksDaoImpl
												.getContackByUserid(msgBean.sessionId);
										if (contacker != null) {
											msgBean.name = contacker.nickname;
										}
									}
									impl.insert(msgBean);
								}
								ChmobileApplication.receive_Message = offLineMessage
										.getMessage().ImMessage;

							} else {
								msgBean = msgList.get(0);
								String oldUnread = Integer.toString(msgBean.unReadNum);
								String resultCount = Integer.toString(result.size());
								// Each message in a batch adds one. For example, three messages
								// from one sender to a row with 2 unread give 5, or 0 if that chat
								// is open.
								msgBean.unReadNum = ChatOnetoOneActivity.curSessionId == msgBean.sessionId ? 0
										: msgBean.unReadNum + 1;
								String newUnread = Integer.toString(msgBean.unReadNum);
								System.out.print(oldUnread + resultCount + newUnread);
								msgBean.content = V2ChatView.getContentByType(
										Integer.parseInt(offLineMessage
												.getMessage().ImMessage.type),
										messageContentWrapper.content);
								msgBean.time = offLineMessage.getMessage().ImMessage.sendTime;
								msgBean.position = "8";
								impl.update(msgBean);
								ChmobileApplication.receive_Message = offLineMessage
										.getMessage().ImMessage;

							}
							sendRequestWithHttpClient(
									"http://"
											+ getApp()
											+ "/ImTalkInfoServlet?act=res_submit",
									Long.toString(ChmobileApplication.mUser.id),
									offLineMessage.getMessage().uuid, false);
						}

					}
				} catch (Exception e) {

					e.printStackTrace();
					continue;
				}
			}
			// One alert per batch. The branch follows the last message's position, while msgBean
			// is the row written last, which can come from an earlier message when later ones were
			// already seen.
			if (msgBean != null) {
				String lastPosition = result.get(result.size() - 1).message.position;
				if (lastPosition != null && lastPosition.equalsIgnoreCase("6")) {
					if (ChmobileApplication.mUser.clazz.size() > 0) {
						if (isNotifyEnable()) {
							showNotification(msgBean);
						}

						sendBroadcast(new Intent(
								"com.ralsarex.mobile72.js.intent.action.sys_message"));
					}
				} else {
					if (isNotifyEnable()
							&& msgBean.sessionId != ChatOnetoOneActivity.curSessionId) {
						showNotification(msgBean);
					}

					sendBroadcast(new Intent(
							"com.ralsarex.mobile72.js.intent.action.chat_message")
							.putExtra("chat_task_id", msgBean.sessionId));
				}
			}
		}

	}

	/**
	 * Returns true when an OLMessage row with this uuid exists. A null uuid is written into the
	 * query as the text null.
	 */
	private boolean getUuidfromDB(String uuid) {
		// quotes are doubled so the value stays inside the SQL string literal
		String safeUuid = uuid == null ? null : uuid.replace("'", "''");
		List<OLMessage> olMsgList = olDaoImpl.find(null, "uuid='" + safeUuid + "'",
				null, null, null, null, null);
		// A null result is treated the same as no rows, so the message counts as new.
		if (olMsgList == null || olMsgList.size() == 0) {
			return false;
		} else {
			return true;
		}

	}
}
