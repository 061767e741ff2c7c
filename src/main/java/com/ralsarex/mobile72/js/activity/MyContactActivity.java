/*
 * Shows the contacts screen: a title bar with a back button, an add-friend button that logs the
 * click first, a local search entry, and a ContactsFriendFragment in the content frame. A popup
 * menu is built whose search and settings items close the popup and open SearchGroupActivity
 * through onClick. loadData and releaseResources record the page's entry and exit through
 * StatisticsLogger, taking the source page from intent extras or from PageStackManager. The
 * app-wide isFromContact flag is "1" while this activity exists and "0" after onDestroy.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.fragment.ContactsFriendFragment;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;

public class MyContactActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = MyContactActivity.class.getSimpleName();

	private ImageView backButton;

	private AccountData account;
	private PopupWindow popupWindow;
	private FrameLayout contentFrame;
	private ImageView addButton;

	/**
	 * 初始化弹出菜单
	 */
	private void initPopupWindow() {
		// The popup fills the screen with a semi-transparent dark background, and touching outside
		// it dismisses it.
		View popLayout = LayoutInflater.from(this).inflate(
				R.layout.title_popup_group, null);
		LinearLayout linerLayout = (LinearLayout) popLayout.
				findViewById(R.id.linearlayout2);
		popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		popupWindow.setOutsideTouchable(true);
		RelativeLayout cPlusLayout = (RelativeLayout) popLayout.
				findViewById(R.id.mm_title_group_config_plus_layout);
		RelativeLayout jSearchLayout = (RelativeLayout) popLayout.
				findViewById(R.id.mm_title_group_config_search_layout);
		RelativeLayout jSetLayout = (RelativeLayout) popLayout.
				findViewById(R.id.mm_title_group_config_set_layout);
		// These clicks go to the activity's onClick, which dispatches on the view id.
		cPlusLayout.setOnClickListener(this);
		jSearchLayout.setOnClickListener(this);
		jSetLayout.setOnClickListener(this);
		
		// Touching linearlayout2 dismisses the popup; returning false lets the touch keep going to
		// other handlers.
		linerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
	}


	@Override
	protected void loadData() {
		// The page log is created on first use; its user type is "G" when logged in and "R"
		// otherwise.
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G"
				: "R";
		String intentUrl = getIntent().getStringExtra("keyPageUrl");
		// A non-empty keyPageUrl extra supplies the source URL and title; otherwise the last page
		// recorded by PageStackManager is used.
		if (!TextUtils.isEmpty(intentUrl)) {
			pageLog.sourceUrl = getIntent().getStringExtra(
					"keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra(
					"keyPageTitle");
		} else {
			pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
		}
		// The page URL is the same string set as the subtitle in onCreate.
		pageLog.pageUrl = "ContactsViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		// The leave time is stamped only when loadData created a log, and the existing entry is
		// updated.
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.mm_title_group_config_search_layout:
			// The popup is closed before the next screen starts, so it is not showing when the
			// user returns.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			startActivity(new Intent(this, SearchGroupActivity.class));
			break;
		case R.id.mm_title_group_config_set_layout:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			startActivity(new Intent(this, SearchGroupActivity.class));
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contact);

		// The popup and the relative layout are set up before the title bar and content views are
		// looked up.
		initPopupWindow();
		initRelativeLayout();
		setTitleText("通讯录");
		setSubtitle("ContactsViewController");
		account = getDefaultAccount();
		contentFrame = (FrameLayout) findViewById(R.id.content);
		backButton = (ImageView) findViewById(R.id.back);
		addButton = (ImageView) findViewById(R.id.ivRightAdd);
		addButton.setVisibility(View.VISIBLE);
		addButton.setImageResource(R.drawable.contact_add_friend);
		RelativeLayout menuButton = (RelativeLayout) findViewById(R.id.relativelayout1);
		
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is logged under "CPushAddFriendBtn" before AddFriendsActivity opens.
				StatisticsLogger.getInstance(MyContactActivity.this).logClick("CPushAddFriendBtn", "", "", "", "");
				Intent intent = new Intent(MyContactActivity.this, AddFriendsActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout search_btn = (RelativeLayout) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens local search with the type argument 1.
				LocalSearchResultActivity.start(context, 1);
			}
		});

		// A new fragment replaces the content frame on every onCreate, including recreations.
		ContactsFriendFragment ft = ContactsFriendFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, ft).commit();

		// Stays "1" until onDestroy sets it back to "0".
		TApplication.getInstance().setIsFromContact("1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TApplication.getInstance().setIsFromContact("0");
	}

}
