// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the Central jar
// com.umeng.analytics:analytics:6.0.1 lacks updateOnlineConfig. Analytics are not collected: every
// call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
