/*
 * Static toast wrappers that build a new Toast on every call; the text variants skip null or blank
 * messages. showActivityToast shows no toast: code 2 calls CameraLauncher.pickPhoto and code 3
 * calls CameraLauncher.takePhoto, passing the code along, and other codes do nothing.
 */
package com.ralsarex.mobile72.js.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showActivityToast(Activity context, int toastWhat) {
		switch (toastWhat) {
		case 2:
			CameraLauncher.pickPhoto(context, toastWhat);
			break;
		case 3:
			CameraLauncher.takePhoto(context, toastWhat);
			break;
		default:
			break;
		}
	}

	public static void showResToast(Context c, int r) {
		showResToastWithDuration(c, r, false);
	}

	public static void showResToastWithDuration(Context c, int r, boolean d) {
		// d true selects LENGTH_LONG, false selects LENGTH_SHORT.
		Toast.makeText(c, r, (d ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
		
	}

	public static void showTextToast(Context c, String s) {
		if(!StringUtils.isBlank(s)) showTextToastWithDuration(c, s, false);
	}
	
	public static void showTextToastWithDuration(Context c, String s, boolean d) {
		if(!StringUtils.isBlank(s)) {
			Toast.makeText(c, s, (d ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
		}
	}	
}
