package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Image helpers: display options of the image loader, sampled decoding, saving and QR decoding.
 */
public class BitmapUtils {
	/** Longest side of a compressed upload image. */
	private static final int COMPRESS_MAX_SIDE = 1280;
	private static final int COMPRESS_QUALITY = 80;

	private static DisplayImageOptions buildOptions(int placeholderResId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholderResId)
				.showImageForEmptyUri(placeholderResId).showImageOnFail(placeholderResId)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public static DisplayImageOptions buildDefaultOptions() {
		return buildOptions(R.drawable.default_user);
	}

	public static DisplayImageOptions buildUserIconOptions() {
		return buildOptions(R.drawable.default_user);
	}

	public static DisplayImageOptions buildGroupIconOptions() {
		return buildOptions(R.drawable.contact_my_group);
	}

	/**
	 * classroomType 0 is a school class, 1 an internet class; both use the class icon, as there is
	 * no separate internet class drawable.
	 */
	public static DisplayImageOptions buildClassIconOptions(int classroomType) {
		return buildOptions(R.drawable.normal_class);
	}

	public static DisplayImageOptions buildMenuIconOptions() {
		return buildOptions(R.drawable.default_image);
	}

	/** Options showing placeholderResId while loading and on failure; 0 shows nothing. */
	public static DisplayImageOptions getImageOptions(int placeholderResId) {
		return buildOptions(placeholderResId);
	}

	static int sampleSize(BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		while (bounds.outWidth / (sampleSize * 2) >= reqWidth && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/** Decodes the file subsampled so that it still covers reqWidth x reqHeight; null if undecodable. */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Decodes the image behind uri subsampled like decodeSampledBitmap(String, int, int). */
	static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeStream(context, uri, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return decodeStream(context, uri, options);
	}

	/** Decodes the image behind uri whole and closes its stream. */
	public static Bitmap decodeStream(Context context, Uri uri) throws FileNotFoundException {
		return decodeStream(context, uri, null);
	}

	private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Copies the image behind uri unchanged to filePath. */
	public static void saveToFile(Uri uri, String filePath) throws IOException {
		FileUtil.copy(TApplication.mContext.getContentResolver().openInputStream(uri), new File(filePath));
	}

	/** Decodes the image behind uri reduced to about 1280 px and saves it to filePath as JPEG. */
	public static void compressAndSave(Uri uri, String filePath) throws IOException {
		Bitmap bitmap = decodeSampledBitmap(TApplication.mContext, uri, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
		if (bitmap == null) {
			throw new IOException("cannot decode image " + uri);
		}
		OutputStream out = new FileOutputStream(new File(filePath));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
		} finally {
			out.close();
		}
	}

	/** Reads a QR code from bitmap, or from the file at path when bitmap is null; null if none is found. */
	public static Result decodeQrCode(String path, Bitmap bitmap) {
		if (bitmap == null && !TextUtils.isEmpty(path)) {
			bitmap = decodeSampledBitmap(path, 800, 800);
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binaryBitmap, hints);
		} catch (ReaderException e) {
			return null;
		}
	}
}
