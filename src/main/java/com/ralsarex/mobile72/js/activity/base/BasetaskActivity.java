/*
 * Base for screens that submit one request. A task stored in the task field is cancelled through
 * CleanUtil when the activity stops. submitTask shows the inherited progress dialog while it runs;
 * on a result code of 1 it shows a success message and finishes the activity, and otherwise it
 * logs the description.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.AsyncTask;

import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;

public class BasetaskActivity extends BaseActivity2 {

	protected AsyncTask<?, ?, ?> task;

	@Override
	protected void onStop() {
		// Cancelled before super.onStop, which dismisses the progress dialog.
		CleanUtil.cancelTask(task);
		super.onStop();
	}

	public abstract class submitTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.result == 1) {
					AlertUtil.showText(BasetaskActivity.this, "发送成功!");
					finish();
				} else {
					LogUtil.e("TAG", result.desc);
				}
			}

			super.onPostExecute(result);
		}
	}

	public void showProgressDialog() {
		mProgressDialog.setMessage("正在提交...");
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

	}
}
