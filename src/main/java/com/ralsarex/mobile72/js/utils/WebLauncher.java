package com.ralsarex.mobile72.js.utils;

import android.app.Activity;
import android.content.Intent;

import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;

/**
 * Opens a subscription (public account) page, as the subscription list does: a parameterized page
 * (1) is posted with the user's signed parameters, and the page marks the subscription read
 * (forWhat 10020).
 */
public class WebLauncher {

	public static void openWebPage(Activity activity, String url, int parameterized, String title, String id) {
		Intent intent = NewWebViewActivity.buildIntent(activity, title, url, parameterized == 1,
				ShareHelper.emptyParams(), new WebAppBridge(), "");
		intent.putExtra("forWhat", 10020);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
}
