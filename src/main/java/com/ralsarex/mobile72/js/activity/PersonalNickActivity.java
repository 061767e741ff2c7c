/*
 * Lets the user submit a new nickname: editnickname checks the input and starts editnicknametask,
 * which calls the shared client off the main thread. On result code 1 the task stores the nickname
 * in ChmobileApplication.mUser, saves that user to the app's "user" file and returns RESULT_OK.
 * PersonalDataActivity uses that result to redisplay the nickname.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.ClientException;

public class PersonalNickActivity extends BasetaskActivity implements
		View.OnClickListener {

	private static final String TAG = "PersonalNickActivity";
	private Button back_button, submit_button;
	private EditText editText;
	/**
	 * Captured from the field before the task starts; both the background call and the success
	 * step read this value.
	 */
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_nick);

		back_button = (Button) findViewById(R.id.back_button);
		submit_button = (Button) findViewById(R.id.submit_button);
		editText = (EditText) findViewById(R.id.editText);

		back_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);

	}

	private void editnickname() {
		nickname = editText.getText().toString();
		if (TextUtils.isEmpty(nickname)) {
			AlertUtil.showText(this, "昵称不能为空");
		} else if (nickname != null && nickname.length() > 6) {
			AlertUtil.showText(this, "昵称长度须小于6位");
		} else if (CleanUtil.isAsynctaskFinished(task)) {
			task = new editnicknametask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_button:// 提交
			editnickname();
			break;
		}

	}

	private class editnicknametask extends submitTask {
		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result result = null;
			try {
				result = ChmobileApplication.client.editnickname(
						PersonalNickActivity.this, nickname);
			} catch (ClientException e) {
				// On failure the result stays null, and onPostExecute then only dismisses the
				// dialog.
				doError(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {

			mProgressDialog.dismiss();

			if (result != null) {
				// Any other code shows the server's desc text and keeps the screen open.
				if (result.result == 1) {
					AlertUtil.showText(PersonalNickActivity.this, "修改成功!");

					// 保存昵称
					ChmobileApplication.mUser.nickname = nickname;
					FileUtil.saveUser(ChmobileApplication.mUser,
							getFilesDir() + "/user");

					setResult(RESULT_OK);
					finish();

				} else {
					AlertUtil.showText(PersonalNickActivity.this, result.desc);
				}
			}
		}

	}

}
