/*
 * Persists login flags, credentials, tokens and a per-user default order contact in the single
 * private preferences file "login_info". Every setter opens that file and writes one key with
 * commit(), which saves synchronously before returning, and each getter reads the same key back
 * with its own default when it was never written. Setters and getters need no call order; an unset
 * value simply yields the default.
 */
package com.seldenia.tutor100.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesMgr {

	/**
	 * Every method in this class reads and writes this one file name.
	 */
	private static final String LOGIN_INFO = "login_info";
	private static final String KEY_FIRST_LOGIN = "first_login";

	public static void setFirstLogin(Context context, boolean firstLogin) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		sp.edit().putBoolean(KEY_FIRST_LOGIN, firstLogin).commit();
	}

	/**
	 * Defaults to true, so a fresh install counts as a first login until setFirstLogin(context,
	 * false) is written.
	 */
	public static boolean isFirstLogin(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getBoolean(KEY_FIRST_LOGIN, true);
	}

	/** 自动登录 */
	public static void setAutoLogin(Context context, boolean autoLogin) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		sp.edit().putBoolean("auto_login", autoLogin).commit();
	}

	/**
	 * Defaults to false: auto login stays off until setAutoLogin stores true.
	 */
	public static boolean isAutoLogin(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getBoolean("auto_login", false);
	}

	public static void saveCurUserName(Context context, String userName) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		sp.edit().putString("last_user_name", userName).commit();
	}

	/**
	 * Returns null when no user name was ever saved.
	 */
	public static String getCurUserName(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getString("last_user_name", null);
	}

	/**
	 * Stored as given under "last_user_pwd"; getCurUserPwd reads the same key back, null when
	 * unset.
	 */
	public static void saveCurUserPwd(Context context, String pwd) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		sp.edit().putString("last_user_pwd", pwd).commit();
	}

	public static String getCurUserPwd(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getString("last_user_pwd", null);
	}

	public static void saveToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		sp.edit().putString("token", token).commit();
	}

	public static String getToken(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getString("token", null);
	}

	/***************************************************************************
	 * 订单用联系人(key: userId + "_def_contact")
	 **************************************************************************/
	/**
	 * 保存联系人
	 */
	public static void saveDefOrderContact(Context context, String userId,
			String contact) {
		// The key is userId plus "_def_contact", e.g. userId "42" gives "42_def_contact", so each
		// user keeps one contact; a null userId becomes "null_def_contact".
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		sp.edit().putString(userId + "_def_contact", contact).commit();
	}

	/**
	 * 清除联系人
	 */
	public static void clearDefOrderContact(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		// remove() deletes the key, so getDefOrderContact returns null afterwards.
		sp.edit().remove(userId + "_def_contact").commit();
	}

	/**
	 * 获取联系人
	 */
	public static String getDefOrderContact(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		return sp.getString(userId + "_def_contact", null);
	}

	public static void setAccessToken(Context context, String access_token) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		// access_token and open_id are separate keys from token, each with a getter that returns
		// null when unset.
		sp.edit().putString("access_token", access_token).commit();
	}

	public static String getAccessToken(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getString("access_token", null);
	}
	public static void setOpenId(Context context, String open_id) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		sp.edit().putString("open_id", open_id).commit();
	}
	public static String getOpenId(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getString("open_id", null);
	}
	public static void setExpireIn(Context context, String expires_in) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Activity.MODE_PRIVATE);
		// The expiry is kept as the caller's string and never parsed here.
		sp.edit().putString("expires_in", expires_in).commit();
	}
	public static String getExpireIn(Context context) {
		// Unlike the other string getters this defaults to an empty string, not null.
		return context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE)
				.getString("expires_in", "");
	}
}
