/*
 * Application startup for the module. It first stores the application context in Constant and
 * installs a process-wide uncaught-exception handler. It then configures logging, the image loader
 * and the network type, in that order, so the later steps can already log through Logg.
 * NETWORK_TYPE is a public static that records the network state found at startup. onFC logs and
 * then ends the app's own process.
 */
package com.seldenia.tutor100;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.seldenia.logger.Logg;
import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.base.Network;
import com.seldenia.tutor100.exception.UncaughtException;

public class BootApp extends Application{
	private static final String TAG = "BootApp";

	@Override
	public void onCreate() {
		super.onCreate();
		
		Constant.context=getApplicationContext();
		// Installed before the other setup steps, so an exception thrown during logging,
		// image-loader or network setup already reaches this handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtException()); 
		Log.e("info", "--------------BootApp onCreate");
		initLogg();
		initImageLoader(this.getApplicationContext());
		checkNetwork();
	}
	
	/**
	 * init logg 
	 */
	public void initLogg(){
		Logg.setDebug(true);
		Logg.setPrint(true);
		// File output is off here, unlike the demo activity. The log path below is still set, so
		// switching file output on only needs this flag.
		Logg.setPrintFile(false);
		Logg.setMaxLogFileLength(10 * 1024 * 1024);//limit log file size 
		Logg.setLogFilePath(Constant.getCacheRootPath(getApplicationContext())+"/log");
		Logg.i(TAG, "log init success");
	}
	
	/**
	 * init image loader
	 * @param context
	 */
	public void initImageLoader(Context context){
		// Images load with a 10-thread pool at minimum priority and LIFO order, so the most
		// recently requested image is served first. The memory cache gets 20% of the app's memory,
		// and one size per image is kept in memory. The disk cache lives in the app's own cache
		// directory under "wylx/img-cache", names its files by MD5 and is capped at 20 MB.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.MIN_PRIORITY)  
			.denyCacheImageMultipleSizesInMemory()  
			.discCacheFileNameGenerator(new Md5FileNameGenerator())  
			.memoryCacheSizePercentage(20)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.discCache(new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, "wylx/img-cache"), 20 * 1024 * 1024))
			.threadPoolSize(10)
			.build();  
		ImageLoader.getInstance().init(config);
	}
	
	public void checkNetwork(){
		// If there is no connection, the type is set to 7, which marks "no connection". Otherwise
		// it is the value returned by Network.checkNetworkType.
		if(Network.isConnected(getApplicationContext())){
			NETWORK_TYPE = Network.checkNetworkType(getApplicationContext());
		}else{
			// no connection
			NETWORK_TYPE = 7;
		}
		
		Logg.i(TAG, "current network-type:"+ NETWORK_TYPE);
	}
	
	/**
	 * Stays 0 until checkNetwork runs in onCreate.
	 */
	public static int NETWORK_TYPE=0;//default
	
	/**
	 * The process is killed by its own pid, so nothing after killProcess is expected to run. The
	 * log call has to come first.
	 */
	public void onFC(){
		Logg.e(TAG, "onFC");
		
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
