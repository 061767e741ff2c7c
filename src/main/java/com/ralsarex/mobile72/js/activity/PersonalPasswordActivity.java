/*
 * Changes the account password: pwdset checks that all three fields are filled and that the two
 * new entries match, then pwdsettask sends the old and new passwords through the shared client in
 * the background. When the reply's error field is "1", the account row loaded in onCreate for the
 * current user id gets the new password and is written back through AccountDaoImpl. The screen
 * then returns RESULT_OK. Other replies show the error text and keep the screen open.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.ResultError;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class PersonalPasswordActivity extends BasetaskActivity implements View.OnClickListener {

	private Button back_button,submit_button;
	private EditText old_password_input, new_password_input,new_password_second_input;

	private String oldpsw, newpsw, newpswsecond;
	private AccountDaoImpl accountdao;
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		accountdao = new AccountDaoImpl(this);
		// Loads the stored row for ChmobileApplication.mUser.id; with no match account stays null,
		// and a later success skips the local update.
		List<Account> la = accountdao.rawQuery("select * from account where userid = ?",
				new String[] { String.valueOf(ChmobileApplication.mUser.id) });
		if (la != null && la.size() > 0) {
			account = la.get(0);
		}

		setContentView(R.layout.personal_password);
		old_password_input = (EditText) findViewById(R.id.old_password_input);
		back_button = (Button) findViewById(R.id.back_button);
		new_password_input = (EditText) findViewById(R.id.new_password_input);
		submit_button = (Button) findViewById(R.id.submit_button);
		new_password_second_input = (EditText) findViewById(R.id.new_password_second_input);
		
		back_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);

	}
	
	//编辑密码
	private void pwdset(){
		
		oldpsw = old_password_input.getText().toString();
		newpsw = new_password_input.getText().toString();
		newpswsecond = new_password_second_input.getText().toString();
		
		if(TextUtils.isEmpty(oldpsw)||TextUtils.isEmpty(newpsw)||TextUtils.isEmpty(newpswsecond)){
			AlertUtil.showText(this, "信息不完整");
		}else if(!newpsw.equals(newpswsecond)){
			AlertUtil.showText(this, "新密码不一致，请重新输入");
		}else if(CleanUtil.isAsynctaskFinished(task)){
			task = new pwdsettask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_button:
			pwdset();
			break;
		}
	}

	/**
	 * Extends AsyncTask directly rather than submitTask, so it shows the progress dialog itself in
	 * onPreExecute.
	 */
	private class pwdsettask extends AsyncTask<Void, Void, ResultError> {

		@Override
		protected ResultError doInBackground(Void... params) {
			ResultError result = null;
			try {
				result = ChmobileApplication.client.pwdset(PersonalPasswordActivity.this, oldpsw, newpsw);
			} catch (ClientException e) {
				// A client failure yields null, and onPostExecute then does nothing beyond
				// dismissing the dialog.
				doError(e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the request starts and dismissed in onPostExecute whatever the outcome.
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultError result) {

			mProgressDialog.dismiss();

			if (result != null && result.error != null) {
				// "1" marks success here; any other non-null value is itself shown to the user as
				// the message.
				if ("1".equals(result.error)) {
					AlertUtil.showText(PersonalPasswordActivity.this, "修改成功!");

					if (account != null) {
						account.passwords = newpsw;
						account.prepare();
						accountdao.update(account);
					}

					setResult(RESULT_OK);
					finish();
				} else {
					AlertUtil.showText(PersonalPasswordActivity.this, result.error);
				}
			}

		}

	}

}
