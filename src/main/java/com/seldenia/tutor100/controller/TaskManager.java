/*
 * Runs every submitted Task on one shared thread pool, which is created on the first getInstance
 * call.
 */
package com.seldenia.tutor100.controller;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {

	private static final int POOL_CORE_SIZE = 2;
	private static final int POOL_MAX_SIZE = 6;
	private ThreadPoolExecutor mExe = null;
	private static TaskManager mTaskManager = null;

	private TaskManager() {
		// Two core threads, a two-slot queue and up to six threads that idle out after 30 seconds;
		// once six are running and two are waiting, further tasks are silently discarded, so their
		// run never executes.
		mExe = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, 30,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						POOL_CORE_SIZE), new ThreadPoolExecutor.DiscardPolicy());
	}

	public static TaskManager getInstance() {
		if (null == mTaskManager) {
			mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}

	public void addCommand(Task command) {
		executeComand(command);
	}

	private void executeComand(Task command) {
		mExe.execute(command);
	}

}
