/*
 * Logs any uncaught exception, then passes it on to whichever default handler existed when this
 * handler was constructed.
 */
package com.seldenia.tutor100.exception;

import com.seldenia.logger.Logg;

public class UncaughtException  implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncaughtException";
	private Thread.UncaughtExceptionHandler mUeHandler;

	public UncaughtException() {
		// Captured at construction time, so create this object before installing it as the default
		// to keep the earlier handler in the chain.
		mUeHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
    public void uncaughtException(Thread thread, Throwable ex) {
    	
    	Logg.e(TAG, "", ex);
    	
    	onFC();
    	
    	// Nothing is chained when there was no earlier default handler.
    	if (mUeHandler != null) {
    		mUeHandler.uncaughtException(thread, ex);
    	}
    }
    
    private void onFC(){
    	
    }
}
