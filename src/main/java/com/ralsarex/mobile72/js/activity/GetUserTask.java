/*
 * Fetches a user's info by id off the main thread through the shared application client, then,
 * back on the UI thread, opens that user's profile or shows a short toast when nothing usable came
 * back.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.telnenix.api.school.android.ClientException;

/**
 * 获取用户信息
 * 
 */
class GetUserTask extends AsyncTask<Void, Void, UserInfo> {

	private long id;
	private Context context;

	public GetUserTask(Context context, long id) {
		this.id = id;
		this.context = context;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		UserInfo ret = null;
		try {
			// A ClientException leaves ret null, so onPostExecute falls into the not-found toast
			// instead of opening a profile.
			ret = ChmobileApplication.client.getUserInfo(context, id);
		} catch (ClientException e) {
		}
		return ret;
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		super.onPostExecute(result);

		if (result == null || result.user == null) {
			Toast.makeText(context, "找不到用户信息", Toast.LENGTH_SHORT).show();
			return;
		}

		UserProfileActivity.start(context, result.user);
	}
}
