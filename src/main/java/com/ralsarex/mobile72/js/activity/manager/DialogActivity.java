package com.ralsarex.mobile72.js.activity.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralsarex.mobile72.js.activity.LoginActivity;
import com.ralsarex.mobile72.js.app.TApplication;

/**
 * Shows the dialog JsonPostRequest asks for when the server rejects the token (ret -10000):
 * extras "dialogTitle" and "dialogInfo" are string resource ids. Confirming logs the account out
 * and returns to the login screen. Only one such dialog is shown at a time.
 */
public class DialogActivity extends Activity {

	private boolean showing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TApplication app = TApplication.getInstance();
		if (app.isKickOffDlgShowing()) {
			finish();
			return;
		}
		showing = true;
		app.setKickOffDlgShowing(true);
		new AlertDialog.Builder(this)
				.setTitle(getIntent().getIntExtra("dialogTitle", 0))
				.setMessage(getIntent().getIntExtra("dialogInfo", 0))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!app.isInLoginActivity()) {
							app.logout(false);
							PageStackManager.getInstance().finishAll();
							startActivity(new Intent(DialogActivity.this, LoginActivity.class));
						}
						finish();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		if (showing) {
			TApplication.getInstance().setKickOffDlgShowing(false);
		}
		super.onDestroy();
	}
}
