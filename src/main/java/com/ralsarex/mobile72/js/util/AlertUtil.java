package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the old screens. Call on the main thread.
 */
public class AlertUtil {

	public static void showText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showText(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
