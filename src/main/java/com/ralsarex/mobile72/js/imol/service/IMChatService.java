package com.ralsarex.mobile72.js.imol.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.OLConfig;
import com.ralsarex.mobile72.js.imol.xmpp.XmppManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;

/**
 * IM service. TApplication starts and binds it at start-up (LocalBinder); it stays idle until
 * startIM. startIM connects to the push server of the stored OLConfig through XmppManager and
 * logs in with the IM id of the account ("100"/"300" + userId, TApplication.getCurrentUserId)
 * and the IM token OLConfig.ol_token; without an OLConfig it does nothing. Connecting and disconnecting run one after the other on a worker thread.
 */
public class IMChatService extends Service {

	private static final String TAG = "IMChatService ";

	private final IBinder binder = new LocalBinder();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean connected;
	// the chat the user has open, set by the chat screen through TApplication
	private long activeBuddyId = -1;
	private int activeChatType = -1;

	public class LocalBinder extends Binder {
		public IMChatService getService() {
			return IMChatService.this;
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
		worker.shutdownNow();
		XmppManager.getInstance().disconnect();
		connected = false;
		super.onDestroy();
	}

	/**
	 * @param reset true for a fresh start after login (the attempt counters of XmppManager start
	 *              again), false for a reconnect such as after an expired IM token
	 */
	public void startIM(final boolean reset) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				connect(reset);
			}
		});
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

	private void connect(boolean reset) {
		OLConfig config = TApplication.getInstance().getOlConfig();
		if (config == null) {
			Logger.info(TAG + "no IM configuration, not connecting");
			return;
		}
		XmppManager xmpp = XmppManager.getInstance();
		if (reset) {
			XmppManager.retryCount = 0;
			XmppManager.connectCount = 0;
		}
		XmppManager.connectCount++;
		try {
			xmpp.configure();
			XMPPConnection connection = xmpp.getConnection();
			if (!connection.isConnected()) {
				connection.connect();
			}
			connected = connection.isAuthenticated()
					|| xmpp.login2(TApplication.getInstance().getCurrentUserId(), config.ol_token);
		} catch (Exception e) {
			connected = false;
			Logger.warn(TAG + "connect failed: " + e);
		}
		if (!connected) {
			XmppManager.retryCount++;
		}
	}
}
