/*
 * Runs one log-add request off the UI thread. The constructor stores the activity and the action,
 * section, source and image values, and doInBackground passes them unchanged to sendLogAdd on the
 * application-wide client, returning its Result2.
 */
package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;

import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.telnenix.api.school.android.ClientException;

public class ClientLogAddTask extends
		AsyncTask<Void, Void, Result2> {
	// 上下文
	private BaseActivity context;
	private long action_id;
	private long source_section_id;
	private long source_id;
	private String image;

	public ClientLogAddTask(BaseActivity context, long action_id, long source_section_id, long source_id, String image) {
		this.context = context;
		this.action_id = action_id;
		this.source_section_id = source_section_id;
		this.source_id = source_id;
		this.image = image;
	}


	protected Result2 doInBackground(Void... params) {
		Result2 retModel = null;

		try {

			retModel = ChmobileApplication.client.sendLogAdd(context, action_id, source_section_id, source_id, image);
		} catch (ClientException e) {

			// A ClientException yields null, so callers must treat a null result as a failed
			// request.
			retModel = null;
			e.printStackTrace();
		}
		return retModel;
	}

}
