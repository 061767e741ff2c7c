/*
 * Creates a ThreadPoolExecutor whose threads are named by a shared factory; isRunning starts
 * false. Above SDK 8 the pool keeps 10 core threads that may time out after 60 seconds idle.
 * Otherwise it uses 2 core threads, and with the unbounded queue it never starts more than those
 * two.
 */
package com.ralsarex.mobile72.js.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
	
	/**
	 * 线程池
	 */
	private ThreadPoolExecutor executor;
	
	/**
	 * 开启标记
	 */
	private AtomicBoolean isRunning;
	
	@SuppressLint("NewApi")
	public ThreadPoolManager(){
		isRunning = new AtomicBoolean(false);
		if(Build.VERSION.SDK_INT>8){
			executor =  new ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);  
			//允许核心线程释放超时
			executor.allowCoreThreadTimeOut(true);
		}else{
			executor =  new ThreadPoolExecutor(2, 10, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);  
		}
	}
	
	/**
	 * The counter is static, so thread numbers ("ThreadPool #1", "#2", …) continue across all
	 * instances.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "ThreadPool #" + counter.getAndIncrement());
        }
    };

}
