package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.net.Uri;

import com.ralsarex.common.util.UriPathHelper;

/**
 * File paths of picked images; the work is done by UriPathHelper.
 */
public class ImagePathUtil {

	/** The file path behind an image uri (file, media store or document); null if it has none. */
	public static String getPathFromUri(Context context, Uri uri) {
		return UriPathHelper.getPath(context, uri);
	}
}
