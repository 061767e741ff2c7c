/*
 * Acts as the Tinker application delegate that sets up process-wide services at startup and then
 * serves as a shared hub for account, settings, networking and chat-service access.
 * onBaseContextAttached installs MultiDex and Tinker. onCreate then builds the DES cipher,
 * analytics, the preference file, the database helper, image loaders and the social SDK handles,
 * binds the IM service and creates folders on external storage. Most account-scoped getters look
 * up the row whose defaultUser column is 1 and key preference entries or a "<loginname>_Config"
 * PreferenceObjectStore by its login name, so their results follow whichever account is currently
 * default. Two ServiceConnections fill mIMChatService and mChatService, and work posted through
 * callWhenServiceConnected waits in mQueue until the chat service binds.
 */
package com.ralsarex.mobile72.js.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.common.analytics.AnalyticsAgent;
import com.ralsarex.common.util.DesCipher;
import com.ralsarex.common.util.Logger;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.AccountChild;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.AttenPicState;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.OLConfig;
import com.ralsarex.mobile72.js.data.SatisfactionInfo;
import com.ralsarex.mobile72.js.data.http.AppInterfaceInfoConfigurable;
import com.ralsarex.mobile72.js.data.http.Attendance;
import com.ralsarex.mobile72.js.data.http.ConfigurationData;
import com.ralsarex.mobile72.js.data.http.InviteData;
import com.ralsarex.mobile72.js.data.http.SidebarConfigData;
import com.ralsarex.mobile72.js.data.http.SkinInfo;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.im.service.IChatService;
import com.ralsarex.mobile72.js.imol.service.IMChatService;
import com.ralsarex.mobile72.js.imol.xmpp.XmppManager;
import com.ralsarex.mobile72.js.utils.BitmapLruCache;
import com.ralsarex.mobile72.js.utils.PreferenceObjectStore;
import com.ralsarex.mobile72.js.utils.tinker.TinkerHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Other code reaches this delegate through getInstance, which returns null until onCreate has
 * assigned mInstance.
 */
public class TApplication extends DefaultApplicationLike {
	public final String TAG = "TApplication";
	public static final String WORKSPACE = "/EDU/workspace";
	/**
	 * Evaluated once, when the class loads; every path constant below is built from this string,
	 * so they all point at the same storage root.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().toString();
	/**基础路径*/
	public final static String	BASEPATH = SDPATH + "/EDU";
	/**缓存路径*/
	public final static String CACHEFILE = BASEPATH + "/cachefile";
	/**头像缓存路径*/
	public final static String HEADIMAGEFILE = CACHEFILE + "/headimagefile";
	/**插件目录*/
	public final static String PLUGIN = BASEPATH + "/plugin";
	/**云盘路径*/
	public final static String CLOUDDISK = BASEPATH + "/clouddisk";

	public final static String PHOTO = BASEPATH + "/photo";
	
	public final static String IMAGE = BASEPATH + "/image";
	/**
	 * Messages posted before mChatService binds wait here. Callers and the connection callback
	 * both synchronize on this list before touching it.
	 */
	private ArrayList<Message> mQueue = new ArrayList<Message>();
	/**
	 * A Handler built without a Looper argument binds to the Looper of the thread that constructs
	 * this object, so runnables passed to the one-argument callWhenServiceConnected run there.
	 */
	private Handler handler = new Handler();
	private IChatService mChatService;
	/**
	 * Static, so every reference to the XKZ preference file shares one handle; onCreate and getSp
	 * both create it if it is missing.
	 */
	private static SharedPreferences sp;
	private AnalyticsAgent ges;
	public DatabaseHelper mHelper;
	public AccountData mCurAccount;
	public DisplayImageOptions defaultOptions, defaultOptionsGroup, 
	defaultOptionsPhoto, defaultOptionsAlbum, defaultOptionsPhoto2, defaultOptionsClass;
	private int mflag;
	public ImageLoader imageLoader, imageLoader_group;
	private static TApplication mInstance;
	private boolean isKickOffDlgShowing = false; //判断踢出登陆用户的对话框是否显示
	private boolean isInLoginActivity = false;
	private int officeSmsMenu; //是否显示办公短信菜单项
	private SatisfactionInfo satisfactionInfo; //满意度调查信息
	private String sidesViewConfig;
	/**
	 * A Hashtable synchronizes each get and put on its own; setPicStateMap can swap in any other
	 * Map implementation.
	 */
	private Map<String, AttenPicState> picStateMap = new Hashtable<String, AttenPicState>();
	private SharedPreferences spIsTeacher;
	private boolean isTeacher = false;
	/**
	 * For these four intervals, zero means "not yet loaded": their getters go back to the store
	 * whenever the field is 0, so a stored 0 is re-read on every call.
	 */
	private long rollADReqInterval; //全屏广告请求间隔
	private long versionReqInterval; //获取版本更新的请求间隔
	private long loginReqInterval; //登录的请求间隔
	private long firstversionReqTime; //首次该用户在当前设备获取版本更新的时间

