package com.ralsarex.mobile72.js.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a request runs, and the loading dialog of the login
 * screen. Showing a new one replaces the one on screen.
 */
public class DialogUtil {
	public static ProgressDialog progressDialog;
	private static ProgressDialog loadingDialog;

	public static void showProgress(String message, Context context) {
		showProgress(message, context, true);
	}

	public static void showProgress(String message, Context context, boolean cancelable) {
		dismissProgress();
		progressDialog = show(context, message, cancelable);
	}

	public static void dismissProgress() {
		dismiss(progressDialog);
		progressDialog = null;
	}

	public static void dismissProgressDialog() {
		dismissProgress();
	}

	/** The login loading dialog with a tip; a WeChat login can be cancelled, as the user may not come back from WeChat. */
	public static void showLoading(Context context, String tip, boolean isWechat) {
		dismissLoading();
		loadingDialog = show(context, tip, isWechat);
	}

	public static void dismissLoading() {
		dismiss(loadingDialog);
		loadingDialog = null;
	}

	/** Dismisses both dialogs and drops them, so they do not hold the closing activity. */
	public static void release() {
		dismissProgress();
		dismissLoading();
	}

	private static ProgressDialog show(Context context, String message, boolean cancelable) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	private static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone with the activity
			}
		}
	}
}
