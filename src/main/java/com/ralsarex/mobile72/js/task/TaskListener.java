package com.ralsarex.mobile72.js.task;

/**
 * Told when a GeneraTask starts and when it ends with its result (null when it failed).
 */
public interface TaskListener<T> {

	void onPreExecute(GeneraTask<T> task);

	void onPostExecute(GeneraTask<T> task, T result);
}
