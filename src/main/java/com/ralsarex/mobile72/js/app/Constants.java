/*
 * Shared constant keys and codes: SharedPreferences file names and keys, broadcast and intent
 * action strings, request and result codes, and menu service ids. Every field of an interface is
 * implicitly public static final, so the mix of modifiers here makes no difference.
 */
package com.ralsarex.mobile72.js.app;

public interface Constants {
	
	/**
	 * Key under which versionHasChange stores the last seen version code, inside the preferences
	 * file named by SHARE_PREFERENCES_VERSION.
	 */
	String PARAMS_VERSION_CODE = "version_code";

	static String APP_TASK_ID = "app_task_id";
	static String CHAT_TASK_ID = "chat_task_id";

	/**
	 * 存储用户
	 */
	static String USER_PREFERENCES = "user";

	/**
	 * Broadcast actions are prefixed with the app's package name, which keeps their strings
	 * distinct from actions defined elsewhere; a receiver must match the identical string.
	 */
	static String BROADCAST_NEW_CHAT_MESSAGE = "com.ralsarex.mobile72.js.intent.action.chat_message";

	static String BROADCAST_APP_MESSAGE = "com.ralsarex.mobile72.js.intent.action.app_message";

	static String BROADCAST_SYS_MESSAGE = "com.ralsarex.mobile72.js.intent.action.sys_message";

	static String BROADCAST_SYS_MESSAGE_COUNT = "com.ralsarex.mobile72.js.intent.action.sys_message_count";

	static String ACTION_LOGIN = "com.ralsarex.mobile72.js.login";

	/** 全局消息通知管理的消息ID */
	static int CHAT_NOTIFICATION_ID = 51;

	// 系统消息类型
	static String SYS_MSG_TYPE = "sys_msg_type";
	static String SYS_MSG_POSITION = "sys_msg_position";

	static String FLAG_REMEBER_PASSWORD = "remeber_password";
	/**
	 * Values repeat across groups: TYPE_LOCAL_PHOTO, TYPE_LOCAL_FILE, MSG_COMMENT,
	 * TYPE_USERS_GUEST, REQUEST_MULTIPLEORDER and TAG_SENDBOX all equal 1, so a code only has
	 * meaning within its own group.
	 */
	static int TYPE_LOCAL_PHOTO = 1;

	static int TYPE_TAKE_PHOTO = 0;
	/**
	 * The two photo request codes, 11 and 2, differ, so a result can be matched to the request
	 * that produced it; REQUEST_SELECT_ALBUMS is 3 and clashes with neither.
	 */
	static int REQUEST_TAKE_PHOTO = 11;
	static int REQUEST_LIBRARY_PHOTO = 2;
	static int TYPE_LOCAL_FILE = 1;

	public static final int MSG_COMMENT = 1;

	public static final int TYPE_USERS_FRIEND = 0;
	public static final int TYPE_USERS_GUEST = 1;

	// 写留言、说说的几种状态
	public static final String ACTION_WRITE_GUESTBOOK = "com.ralsarex.mobile72.js.write.guestbook";
	public static final String ACTION_WRITE_SHUOSHUO = "com.ralsarex.mobile72.js.write.shuoshuo";
	public static final String ACTION_CHANGE_AVATAR = "com.ralsarex.mobile72.js.changeavatar";

	// 查看个人信息
	public static final String ACTION_USERPROFILE_MINE = "com.ralsarex.mobile72.js.userprofile.mine";
	public static final String ACTION_USERINFO_MINE = "com.ralsarex.mobile72.js.userinfo.mine";
	public static final String ACTION_CONTACTS_VIEW = "com.ralsarex.mobile72.js.contacts.view";
	
	public static final String ACTION_CONTACTS_CHAT = "com.ralsarex.mobile72.js.contacts.chat";
	public static final String ACTION_CONTACTS_FORAT = "com.ralsarex.mobile72.js.contacts.forat";
	public static final String ACTION_CONTACTS_SELECT = "com.ralsarex.mobile72.js.contacts.select";
	public static final String ACTION_CONTACTS_P2P = "com.ralsarex.mobile72.js.contacts.p2p";

	// 短信意图Action
	public static final String ACTION_SMS_NEW = "com.ralsarex.mobile72.js.sms.new";
	public static final String ACTION_SMS_FORWARD = "com.ralsarex.mobile72.js.sms.forward";
	public static final String ACTION_SMS_REPLY = "com.ralsarex.mobile72.js.sms.reply";

	// ************** 服务类型定义 ************** //
	public static final String ACTION_BBZX = "com.ralsarex.mobile72.js.intent.action.bbzx";
	public static final String ACTION_KOUSUAN = "com.ralsarex.mobile72.js.intent.action.KOUSUAN";
	public static final String ACTION_SQHD = "com.ralsarex.mobile72.js.intent.action.sqhd";
	public static final String ACTION_QCHD = "com.ralsarex.mobile72.js.intent.action.qchd";

	// ************** 绑定的服务ID定义 ************** //
	int MENU_BJDT = 10;
	/**
	 * Menu ids run from 10 to 27 with each value used once; MENU_YZZW takes 18 at the end of the
	 * list, and 17 is unused.
	 */
	int MENU_LSLX_OR_JJHD = 11;
	int MENU_BGDX = 12;
	int MENU_LXR = 13;
	int MENU_QCHD = 14;
	int MENU_JYZX = 15;
	int MENU_SQHD = 16;
	int MENU_YYZX = 19;
	int MENU_BBZX = 20;
	int MENU_JCXXT = 21;
	int MENU_FSS = 22;
	int MENU_BJKJ = 23;
	int MENU_KS = 24;
	int MENU_FXHY = 25;
	int MENU_GNJS = 26;
	int MENU_BZFK = 27;
	int MENU_YZZW = 18;

	// ************** 偏好设置 ************** //
	static String USER_NAME = "user_name";
	static String USER_ID = "user_id";
	static String USER_PROVINCE = "user_province";

	/**
	 * Preference keys for the stored access token, refresh token and expiry value.
	 */
	static String USER_ACCESSTOKEN = "access_token";
	static String USER_REFRESH_TOKEN = "refresh_token";
	static String USER_EXPIRESIN = "expires_in";

	/** 最后获取token的时间 */
	String LAST_GETTOKEN = "last_gettoken";
	String SHARE_PREFERENCES_VERSION = "version";

	int REQUEST_MULTIPLEORDER = 1;
	int REQUEST_SINGLEORDER = 0;
	
	int REQUEST_SELECT_ALBUMS = 3;

	int TAG_REVBOX = 0;
	int TAG_SENDBOX = 1;
	int TAG_FAVBOX = 2;
	
	/**
	 * 0x2 is simply 2, the same value as REQUEST_LIBRARY_PHOTO and TAG_FAVBOX.
	 */
	public static final int TYPE_CANCLE = 0x2;
	public static final int RESULT_DELETE = 5;
	
}