	public static Attendance mAttendance = null;
	private boolean isLogin = false;
	public static Tencent mTencent  ;
	// 微信分享API
	public static IWXAPI mWXApi;
	// 加密
	private DesCipher mDESPlus72;
	// 配置信息
	private OLConfig olConfig;
	private com.android.volley.toolbox.ImageLoader mNetworkImageLoader;
    private RequestQueue mRequestQueue;
	public static Context mContext;
	  /**
	   * Maps camelCase Java fields to lower_case_with_underscores JSON names, so userId pairs with
	   * user_id, and dates are parsed and written as yyyy-MM-dd HH:mm:ss.
	   */
	  public static final Gson gson = new GsonBuilder()
	  .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
	  .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	
	private IMChatService mIMChatService;
	private boolean mIsImServiceStarted;
	
	/**
	 * Only forwards the Tinker loader arguments to DefaultApplicationLike; all setup waits for
	 * onBaseContextAttached and onCreate.
	 */
	public TApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
			long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
        		applicationStartMillisTime, tinkerResultIntent);
    }

	@Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex has to be installed before any class from a secondary dex is loaded, which is
        // why it runs here, ahead of the TinkerHelper calls.
        MultiDex.install(base);
        TinkerHelper.setApplicationLike(this);
        TinkerHelper.initCrashProtect();
        TinkerHelper.setRetryEnable(true);
        Logger.debug("---c-X");
        TinkerHelper.install(this);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.detailEnabled = false;
		Logger.errorEnabled = false;
		Logger.debugEnabled = false;
		Logger.fileEnabled = false;
		Logger.consoleEnabled = false;

		// 初始化DES加密
		initDESPlus72();
		
		// mInstance and mContext are set here, before any of the code below that reads mContext.
		mInstance = this;
		mContext = getApplication();
		
		ges = AnalyticsAgent.getInstance();
		ges.init(mContext);
		
		sp = mContext.getSharedPreferences("XKZ", Context.MODE_PRIVATE);
		
		//critical! init dabatase helper!
		mHelper = DatabaseHelper.getInstance(mContext.getApplicationContext());
		mCurAccount = getDefaultAccount();
		
		// Universal Image Loader's getInstance hands back one shared singleton, so imageLoader and
		// imageLoader_group refer to the same object.
		imageLoader = ImageLoader.getInstance();
		imageLoader_group = ImageLoader.getInstance();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		/*********微信************/
		mWXApi = WXAPIFactory.createWXAPI(mContext.getApplicationContext(), "YOUR_WECHAT_APP_ID");
		mWXApi.registerApp("YOUR_WECHAT_APP_ID");
		// Each options set uses a single drawable for loading, empty-URI and failure states.
		// defaultOptions and defaultOptionsGroup cache on disk only; the other sets also cache in
		// memory.
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().showStubImage(R.drawable.default_user).showImageForEmptyUri(R.drawable.default_user).showImageOnFail(R.drawable.default_user).build();
		
		defaultOptionsGroup = new DisplayImageOptions.Builder()
				.cacheOnDisc().showStubImage(R.drawable.contact_my_group).showImageForEmptyUri(R.drawable.contact_my_group).showImageOnFail(R.drawable.contact_my_group).build();
		defaultOptionsClass = new DisplayImageOptions.Builder()
				.cacheOnDisc().cacheInMemory().showStubImage(R.drawable.normal_class).showImageForEmptyUri(R.drawable.normal_class)
				.showImageOnFail(R.drawable.normal_class).build();
		defaultOptionsPhoto = new DisplayImageOptions.Builder()
				.cacheOnDisc().cacheInMemory().showStubImage(R.drawable.default_photo).showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo).build();
		defaultOptionsPhoto2 = new DisplayImageOptions.Builder()
				.cacheOnDisc().cacheInMemory().showStubImage(R.drawable.default_photo2).showImageForEmptyUri(R.drawable.default_photo2)
				.showImageOnFail(R.drawable.default_photo2).build();
		defaultOptionsAlbum  =   new  DisplayImageOptions.Builder()
		 .cacheOnDisc() .cacheInMemory().showStubImage(R.drawable.empty_photo).showImageForEmptyUri(R.drawable.empty_photo)	
		 .showImageOnFail(R.drawable.empty_photo).build();  
		
		ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(defaultOptions)
				.build();
		imageLoader.init(imageconfig);
		ImageLoaderConfiguration imageconfig_group = new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(
				defaultOptionsGroup).build();

		imageLoader_group.init(imageconfig_group);
		// Binding completes asynchronously, so mIMChatService and mChatService stay null until the
		// connection callbacks run on a later main-thread turn.
		bindIMService();
		// mkdirs also creates missing parents, and any failure here is swallowed. PHOTO, IMAGE and
		// PLUGIN are not created at this point.
		try {
			File file = null;
			// 建立基础目录
			file = new File(BASEPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			// 建立缓存目录
			file = new File(CACHEFILE);
			if (!file.exists()) {
				file.mkdirs();
			}
			// 头像文件目录
			file = new File(HEADIMAGEFILE);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(CLOUDDISK);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}		
		
		// Resets the is_from_contact flag to "0" on every process start, so a value left over from
		// an earlier run is never seen.
		setIsFromContact("0");
	}

	/**
	 * 启动IM
	 */
	public void startIMService() {
		if(mIMChatService!=null){
			mIMChatService.startIM(true);
		}
	}

	/**
	 * 解除绑定
	 */
	private void unbindIMService() {
		try {
			Intent intent = new Intent(mContext, IMChatService.class);
			if (connection != null) {
				mContext.unbindService(connection);
				mContext.unbindService(mServiceConnection);
			}
			mContext.stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止IM服务
	 */
	public void stopIMService(){
		try {
			if(mIMChatService!=null){
				mIMChatService.stopIM(true);
			}
			clearOlConfig();
			XmppManager.getInstance().disconnect();
			cancelAllRequest();
			
			// 取消通知栏
			NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != nm) {
				nm.cancel(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every OLConfig row and drops the cached copy, so the next getOlConfig re-queries the
	 * table and returns null.
	 */
	private void clearOlConfig(){
		try {
			DatabaseHelper.getInstance(mContext).getOLConfigDao().deleteBuilder().delete();
			olConfig = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void bindIMService() {
		Intent intent = new Intent(mContext, IMChatService.class);
		mContext.startService(intent);
		mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Fills mIMChatService only when the binder is the service's LocalBinder, which a binder from
	 * the same process is; any other binder leaves the field unchanged.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof IMChatService.LocalBinder) {
				mIMChatService = ((IMChatService.LocalBinder) binder).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIMChatService = null;
		}
	};
	public static synchronized TApplication getInstance() {
		return mInstance;
	}
	/**
	 * An empty or null tag falls back to "TApplication", so cancelPendingRequests("TApplication")
	 * also cancels untagged requests.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? "TApplication" : tag);
		VolleyLog.d("添加请求至: %s", TextUtils.isEmpty(tag) ? "TApplication" : tag);
		VolleyLog.d("添加请求至队列: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * Created lazily on first use and shared by every caller, including the Volley image loader
	 * below.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * Shares the request queue and the BitmapLruCache singleton, so image fetches appear in the
	 * same queue as API calls.
	 */
	public com.android.volley.toolbox.ImageLoader getNetworkImageLoader() {
		if (mNetworkImageLoader == null) {
			mNetworkImageLoader = new com.android.volley.toolbox.ImageLoader(getRequestQueue(), BitmapLruCache.getInstance());
		}
		return mNetworkImageLoader;
	}

	/**
	 * tag must be non-null because toString is called on it. Cancelling only happens once the
	 * queue has been created.
	 */
	public void cancelPendingRequests(Object tag) {
		VolleyLog.d(tag.toString(),"从队列里移除请求");
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}

	public void cancelAllRequest(){
	}
	
	/**
	 * Reports the binding of the AIDL chat service (mChatService), not of mIMChatService.
	 */
	public boolean serviceConnected() {
		return mChatService != null;
	}
	
	/**
	 * Short-circuit order means the remote isConnected call is made only when the service is bound
	 * and a network is available. A RemoteException gives false.
	 */
	public boolean chatServiceReady() {
		try {
			return serviceConnected() && isNetworkAvailable() && mChatService.isConnected();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Message.obtain wraps r as the message callback. If the chat service is already bound the
	 * message is sent now; otherwise it waits in mQueue until mServiceConnection flushes it.
	 */
	public void callWhenServiceConnected(Runnable r) {
		Message m = Message.obtain(handler, r);
		if (serviceConnected()) {
			m.sendToTarget();
		} else {
			synchronized (mQueue) {
				mQueue.add(m);
			}
		}
	}

	/**
	 * Same as the variant above, but the caller's Handler chooses which thread runs r.
	 */
	public void callWhenServiceConnected(Handler h, Runnable r) {
		Message m = Message.obtain(h, r);
		if (serviceConnected()) {
			m.sendToTarget();
		} else {
			synchronized (mQueue) {
				mQueue.add(m);
			}
		}
	}

	public IChatService getChatService() {
		return mChatService;
	}
	public SharedPreferences getSp() {
		if (sp == null) {
			sp = mContext.getSharedPreferences("XKZ", Context.MODE_PRIVATE);
		}
		return sp;
	}
	/**
	 * Stub.asInterface turns the binder into the AIDL proxy. Queued messages are then sent in
	 * insertion order, and the queue is cleared so each one is delivered only once.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mChatService = IChatService.Stub.asInterface(service);
			// 服务连接后发送排队中的消息
			synchronized (mQueue) {
				for (Message m : mQueue) {
					m.sendToTarget();
				}
				mQueue.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mChatService = null;
		}
	};

	// 服务器session过期
	public void expiredIMToken() {
		if(mIMChatService!=null){
			mIMChatService.stopIM(false);
		}
		if(mIMChatService!=null){
			mIMChatService.startIM(false);
		}
		
	}
	
	/**
	 * Clears the chat service's state only when it is bound; the activity is finished either way,
	 * even after a RemoteException.
	 */
	public void stopself(Activity activity) {
		if (serviceConnected()) {
			try {
				getChatService().clearAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		activity.finish();
	}
	
	/**
	 * Returns false when there is no active network, for example in airplane mode.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Prefixes "100" for teachers and "300" otherwise, so a teacher with userId 12345 becomes
	 * "10012345".
	 */
	public String getCurrentUserId(){
		return (isTeacher() ? "100" : "300") + getDefaultAccount().getUserId();
	}
	/**
	 * 当前用户是不是第一次登录，每个账号只显示一次
	 */
	public long getCurUserFirstLogin(long groupId) {
		// The key combines the role prefix, userId and groupId, so user 42 who is not a teacher,
		// in group 7, reads "30042_7". The result is 0 until setCurUserFirstLogin writes 1.
		SharedPreferences sp = getSp();
		if (getDefaultAccount() != null) {
			return sp.getLong((isTeacher() ? "100" : "300") + getDefaultAccount().getUserId() + "_" + groupId, 0);
		} else {
			return 0;
		}
	}
	
	/**
	 * 判断当前用户是不是第一次登录，每个账号只显示一次
	 */
	public void setCurUserFirstLogin(long groupId) {
		// Writes 1 under the same key that getCurUserFirstLogin reads. commit writes
		// synchronously.
		SharedPreferences.Editor sp = getSp().edit();
		if (getDefaultAccount() != null) {
			sp.putLong((isTeacher() ? "100" : "300") + getDefaultAccount().getUserId() + "_" + groupId, 1);
		}
		sp.commit();

	}

	
	/**
	 * 
	 * @return 当前有效账号
	 */
	public AccountData getDefaultAccount() {
		// Queries the database on every call. When no row has defaultUser = 1, or a query fails,
		// the freshly built empty AccountData is returned instead of null. If several rows match,
		// the first one wins.
		AccountData account = new AccountData();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("defaultUser", 1);
			List<AccountData> lists = mHelper.getAccountDataDao().queryForFieldValues(map);
			if (lists.size() > 0) {
				account = lists.get(0);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return account;
	}
	
	/**
	 * @return 当前账号登录时得到的 token，请求的 extend 带上它
	 */
	public String getAccessToken() {
		// Re-reads the default account on each call, so a token saved after login is picked up
		// without caching.
		return getDefaultAccount().getToken();
	}

	/**
	 * 查找上次登录的账号
	 */
	public AccountData getLastLogintAccount() {

		// Runs the same defaultUser = 1 query as getDefaultAccount, but returns null when no row
		// matches or the query fails.
		AccountData account = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("defaultUser", 1);
			List<AccountData> lists = mHelper.getAccountDataDao().queryForFieldValues(map);
			if (lists.size() > 0) {
				account = lists.get(0);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return account;
	}
	
	/**
	 * 查找指定loginName的账号
	 */
	public AccountData getAccountByLoginName(String loginName) {

		// Returns the first row whose loginname matches, or null when there is none or the query
		// fails.
		AccountData account = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("loginname", loginName);
			List<AccountData> lists = mHelper.getAccountDataDao().queryForFieldValues(map);
			if (lists.size() > 0) {
				account = lists.get(0);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return account;
	}
	
	/**
	 * 设置全屏广告打开次数
	 * 
	 * @param time
	 */
	public void setAdOpenTime(long time) {

		// The count is stored under "<loginname>_adtime" in the shared XKZ file, so each account
		// keeps its own counter.
		SharedPreferences.Editor spEditor = getSp().edit();
		spEditor.putLong(getDefaultAccount().getLoginname() + "_adtime", time);
		spEditor.commit();
	}
	
	/**
	 * 获得全屏广告打开次数
	 * 
	 */
	public long getAdOpenTime() {
		return getSp().getLong(getDefaultAccount().getLoginname() + "_adtime", 0);
	}
	
	/**
	 * 获取帐户的子女列表
	 */
	public List<AccountChild> getAccountChild() {
		// Children are matched by the default account's userid. On SQL errors the empty list is
		// returned, never null.
		List<AccountChild> lists = new ArrayList<AccountChild>();
		AccountData acc = getDefaultAccount();
		if (acc != null) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", acc.getUserId());
				lists = mHelper.getAccountChildDao().queryForFieldValues(map);
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	// 初始化DES加密
	private void initDESPlus72() {
		try {
			mDESPlus72 = new DesCipher("YOUR_DES_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加密
	 * 
	 * @param str
	 *            需要加密的字符串
	 * @return 加密后的字符串
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 */
	public String encrypt( String str ) throws BadPaddingException, IllegalBlockSizeException {
		// Guards against a failed initDESPlus72; without this check the call below would throw a
		// NullPointerException.
		if (mDESPlus72 == null) {
			throw new RuntimeException("DES object is null");
		}
		return mDESPlus72.encrypt(str);
	}
	
	//获得当前租户下的所有班级信息
	public List<ClassRoom> getAllClassRoom() {
		// Filters the loginName column by the default account. Any exception during the query
		// returns the empty list.
		List<ClassRoom> lists = new ArrayList<ClassRoom>();
        final AccountData acc = getDefaultAccount();
        try {
			QueryBuilder<ClassRoom, Integer> queryBuilder = mHelper.getClassRoomDao().queryBuilder();
			queryBuilder.where().eq("loginName",acc.getLoginname());
			lists = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 * 保存接口配置信息
	 */
	public void setAppInterfaceInfoConfigurable(AppInterfaceInfoConfigurable appinterfaceinfoconfigurable) {
		// Every "_Config" store is named after the current login name, so switching accounts
		// switches the set of saved objects.
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
				+ "_Config");
		store.putObject("appinterfaceinfoconfigurable", appinterfaceinfoconfigurable);
	}
	
	/**
	 * 获取接口配置信息
	 */
	public AppInterfaceInfoConfigurable getAppInterfaceInfoConfigurable() {
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
				+ "_Config");
		return store.getObject("appinterfaceinfoconfigurable", AppInterfaceInfoConfigurable.class);

	}
	
	/**
	 * 设置是否从联系人中进入添加好友
	 */
	public void setIsFromContact(String flag) {
		// commit writes synchronously; onCreate relies on this to reset the flag at startup.
		getSp().edit().putString("is_from_contact", flag).commit();
	}

	/**
	 * 是否从联系人中进入
	 */
	public String getIsFromContact() {
		// Returns "0" when the flag has never been written.
		return getSp().getString("is_from_contact", "0");
	}
	/**
	 * 得到和通讯录联系人List
	 */
	public List<Contact> getContactList() {
		List<Contact> lists = new ArrayList<Contact>();
		AccountData acc = getDefaultAccount();
		if (acc != null) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", acc.getUserId());
				// Contacts are matched by the default account's userid, with an empty list when
				// the query fails.
				lists = mHelper.getContactDao().queryForFieldValues(map);
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * 查询班级是否管理员或教师
	 */
	public List<ClassRoom> getClassRoom() {
		List<ClassRoom> lists = new ArrayList<ClassRoom>();
        final AccountData acc = getDefaultAccount();
        try {
			QueryBuilder<ClassRoom, Integer> queryBuilder = mHelper.getClassRoomDao().queryBuilder();
			// Narrows getAllClassRoom's filter to rows whose joinOrManage column is the string
			// "1".
			queryBuilder.where().eq("loginName",acc.getLoginname()).and().eq("joinOrManage", "1");
			lists = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lists;

	}
	
	public int getflag() {
		return mflag;
	}

	public void setflag(int f) {
		mflag = f;
	}

	/**
	 * 保存配置数据
	 */
	public void setConfigurationData(List<ConfigurationData> configurationdata) {
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
				+ "_Config");
		store.putObject("configurationData", configurationdata);
	}

	/**
	 * 获取配置数据
	 */
	public List<ConfigurationData> getConfigurationData() {
		List<ConfigurationData> con = null;
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
				+ "_Config");
		// Only the raw List class is passed to the store, so the element type is fixed only by the
		// unchecked assignment.
		con = store.getObject("configurationData", List.class);
		return con;
	}

	/**
	 * 根据userid拼接头像地址
	 */
	public String getAvatarByUserId(String userId) {
		// Uses the first five characters as a folder and the rest as the file name. For
		// "1234567890" the URL is webshareUserUrl + "12345/67890.jpg?" plus the current millis. An
		// id shorter than five characters throws StringIndexOutOfBoundsException.
		String userIdShort = userId.substring(0, 5);
		String suffix = userId.substring(5);
		Date date = new Date(System.currentTimeMillis());
		// Appending the current time makes each call return a different URL.
		String url = ApiConfig.webshareUserUrl + userIdShort + "/" + suffix + ".jpg?" + date.getTime();

		return url;
	}
	
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	/**
	 * 重新读取当前账号
	 */
	public void notifyAccountChanged() {
		// mCurAccount is a snapshot; it only changes on this call, at startup, or when logout sets
		// it to null.
		this.mCurAccount = getDefaultAccount();
	}
	
	public boolean isActiveBuddy(long targetID, int chatType) {
		boolean visible = false;
		// Returns false while the IM service is unbound and logs the case.
		if (mIMChatService != null) {
			visible = mIMChatService.isActiveBuddy(targetID, chatType);
		} else {
			Logger.debug("mIMChatService为空！！！！");
		}
		return visible;
	}

	public void setActiveBuddy(long targetID, int chatType) {
		if (mIMChatService != null) {
			mIMChatService.setActiveBuddy(targetID, chatType);
		} else {
			Logger.debug("mIMChatService为空！！！！");
		}
	}
	
	/**
	 * 检测sd卡是否存在
	 */
	public boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 获取文件区
	 */
	public File getWorkspace() {
		File workspace = Environment.getExternalStorageDirectory();
		// WORKSPACE begins with "/", and File(parent, child) joins the two with one separator,
		// giving <external>/EDU/workspace. The folder is created when it is missing, and the
		// mkdirs result is not checked.
		File file = new File(workspace, WORKSPACE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获取下载区
	 */
	public File getWorkspaceDownload() {
		File workspace = getWorkspace();
		// Each of these getters builds a named subfolder under the workspace, creating the
		// workspace first if needed.
		File file = new File(workspace, "download/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public File getWorkspaceImage() {
		File workspace = getWorkspace();
		File file = new File(workspace, "image/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public File getUploadImageOutputFile() {
		// Always returns the same path, so a new upload overwrites the previous upload.jpg.
		return new File(getWorkspaceImage(), "upload.jpg");
	}
	
	public File getWorkspaceVideo() {
		File workspace = getWorkspace();
		File file = new File(workspace, "video/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public File getWorkspaceVoice() {
		File workspace = getWorkspace();
		File file = new File(workspace, "voice/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	/**
	 * 退出并清空Account
	 */
	public void logout(boolean clean) {
		setLogin(false);
		if (getDefaultAccount() != null) {
			// The "<loginname>_logout" flag is written before the clean step below, while the
			// account is still default, so it uses that account's login name.
			getSp().edit().putInt(getDefaultAccount().getLoginname() + "_logout", 1).commit();
			if (clean) {
				try {
					// Sets defaultUser to 2 on every row, so afterwards getDefaultAccount finds no
					// match and returns an empty AccountData.
					mHelper.getAccountDataDao().updateRaw("update AccountData set defaultUser = ?", "2");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			mCurAccount = null;
			satisfactionInfo = null; //清除满意度信息
			NotificationManager mNotif = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != mNotif) { //清除全部通知栏信息
				mNotif.cancel(-1);  
			}
		}
		
		// The IM service is stopped only for teachers, whatever the value of clean.
		if(isTeacher()){
			stopIMService();
		}
	}
	
	public void logoutOl(IMChatService.LogoutListener listener){
		try {
			if(mIMChatService!=null){
				// Delegates to the IM service's logout with the listener; when the service is
				// unbound, nothing runs and the listener is not called.
				mIMChatService.logout(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getIsShowSubscribeInAdds(){
		return getSp().getString(getDefaultAccount().getLoginname() + "_isShowSubscribeInAdds", "0");
	}
	
	public void setIsShowSubscribeInAdds(String data) {
		SharedPreferences.Editor spEditor = getSp().edit();
		spEditor.putString(getDefaultAccount().getLoginname() + "_isShowSubscribeInAdds", data);
		spEditor.commit();
	}
	
	public String getConfigurationChatView(){
		return getSp().getString(getDefaultAccount().getLoginname() + "_configurationChatView", "0");
	}
	
	public void setConfigurationChatView(String data) {
		SharedPreferences.Editor spEditor = getSp().edit();
		spEditor.putString(getDefaultAccount().getLoginname() + "_configurationChatView", data);
		spEditor.commit();
	}
	
	/**
	 * 返回是否老师
	 */
	public boolean isTeacher() {
		// Opens the preference file named by ApiConfig.teacherFlagPrefKey on each call and reads
		// the boolean under the same key, defaulting to false.
		spIsTeacher = mContext.getSharedPreferences(ApiConfig.teacherFlagPrefKey, Context.MODE_PRIVATE);
		return spIsTeacher.getBoolean(ApiConfig.teacherFlagPrefKey, false);
	}
	
	public String getSidesViewConfig() {
		// Loads from the store only while the field is null; when the store has no value, the
		// field stays null and the store is read again on the next call.
		if (sidesViewConfig == null) {
			PreferenceObjectStore store = new PreferenceObjectStore(mContext,
					getDefaultAccount().getLoginname() + "_Config");
			sidesViewConfig = store.getObject("sidesViewConfig", String.class);
			if (store != null) {
				String tmp = store.getObject("sidesViewConfig", String.class);
				if (tmp != null) {
					sidesViewConfig = tmp;
				}
			}
		}
		return sidesViewConfig;
	}

	public void setSidesViewConfig(String sidesViewConfig) {
		this.sidesViewConfig = sidesViewConfig;
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
				+ "_Config");
		store.putObject("sidesViewConfig", sidesViewConfig);
	}
	
	public void setOfficeSmsMenu(int type){
		// Updates the cache and the per-account store together, so the getter can return it
		// without touching the store.
		this.officeSmsMenu = type;
		PreferenceObjectStore store = new PreferenceObjectStore(mContext,
				getDefaultAccount().getLoginname() + "_Config");
		store.putObject("officeSmsMenu", type);
	}
	
	/**
	 * 办公短信中模块是否显示
	 */
	public int getOfficeSmsMenu(){
		// 0 counts as "not loaded", so a stored 0 leads to a store read on every call.
		if (officeSmsMenu == 0) {
			PreferenceObjectStore store = new PreferenceObjectStore(mContext,
					getDefaultAccount().getLoginname() + "_Config");
			if (store != null) {
				Integer tmp = store.getObject("officeSmsMenu", Integer.class);
				if (tmp != null) {
					officeSmsMenu = tmp;
				}
			}
		}
		return officeSmsMenu;
	}
	
	public OLConfig getOlConfig() {
		// Caches the first OLConfig row. If the table is empty the result stays null and the query
		// runs again on the next call.
		if (olConfig == null) {
			try {
				olConfig = DatabaseHelper.getInstance(mContext).getOLConfigDao().queryBuilder().queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return olConfig;
	}
	
	public void setOlConfig(OLConfig olConfig) {
		// The cache is updated before the database write, so after an SQLException the field holds
		// the new config while the table holds none or the old one.
		this.olConfig = olConfig;
		try {
			Dao<OLConfig, Integer> dao = DatabaseHelper.getInstance(mContext).getOLConfigDao();
			// Deletes every row before inserting, which keeps the table at no more than one
			// OLConfig.
			dao.deleteBuilder().delete();
			dao.create(olConfig);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, AttenPicState> getPicStateMap() {
		// Returns the live map, so changes made by callers are seen by everyone who holds it.
		return picStateMap;
	}
	
	public void setPicStateMap(Map<String, AttenPicState> picStateMap) {
		this.picStateMap = picStateMap;
	}
	
	public Tencent getTencent() {
		// Recreates the QQ handle when the static field is null.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		}
		return mTencent;
	}
	
	/**
	 * 侧边栏数据集合
	 */
	public void setSidebarConfigData(List<SidebarConfigData> sidebarConfigData) {
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
				+ "_Config");
		store.putObject("sidebarConfigData", sidebarConfigData);
	}
	@SuppressWarnings("unchecked")
	public List<SidebarConfigData> getSidebarConfigData() {
		List<SidebarConfigData> sidebarConfigData = null;
		// Reads back with the raw List class, the same way getConfigurationData does.
		sidebarConfigData = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
                + "_Config").getObject("sidebarConfigData",List.class);
		return sidebarConfigData;
	}
	
	/**
	 * 发起邀请信息
	 */
	public void setInviteData(InviteData inviteData) {
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
				+ "_Config");
		store.putObject("InviteData", inviteData);
	}
	
	public InviteData getInviteData() {
		return new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname()
                + "_Config").getObject("InviteData",InviteData.class);
	}
	
	public void setKickOffDlgShowing(boolean isKickOffDlgShowing) {
		this.isKickOffDlgShowing = isKickOffDlgShowing;
	}
	public boolean isKickOffDlgShowing() {
		return isKickOffDlgShowing;
	}
	public void setInLoginActivity(boolean isInLoginActivity) {
		this.isInLoginActivity = isInLoginActivity;
	}
	public boolean isInLoginActivity() {
		return isInLoginActivity;
	}
	
	
	
	/**
	 * 设置商店皮肤数据
	 */
	public void setSkinInfo(SkinInfo skinInfo) {
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config");
		store.putObject("skininfo", skinInfo);
	}
	
	public SkinInfo getSkinInfo() {
		return new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config").getObject("skininfo", SkinInfo.class);
	}
	
	
	/**
	 * 设置满意度调查信息
	 */
	public void setSatisfactionInfo(SatisfactionInfo satisfactionInfo) {
		this.satisfactionInfo = satisfactionInfo;
		PreferenceObjectStore store = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config");
		store.putObject("satisfactionInfo", satisfactionInfo);
	}
	
	/**
	 * 获取满意度调查信息
	 */
	public SatisfactionInfo getSatisfactionInfo() {
		if (null == satisfactionInfo) {
			// Cached after the first successful read. cleanDate and logout set it back to null,
			// which forces a new read from the current account's store.
			satisfactionInfo = new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config").getObject("satisfactionInfo",
				SatisfactionInfo.class);
		}
		return satisfactionInfo;
	}
	
	public void setRollADReqInterval(long interval){
		rollADReqInterval = interval;
		// This setter and the two like it below update the field and persist the value under the
		// current account. Their getters treat 0 as "not loaded".
		new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config").putObject(
				"rollADReqInterval", interval);
	}
	
	public long getRollADReqInterval(){
		if (rollADReqInterval == 0) {
			PreferenceObjectStore store = new PreferenceObjectStore(mContext,
					getDefaultAccount().getLoginname() + "_Config");
			if (store != null) {
				Long tmp = store.getObject("rollADReqInterval", Long.class);
				if (tmp != null) {
					rollADReqInterval = tmp;
				}
			}
		}
		return rollADReqInterval;
	}
	
	public void setVersionReqInterval(long interval){
		versionReqInterval = interval;
		new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config").putObject(
				"versionReqInterval", interval);
	}
	
	public long getVersionReqInterval(){
		if (versionReqInterval == 0) {
			PreferenceObjectStore store = new PreferenceObjectStore(mContext,
					getDefaultAccount().getLoginname() + "_Config");
			if (store != null) {
				Long tmp = store.getObject("versionReqInterval", Long.class);
				if (tmp != null) {
					versionReqInterval = tmp;
				}
			}
		}
		return versionReqInterval;
	}
	
	public void setLoginReqInterval(long interval){
		loginReqInterval = interval;
		new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config").putObject(
				"loginReqInterval", interval);
	}
	
	public long getLoginReqInterval(){
		if (loginReqInterval == 0) {
			PreferenceObjectStore store = new PreferenceObjectStore(mContext,
					getDefaultAccount().getLoginname() + "_Config");
			if (store != null) {
				Long tmp = store.getObject("loginReqInterval", Long.class);
				if (tmp != null) {
					loginReqInterval = tmp;
				}
			}
		}
		return loginReqInterval;
	}
	
	/**
	 * 首次获取版本更新的时间
	 * @param interval
	 */
	public void setFirstversionReqTime(long interval){
		firstversionReqTime = interval;
		// Persists under the current account's store; the toast is shown only when
		// getDefaultAccount returns null.
		if (getDefaultAccount() != null) {
			new PreferenceObjectStore(mContext, getDefaultAccount().getLoginname() + "_Config").putObject(
					"firstversionReqTime", interval);
		} else {
			Toast.makeText(mContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 首次获取版本更新的时间
	 */
	public long getFirstversionReqTime(){
		if (firstversionReqTime == 0) {
			PreferenceObjectStore store = new PreferenceObjectStore(mContext,
					getDefaultAccount().getLoginname() + "_Config");
			if (store != null) {
				Long tmp = store.getObject("firstversionReqTime", Long.class);
				if (tmp != null) {
					firstversionReqTime = tmp;
				}
			}
		}
		return firstversionReqTime;
	}
	
	/**
	 * 重置租户有关的数据
	 */
	public void cleanDate(){
		// Dropping these caches makes the next getters reload from the store of whichever account
		// is now default. Teachers keep their version intervals, and rollADReqInterval and
		// loginReqInterval are not reset.
		satisfactionInfo = null;
		sidesViewConfig = null;
		officeSmsMenu = 0;
		if (!isTeacher()) {
			versionReqInterval = 0;
			firstversionReqTime = 0;
		}
	}
	
	public void setRollAdOpenTime(long time) {
		SharedPreferences.Editor spEditor = getSp().edit();
		// Kept under "<loginname>_rolladtime", separate from the "_adtime" counter.
		spEditor.putLong(getDefaultAccount().getLoginname() + "_rolladtime", time);
		spEditor.commit();
	}
	
	public long getRollAdOpenTime(){
		return getSp().getLong(getDefaultAccount().getLoginname() + "_rolladtime", 0);
	}
	
	/**
	 * 注册Activity生命周期回调，在4.0以上才可以
	 * 
	 * @param listener
	 */
	@TargetApi(14)
	public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks listener) {
		// Delegates to the real Application object, since this delegate is not the Application
		// itself; the callbacks require API level 14 or higher.
		getApplication().registerActivityLifecycleCallbacks(listener);
	}
}
