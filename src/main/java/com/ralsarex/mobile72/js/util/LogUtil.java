package com.ralsarex.mobile72.js.util;

import android.util.Log;

/**
 * Logging of the old screens. A null message (e.g. an exception without one) is logged as "null".
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
