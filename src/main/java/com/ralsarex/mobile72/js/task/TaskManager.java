package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tasks a screen started that have not finished yet.
 */
public class TaskManager {

	private final List<GeneraTask<?>> mTasks = new ArrayList<GeneraTask<?>>();

	/** Adds the task and forgets the ones that have finished. */
	public void addTask(GeneraTask<?> task) {
		for (int i = mTasks.size() - 1; i >= 0; i--) {
			if (mTasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
				mTasks.remove(i);
			}
		}
		mTasks.add(task);
	}
}
