package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.os.Environment;

/**
 * External storage state.
 */
public class StorageUtils {

	public static boolean isExternalStorageMounted(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
