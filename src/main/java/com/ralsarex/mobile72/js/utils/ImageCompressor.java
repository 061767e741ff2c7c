package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Shrinks images before upload.
 */
public class ImageCompressor {
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes the image at path reduced to about 1280 px and saves it as JPEG in the cache
	 * directory. Returns the new file's path, or null if the image cannot be decoded or saved.
	 */
	public static String compressImageToCache(String path, Context context) {
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, MAX_SIDE, MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		File target = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + "_"
				+ new File(path).getName().replaceAll("\\.\\w+$", "") + ".jpg");
		return ImageFileUtils.saveBitmap(target.getAbsolutePath(), bitmap) ? target.getAbsolutePath() : null;
	}

	/** As compressImageToCache, into the application's cache directory. */
	public static String compressImageFile(String path) {
		return compressImageToCache(path, com.ralsarex.mobile72.js.app.TApplication.getInstance().getApplication());
	}
}
