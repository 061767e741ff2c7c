/*
 * Android bound service that gives every binding client the same AIDL stub for registering
 * creation listeners, creating connections and listing active ones. Listeners live in a
 * RemoteCallbackList and connections in mCons. A receiver registered in onCreate and unregistered
 * in onDestroy keeps mBackgroundDataEnabled in step with the system background-data setting.
 */
package com.ralsarex.mobile72.js.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ralsarex.mobile72.js.im.IConnectionCreationListener;
import com.ralsarex.mobile72.js.im.IImConnection;
import com.ralsarex.mobile72.js.im.IRemoteChatService;
import com.ralsarex.mobile72.js.im.adapter.ImConnectionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RemoteChatService extends Service {
	
	static final String TAG = "RemoteChatService";
	
	/**
	 * Remote listeners notified about connection creation.
	 */
	final RemoteCallbackList<IConnectionCreationListener> mRemoteListeners = new RemoteCallbackList<IConnectionCreationListener>();
	
	/**
	 * Connections exposed to remote clients.
	 */
	Vector<ImConnectionAdapter> mCons = new Vector<ImConnectionAdapter>();
	
	private boolean mNeedCheckAutoLogin;
	
	private boolean mBackgroundDataEnabled;
	private SettingsMonitor mSettingsMonitor;
	private Handler mServiceHandler;
	
	private IRemoteChatService.Stub mBinder = new IRemoteChatService.Stub() {
		
		@Override
		public void removeConnectionCreatedListener(IConnectionCreationListener listener)
				throws RemoteException {
			if (listener != null) {
				mRemoteListeners.unregister(listener);
			}
		}
		
		@Override
		public List getActiveConnections() throws RemoteException {
			// Each adapter is converted to its IBinder so the list can cross the AIDL boundary; an
			// empty mCons gives an empty list, never null.
			ArrayList<IBinder> active = new ArrayList<IBinder>(mCons.size());
			
			for (ImConnectionAdapter c : mCons) {
				active.add(c.asBinder());
			}
			return active;
		}
		
		@Override
		public void dismissNotifications() throws RemoteException {
		}
		
		@Override
		public void dismissChatNotification(long userId) throws RemoteException {
		}
		
		@Override
		public IImConnection createConnection() throws RemoteException {
			// The qualified this is needed: an unqualified call here would resolve to the stub's
			// own createConnection and recurse.
			return RemoteChatService.this.createConnection();
		}
		
		@Override
		public void addConnectionCreatedListener(IConnectionCreationListener listener)
				throws RemoteException {
			if (listener != null) {
				// RemoteCallbackList keys the entry by the listener's binder and drops it if the
				// client process dies.
				mRemoteListeners.register(listener);
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "ChatService Start");
		
		mServiceHandler = new ServiceHandler();
		
		mSettingsMonitor = new SettingsMonitor();
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
        // The receiver is registered before the setting is read, so a change in between still
        // reaches SettingsMonitor.
        registerReceiver(mSettingsMonitor, filter);
        
        final ConnectivityManager mConMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The broadcast fires only on change, so the current value is read once here to seed the
		// flag.
		setBackgroundData(mConMgr.getBackgroundDataSetting());
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "ChatService Stoped.");
		// Pairs with the registration in onCreate; unregistering a receiver that was not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mSettingsMonitor);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	IImConnection createConnection() {
		
		IImConnection conn = null;
		
		return conn;
	}
	
	private void setBackgroundData(boolean enabled) {
		this.mBackgroundDataEnabled = enabled;
	}
	
	private final class ServiceHandler extends Handler {
		
	}
	
	void handleBackgroundDataSettingChange() {
		
	}
	
	/**
	 * Re-reads the setting from ConnectivityManager rather than from the intent, then runs the
	 * change handler.
	 */
	private class SettingsMonitor extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)) {
				ConnectivityManager mConMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				setBackgroundData(mConMgr.getBackgroundDataSetting());
				// Runs after the flag is updated, so the handler sees the new value.
				handleBackgroundDataSettingChange();
			}
		}
		
	};
	
}
