/*
 * Shows the installed app's version name and the change text held in
 * ChmobileApplication.versionInfo. The home button and the back key both start HomeTabActivity and
 * then finish this screen, so leaving it returns to the home tabs rather than the previous
 * activity.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

public class VersionInfoActivity extends BaseActivity2 {
	@Override
	protected void setMainView() {
		setContentView(R.layout.version_info_layout);
	}

	@Override
	protected void setView() {
		TextView version_name = (TextView) findViewById(R.id.version_name);
		version_name.setText("版本信息： v" + getVersion());

		TextView changeContent = (TextView) findViewById(R.id.change_content);
		changeContent.setText(ChmobileApplication.versionInfo);

		ImageView homeButton = (ImageView) findViewById(R.id.goto_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomeTabActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Reads versionName from the package manager for this app's own package; on any exception the
	 * stack trace is printed and an empty string is returned, so the label then reads just the
	 * prefix and "v".
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(context, HomeTabActivity.class);
			startActivity(intent);
			finish();
			// Returning true consumes the back key so the default back handling does not also run
			// after the home screen is started.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
