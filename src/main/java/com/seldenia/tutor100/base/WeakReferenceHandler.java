package com.seldenia.tutor100.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its screen weakly: messages that arrive after the screen is gone
 * are dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
	private final WeakReference<T> mReference;

	public WeakReferenceHandler(T reference) {
		super(Looper.getMainLooper());
		mReference = new WeakReference<T>(reference);
	}

	@Override
	public void handleMessage(Message msg) {
		T reference = mReference.get();
		if (reference != null) {
			handleMessage(reference, msg);
		}
	}

	protected abstract void handleMessage(T reference, Message msg);
}
