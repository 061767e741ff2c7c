package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Device, network, text and view helpers.
 */
public class CommonUtils {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_2G = 1;
	public static final int NETWORK_3G = 2;
	public static final int NETWORK_4G = 3;
	public static final int NETWORK_WIFI = 4;

	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");
	private static final Pattern LETTER_DIGIT_MIX = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d).+$");
	private static final Random RANDOM = new Random();

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** NETWORK_NONE, NETWORK_2G, NETWORK_3G, NETWORK_4G or NETWORK_WIFI. */
	public static int getNetworkTypeCode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NETWORK_3G;
		default:
			return NETWORK_4G;
		}
	}

	/** The network type as text: "none", "2g", "3g", "4g" or "wifi". */
	public static String getNetworkTypeName(Context context) {
		switch (getNetworkTypeCode(context)) {
		case NETWORK_WIFI:
			return "wifi";
		case NETWORK_2G:
			return "2g";
		case NETWORK_3G:
			return "3g";
		case NETWORK_4G:
			return "4g";
		default:
			return "none";
		}
	}

	/** The current time formatted with format, or as yyyyMMddHHmmss when format is null. */
	public static String formatNow(SimpleDateFormat format) {
		return DateUtils.formatNow(format);
	}

	/** A random non-negative long. */
	public static long randomLong() {
		return RANDOM.nextLong() & Long.MAX_VALUE;
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isValidPhoneNumber(String phone) {
		return phone != null && PHONE_NUMBER.matcher(phone).matches();
	}

	/** True if the text has at least one letter and one digit. */
	public static boolean isLetterDigitMix(String text) {
		return text != null && LETTER_DIGIT_MIX.matcher(text).matches();
	}

	/** Cancels the task unless it is null or already finished. */
	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}

	public static void enablePageCache(WebSettings settings) {
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
	}

	/**
	 * Sets the window manager held by the old WebView's static config callback
	 * (WebView.mWebViewCore.mBrowserFrame.sConfigCallback); null releases the activity it refers
	 * to. WebViews without that field are left alone.
	 */
	public static void setWebViewWindowManager(WindowManager windowManager) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);
			if (configCallback != null) {
				field = field.getType().getDeclaredField("mWindowManager");
				field.setAccessible(true);
				field.set(configCallback, windowManager);
			}
		} catch (NoSuchFieldException e) {
			// this WebView has no such callback
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/** Sets the list's height to the sum of its rows, so it shows all rows inside a scroll view. */
	public static void setTreeViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured at the list's width (the screen's before its first layout), so wrapped
		// text counts all its lines.
		int width = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				Math.max(width - listView.getPaddingLeft() - listView.getPaddingRight(), 0), View.MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec,
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
