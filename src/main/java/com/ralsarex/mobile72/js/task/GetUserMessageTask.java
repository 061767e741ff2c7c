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
public class GetUserMessageTask extends AsyncTask<Void, Void, V2User> {
	// 上下文
	private BaseActivity context;
	
	//用户所有信息
	private V2User user;
	
	//用户id
	private long userId;

	public GetUserMessageTask(BaseActivity context, long userId) {
		this.context = context;
		this.userId = userId;
	}

	/**
	 * Returns the fetched user, also kept in the user field; null when the request failed.
	 */
	@Override
	protected V2User doInBackground(Void... params) {
		
		try {
			// On ClientException the stack trace is printed and user keeps its previous value.
			user = ChmobileApplication.client.getUserAllInfo(context, userId);
			
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return user;
	}

	@Override
	protected void onPostExecute(V2User result) {
		
	}
}
