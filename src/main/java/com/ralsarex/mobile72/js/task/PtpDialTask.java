package com.ralsarex.mobile72.js.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;

/**
 * Click-to-dial: asks the platform to connect the signed-in teacher with a contact's phone, then
 * shows the platform's answer.
 */
public class PtpDialTask extends AsyncTask<Void, Void, Result> {
	private final Context context;
	private final String tel;
	private final long remoteId;

	private PtpDialTask(Context context, String tel, long remoteId) {
		this.context = context;
		this.tel = tel;
		this.remoteId = remoteId;
	}

	public static AsyncTask<Void, Void, Result> doPtpDial(Context context, String tel, long remoteId) {
		return new PtpDialTask(context, tel, remoteId).execute();
	}

	@Override
	protected Result doInBackground(Void... params) {
		try {
			return ChmobileApplication.client.pointToPointDial(context, remoteId, tel);
		} catch (ClientException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		AlertUtil.showText(context, result != null ? result.desc : "拨号失败");
	}
}
