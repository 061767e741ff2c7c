/*
 * Builds the side menu: the logged-in account's avatar and name, a two-button teacher/parent
 * identity switch, and a list of sidebar entries taken from TApplication's sidebar config. Each
 * list entry opens a contacts, settings, web or family screen according to its type string.
 * Switching identity either asks to apply for the other identity through applyIdentity, or logs
 * out and calls LoginHelper.requestLoginInfo with type 1 or 3; a message with what == 6 on handler
 * then restarts MainActivity. A broadcast receiver and onResume keep the account header and unread
 * badges current, and page enter and leave events go to StatisticsLogger.
 */
package com.ralsarex.mobile72.js.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.base.utils.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.LoginHelper;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.MyContactActivity;
import com.ralsarex.mobile72.js.activity.MyFamilyActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.activity.SetActivity;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.http.SidebarConfigData;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.webview.WebViewHandler;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

	private static final String LOG_TAG = MenuFragment.class.getName();


	private CircularImage avatarView;
	private ImageView unreadView;
	private TextView nameView;

	private Button teacherButton;
	private Button parentButton;

	private ListView menuList;
	/**
	 * Preferences file named after the account's user id, holding the "Friend_req" count; opened
	 * in onCreate or lazily in refreshUnreadState, and may stay null while no account is
	 * available.
	 */
	private SharedPreferences pre;
	private SidebarAdapter adapter = null;
	/**
	 * Sidebar entries shared by the adapter and the item click listener; list positions index
	 * straight into it, and refreshUnreadState changes its items in place.
	 */
	private List<SidebarConfigData> result;

	/**
	 * Confirmation dialog most recently created by a tab tap; each tap replaces it, and its
	 * listeners read this field rather than a captured local.
	 */
	private CommonDialog dialog;
	private AccountData defaultAccount;
	/**
	 * Type 1 gives the teacher button the selected blue-left drawable and black text, and type 3
	 * gives the same look to the parent button; any other value leaves both buttons unchanged. The
	 * same codes are passed to LoginHelper.requestLoginInfo.
	 */
	private void setTabState(int type) {
		if (type == 1) {
			teacherButton.setBackgroundResource(R.drawable.left_half_blue_button_sel);
			parentButton.setBackgroundResource(R.drawable.right_half_black_button_sel);

			teacherButton.setTextColor(getResources().getColor(R.color.normal_text_black));
			parentButton.setTextColor(getResources().getColor(R.color.identify_type_unselected));
		} else if (type == 3) {
			teacherButton.setBackgroundResource(R.drawable.right_half_black_button_sel);
			parentButton.setBackgroundResource(R.drawable.left_half_blue_button_sel);

			teacherButton.setTextColor(getResources().getColor(R.color.identify_type_unselected));
			parentButton.setTextColor(getResources().getColor(R.color.normal_text_black));
		}
	}

	/**
	 * Clearing both the memory and disc caches of imageLoader makes displayImage load the avatar
	 * again even when its URL has not changed; with no account, neither the avatar nor the name is
	 * touched.
	 */
	private void refreshAccountInfo(){
		defaultAccount = getDefaultAccount();
		if(defaultAccount != null){
			Logger.log("account.getAvatar():"+defaultAccount.getAvatar());
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			String avatar = defaultAccount.getAvatar();
			Logger.log("avatar:"+avatar);
			imageLoader.displayImage(avatar, avatarView);
			nameView.setText(defaultAccount.getUserName());
		}
	}

	/**
	 * Opens the per-user preferences if onCreate could not, then copies the stored Friend_req
	 * count into every entry whose sType is "0". The adapter shows a badge only when that value
	 * equals 1, so a stored count of 2 leaves the badge hidden. The adapter is created in
	 * onCreateView right after result is set, so it exists whenever result is non-null.
	 */
	private void refreshUnreadState(){
		if (pre == null && defaultAccount != null)
			pre = TApplication.getInstance().getApplication().getSharedPreferences(defaultAccount.getUserId() + "", Context.MODE_PRIVATE);
		if (result != null && pre != null)
		{
			for (int i=0;i<result.size();i++)
			{
				if ("0".equals(result.get(i).getsType()))// 通讯录 (new friend requests)
					result.get(i).setIsUnread(pre.getInt("Friend_req", 0));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only what == 6 is handled: it starts MainActivity with needversionupdate=true and finishes
	 * the host activity. The Intent is a field of the handler, so its class and extras carry over
	 * between messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		Intent intent = new Intent();

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6:
					intent.setClass(context,MainActivity.class);
					intent.putExtra("needversionupdate", true);
					startActivity(intent);
					getActivity().finish();

					break;
				default:
					break;
			}

		}
	};

	/**
	 * Posts applyDoubleIdentify with identity "0" (from the teacher tab) or "1" (from the parent
	 * tab) while a progress dialog is shown. On ret 0 the matching tab is selected and the account
	 * logs in again with type 1 or 3, so handler can restart the app. Any other ret, or a network
	 * error, only dismisses the progress dialog and hands the response or error to ErrorHandler.
	 */
	public void applyIdentity(final String identity) {
		DialogUtil.showProgress("\u6b63\u5728\u7533\u8bf7\u4e2d", context,
				false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "applyDoubleIdentify");
		params.put("identity", String.valueOf(identity));
		JsonPostRequest req = new JsonPostRequest(ApiConfig.applyDoubleIdentifyUrl,
				Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						DialogUtil.dismissProgress();

						if (response.optInt("ret") == 0) {
							ErrorHandler.handleError(response, context);
							// Identity "0" maps to tab and login type 1; any other identity string
							// maps to type 3.
							if("0".equals(identity))
							{
								setTabState(1);
								LoginHelper.requestLoginInfo(context, defaultAccount.loginname,
										defaultAccount.loginpwd, defaultAccount.token,
										1,
										handler, 1, 0);
							} else
							{
								setTabState(3);
								LoginHelper.requestLoginInfo(context, defaultAccount.loginname,
										defaultAccount.loginpwd, defaultAccount.token,
										3,
										handler, 1, 0);
							}
						} else {
							ErrorHandler.handleError(response, context);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissProgress();
				ErrorHandler.handleError(error, context);
			}
		});

		TApplication.getInstance().addToRequestQueue(req, ContactsFriendFragment.TAG);
	}


	/**
	 * Kept between reportPageEnter and reportPageLeave so that the leave time updates the same
	 * record; reportPageLeave does nothing until an enter has been reported.
	 */
	PageLog pageLog = null;
	public void reportPageEnter(){
		if(pageLog == null)
			pageLog = new PageLog();
		// "G" marks a logged-in user and "R" any other user.
		pageLog.userType = isLoggedIn() ? "G" : "R";
		pageLog.pageUrl = "SideslipViewController";
		pageLog.pageTitle = "侧边栏菜单";
		pageLog.enterTime =  TimeUtils.now();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(getActivity()).logPage(pageLog);
	}

	public void reportPageLeave(){
		if(pageLog != null){
			pageLog.leaveTime =  TimeUtils.now();
			StatisticsLogger.getInstance(getActivity()).updatePageLeave(pageLog);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshAccountInfo();
		// Paired with unregisterReceiver in onDestroy; the receiver is registered on the host
		// activity.
		getActivity().registerReceiver(unreadReceiver, new IntentFilter("broadcast_action_update_unread"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avater:
			StatisticsLogger.getInstance(getActivity()).logClick("SLPersonalDetailEvent","",
					com.ralsarex.mobile72.js.ApiConfig.friendProfileUrl,"","");
			NewWebViewActivity.startWithClass(context, "个人资料", ApiConfig.friendProfileUrl, true, ShareHelper.emptyParams(), new WebViewHandler(), "PersonInformation");

			break;
		case R.id.btn_teacher:

			StatisticsLogger.getInstance(getActivity()).logClick("SLSegmentOfTeachingIdentity",teacherButton.getText().toString(),
					"","","");
			MobclickAgent.onEvent(getActivity(), "clickDockTeacher");
			if (defaultAccount == null)
				break;

			// User types 1, 4, 5 and 10 count as teacher, the same set onCreateView uses to pick
			// tab 1; for them the tap only disables this tab and enables the parent tab.
			if (defaultAccount.userType == 1 || defaultAccount.userType == 4
					|| defaultAccount.userType == 5 || defaultAccount.userType == 10) {
				parentButton.setEnabled(true);
				teacherButton.setEnabled(false);
			}else  {
				// With doubleType 0 the switch needs confirmation and goes through
				// applyIdentity("0"); any other value switches at once.
				if(defaultAccount.doubleType == 0)
				{
					dialog = new CommonDialog(context, "提示消息", "确定要申请老师身份吗？", "取消", "确定");
					dialog.setCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

						}
					});
					dialog.setOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The OK action runs only while the dialog is still showing, so a tap
							// after dismissal does not send a second application.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								applyIdentity("0");
							}
						}
					});
					dialog.show();
				}else
				{
					setTabState(1);

					// Pending requests are cancelled, the session is logged out and the IM service
					// is stopped before logging in again as type 1; the restart then depends on
					// handler receiving message 6.
					app.cancelAllRequest();
					app.logout(true);
					app.stopIMService();

					LoginHelper.requestLoginInfo(context, defaultAccount.loginname,
							defaultAccount.loginpwd, defaultAccount.token,
							1,
							handler, 1, 0);

				}

			}

			break;

		case R.id.btn_parent:

			MobclickAgent.onEvent(getActivity(), "clickDockParents");
			if (defaultAccount == null)
				break;
			// Only userType 3 counts as parent here. Unlike the teacher branch, the click
			// statistic is logged only when a switch or application actually follows.
			if (defaultAccount.userType == 3) {
				parentButton.setEnabled(false);
				teacherButton.setEnabled(true);
			}else{
				StatisticsLogger.getInstance(getActivity()).logClick("SLSegmentOfPatriarchalIdentity","",
						"","","");
				if(defaultAccount.doubleType == 0)
				{
					dialog = new CommonDialog(context, "提示消息", "确定要申请家长身份吗？", "取消", "确定");
					dialog.setCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

						}
					});
					dialog.setOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								applyIdentity("1");
							}
						}
					});
					dialog.show();
				}else
				{


					setTabState(3);

					app.cancelAllRequest();
					app.logout(true);
					app.stopIMService();

					LoginHelper.requestLoginInfo(context, defaultAccount.loginname,
							defaultAccount.loginpwd, defaultAccount.token,
							3,
							handler, 1, 0);

				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Any exception from the account lookup or from opening preferences is printed and ignored, so
	 * the fragment is still created; pre then stays null until refreshUnreadState retries.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			defaultAccount = getDefaultAccount();
			if (defaultAccount != null)
				pre = TApplication.getInstance().getApplication().getSharedPreferences(defaultAccount.getUserId() + "", Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tab state follows the account's user type; types outside {1, 4, 5, 10} and 3 keep the
	 * layout's default button styling. The list reads TApplication's sidebar config at this point,
	 * so the config must be loaded before the view is built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left_menu, null);
		avatarView = (CircularImage) view.findViewById(R.id.user_avater);
		avatarView.setOnClickListener(this);
		unreadView = (ImageView) view.findViewById(R.id.unread);
		nameView = (TextView) view.findViewById(R.id.text_name);

		teacherButton = (Button) view.findViewById(R.id.btn_teacher);
		teacherButton.setOnClickListener(this);

		parentButton = (Button) view.findViewById(R.id.btn_parent);
		parentButton.setOnClickListener(this);
		defaultAccount = getDefaultAccount();
		if(defaultAccount != null){
			if(defaultAccount.getUserType() == 1 ||
					defaultAccount.getUserType() == 4 ||
					defaultAccount.getUserType() == 5 ||
					defaultAccount.getUserType() == 10)
				setTabState(1);
			else if(defaultAccount.getUserType() == 3)
				setTabState(3);
		}
		menuList = (ListView) view.findViewById(R.id.list);


		result = TApplication.getInstance().getSidebarConfigData();
		adapter = new SidebarAdapter();
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes result directly; an sType outside "0" to "3" does
				// nothing. REORDER_TO_FRONT brings an existing contacts or settings activity
				// forward instead of stacking a new one.
				SidebarConfigData item = result.get(position);
				//普通
				if("0".equals(item.getsType()))
				{
					StatisticsLogger.getInstance(getActivity()).logClick("SLStepIntoPersonalContactBook",item.getsName(),
							"","","");
					MobclickAgent.onEvent(getActivity(), "clickDockContacts");
					Intent intent = new Intent(getActivity(), MyContactActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("keyPageUrl", "SideslipViewController");
					intent.putExtra("keyPageTitle", "侧边栏");
					startActivity(intent);

				}else  if("1".equals(item.getsType()))//设置
				{
					StatisticsLogger.getInstance(getActivity()).logClick("SLStepIntoAppSetting",item.getsName(),
							"","","");
					Intent intent = new Intent(getActivity(), SetActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("keyPageTitle", "侧边栏");
					intent.putExtra("keyPageUrl", "SideslipViewController");
					startActivity(intent);
				}else  if("2".equals(item.getsType()))//H5
				{
					StatisticsLogger.getInstance(getActivity()).logClick("SLMyfamilyEnter",item.getsName(),
							item.getsH5Address(),"","");
					NewWebViewActivity.startWithClass(context, item.getsName(), item.getsH5Address(), true, ShareHelper.emptyParams(), new WebViewHandler(), "");

				}else  if("3".equals(item.getsType()))//原生(家庭成员)
				{
					StatisticsLogger.getInstance(getActivity()).logClick("SLStepIntoOtherWhichDecidedByServerSide",item.getsName(),
							"","","");
					startActivity(new Intent(getActivity(), MyFamilyActivity.class));
				}


			}
		});


		// Measures how long the root view is held: a gap of more than 7000 ms between down and up
		// opens the bundled demo asset page. For example, 7500 ms opens it and 6000 ms does not.
		// Returning true consumes every touch that reaches the root view.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					touchDownTime = System.currentTimeMillis();
					Logger.log("super down:" + touchDownTime);
					break;

				case MotionEvent.ACTION_UP: // 离开
					touchUpTime = System.currentTimeMillis();
					Logger.log("super up:" + touchUpTime);
					long time = touchUpTime - touchDownTime;
					if (time > 7 * 1000) {

						NewWebViewActivity.startWithClass(context,
								"测试插件",
								"file:///android_asset/demo.html",
								false,
								ShareHelper.emptyParams(),
								new WebViewHandler(),
								"");

					}
					Logger.log("super time:" + time);
					break;

				default:
					break;
				}
				return true;
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		getActivity().unregisterReceiver(unreadReceiver);
	}

	/**
	 * Re-reads the friend-request count each time the menu becomes visible again.
	 */
	@Override
	public void onResume() {

		super.onResume();
		refreshUnreadState();
	}

    /**
     * Timestamps of the last down and up events on the root view, used only by the hold-time
     * check.
     */
    private long touchDownTime = 0;
    private long touchUpTime = 0;


	/**
	 * Reads the fragment's result field directly instead of keeping its own copy, so
	 * refreshUnreadState changes appear after notifyDataSetChanged. The count is 0 while result is
	 * null, and the item id is the position.
	 */
	public class SidebarAdapter extends BaseAdapter{
		
		public SidebarConfigData getSidebarItem(int position) {
			return result.get(position);
		}
		@Override
		public int getCount() {
			return result == null ? 0 : result.size();
		}

		@Override
		public Object getItem(int position) {
			return getSidebarItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder stored as the view tag. A null item leaves the
		 * recycled row showing its previous content. The badge is visible only when isUnread
		 * equals 1.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_left_menu, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.imIcon);
				holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.unreadBadge = (ImageView)convertView.findViewById(R.id.unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SidebarConfigData item = result.get(position);
			if (item != null) {

				ImageLoader.getInstance().displayImage(item.getsIcon(), holder.icon, BitmapUtils.buildMenuIconOptions());
				holder.title.setText(item.getsName());
				if (item.getIsUnread() == 1) {
					holder.unreadBadge.setVisibility(View.VISIBLE);
				} else {
					holder.unreadBadge.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

        public final class ViewHolder {
            public ImageView icon;
            public TextView title;
            public ImageView unreadBadge;
        }
	}

	/**
	 * An extra key_broad_for_what of 1 reloads the avatar and name; any other value, including a
	 * missing extra (read as -1), refreshes the unread badges.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("key_broad_for_what", -1) == 1) {
				refreshAccountInfo();
			}
			else{
					refreshUnreadState();
			}
		}
	};
}
