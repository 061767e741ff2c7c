/*
 * Sets up process-wide state when the app starts: onCreate builds the shared API client from a
 * token file, loads the saved user, records the package version name and makes sure the photo
 * directory exists. The rest of the app reads that state, along with message holders and contact
 * selection collections, through public static fields, so they are populated only once onCreate
 * has run. Token refresh goes through a RefreshTokenService that dorefreshtoken starts and binds
 * on demand and onTerminate unbinds. A SharedPreferences entry tracks the last seen version code,
 * and an ActivityType map lets screens register themselves.
 */
package com.ralsarex.mobile72.js.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.ralsarex.mobile72.js.data.dao.impl.AppClientConfigListDaoImpl;
import com.ralsarex.mobile72.js.data.model.AppClientConfigList;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.OffLineMessage;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.data.model.V3Message;
import com.ralsarex.mobile72.js.services.RefreshTokenService;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.Mobile72Client;
import com.seldenia.tutor100.BootApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChmobileApplication extends BootApp {

	/**
	 * Set in onCreate; getApplication returns null until then.
	 */
	private static ChmobileApplication mApp;

	public static final String LOG_TAG = "Mobile72";
	/** 版本信息 **/
	public static String versionInfo = "";
	/**
	 * Read from the user file in onCreate; fetchMyselfId and fetchMyselfProfile read its fields
	 * directly, so they need a user to have been loaded.
	 */
	public static User mUser;
	public static Mobile72Client client;

	public static String versionName;
	public static Context mContext;
	public static String version = "";
	
	public static String welcome_content = null;
	/**
	 * 网络是否正常
	 */
	public static boolean isConnectInternet;
	
	public static V2Message receive_Message;
	public static V3Message receive_Message2;
	public static List<OffLineMessage> receive_offLineMessage;
	
	public static List<Group> bgdxContactorGroup = new ArrayList<Group>();
	public static List<Group> jjhdContactorGroup = new ArrayList<Group>();

	/**
	 * These selection collections are static, so they keep their contents across screens for the
	 * life of the process until a caller clears them.
	 */
	public static Set<Long> choosedSenderIds = new HashSet<Long>();
	public static Set<Long> choosedSenderClassIds = new HashSet<Long>();
	public static List<User> tmpUserList = new ArrayList<User>();
	public static Map<Long, String> chooseAtIds = new HashMap<Long, String>();
	public static Map<Long, String> chooseAtIdsForSend = new HashMap<Long, String>();
	
	/**
	 * Keyed by ActivityType, so registering a second object for the same type replaces the first.
	 */
	public Map<ActivityType,Object> activtys = new HashMap<ActivityType,Object>();

	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mHandler = new Handler();
		mContext = this;
		mApp = this;
		// 初始化api客户端
		client = new Mobile72Client(FileUtil.loadToken(getFilesDir()+"/token"));

		mUser = FileUtil.loadUser(getFilesDir() + "/user");

		// getVersion returns null if the package lookup fails, so versionName can be null.
		versionName = getVersion();

		File file =new File(FileUtil.PHOTO);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	// 获取中间件 token 的服务
	private RefreshTokenService refreshtokenservice = null;
	/**
	 * True only between onServiceConnected and onServiceDisconnected; dorefreshtoken and
	 * onTerminate both test it together with the service reference.
	 */
	private boolean mIsBind = false;
	
	private final ServiceConnection locationServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			refreshtokenservice = ((RefreshTokenService.LocalBinder) service).getService();
			mIsBind = true;
			if(refreshtokenservice != null){
			    // Binding is asynchronous, so the refresh asked for by the dorefreshtoken call
			    // that triggered the bind happens here, once the binder arrives.
			    refreshtokenservice.dorefresh();   //连接服务后就手动去获取一次Token
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			refreshtokenservice = null;
			mIsBind = false;
		}
	};
	
	/**
	 * When already bound, the refresh runs at once; otherwise the service is started and bound,
	 * and the refresh happens later in onServiceConnected. startService keeps the service running
	 * independently of the binding.
	 */
	public void dorefreshtoken() {
		if (refreshtokenservice != null && mIsBind) {
			refreshtokenservice.dorefresh();
		} else {
			Intent intent = new Intent(getApplicationContext(), RefreshTokenService.class);
			this.startService(intent);
			bindService(intent, locationServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onTerminate() {
		// Unbinding a connection that is not bound throws IllegalArgumentException, hence the
		// guard.
		if(refreshtokenservice != null && mIsBind){
			unbindService(locationServiceConnection);
		}
		
		super.onTerminate();
	}
	
	public static ChmobileApplication getApplication() {
		return mApp;
	}


	public String getVersion() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);

			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public int getVersionCode() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);

			return pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public static boolean isWifiType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNet = cm.getActiveNetworkInfo();
		// Returns false when there is no active network at all, as well as when the active one is
		// not Wi-Fi.
		return aNet != null && aNet.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 获取版本基本信息
	 * 
	 * @return
	 */
	public static String getVersionInfo() {
		// Joins three parts with hyphens, so province P1, version 1.0 and key abc give P1-1.0-abc;
		// the middle part is the static field version, which starts as an empty string, not
		// versionName.
		return Mobile72Client.getSERVER().PROVINCE + "-" + version + "-" + Mobile72Client.getAppKey();
	}



	public static long fetchMyselfId() {
		return mUser.id;
	}

	public static String fetchMyselfProfile() {
		return mUser.profile_url;
	}


	/**
	 * Compares the stored code, 0 when none was ever saved, with the installed version code and
	 * saves the installed one when they differ. For example, stored 0 and installed 12 returns
	 * true and stores 12, so a second call returns false; the first call consumes the change.
	 */
	public boolean versionHasChange() {
		boolean new_version = false;
		PackageManager pm = getPackageManager();
		SharedPreferences sp = getSharedPreferences(Constants.SHARE_PREFERENCES_VERSION, MODE_PRIVATE);
		try {
			int version_code = sp.getInt(Constants.PARAMS_VERSION_CODE, 0);  //sp里面从来没有存过的时候 

			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);		
			if (pi.versionCode != version_code) {   
				new_version = true;
				// 版本不同 更新版本信息  
				
				// 版本保存
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(Constants.PARAMS_VERSION_CODE, pi.versionCode);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup counts as no change and leaves the stored code untouched.
			new_version = false;
		}

		return new_version;
	}
	

	/**
	 * A null type is ignored; a null activity object is still stored.
	 */
	public void registerActivity(ActivityType type , Object activity){
		if(type != null){
			activtys.put(type, activity);
		}
	}
	
	public void unRegisterActivity(ActivityType type){
		activtys.remove(type);
	}
	
	public void getActivity(ActivityType type){
		activtys.get(type);
	}
	
	/**
	 * A new DAO is made on each call, and whatever getAppByServerCode returns, including null, is
	 * passed back unchanged.
	 */
	public AppClientConfigList getApp(long serverCode){
		AppClientConfigListDaoImpl apliDao = new AppClientConfigListDaoImpl(this);
		AppClientConfigList appList = apliDao.getAppByServerCode(serverCode);
		if(appList == null){
			appList = null;
		}
		return appList;
	}
}
