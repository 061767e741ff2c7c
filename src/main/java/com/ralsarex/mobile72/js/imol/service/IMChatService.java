package com.ralsarex.mobile72.js.imol.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.DiscussionData;
import com.ralsarex.mobile72.js.data.OLConfig;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.im.service.IChatService;
import com.ralsarex.mobile72.js.imol.xmpp.XmppManager;
import com.ralsarex.mobile72.js.request.ImJsonRequest;
import com.ralsarex.mobile72.js.utils.TimeUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * IM service. TApplication starts and binds it at start-up (LocalBinder, which is also the
 * IChatService that tells TApplication.chatServiceReady whether the IM is connected); it stays idle until
 * startIM. startIM logs in at the IM gateway (ApiConfig.imLoginUrl, act=login with the account's
 * IM id "100"/"300" + userId, TApplication.getCurrentUserId, and its server token); the reply is the
 * OLConfig of this IM session (gateway, push server, IM token), stored with TApplication.setOlConfig.
 * Then it connects to the push server through XmppManager and logs in with the IM id and the IM
 * token. Each incoming chat message (a JSON body with the fields of ChatMessageSender's sendmsg) is
 * stored in ChatProvider and notified (id -1) unless its conversation is on screen or muted.
 * Connecting and disconnecting run one after the other on a worker thread.
 */
public class IMChatService extends Service {

	private static final String TAG = "IMChatService ";
	private static final String CHANNEL_ID = "im_chat";
	private static final int NOTIFICATION_ID = -1;

	private final IBinder binder = new LocalBinder();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean connected;
	// the chat the user has open, set by the chat screen through TApplication
	private long activeBuddyId = -1;
	private int activeChatType = -1;

	private final PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			receive(((Message) packet).getBody());
		}
	};

	public class LocalBinder extends IChatService.Stub {
		public IMChatService getService() {
			return IMChatService.this;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public void clearAll() {
			stopIM(true);
		}
	}

	/** Told on the main thread once the IM connection is closed by logout. */
	public interface LogoutListener {
		void onLogout();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// the disconnect is queued after what the worker runs and has queued, and is waited for; a
		// connect is not interrupted halfway
		stopIM(false);
		worker.shutdown();
		try {
			worker.awaitTermination(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Logs in at the IM gateway for a new IM token, then connects with it.
	 *
	 * @param reset true for a fresh start after login (the attempt counters of XmppManager start
	 *              again), false for a reconnect such as after an expired IM token
	 */
	public void startIM(final boolean reset) {
		TApplication app = TApplication.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "login");
		params.put("userid", app.getCurrentUserId());
		params.put("token", app.getAccessToken());
		ImJsonRequest request = new ImJsonRequest(ApiConfig.imLoginUrl, Request.Method.POST, params, false,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (!"200".equals(response.optString("response_code"))) {
							Logger.warn(TAG + "IM login refused: " + response);
							return;
						}
						OLConfig config = new OLConfig();
						config.ol_ip = response.optString("ol_ip");
						config.ol_port = response.optInt("ol_port");
						config.ol_token = response.optString("ol_token");
						config.ol_pushserver_ip = response.optString("ol_pushserver_ip");
						config.ol_pushserver_port = response.optInt("ol_pushserver_port");
						config.ol_hostname = response.optString("ol_hostname");
						config.ol_userName = response.optString("ol_userName");
						config.ol_socket_ip = response.optString("ol_socket_ip");
						config.ol_socket_port = response.optLong("ol_socket_port");
						TApplication.getInstance().setOlConfig(config);
						worker.execute(new Runnable() {
							@Override
							public void run() {
								connect(reset);
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.warn(TAG + "IM login failed: " + error);
					}
				});
		app.addToRequestQueue(request, TAG);
	}

	/**
	 * @param reset true when the user leaves (logout): the open chat is forgotten too; false when
	 *              the connection is only dropped to be started again
	 */
	public void stopIM(final boolean reset) {
		if (reset) {
			setActiveBuddy(-1, -1);
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				XmppManager.getInstance().disconnect();
				connected = false;
			}
		});
	}

	public void logout(final LogoutListener listener) {
		stopIM(true);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLogout();
						}
					});
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public synchronized boolean isActiveBuddy(long targetID, int chatType) {
		return activeBuddyId == targetID && activeChatType == chatType;
	}

	public synchronized void setActiveBuddy(long targetID, int chatType) {
		activeBuddyId = targetID;
		activeChatType = chatType;
	}

	/** A connection of an earlier session (another account, an old token) is dropped first. */
	private void connect(boolean reset) {
		OLConfig config = TApplication.getInstance().getOlConfig();
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.disconnect();
		connected = false;
		if (reset) {
			XmppManager.retryCount = 0;
			XmppManager.connectCount = 0;
		}
		XmppManager.connectCount++;
		try {
			xmpp.configure();
			XMPPConnection connection = xmpp.getConnection();
			connection.connect();
			connection.addPacketListener(messageListener, new MessageTypeFilter(Message.Type.chat));
			connected = xmpp.login(TApplication.getInstance().getCurrentUserId(), config.ol_token);
		} catch (Exception e) {
			Logger.warn(TAG + "connect failed: " + e);
		}
		if (!connected) {
			XmppManager.retryCount++;
		}
	}

	/**
	 * Stores a received message. A single chat's conversation is the sender (IM id "100"/"300" +
	 * userId); a group chat's is the discussion group or class with the message's taskid.
	 */
	private void receive(String body) {
		try {
			TApplication app = TApplication.getInstance();
			JSONObject msg = new JSONObject(body);
			int chatType = msg.optInt("chattype");
			String from = msg.optString("fromuserid");
			long senderId = Long.parseLong(from.substring(3));
			long buddyId = senderId;
			String buddyRole = from;
			String buddyName = msg.optString("fromusername");
			String groupId = "";
			boolean muted;
			if (chatType == 1) {
				buddyRole = msg.optString("chatid");
				buddyId = Long.parseLong(buddyRole);
				DiscussionData group = app.mHelper.getDiscussionDataDao().queryBuilder().where()
						.eq("taskid", buddyRole).queryForFirst();
				ClassRoom classRoom = group != null ? null : app.mHelper.getClassRoomDao().queryBuilder()
						.where().eq("taskid", buddyId).queryForFirst();
				if (group != null) {
					buddyName = group.discussionGroupName;
					groupId = group.discussionGroupId;
				} else if (classRoom != null) {
					buddyName = classRoom.getName();
					groupId = String.valueOf(classRoom.getId());
				}
				muted = group != null ? "1".equals(group.UnDisturb) : classRoom != null && classRoom.getUnDisturb() == 1;
			} else {
				Contact friend = Contact.getContactData(app.mHelper, senderId, 1);
				muted = friend != null && friend.getUnDisturb() == 1;
			}
			ContentValues values = new ContentValues();
			values.put("user_id", app.getCurrentUserId());
			values.put("account_name", app.getDefaultAccount().getLoginname());
			values.put("buddy_id", buddyId);
			values.put("buddy_name", buddyName);
			values.put("buddy_role_userid", buddyRole);
			values.put("group_id", groupId);
			values.put("sender_id", senderId);
			values.put("body", msg.optString("sendcontents"));
			values.put("type", msg.optInt("type", 1));
			values.put("is_inbound", 1);
			values.put("outbound_status", 1);
			values.put("sent_time", msg.optString("server_time"));
			values.put("received_time", TimeUtils.getCurrentTime());
			values.put("chat_type", chatType);
			getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI, values);
			if (!isActiveBuddy(buddyId, chatType) && !muted) {
				notifyMessage(buddyId, buddyName, from.startsWith("300") ? 3 : 1, chatType,
						msg.optString("sendcontents"));
			}
		} catch (Exception e) {
			Logger.warn(TAG + "message not stored: " + e);
		}
	}

	private void notifyMessage(long buddyId, String buddyName, int contactType, int chatType, String text) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent chat = NewChatActivity.createIntent(this, buddyId, buddyName, contactType, chatType, 0,
				IMChatService.class.getSimpleName());
		chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(getApplicationInfo().icon).setContentTitle(buddyName).setContentText(text)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, 0, chat,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
