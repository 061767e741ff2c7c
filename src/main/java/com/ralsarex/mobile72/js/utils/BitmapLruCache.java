package com.ralsarex.mobile72.js.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the Volley image loader, sized to an eighth of the heap (in KB).
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static BitmapLruCache instance;

	private BitmapLruCache(int maxSizeKb) {
		super(maxSizeKb);
	}

	public static synchronized BitmapLruCache getInstance() {
		if (instance == null) {
			instance = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return instance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
