package com.ralsarex.mobile72.js.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.os.VUserHandle;
import com.ralsarex.mobile72.js.app.TApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Time, app, keyboard and image helpers. An instance decodes images for a context.
 */
public class TimeUtils {
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final Context context;

	public TimeUtils(Context context) {
		this.context = context;
	}

	/** Decodes the image behind uri subsampled to cover width x height; null if undecodable. */
	public Bitmap decodeBitmap(Uri uri, int width, int height) throws FileNotFoundException {
		return BitmapUtils.decodeSampledBitmap(context, uri, width, height);
	}

	public Bitmap loadBitmap(Uri uri, int width, int height) throws FileNotFoundException {
		return decodeBitmap(uri, width, height);
	}

	public Bitmap decodeThumbnail(Uri uri, int width, int height) throws FileNotFoundException {
		return decodeBitmap(uri, width, height);
	}

	/** The current time, "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTime() {
		return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date());
	}

	/** The date as "yyyy-MM-dd HH:mm:ss"; null stands for now. */
	public static String formatDate(Date date) {
		return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(date == null ? new Date() : date);
	}

	public static String currentTime() {
		return getCurrentTime();
	}

	public static String now() {
		return getCurrentTime();
	}

	/** A message time as sent in requests: its digits only, e.g. "2016-03-01 08:30:00" gives "20160301083000". */
	public static String toRequestTime(String time) {
		return time == null ? "" : time.replaceAll("[^0-9]", "");
	}

	public static String formatTime(String time) {
		return toRequestTime(time);
	}

	public static String format(String time) {
		return toRequestTime(time);
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/** True if time is a "yyyy-MM-dd HH:mm:ss" time. */
	public static boolean isValidTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
		format.setLenient(false);
		try {
			format.parse(time);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Lower-case hex of the package's first signing certificate (DER), read from the package
	 * manager; "" if the package or its signature cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getSignature(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				return info.signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void putExtras(Intent intent, Map<String, Object> params) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Integer) {
				intent.putExtra(entry.getKey(), (Integer) value);
			} else {
				intent.putExtra(entry.getKey(), String.valueOf(value));
			}
		}
	}

	/** Starts activity className of another installed app, with params as extras. */
	public static void launchApp(Context context, String packageName, String className, Map<String, Object> params) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		putExtras(intent, params);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Starts activity className of this app, with params as extras. */
	public static void launchMainClass(Context context, String className, Map<String, Object> params) {
		Intent intent = new Intent();
		intent.setClassName(context, className);
		putExtras(intent, params);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Starts activity className of a plugin inside the virtual app container; its package is taken from the class name. */
	public static void launchVirtualMainClass(Context context, String className, Map<String, Object> params) {
		Intent intent = new Intent();
		intent.setClassName(className.substring(0, className.lastIndexOf('.')), className);
		putExtras(intent, params);
		VActivityManager.get().startActivity(intent, VUserHandle.myUserId());
	}

	/** Opens the file with an app for its type. */
	public static void openFile(Context context, File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastHelper.showToast(context, "没有可以打开此文件的应用");
		}
	}

	/** dp in px at the screen's density, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The screen width in px. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Context context, EditText editText) {
		hideSoftInput(context, editText);
	}

	public static void showInput(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Marks the view selected and puts away the keyboard, e.g. when a tab is switched. */
	public static void markSelected(Context context, View view) {
		view.setSelected(true);
		hideSoftInput(context, view);
	}

	/** The last path segment of url, without its query. */
	public static String getFileNameFromUrl(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Saves bitmap as fileName in the application's base directory. */
	public static boolean saveBitmap(String fileName, Bitmap bitmap) {
		return ImageFileUtils.saveBitmap(new File(TApplication.BASEPATH, fileName).getAbsolutePath(), bitmap);
	}

	/** Saves bitmap to the file at path. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		ImageFileUtils.saveBitmap(path, bitmap);
	}
}
