package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.widget.CommonDialog;

/**
 * 设置. Opened from the side menu (MenuFragment, sidebar sType "1"). Holds log-out; the other
 * setting rows join with their screens.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	/** Result code that the older home screen reads as "logged out". */
	private static final int RESULT_LOGOUT = 2;

	private CommonDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		findViewById(R.id.set_back).setOnClickListener(this);
		findViewById(R.id.set_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.set_logout:
			confirmDialog = new CommonDialog(this, "提示消息", "您确认要退出当前账号吗?", "取消", "确定");
			confirmDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					logout();
				}
			});
			confirmDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the default account (so the splash screen no longer logs in by itself), stops IM,
	 * closes every open page and shows the login screen.
	 */
	private void logout() {
		app.cancelAllRequest();
		app.logout(true);
		app.stopIMService();
		setResult(RESULT_LOGOUT);
		PageStackManager.getInstance().finishAll();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
