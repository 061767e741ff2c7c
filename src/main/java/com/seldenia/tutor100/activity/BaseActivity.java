/*
 * Common base for these screens. On create it records screen metrics into Config, and as a
 * TaskListener it passes task results to the subclass's onTaskCallback, but only until onDestroy.
 * MyHandler holds its activity through WeakReferenceHandler and routes messages to the
 * package-private handleMessage, which subclasses override.
 */
package com.seldenia.tutor100.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.seldenia.tutor100.base.Config;
import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.base.WeakReferenceHandler;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;

public abstract class BaseActivity extends FragmentActivity implements TaskListener{
	public DisplayImageOptions mOptions;
	private boolean destroy=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDeviceDensity();
		// The application context is stored once, by the first activity created.
		if(Constant.context==null){
			Constant.context =getApplicationContext();
		}
	}
	
	/**
	 * 获取设备屏幕密度
	 */
	protected void getDeviceDensity() {
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = this.getWindowManager();
	    wm.getDefaultDisplay().getMetrics(dm);
	    // Stored for all screens; CropperActivity uses the pixel size to limit its decode.
	    Config.DENSITY = dm.density;
	    Config.EXACT_SCREEN_HEIGHT = dm.heightPixels;
	    Config.EXACT_SCREEN_WIDTH = dm.widthPixels;
	}
	
	@Override
	protected void onDestroy() {
		destroy=true;
		super.onDestroy();
	}

	@Override
	public void onTaskResult(Task task) {
		// Results that arrive after onDestroy are dropped, so subclasses never update a destroyed
		// screen.
		if(!destroy)
		onTaskCallback(task);
	}

	protected abstract void onTaskCallback(Task task);
	
	public void check(boolean showDialog) {
    }
	
	public void checkIn(boolean showDialog) {
	}
	
	public void checkOut(boolean showDialog) {
	}
	
	static class MyHandler<T> extends WeakReferenceHandler<T>{

		public MyHandler(T r) {
			super(r);
		}
		@Override
		protected void handleMessage(T reference, Message msg) {
			BaseActivity ui = (BaseActivity) reference;
			ui.handleMessage(ui, msg);
		}
	}
	
	void handleMessage(BaseActivity activity, Message msg) {
	}
}
