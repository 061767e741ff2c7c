package com.ralsarex.mobile72.js.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to dir + name (the callers put the separator in one of the two), keeping the
 * progress in percent for a display thread to read.
 */
public class DownFile {

	private volatile int progress;

	/** 0 when the file was saved, -1 when the download failed (a partial file is removed). */
	public int downfile(String url, String dir, String name) {
		File file = new File(dir + name);
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return -1;
			}
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					progress = (int) (done * 100 / total);
				}
			}
			out.close();
			in.close();
			progress = 100;
			return 0;
		} catch (Exception e) {
			FileUtil.close(out);
			FileUtil.close(in);
			file.delete();
			LogUtil.e("DownFile", e.getMessage());
			return -1;
		}
	}

	/** Percent of the file received so far. */
	public int getDownProgress() {
		return progress;
	}
}
