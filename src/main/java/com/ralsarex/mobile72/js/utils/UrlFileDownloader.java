package com.ralsarex.mobile72.js.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking downloads; call them off the main thread.
 */
public class UrlFileDownloader {
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;

	/** Downloads url to dir/fileName. Returns RESULT_OK, or RESULT_FAILED if the download fails. */
	public static int downloadFile(String url, String dir, String fileName) {
		File target = new File(dir, fileName);
		target.getParentFile().mkdirs();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return RESULT_FAILED;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				return RESULT_OK;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
			return RESULT_FAILED;
		}
	}

	/**
	 * Downloads a plugin APK to dir/fileName and, once it is there, deletes the other versions of
	 * that package in dir (files named packageName_v*.apk).
	 */
	public static void updateApk(String packageName, String url, String dir, String fileName) {
		if (downloadFile(url, dir, fileName) != RESULT_OK) {
			return;
		}
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (name.startsWith(packageName + "_v") && name.endsWith(".apk") && !name.equals(fileName)) {
					file.delete();
				}
			}
		}
	}
}
