/*
 * Cleanup helpers for screens: cancelling an AsyncTask only while it is still pending or running,
 * and hiding the soft keyboard for an edit field.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CleanUtil {

	/**
	 * 取消异步后台任务，已完成和取消的不做考虑，返回true表示有效取消了
	 * 
	 * @param task
	 *            异步任务
	 * @return true表示有效取消了，否则false
	 */
	public static boolean cancelTask(AsyncTask<?, ?, ?> task) {
		// A null or finished task returns false without cancel being called; otherwise this
		// returns the result of cancel(true), which may interrupt the worker thread.
		return !isAsynctaskFinished(task) && task.cancel(true);
	}

	/**
	 * 后台线程任务是否已经完成
	 * 
	 * @param task
	 *            后台线程任务
	 * @return true表示已经完成
	 */
	public static boolean isAsynctaskFinished(AsyncTask<?, ?, ?> task) {
		return task == null || AsyncTask.Status.FINISHED == task.getStatus();
	}
	
	
	public static void closeSoftKeyboard(Context context, EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

}
