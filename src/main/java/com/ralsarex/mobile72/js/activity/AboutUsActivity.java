/*
 * Shows the about page with a back button and a version line, and records a page-view entry for
 * it. The pageLog entry is filled in and logged in loadData, and releaseResources stamps a leave
 * time on that same entry, so the leave update matches the logged view.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.js.AppBuildInfo;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	private TextView versionText;
	
	@Override
	protected void loadData() {
		// Reuses an existing PageLog, so the entry logged here is the same one that
		// releaseResources later updates.
		if(pageLog == null){
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		// The referring page comes from the intent extras when keyPageUrl is given. Otherwise it
		// comes from the last page recorded by PageStackManager. URL and title always come from
		// the same source.
		if(TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))){
			pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
		}else{
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "AboutMeViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}
	
	@Override
	protected void releaseResources() {
		// Only updates when an entry exists, so nothing is sent if no page entry was created.
		if(pageLog != null){
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitleText("关于我们");
		setSubtitle("AboutMeViewController");
		findViewById(R.id.back).setOnClickListener(this);
		versionText = (TextView)findViewById(R.id.view2);
		// Joins the version name and the platform id with a dot after the label. For example,
		// version name 2.1 and platform id 5 show V2.1.5.
		versionText.setText("版本号：V"+TimeUtils.getVersionName(this)+"."+AppBuildInfo.platformId);
	}

}
