/*
 * Runs AuthHelper.oauth with the given url and params on a background thread and reports the
 * outcome on the main thread through Callback: onSucceed with the returned string, or onFailed
 * with the caught exception. Cancelling clears the callback so no result is delivered.
 */
package com.telnenix.school.social.task.network;

import android.os.AsyncTask;
import android.os.Bundle;

import com.telnenix.school.social.auth.AuthHelper;

/**
 * 功能 描述: 获取token task
 */
public class AuthTask extends AsyncTask<Void, Void, String> {

	/** 接口地址 */
	private String mUrl;
	/** 接口参数 */
	private Bundle mParams;
	/** 回调接口 */
	private Callback mCallback;
	/** 是否执行成功 */
	private volatile boolean mSucceed = true;
	/** 异常 */
	private Exception mException;
	
	/**
	 * AuthTask
	 * @param url 接口地址
	 * @param params 接口参数
	 */
	public AuthTask(String url,Bundle params) {
		mUrl = url;
		mParams = params;
	}
	/**
	 * 设置回调
	 * @param callback 回调接口
	 */
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		String data = null;
		try {
			mSucceed = true;
			// mSucceed, not a null result, marks failure, so an oauth call that returns null is
			// still reported through onSucceed(null).
			data = AuthHelper.oauth(mUrl, mParams);
		} catch (Exception e) {
			e.printStackTrace();
			mSucceed = false;
			mException = e;
		} 
		return data;
	}
	
	@Override
	protected void onPostExecute(String data) {
		if (isCancelled()) {
			return;
		}
		if (mSucceed) {
			if (mCallback != null) {
				mCallback.onSucceed(data);
			}
		} else {
			if (mCallback != null) {
				mCallback.onFailed(mException);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Dropping the reference keeps a cancelled task from calling back into its caller.
		if (mCallback != null) {
			mCallback = null;
		}
	}
	
	public static interface Callback {
		
		/**
		 * 功能描述：执行成功
		 * @param data 执行结果 
		 */
		public void onSucceed(String data);
		/**
		 * 功能描述：执行失败
		 * @param ex 异常
		 */
		public void onFailed(Exception ex);
	}
}
