package com.ralsarex.mobile72.js.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;

import java.util.HashMap;

/**
 * 发现页面
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TabFindFragment extends BaseFragment implements View.OnClickListener {
	private int selectedTabId;// 上一次选中的tab id

	// 话题
	private TabFindContentTopicFragment topicFragment;
	// 热点
	private TabFindContentFragment hotFragment;
	// 品较教育
	private TabFindContentPinJaoFragment brandEducationFragment;
	// 专家工作室
	private TabFindContentExpertFragment expertFragment;
	// 活动
	private TabFindContentActFragment activityFragment;

	private View rootView;
	private RadioGroup tabGroup;
	private Fragment currentFragment;
	private FragmentManager childFragmentManager;

	private CircularImage avatarView;

	private int tabIndex = 0;
	private AccountData accountData;

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("broadcast_action_faxian_unread".equals(intent.getAction())) {
				intent.getIntExtra("msgType", 0);
			}
		}
	};

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = intent.getIntExtra("key_broad_for_what", -1);
			// Only what == 1 reloads the avatar. A missing extra gives -1 and is ignored.
			if (what == 1) {
				accountData = getDefaultAccount();
				// 清理图片缓存后重新加载头像
				if (accountData != null) {
					// Both caches are cleared so that an avatar stored under an unchanged URL is
					// fetched again.
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					imageLoader.displayImage(accountData.getAvatar(), avatarView);
				}
			}
		}
	};
	
	public static void openFindDetail(Context context, int type, String id,
			String title, String content, String url, String relUrl,
			int shareable, int hideTitle) {
		HashMap<String, String> params = new HashMap<String, String>();
		// talkId is sent only for a non-empty id, while faxianID is always put, even when null or
		// empty.
		if (!TextUtils.isEmpty(id)) {
			params.put("talkId", id);
		}
		params.put("isShare", String.valueOf(shareable));
		params.put("content", content);
		params.put("type", String.valueOf(type));
		params.put("faxianID", id);
		params.put("picUrl", url);
		params.put("isPlay", "" + hideTitle);

		// An empty or null title falls back to "详情".
		String t = TextUtils.isEmpty(title) ? "详情" : title;
		String pageCode = "";
		String parameters = "";
		// Types 1, 2, 5 and 6 map to page codes. Any other type passes an empty page code.
		if (1 == type) {
			pageCode = "10001";
		} else if (2 == type) {
			pageCode = "10002";
		} else if (5 == type) {
			pageCode = "10017";
		} else if (6 == type) {
			pageCode = "10016";
		}
		NewWebViewActivity.startWithChatId(context, t, relUrl, true,
				ShareHelper.echoParams(params), new WebAppBridge(),pageCode,parameters);
	}

	public static TabFindFragment newInstance(int type) {
		TabFindFragment fragment = new TabFindFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private void showTab(int vId) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Hide the previous tab before showing the new one, so only one child is visible at a
		// time.
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		switch (vId) {
		case R.id.b0:// 热点
			StatisticsLogger.getInstance(getActivity()).logClickWithLogin(
					"RNFHotBtn", "热点", "", "");
			// Each tab fragment is created and added only once, tagged by class name. Later
			// switches only show and hide it.
			if (hotFragment == null) {
				hotFragment = TabFindContentFragment.newInstance();
				ft.add(R.id.content, hotFragment,
						TabFindContentFragment.class.getSimpleName());
			}
			currentFragment = hotFragment;
			ft.show(hotFragment);
			break;
		case R.id.b1:// 话题
			StatisticsLogger.getInstance(getActivity()).logClick(
					"RNFTopicH5Btn", "话题", "", "","");
			if (topicFragment == null) {
				topicFragment = TabFindContentTopicFragment.newInstance();
				ft.add(R.id.content, topicFragment,
						TabFindContentTopicFragment.class.getSimpleName());
			}
			currentFragment = topicFragment;
			ft.show(topicFragment);
			doAfterTopicClick();
			break;
		case R.id.b2:// 活动
			StatisticsLogger.getInstance(getActivity()).logClick(
					"RNFActivityContentPressBtn", "活动", "", "","");
			if (activityFragment == null) {
				activityFragment = TabFindContentActFragment.newInstance();
				ft.add(R.id.content, activityFragment,
						TabFindContentActFragment.class.getSimpleName());
			}
			currentFragment = activityFragment;
			ft.show(activityFragment);
			doAfterActivityClick();
			break;
		case R.id.b3:// 专家
			StatisticsLogger.getInstance(getActivity()).logClick(
					"RNFStudioH5Btn", "专家", "", "","");
			if (expertFragment == null) {
				expertFragment = TabFindContentExpertFragment.newInstance();
				ft.add(R.id.content, expertFragment,
						TabFindContentExpertFragment.class.getSimpleName());
			}
			currentFragment = expertFragment;
			ft.show(expertFragment);
			doAfterExpertClick();
			break;
		case R.id.b4:// 品较教育
			StatisticsLogger.getInstance(getActivity()).logClick(
					"RNFBrandEducationPressBtn", "品教", "", "","");

			if (brandEducationFragment == null) {
				brandEducationFragment = TabFindContentPinJaoFragment
						.newInstance();
				ft.add(R.id.content, brandEducationFragment,
						TabFindContentPinJaoFragment.class.getSimpleName());
			}
			currentFragment = brandEducationFragment;
			ft.show(brandEducationFragment);
			doAfterPinjaoClick();
			break;
		}
		// This commit is allowed to run after the state has been saved, where a plain commit would
		// throw. Such a late transaction may not be restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avater:
			StatisticsLogger.getInstance(getContext()).logClick("RNFHeaderBtn", "打开侧边栏", "", "", "");
			// The drawer opens only when it is closed. Opening is posted to the main loop so it
			// runs after the current click has been handled.
			if (!MainActivity.mDraweLayout.isDrawerOpen(Gravity.LEFT))
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						MainActivity.mDraweLayout.openDrawer(Gravity.LEFT);
					}
				});
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountData = getDefaultAccount();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is cached across view recreation, and a view can have only one parent. Detach
		// it from the old container before returning it, or adding it again throws. Listeners and
		// the avatar are only wired on first inflation.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_find, container, false);
			// 用户头像
			avatarView = (CircularImage) rootView.findViewById(R.id.user_avater);
			// accountData comes from onCreate, which runs before this first inflation.
			imageLoader.displayImage(accountData.getAvatar(), avatarView);
			avatarView.setOnClickListener(this);
			// 顶部标题
			setViewTitle(rootView, "发现");
			String title = TApplication.getInstance().getAppInterfaceInfoConfigurable().getTabBarThreeTitle();
			if(!StringUtils.isBlank(title)) {
			    setViewTitle(rootView, title);
			}
			// The b0 tab is the default until the user picks another.
			selectedTabId = R.id.b0;
			childFragmentManager = getChildFragmentManager();
			// tabgroup
			tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
			tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The choice is remembered so that onResume can check it again.
					selectedTabId = checkedId;
					showTab(checkedId);
				}
			});

		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each registration here is paired with an unregister in onDestroy. Unregistering a
		// receiver that was never registered throws.
		getActivity().registerReceiver(unreadReceiver,
				new IntentFilter("broadcast_action_faxian_unread"));
		getActivity().registerReceiver(refreshReceiver,
				new IntentFilter("receiver_fragment_webview_refresh"));
		getActivity().registerReceiver(updateReceiver,
				new IntentFilter("broadcast_action_update_unread"));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(unreadReceiver);
		getActivity().unregisterReceiver(refreshReceiver);
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// This fires the checked-change listener, which calls showTab, only when the id differs
		// from the current check. The first resume therefore shows the b0 tab, and later resumes
		// leave the visible tab as it is.
		tabGroup.check(selectedTabId);
		super.onResume();
	}

	private void doAfterTopicClick() {
		TApplication app = TApplication.getInstance();
		// The preferences file is named by the default account's user id, so unread flags are kept
		// per account.
		SharedPreferences sp = TApplication.getInstance().getApplication()
				.getSharedPreferences("" + app.getDefaultAccount().getUserId(), 0);
		boolean hasUnReadMsg = sp.getBoolean("hasUnreadFindMsg_Huati", false);
		if (hasUnReadMsg) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("hasUnreadFindMsg_Huati", false);
			// commit writes synchronously, so a receiver reading this flag after the broadcast
			// already sees false. The broadcast is sent only when a flag was actually cleared.
			editor.commit();
			getActivity().sendBroadcast(
					new Intent("broadcast_action_faxian_unread"));
		}
	}

	private void doAfterPinjaoClick() {
		TApplication app = TApplication.getInstance();
		SharedPreferences sp = TApplication.getInstance().getApplication()
				.getSharedPreferences(app.getDefaultAccount().getUserId()+"", 0);
		boolean hasUnReadMsg = sp.getBoolean("hasUnreadFindMsg_brand_edu",
				false);
		if (hasUnReadMsg) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("hasUnreadFindMsg_brand_edu", false);
			editor.commit();
			getActivity().sendBroadcast(
					new Intent("broadcast_action_faxian_unread"));
		}
	}

	private void doAfterExpertClick() {
		TApplication app = TApplication.getInstance();
		SharedPreferences sp = TApplication.getInstance().getApplication()
				.getSharedPreferences(app.getDefaultAccount().getUserId()+"", 0);
		boolean hasUnReadMsg = sp
				.getBoolean("hasUnreadFindMsg_expert_studio", false);
		if (hasUnReadMsg) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("hasUnreadFindMsg_expert_studio", false);
			editor.commit();
			getActivity().sendBroadcast(
					new Intent("broadcast_action_faxian_unread"));
		}
	}

	private void doAfterActivityClick() {
		TApplication app = TApplication.getInstance();
		SharedPreferences sp = TApplication.getInstance().getApplication()
				.getSharedPreferences(app.getDefaultAccount().getUserId()+"", 0);
		boolean hasUnReadMsg = sp.getBoolean("hasUnreadFindMsg_Huodong", false);
		if (hasUnReadMsg) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("hasUnreadFindMsg_Huodong", false);
			editor.commit();
			getActivity().sendBroadcast(
					new Intent("broadcast_action_faxian_unread"));
		}
	}
	
	PageLog pageLog = null;
	@Override
	public void onStart() {
		super.onStart();
		logPageEnter();
	}
	
	@Override
	public void onStop() {
		logPageLeave();
		super.onStop();
	}
    private void logPageEnter(){
    	// A single PageLog is reused across start/stop cycles, and each onStart resets its enter
    	// time.
    	if(pageLog == null){
    		pageLog = new PageLog();
    	}
    	// G marks a logged-in user and R marks everyone else.
    	pageLog.userType = isLoggedIn()?"G":"R";
    	pageLog.pageUrl = "RnFindViewController";
    	pageLog.pageTitle = "发现页面";
    	pageLog.enterTime = TimeUtils.getCurrentTime();
    	pageLog.pageK1 = "";
    	pageLog.pageK2 = "";
    	StatisticsLogger.getInstance(getActivity()).logPage(pageLog);
    }
    private void logPageLeave(){
    	// A leave is recorded only after an enter has created the log.
    	if(pageLog != null){
    		pageLog.leaveTime = TimeUtils.getCurrentTime();
    		StatisticsLogger.getInstance(getActivity()).updatePageLeave(pageLog);
    	}
    }
}
