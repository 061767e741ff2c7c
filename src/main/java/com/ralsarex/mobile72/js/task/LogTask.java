/*
 * Sends one log entry in the background through the activity's API object, tagged with a fixed
 * first code plus the module code and module data id given to the constructor.
 */
package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;

import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.LogRet;
import com.telnenix.api.school.android.ClientException;

public class LogTask extends AsyncTask<Void, Void, LogRet> {

	// 上下文
	private BaseActivity context;
	private long source_type;// 日志来源模块编码
	private String source_id;// 日志来源模块数据编码

	public LogTask(BaseActivity context, long sourcetype, String sourceid) {
		this.context = context;
		source_type = sourcetype;
		source_id = sourceid;

	}

	@Override
	protected LogRet doInBackground(Void... params) {
		LogRet ret = null;
		try {
			ret = context.getApi().addLog(context, 500002L,
					source_type, source_id);
		} catch (ClientException e) {
		}
		// Null when addLog threw a ClientException.
		return ret;
	}

}
