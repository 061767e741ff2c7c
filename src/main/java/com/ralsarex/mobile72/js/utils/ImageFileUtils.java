package com.ralsarex.mobile72.js.utils;

import android.graphics.Bitmap;

import com.ralsarex.mobile72.js.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image files in the workspace.
 */
public class ImageFileUtils {
	private static final int JPEG_QUALITY = 90;

	/**
	 * Copies the file at path into dir under its own name and returns the copy's path. A file
	 * already in dir is returned as it is; if the copy fails the original path is returned.
	 */
	public static String copyToDir(String path, String dir) {
		File source = new File(path);
		File target = new File(dir, source.getName());
		if (target.getAbsolutePath().equals(source.getAbsolutePath())) {
			return path;
		}
		new File(dir).mkdirs();
		try {
			FileUtil.copy(new FileInputStream(source), target);
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
	}

	public static String getImagePath(String path, String dir) {
		return copyToDir(path, dir);
	}

	public static String toWorkspacePath(String path, String dir) {
		return copyToDir(path, dir);
	}

	/** Saves bitmap to path, as PNG for a .png name and as JPEG otherwise. */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(format, JPEG_QUALITY, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
