// Stand-in for the Umeng SDK's log helper (com.umeng.common.Log): writes to the Android log.
package com.umeng.common;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
