/*
 * Common fragment base holding shared fields, empty hooks for subclasses to override, and a
 * message handler that passes each message to the fragment's handleMessage. It also stores a
 * network-initialisation state taken from the NetState constants.
 */
package com.seldenia.tutor100.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.seldenia.tutor100.base.WeakReferenceHandler;
import com.seldenia.tutor100.controller.Task;

public  class BaseFragment extends Fragment{

	public static class TitleAttr{
		
		public String titleName;
		public int type;
	
	}
	
	Object arg1;
	
	Object arg2;
	Object tag;

	
	Context context;
	public ProgressDialog mProgressDialog;

	public DisplayImageOptions mOptions;
	
	protected void back() {

	}

	public void onDataCallback(Task task){
		
	}

	static class MyHandler<T> extends WeakReferenceHandler<T> {
		public MyHandler(T reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(T reference, Message msg) {
			// The reference must be a BaseFragment or the cast throws ClassCastException; the call
			// reaches the subclass override, such as MyAsksFragment.handleMessage.
			BaseFragment fragment = (BaseFragment) reference;
			fragment.handleMessage(fragment, msg);
		}
	};

	void handleMessage(BaseFragment f, Message msg) {	
		
	}

	
	void onMyActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	//保存网络初始化状态
	private int mNetInitState = 0;

	public class NetState {
		public static final int INIT_FIRST = 0;
		public static final int INITING = 1;
		public static final int INIT_SUCCESS = 2;
		public static final int INIT_FAILED = 3;
	}
	
	public int getNetInitState() {
		return mNetInitState;
	}

	/**
	 * Any int is stored, not only the four NetState values.
	 */
	public void setNetInitState(int mNetInitState) {
		this.mNetInitState = mNetInitState;
	}

	
}
