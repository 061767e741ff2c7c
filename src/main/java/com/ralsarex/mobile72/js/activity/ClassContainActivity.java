package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.fragment.BanjiquanFragment;
import com.ralsarex.mobile72.js.fragment.ClazzJxhdInfoFragment;
import com.ralsarex.mobile72.js.fragment.ClazzMemberFragment;
import com.ralsarex.mobile72.js.fragment.CloudDiskFragment;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;

/**
 * 班级空间：打开一个班级（extra classid，本地 ClassRoom 表中的班级）。四个页签：班级消息、班级圈、成员、网盘
 * （extra tab 为页签序号），每个页签的页面第一次选中时创建，之后保留；右上角进入班级设置。
 */
public class ClassContainActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.tvTabMessage, R.id.tvTabCircle, R.id.tvTabMember, R.id.tvTabDisk };
	private static final int REQUEST_SETTING = 1;

	private final TextView[] tabs = new TextView[TAB_IDS.length];
	private final Fragment[] pages = new Fragment[TAB_IDS.length];
	private long classId;
	private int currentTab;

	public static Intent createIntent(Context context, long classId, int tab) {
		Intent intent = new Intent(context, ClassContainActivity.class);
		intent.putExtra("classid", classId);
		intent.putExtra("tab", tab);
		return intent;
	}

	/** Opens the class's first page; keyPageUrl and keyPageTitle name the opening page. */
	public static void start(Context context, long classId, String keyPageUrl, String keyPageTitle) {
		Intent intent = createIntent(context, classId, 0);
		intent.putExtra("keyPageUrl", keyPageUrl);
		intent.putExtra("keyPageTitle", keyPageTitle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_contain);
		classId = getIntent().getLongExtra("classid", 0);
		setSubtitle("EveryClassViewController");
		showClassName();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tvSetting).setOnClickListener(this);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = (TextView) findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
			pages[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
		}
		selectTab(getIntent().getIntExtra("tab", 0));
	}

	/** The class's row in the ClassRoom table, or null. */
	private ClassRoom loadClassRoom() {
		return ClassRoom.getClassroomData(getDbManager(), classId);
	}

	private void showClassName() {
		ClassRoom classRoom = loadClassRoom();
		if (classRoom != null) {
			setTitleText(classRoom.getName());
		}
	}

	private void selectTab(int index) {
		currentTab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			if (i != index && pages[i] != null) {
				ft.hide(pages[i]);
			}
		}
		if (pages[index] != null) {
			ft.show(pages[index]);
		} else {
			pages[index] = newPage(index);
			ft.add(R.id.class_contain_content, pages[index], "tab" + index);
		}
		ft.commit();
	}

	private Fragment newPage(int index) {
		switch (index) {
		case 0:
			return ClazzJxhdInfoFragment.newInstance(classId);
		case 1:
			return BanjiquanFragment.newInstance(classId);
		case 2:
			return ClazzMemberFragment.newInstance(classId);
		default:
			return CloudDiskFragment.newInstance(classId);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.tvSetting) {
			Intent intent = new Intent(this, ClassSettingActivity.class);
			intent.putExtra("classid", classId);
			intent.putExtra("keyPageUrl", getSubtitle());
			intent.putExtra("keyPageTitle", getTitleText());
			startActivityForResult(intent, REQUEST_SETTING);
		} else {
			for (int i = 0; i < TAB_IDS.length; i++) {
				if (v.getId() == TAB_IDS[i]) {
					selectTab(i);
				}
			}
		}
	}

	/**
	 * The settings report a change (RESULT_OK): after leaving the class (role -1) the space closes,
	 * otherwise its pages are made again from the class as it is now.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
			ClassRoom classRoom = loadClassRoom();
			if (classRoom == null || classRoom.getUserRole() < 0) {
				setResult(RESULT_OK);
				finish();
				return;
			}
			setTitleText(classRoom.getName());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < pages.length; i++) {
				if (pages[i] != null) {
					ft.remove(pages[i]);
					pages[i] = null;
				}
			}
			ft.commit();
			selectTab(currentTab);
		}
	}

	/** The class circle page goes back in its own history first. */
	@Override
	public void onBackPressed() {
		if (currentTab == 1 && ((BanjiquanFragment) pages[1]).handleBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "EveryClassViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.now();
		pageLog.pageK1 = String.valueOf(classId);
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.now();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}
}
