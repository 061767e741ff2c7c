package com.ralsarex.mobile72.js.im;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file and reports to the handler: what 1 when it starts, 3 when the file is in
 * place (obj = its path), 4 when it failed. download blocks, so callers run it on a worker thread.
 */
public class FileDownloader {

	public static final int MSG_START = 1;
	public static final int MSG_FINISHED = 3;
	public static final int MSG_FAILED = 4;

	private final Handler handler;

	public FileDownloader(Handler handler) {
		this.handler = handler;
	}

	public void download(String url, String dir, String fileName) {
		handler.sendEmptyMessage(MSG_START);
		File target = new File(dir, fileName);
		File part = new File(dir, fileName + ".part");
		HttpURLConnection conn = null;
		try {
			new File(dir).mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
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
			if (!part.renameTo(target)) {
				throw new IOException("cannot move " + part + " to " + target);
			}
			handler.sendMessage(handler.obtainMessage(MSG_FINISHED, target.getPath()));
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
			handler.sendEmptyMessage(MSG_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
