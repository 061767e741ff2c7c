package com.ralsarex.mobile72.js;

public interface Constants {

	/**
	 * Name of the SharedPreferences file and of the boolean key in it that BaseActivity and
	 * BaseFragment read as isLoggedIn(). It is the teacher flag LoginHelper writes after loginInfo
	 * (ApiConfig.teacherFlagPrefKey).
	 */
	String PREFS_LOGIN = "sp_key_is_teacher";
}
