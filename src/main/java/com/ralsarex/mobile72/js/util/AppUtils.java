package com.ralsarex.mobile72.js.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.Server;

/**
 * Small helpers of the old screens: avatar addresses, click wiring, confirm dialogs, other apps.
 */
public class AppUtils {

	/** Large avatar of a user on the old server. */
	public static String getUserProfileUrl(long userId) {
		return Server.URL_SERVER + "/avatar/" + userId + "/big";
	}

	/** Small avatar of a user on the old server. */
	public static String getUserProfileSmallUrl(long userId) {
		return Server.URL_SERVER + "/avatar/" + userId + "/small";
	}

	public static int getPx(Context context, int dip) {
		return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5f);
	}

	public static void setOnClickForViews(Activity activity, int[] ids, View.OnClickListener listener) {
		for (int id : ids) {
			activity.findViewById(id).setOnClickListener(listener);
		}
	}

	public static void setOnClickForViewsOfView(View view, int[] ids, View.OnClickListener listener) {
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(listener);
		}
	}

	/** Confirm dialog: the button named posText calls onPosButtonClick, "取消" onNegButtonClick. */
	public static void showAlertDialog(Context context, String title, String message, String posText,
			final OnPosAndNegButtonClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(posText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onPosButtonClick();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegButtonClick();
					}
				}).show();
	}

	/** Whether an app with this package name is installed. */
	public static boolean isAppAvailable(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the launcher screen of another app with the extras; does nothing if it has none. */
	public static void startOtherApp(Context context, String packageName, Bundle extras) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.putExtras(extras);
			context.startActivity(intent);
		}
	}

	/** Asks the system to uninstall the app. */
	public static void uninstallAPK(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}
}
