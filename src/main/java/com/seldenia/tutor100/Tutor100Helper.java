/*
 * Lazily created shared helper that stores a caller-supplied access token in Constant and opens
 * the Q&A screen (AskActivity) from the context it was first created with.
 */
package com.seldenia.tutor100;

import android.content.Context;
import android.content.Intent;

import com.seldenia.tutor100.activity.AskActivity;
import com.seldenia.tutor100.base.Constant;

public class Tutor100Helper {
	public Context mContext;
	public static Tutor100Helper mInstance;
	
	public Tutor100Helper(Context context){
		mContext = context;
	}
	
	public static Tutor100Helper getInstance(Context context){
		// Only the context from the first call is kept; later calls return the same instance and
		// ignore their argument.
		if(mInstance==null){
			mInstance = new Tutor100Helper(context);
		}
		
		return mInstance;
	}
	
	/**
	 * 启动答疑模块
	 * @param access_token
	 */
	public void start(String access_token){
		// The intent carries no "accessToken" extra. AskActivity therefore falls back to saved
		// preferences, and if those are empty, it keeps the value set here.
		Constant.ACCESS_TOKEN=access_token;
		Intent intent = new Intent(mContext, AskActivity.class);
		mContext.startActivity(intent);
	}
	
	
}
