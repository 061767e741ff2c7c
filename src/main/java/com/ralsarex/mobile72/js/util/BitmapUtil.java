package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture files of the old screens.
 */
public class BitmapUtil {

	/**
	 * Shrinks the picture file in place: scaled so its longer side is at most maxSize pixels and
	 * saved again as JPEG of the given quality (0-100). A file that cannot be decoded is left as
	 * it is.
	 */
	public static void compress(File file, int maxSize, int quality) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return;
		}
		int sampled = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (sampled > maxSize) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / sampled,
					bitmap.getHeight() * maxSize / sampled, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}

	/**
	 * Copies the picture at uri to a new JPEG under FileUtil.PHOTO, shrunk like compress(file,
	 * 480, 60), and returns its path; null if the picture cannot be read.
	 */
	public static String compressImage(Context context, Uri uri) {
		File file = new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg");
		try {
			file.getParentFile().mkdirs();
			InputStream in = context.getContentResolver().openInputStream(uri);
			FileUtil.copy(in, file);
			compress(file, 480, 60);
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
