/*
 * Keeps one process-wide background HandlerThread with a Handler on its looper, plus a lazily made
 * Handler on the main looper. getInstance creates the thread on first use, create replaces any
 * running one, and destroy drops both handlers and quits the looper.
 */
package com.belvilor.videodemo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ExtractorThread extends HandlerThread {
    private volatile static ExtractorThread instance;
    private volatile Handler mainHandler;
    private Handler workerHandler;

    private ExtractorThread() {
        super("BelviLorExtractorThread");
    }

    public static ExtractorThread getInstance() {
        if (instance == null) {
            create();
        }

        return instance;
    }

    public static void create() {
        destroy();

        instance = new ExtractorThread();
        // start must come first: getLooper returns null for a thread that has not started, and
        // once it has started it blocks until the looper exists.
        instance.start();
        instance.setupWorkerHandler();
    }

    public static void destroy() {
        if (instance != null) {
            instance.clearHandlers();
            instance.quit();
            instance = null;
        }
    }

    private void setupWorkerHandler() {
        workerHandler = new Handler(getLooper());
    }

    private void clearHandlers() {
        mainHandler = null;
        workerHandler = null;
    }

    public void postToMainThread(Runnable r) {
        if (r != null) {
            getMainHandler().post(r);
        }
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }
}
