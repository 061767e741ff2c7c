package com.ralsarex.mobile72.js.utils.tinker;

import android.util.Log;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * Set-up of the hot-fix loader from the application delegate. This build carries no patch loader
 * (Tinker is a stand-in), so install only records the delegate; the crash handler logs a crash and
 * hands it on to the handler that was there before.
 */
public class TinkerHelper {
	private static final String TAG = "TinkerHelper";

	private static DefaultApplicationLike applicationLike;
	private static boolean retryEnable;
	private static boolean installed;
	private static boolean crashProtectInstalled;

	public static void setApplicationLike(DefaultApplicationLike appLike) {
		applicationLike = appLike;
	}

	public static void initCrashProtect() {
		if (crashProtectInstalled) {
			return;
		}
		crashProtectInstalled = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	/** Whether a failed patch may be retried on the next start. */
	public static void setRetryEnable(boolean enable) {
		retryEnable = enable;
	}

	public static void install(DefaultApplicationLike appLike) {
		if (installed) {
			Log.w(TAG, "install: already installed");
			return;
		}
		applicationLike = appLike;
		installed = true;
		Log.i(TAG, "install: no patch loader, retry " + (retryEnable ? "enabled" : "disabled"));
	}
}
