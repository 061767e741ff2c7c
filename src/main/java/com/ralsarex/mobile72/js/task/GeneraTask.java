package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;

import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.ClientException;

/**
 * An AsyncTask whose work (_doInBackground) may fail with a ClientException; the failure is
 * logged and the listener gets a null result.
 */
public abstract class GeneraTask<T> extends AsyncTask<Object, Void, T> {

	private TaskListener<T> mListener;

	public void setTaskListener(TaskListener<T> listener) {
		mListener = listener;
	}

	public abstract T _doInBackground(Object... params) throws ClientException;

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected T doInBackground(Object... params) {
		try {
			return _doInBackground(params);
		} catch (ClientException e) {
			LogUtil.e("GeneraTask", e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}
}
