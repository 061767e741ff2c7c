/*
 * Shared base for the app's screens: each instance is added to the static allActivities list on
 * create and removed on destroy, and it can register itself with the application under an
 * ActivityType. On every resume a background thread checks the shared client's access token; once
 * its lifetime has passed, the thread refreshes the token and saves it to the token file.
 * Analytics resume and pause calls are forwarded. doError turns API error status codes into user
 * feedback on the UI thread.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.ActivityType;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.Token;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements Constants {
	private static final String TAG = "BaseActivity";
	/** 退出登录返回的状态码 */
	public static final int RESULT_LOGOUT = 2;
	/** 保持所有的Activity的List */
	public static List<Activity> allActivities = new ArrayList<Activity>();
	private Handler hd = new Handler();
	public static long getTokenTime = 0l;
	public static int classIndex = 0;
	/**
	 * 调用刷新token的例子。
	 * 
	 * @param error
	 *            出现的错误
	 */
	public void doError(final ClientException error) {
		// Posted to the UI thread so callers on background threads can report errors here.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (error.getStatusCode() == 401 || error.getStatusCode() == 404) {
					AlertUtil.showText(BaseActivity.this,R.string.auth_failed);
				} else if (error.getStatusCode() == 100 || error.getStatusCode() == 500) {

				} else if (error.getStatusCode() == 400) {
					// 用户的令牌过期。
					((ChmobileApplication)getApplication()).dorefreshtoken();
				} else if (error.getStatusCode() != 200) {
					LogUtil.e(TAG, error.getMessage());
				}
			}

		});

	}

	protected ActivityType activityType = null;
	
	protected String STA_PIC_FILE_NAME ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivities.add(this);
		// Path of the start picture inside this app's private files directory, computed after
		// super.onCreate has run.
		STA_PIC_FILE_NAME = this.getFilesDir().toString() + "/start_pic";

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The token refresh is a network call, so it runs off the main thread, and each resume
		// starts a new thread.
		new Thread(){

			@Override
			public void run() {
				refreshToken();
			}
			
		}.start();
		
		MobclickAgent.onResume(this);
	}
	
	
	private void refreshToken(){
		// Locking on the class serialises refreshes from activities resumed at the same time,
		// since getTokenTime is static and shared.
		synchronized (BaseActivity.class) {
		if (ChmobileApplication.client.getAccessToken()==null) {
			return;
		}
		// Elapsed milliseconds since the last attempt; while getTokenTime is still 0 this equals
		// the current epoch time in milliseconds.
		long refrashTime = System.currentTimeMillis()-getTokenTime; 
		if (refrashTime>ChmobileApplication.client.getAccessToken().getExpiresIn()) {
			try {
				// Stamped before the call, so the next check counts from this attempt whether or
				// not the refresh succeeds.
				getTokenTime = System.currentTimeMillis();
				Token newToken = ChmobileApplication.client.refreshOAuth2AccessToken(this,ChmobileApplication.client.getAccessToken().getRefreshToken());
				FileUtil.saveToken(newToken, getFilesDir() + "/token");
			} catch (ClientException e) {
				Log.d(TAG,"refreshtoken error");
				e.printStackTrace();
			}
		}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		//解除对activity的引用
		ChmobileApplication.getApplication().unRegisterActivity( activityType);
		// Removing here keeps allActivities from holding destroyed activities.
		allActivities.remove(this);
		
		super.onDestroy();
	}

	/*************************** 下面是一些内部的工具方法 *************************/

	/**
	 * 得到mobile72Api对象。
	 * 
	 * @return { @link Mobile72Client }.
	 */
	public Mobile72Client getApi() {
		return ChmobileApplication.client;
	}

	/**
	 * 注册activity
	 * @param type
	 */
	protected final void setActivityType(ActivityType type){
		activityType = type;
		//把此activity注册到 全局Application中
		ChmobileApplication.getApplication().registerActivity(type, this);
	}
	
}
