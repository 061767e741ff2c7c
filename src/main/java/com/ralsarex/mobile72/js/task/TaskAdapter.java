package com.ralsarex.mobile72.js.task;

/**
 * TaskListener with nothing done on either call, for listeners that need only one of them.
 */
public abstract class TaskAdapter<T> implements TaskListener<T> {

	@Override
	public void onPreExecute(GeneraTask<T> task) {
	}

	@Override
	public void onPostExecute(GeneraTask<T> task, T result) {
	}
}
