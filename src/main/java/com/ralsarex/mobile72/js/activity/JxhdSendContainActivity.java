/*
 * Hosts a three-tab screen for composing and sending a message, where the tabs show a homework,
 * courseware or notice fragment in content_frame. The static starters put extras (type, isEdit,
 * isRedirect, isRec and their payload keys) that onCreate reads to choose which fragment to build
 * and which tab to select. Tab clicks build a new fragment and swap it in through switchTab. The
 * send button and activity results go to the fragment of the selected tab, and the back button
 * does too when the homework tab is selected. loadData writes a page log through StatisticsLogger
 * and releaseResources stamps its leave time.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.fragment.JxhdSendHomeworkFragment;
import com.ralsarex.mobile72.js.fragment.JxhdSendKejianFragment;
import com.ralsarex.mobile72.js.fragment.JxhdSendNoticeFragment;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.umeng.analytics.MobclickAgent;

public class JxhdSendContainActivity extends BaseActivity implements View.OnClickListener {
	JxhdSendHomeworkFragment homeworkFragment;
	JxhdSendKejianFragment kejianFragment;
	JxhdSendNoticeFragment noticeFragment;
	private String TAG = JxhdSendContainActivity.class.getSimpleName();

	/**
	 * The context is cast to Activity, so callers must pass an Activity. The result for request
	 * code 1 comes back to that caller's onActivityResult.
	 */
	public static void start(Context context, int type) {
		Intent starter = new Intent(context, JxhdSendContainActivity.class);
		starter.putExtra("type", type);
		((Activity)context).startActivityForResult(starter, 1);
	}
	
	
	
	/**
	 * The time and showtime values travel under the "time" and "showtime" keys. onCreate reads
	 * those same keys back and passes them to newEditInstance, so the key names must stay in step.
	 */
	public static void startEdit(Context context, int type, String msgId, String time, String showtime) {
		Intent starter = new Intent(context, JxhdSendContainActivity.class);
		starter.putExtra("isEdit", true);
		starter.putExtra("type", type);
		starter.putExtra("id", msgId);
		starter.putExtra("time", time);
		starter.putExtra("showtime", showtime);
		context.startActivity(starter);
	}


	/**
	 * Always opens the courseware tab (type 2). isRedirect makes onCreate call newRedirectInstance
	 * with the courseware extras. loadData puts keyPageUrl and keyPageTitle into the page log's
	 * source fields in place of the page-stack values.
	 */
	public static void startFromCourseware(Context context, String coursewarePic,
			String coursewareName, String coursewareId, String variety) {
		Intent starter = new Intent(context, JxhdSendContainActivity.class);
		starter.putExtra("isRedirect", true);
		starter.putExtra("type", 2);
		starter.putExtra("coursewarePic", coursewarePic);
		starter.putExtra("coursewareName", coursewareName);
		starter.putExtra("variety", variety);
		starter.putExtra("coursewareId", coursewareId);
		starter.putExtra("keyPageTitle", "JSClassViewController");
		starter.putExtra("keyPageUrl", "班级首页");
		context.startActivity(starter);
	}
	
	/**
	 * 切换Tab页
	 */
	private void switchTab(View tab, BaseFragment fragment) {
		// The fragment is replaced only when the tab is not already selected. Clearing all three
		// tabs first leaves exactly one selected, and onActivityResult, onBackPressed and the send
		// button use that tab to pick their fragment.
		if (!tab.isSelected()) {
			tab1View.setSelected(false);
			tab2View.setSelected(false);
			tab3View.setSelected(false);
			tab.setSelected(true);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
					.commit();
		}
		// This click logging runs on every call, even when the tab was already selected, and also
		// for the first selection made in onCreate.
		if (tab1View.isSelected()) {
			StatisticsLogger.getInstance(context).logClick(
					"SMSendHomeworkBtn", tab1View.getText()
							.toString(), "", "", "");
		} else if (tab2View.isSelected()) {
			StatisticsLogger.getInstance(context).logClick(
					"SMSendCoursewareBtn", tab2View.getText()
							.toString(), "", "", "");
		} else if (tab3View.isSelected()) {
			StatisticsLogger
					.getInstance(context)
					.logClick("SMSendNotificationBtn",
							tab3View.getText().toString(), "", "", "");
		}

		TimeUtils.markSelected(context, tab);
	}
	
	
	/**
	 * Set from the "isRec" extra in onCreate. While true, each tab switch builds a receiver
	 * instance with the preset recipient strings below.
	 */
	boolean isReceiveMode = false;
	String userOrgIds = "";
	String userIds = "";
	String userNames = "";
	
	public static void startReceive(Context context, int type, String userOrgIds, String userIds,
			String userNames) {
		Intent starter = new Intent(context, JxhdSendContainActivity.class);
		starter.putExtra("isRec", true);
		starter.putExtra("type", type);
		starter.putExtra("userOrgIds", userOrgIds);
		starter.putExtra("userIds", userIds);
		starter.putExtra("userNames", userNames);
		context.startActivity(starter);
	}
	
	private TextView tab1View;

	private TextView tab2View;

	private TextView tab3View;
	
	private Button sendButton;

	/**
	 * Must run before any switchTab call, since switchTab reads and sets the tab views. The "set"
	 * view is reused as the send button, and the text-style tvBack replaces the icon back.
	 */
	private void initViews() {

		findViewById(R.id.back).setVisibility(View.GONE);
		findViewById(R.id.tvBack).setVisibility(View.VISIBLE);
		findViewById(R.id.tvBack).setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.set);
		sendButton.setText("发送");
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(this);

		tab1View = (TextView) findViewById(R.id.tab1);
		tab1View.setOnClickListener(this);
		tab2View = (TextView) findViewById(R.id.tab2);
		tab2View.setOnClickListener(this);
		tab3View = (TextView) findViewById(R.id.tab3);
		tab3View.setOnClickListener(this);

	}

	@Override
	protected void loadData() {
		// When the keyPageUrl extra is missing or empty, the source page comes from
		// PageStackManager's current page. Otherwise both source fields come from the intent
		// extras. The userType is "G" for a logged-in user and "R" otherwise.
		if(pageLog==null)
			pageLog = new PageLog();
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if(TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))){
			pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getCurrentTitle();
		}else{
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "SendMessageViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.currentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		// The null check covers the case where loadData never created the page log. The same
		// pageLog object gets its leave time set before the update.
		if(pageLog!=null){
			pageLog.leaveTime = TimeUtils.currentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}
	
	/**
	 * Results of activities started from this screen are forwarded only to the fragment of the
	 * selected tab. Only one tab is selected at a time, so a single fragment receives each result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 调用相关的fragment的onActivityResult
		if (tab1View.isSelected()) {
			homeworkFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (tab2View.isSelected()) {
			kejianFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (tab3View.isSelected()) {
			noticeFragment.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	/**
	 * 关闭页面
	 */
	@Override
	public void onBackPressed() {
		// The homework fragment is told its upload finished before the activity does its default
		// back handling.
		if (tab1View.isSelected()) {
			homeworkFragment.onUploadFinished();
		}
		super.onBackPressed();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			// 统计
			MobclickAgent.onEvent(context, "clickHomePlusSentHomework");
			
			// The receiver extras are read again, and a new fragment instance is built, on every
			// click of a tab that is not the selected one; the shown fragment stays.
			if (tab1View.isSelected()) {
			} else if (isReceiveMode) {
				userOrgIds = getIntent().getStringExtra("userOrgIds");
				userIds = getIntent().getStringExtra("userIds");
				userNames = getIntent().getStringExtra("userNames");
				
				homeworkFragment = JxhdSendHomeworkFragment.newReceiverInstance(userOrgIds, userIds, userNames);
			} else {
				homeworkFragment = JxhdSendHomeworkFragment.newInstance();
			}
			
			// When tab1 was already selected, this passes the current fragment. switchTab then
			// skips the replace and only logs the click.
			switchTab(tab1View, homeworkFragment);
			break;
		case R.id.tab2:
			// 统计
			MobclickAgent.onEvent(context, "clickHomePlusSentNotice");
			if (tab2View.isSelected()) {
			} else if (isReceiveMode) {
				userOrgIds = getIntent().getStringExtra("userOrgIds");
				userIds = getIntent().getStringExtra("userIds");
				userNames = getIntent().getStringExtra("userNames");
				
				kejianFragment = JxhdSendKejianFragment.newRecInstance(userOrgIds, userIds, userNames);
			} else {
				kejianFragment = JxhdSendKejianFragment.newInstance();
			}
			switchTab(tab2View, kejianFragment);
			break;
		case R.id.tab3:
			// 统计
			MobclickAgent.onEvent(context, "clickHomePlusSentCourseware");
			if (tab3View.isSelected()) {
			} else if (isReceiveMode) {
				userOrgIds = getIntent().getStringExtra("userOrgIds");
				userIds = getIntent().getStringExtra("userIds");
				userNames = getIntent().getStringExtra("userNames");
				
				noticeFragment = JxhdSendNoticeFragment.newRecInstance(userOrgIds, userIds, userNames);
			} else {
				noticeFragment = JxhdSendNoticeFragment.newInstance();
			}
			switchTab(tab3View, noticeFragment);
			break;
		// Asks before leaving. OK dismisses the dialog and finishes the activity, while cancel
		// only dismisses it. onKeyDown builds the same dialog for the back key, and each time a
		// new dialog replaces the one held in confirmDialog.
		case R.id.tvBack:
			StatisticsLogger.getInstance(context).logClick(
					"SMCancelBtn", "取消", "", "", "");
			confirmDialog = new CommonDialog(this, "提示消息", "是否放弃本次编辑？", "取消", "确定");
			confirmDialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
					finish();
				}
			});
			confirmDialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}

				}
			});
			confirmDialog.show();
			break;
		case R.id.set:
			StatisticsLogger.getInstance(context).logClick(
					"SMSendBtn", "发送", "", "", "");
			// The send action goes to the fragment of the selected tab, and each fragment type has
			// its own entry method. If no tab is selected, nothing is sent.
			if (tab1View.isSelected()) {
				homeworkFragment.send();
			} else if (tab2View.isSelected()) {
				kejianFragment.submit();
			} else if (tab3View.isSelected()) {
				noticeFragment.checkAndSend();
			}

			
			break;
		}

	}

	private CommonDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxhd_send_contain);

		setTitleText("发信息");
		setSubtitle("SendMessageViewController");
		
		initViews();

		// A missing type defaults to 1 (homework). A value other than 1, 2 or 3 matches no case
		// below, so no tab is selected and no fragment is shown.
		int type = getIntent().getIntExtra("type", 1);
		boolean isEdit = getIntent().getBooleanExtra("isEdit", false);

		String id = "";
		String time = "";
		String showtime = "";

		// Outside edit mode, id, time and showtime stay empty strings.
		if (isEdit) {
			id = getIntent().getStringExtra("id");
			time = getIntent().getStringExtra("time");
			showtime = getIntent().getStringExtra("showtime");
		}

		boolean isRedirect = getIntent().getBooleanExtra("isRedirect", false);
		
		isReceiveMode = getIntent().getBooleanExtra("isRec", false);

		// This receiver-mode homework fragment is built for every type. For type 1 it is rebuilt
		// in the switch below.
		if (isReceiveMode) {
			userOrgIds = getIntent().getStringExtra("userOrgIds");
			userIds = getIntent().getStringExtra("userIds");
			userNames = getIntent().getStringExtra("userNames");
			homeworkFragment = JxhdSendHomeworkFragment.newReceiverInstance(userOrgIds, userIds, userNames);
		}
		
		// 分开来判断
		switch (type) {
		case 1:
			if (isEdit) {
				homeworkFragment = JxhdSendHomeworkFragment.newEditInstance(id, time, showtime);
			} else {
				if (isReceiveMode) {
					userOrgIds = getIntent().getStringExtra("userOrgIds");
					userIds = getIntent().getStringExtra("userIds");
					userNames = getIntent().getStringExtra("userNames");
					homeworkFragment = JxhdSendHomeworkFragment.newReceiverInstance(userOrgIds, userIds, userNames);
				} else {
					homeworkFragment = JxhdSendHomeworkFragment.newInstance();
				}
			}
			switchTab(tab1View, homeworkFragment);
			break;
		// Edit mode takes precedence over redirect. Receive mode is not checked for this type, so
		// a receive start with type 2 shows a plain courseware fragment until the user switches
		// tabs.
		case 2:
			if (isEdit) {
				kejianFragment = JxhdSendKejianFragment.newEditInstance(id, time, showtime);
			} else if (isRedirect) {
				kejianFragment = JxhdSendKejianFragment.newRedirectInstance(
						getIntent().getStringExtra("coursewarePic"),
						getIntent().getStringExtra("coursewareName"),
						getIntent().getStringExtra("coursewareId"), "0",
						getIntent().getStringExtra("variety"));
			} else {
				kejianFragment = JxhdSendKejianFragment.newInstance();
			}
			switchTab(tab2View, kejianFragment);
			break;
		// Only edit mode is checked for notices. Receive and redirect extras have no effect on the
		// first fragment here.
		case 3:
			if (isEdit) {
				noticeFragment = JxhdSendNoticeFragment.newEditInstance(id, time, showtime);
			} else {
				noticeFragment = JxhdSendNoticeFragment.newInstance();
			}
			switchTab(tab3View, noticeFragment);
			break;
		}
	}

	/**
	 * The back key is consumed (returns true) after showing the discard dialog, so the screen
	 * closes only through its OK button. All other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirmDialog = new CommonDialog(this, "提示消息", "是否放弃本次编辑？", "取消", "确定");
			confirmDialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
					finish();
				}
			});
			confirmDialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
				}
			});
			confirmDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
