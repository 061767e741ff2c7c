package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number to the phone's own dialer or messaging app.
 */
public class IntentUtil {

	public static void startsmsIntent(Context context, String tel) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel)));
	}

	public static void startcallIntent(Context context, String tel) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}
}
