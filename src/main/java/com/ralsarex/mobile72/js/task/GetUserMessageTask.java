package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;

import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.telnenix.api.school.android.ClientException;

/**
 * 通过userid 获取用户所有信息
 * 
 */
public class GetUserMessageTask extends AsyncTask<Void, Void, Void> {
	// 上下文
	private BaseActivity context;
	
	//用户所有信息
	private V2User user;
	
	//用户id
	private long userId;

	/**
	 * Always returns null. The fetched data is only kept in the user field.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			// On ClientException the stack trace is printed and user keeps its previous value.
			user = ChmobileApplication.client.getUserAllInfo(context, userId);
			
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
	}
}
