package com.ralsarex.mobile72.js.widget;

import android.content.Context;

/**
 * Converts dp to pixels for the screen's density.
 */
public class DisplayUtil {

	private static DisplayUtil instance;
	private final float density;

	private DisplayUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static DisplayUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayUtil(context.getApplicationContext());
		}
		return instance;
	}

	public int dpToPx(int dp) {
		return (int) (dp * density + 0.5f);
	}
}
