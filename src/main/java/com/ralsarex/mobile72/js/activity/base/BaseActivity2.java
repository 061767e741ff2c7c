package com.ralsarex.mobile72.js.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralsarex.mobile72.js.util.LogUtil;

/**
 * v2 重构项目中的BaseActivity简化一些绘制不常用属性的方式 规定一些通用的方法使用
 * 
 *
 */
public class BaseActivity2 extends BaseActivity implements View.OnClickListener {

	protected ProgressDialog mProgressDialog;
	protected  Context context;
	

	/**
	 * Subclasses customize through the hooks, which run in this fixed order (older screens
	 * override onCreate and call it first). An exception in any hook is logged and the remaining
	 * hooks are skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		try {

			getIntentParams();
			initParmas();
			setMainView();
			// Created after setMainView, so getIntentParams, initParmas and setMainView must not
			// use mProgressDialog.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			initView();

			setView();

			getData();

			refreshView();
		} catch (Exception e) {
			LogUtil.e("BaseActivity2", e.getMessage());
		}
	}

	/** 初始化参数 */
	protected void initParmas() {

	}

	/** 获取Intent中的参数 */
	protected void getIntentParams() {

	}

	/** 刷新界面数据 */
	protected void refreshView() {

	}

	/** 绘制MainView 重新 setContentView前调用 */
	protected void setMainView() {

	}

	/** 获取server数据 */
	protected void getData() {

	}

	/** 视图中一些属性赋值 在initView后调用 */
	protected void setView() {

	}

	/** 对所有控件进行初始化，调用setOnClickListener方法绑定事件 */

	protected void initView() {

	}
	
	@Override
	public void onClick(View v) {
 
		
	}
	@Override
	protected void onStop() {
		// Null if onCreate threw before the dialog was created.
		if (mProgressDialog!=null) {
			mProgressDialog.dismiss();
		}
		super.onStop();
	}
}
