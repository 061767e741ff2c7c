package com.ralsarex.mobile72.js.activity_new;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

/**
 * Feedback form opened from AboutActivity: the text is sent to the server and the screen closes
 * once it is accepted.
 */
public class FeedBackActivity extends BaseActivity2 {

	private EditText etContent;
	private AsyncTask<?, ?, ?> sendTask;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_feedback);
	}

	@Override
	protected void initView() {
		etContent = (EditText) findViewById(R.id.content);
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.send:
			String content = etContent.getText().toString().trim();
			if (content.length() == 0) {
				AlertUtil.showText(context, "内容不能为空!");
			} else if (CleanUtil.isAsynctaskFinished(sendTask)) {
				sendTask = new SendTask(content).execute();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(sendTask);
		super.onDestroy();
	}

	private class SendTask extends AsyncTask<Void, Void, Result2> {
		private String content;

		SendTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			try {
				return getApi().saveFeedBack(context, content);
			} catch (ClientException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result2 result) {
			mProgressDialog.dismiss();
			if (Result2.checkResult(context, result)) {
				AlertUtil.showText(context, "提交成功，感谢您的反馈!");
				finish();
			} else if (result != null) {
				AlertUtil.showText(context, result.desc);
			}
		}
	}
}
