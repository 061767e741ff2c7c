/*
 * Asks the user, in a yes/no dialog, whether to open the survey page at the URL passed in the
 * "key_url" extra. Choosing "yes" opens that URL in a web view activity. Choosing "no" just closes
 * the dialog. Either choice dismisses the dialog, and its dismiss listener then finishes this
 * activity, so it lives only as long as the dialog does.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.ralsarex.common.util.Logger;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.widget.CommonDialog;

public class TransluteActivity extends BaseActivity {

	private CommonDialog surveyDialog;
	private String url;

	public static void start(Context context,String url ) {
		Intent intent = new Intent(context, TransluteActivity.class);
		intent.putExtra("key_url", url);
		// NEW_TASK lets callers start this from a non-activity Context, such as the application
		// context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void showSurveyDialog() {
		surveyDialog = new CommonDialog(this, "提示消息", "和教育邀请您参与问卷调查",
				"否", "是");
		surveyDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				surveyDialog.dismiss();
			}
		});
		surveyDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The web view is launched before dismiss, because the dismiss listener finishes
				// this activity.
				NewWebViewActivity.startWithClass(TransluteActivity.this, "问卷调查",
						url, true, ShareHelper.emptyParams(),
						new WebAppBridge(), "");
				
				surveyDialog.dismiss();
			}
		});

		// Both buttons end in dismiss(), so this single listener finishes the activity on either
		// choice.
		surveyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		surveyDialog.show();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero resource ids suppress the exit animation each time the activity finishes.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.debug("开启");

		url = getIntent().getStringExtra("key_url");
		// A missing or empty URL finishes at once, and no dialog is shown.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		// 显示问卷对话框
		showSurveyDialog();
	}

	@Override
	protected void onDestroy() {
		// Closes a still-visible dialog before the window goes away when the activity is destroyed
		// externally.
		if (surveyDialog != null && surveyDialog.isShowing()) {
			surveyDialog.dismiss();
		}
		super.onDestroy();
	}
}
