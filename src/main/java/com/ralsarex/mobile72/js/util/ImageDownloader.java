package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by address into ImageViews: from memory, else from the file cache under
 * FileUtil.CACHEFILE/img, else from the network (then cached). A view shows the picture only if
 * it was not asked for another address meanwhile (list rows are reused).
 */
public class ImageDownloader {

	private static ImageDownloader instance;
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized ImageDownloader getinstace(Context context) {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	/** Forgets the picture at this address (memory and file), e.g. after the avatar changed. */
	public static void detelefile(String url) {
		if (url == null) {
			return;
		}
		memory.remove(url);
		cacheFile(url).delete();
	}

	public void download(final String url, final ImageView view) {
		view.setTag(url);
		if (url == null) {
			return;
		}
		Bitmap cached = memory.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				memory.put(url, bitmap);
				main.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static File cacheFile(String url) {
		return new File(FileUtil.CACHEFILE + "/img", Integer.toHexString(url.hashCode()));
	}

	private static Bitmap load(String url) {
		File file = cacheFile(url);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() != 200) {
					return null;
				}
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				file.delete();
				LogUtil.e("ImageDownloader", e.getMessage());
				return null;
			} finally {
				FileUtil.close(out);
				FileUtil.close(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
