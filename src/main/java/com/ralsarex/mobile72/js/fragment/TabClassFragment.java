package com.ralsarex.mobile72.js.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.LoginHelper;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.AddFriendsActivity;
import com.ralsarex.mobile72.js.activity.CaptureActivity;
import com.ralsarex.mobile72.js.activity.ClassContainActivity;
import com.ralsarex.mobile72.js.activity.ClassCreateActivity;
import com.ralsarex.mobile72.js.activity.ClassSearchActivity;
import com.ralsarex.mobile72.js.activity.DiscussCreateActivity;
import com.ralsarex.mobile72.js.activity.JxhdOfficeSmsActivity;
import com.ralsarex.mobile72.js.activity.JxhdOfficeSmsSendActivity;
import com.ralsarex.mobile72.js.activity.JxhdSendContainActivity;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.adapter.ClassRoomAdapter;
import com.ralsarex.mobile72.js.adapter.TeacherRecommendAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountAdv;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.Grade;
import com.ralsarex.mobile72.js.data.HomeRedPoint;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.SchoolData;
import com.ralsarex.mobile72.js.data.SubjectForClass;
import com.ralsarex.mobile72.js.data.TeacherRecommend;
import com.ralsarex.mobile72.js.data.http.InviteData;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.data.http.SkinInfo;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.tree.TreeListAdapter;
import com.ralsarex.mobile72.js.tree.TreeNode;
import com.ralsarex.mobile72.js.tree.TreeView;
import com.ralsarex.mobile72.js.tree.TreeView.OnLastLevelClickListener;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.MessageMonthUtils;
import com.ralsarex.mobile72.js.utils.PreferenceObjectStore;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CustomGridView;
import com.ralsarex.mobile72.js.widget.ListViewForScrollView;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshBase.OnRefreshListener;
import com.ralsarex.ui.widget.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级Tab
 *
 */
public class TabClassFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = TabClassFragment.class
			.getSimpleName();
	/**
	 * Static and replaced on every onCreate. Message what 1 carries a SkinInfo in msg.obj.
	 */
	public static Handler skinHandler;			//选择皮肤或更换标题的消息

	private PullToRefreshScrollView refreshScrollView;
	private ScrollView scrollView;

	// 获取学校和班级数据
	private SchoolTreeTask schoolTreeTask;
	private ClassroomLoadTask classroomTask;
	private OfficeSmsBadgeTask officeSmsTask;
	private AdLoadTask adLoadTask; // 加载广告数据

	// banner广告
	private ViewPager adPager; // 广告栏目
	private ViewGroup dotContainer; // 圆点容器
	private ImageView[] dotViews; // 圆点图标数组

	private List<NetworkImageView> adImages; // 广告图片
	private BannerPagerAdapter bannerAdapter;
	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> adRotateFuture;
	/**
	 * Written by AdRotateTask on the main thread and read there in uiHandler.
	 */
	private int currentAdIndex; // 当前显示广告的位置

	private ImageView unreadDot; // 红点（好友申请）

	// 班级相关
	private ListViewForScrollView classListView;
	private ClassRoomAdapter classAdapter;
	private View classDivider;
	private SharedPreferences prefs;
	private ClassSyncTask classSyncTask;
	private TreeView schoolTree;

	// 教师推荐
	private CustomGridView recommendGridView;
	private TeacherRecommendAdapter recommendAdapter;

	private Dialog addMenuDialog; // 右上角添加按钮的菜单

	private AccountData account;
	private CircularImage avatarView;

	private RelativeLayout officeLayout; // 办公短信layout
	private TextView officeSmsCountView; // 办公短信未读数量

	/**
	 * The host activity, taken in onCreate. It is also the lock guarding classRooms between
	 * markRead on the main thread and ClassUnreadTask on a background thread.
	 */
	private Context context2;
	private final int typeFirst = 1;
	private final int typeSecond = 2;

	// 班级列表
	private List<ClassRoom> classRooms = new ArrayList<ClassRoom>();

	// 老师推荐
	private List<TeacherRecommend> teacherRecommends = new ArrayList<TeacherRecommend>();

	// 办公短信未读数
	int unreadOfficeSmsCount = 0;

	private View rootView;

	// 标题部分
	private TextView classTitleView;

	private TextView officeTitleView;
	private TextView schoolTitleView;

	private ImageView addButton;
	private BroadcastReceiver chatSetReceiver;

	/**
	 * Created here and registered in onCreate, so it exists before registration. A chat-settings
	 * broadcast reloads the joined classes from the server.
	 */
	public TabClassFragment() {
		chatSetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadJoinedClasses();
			}
		};
	}
	
	/**
	 * Shares the "broadcast_action_update_unread" action with friendRequestReceiver. Only
	 * key_broad_for_what 1 (avatar changed) is handled here.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int forWhat = intent.getIntExtra("key_broad_for_what", -1);
			if (forWhat == 1) {
				// 头像更新了
				account = getDefaultAccount();
				if (account != null) {
					// Both caches are cleared so the image loader fetches the avatar again rather
					// than showing the old cached one.
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					imageLoader
							.displayImage(account.getAvatar(), avatarView);
				}
			}
		}
	};

	/**
	 * Receives messages from other threads. what 4 means the cached recommendations are ready. Any
	 * other value, including the 0 sent by AdRotateTask, shows currentAdIndex.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// 从本地数据库加载完教师推荐
				if (teacherRecommends != null) {
					recommendAdapter.setRecommends(teacherRecommends);
				}
				scrollView.scrollTo(0, 0);
				Logger.debug(TAG + "TaskTeacherRecommend scrollTo00");
				break;
			default:
				adPager.setCurrentItem(currentAdIndex);
				break;
			}
		};
	};

	/**
	 * classId 0 means the office-SMS entry; any other value is a classroom id. Only unread
	 * HomeRedPoint rows of the current user are marked read: role 1 for office SMS, role 3 for a
	 * class. Nothing happens without a default account, and database errors are swallowed.
	 */
	private void markRead(long classId) {
		try {
			AccountData account = getDefaultAccount();
			if (account != null) {
				DatabaseHelper db = getDbManager();
				long userId = account.getUserId();

				// 办公短信
				if (classId == 0) {
					UpdateBuilder<HomeRedPoint, Integer> updateBuilder = db
							.getHomeRedPointDao().updateBuilder();

					// 只更新未读的
					updateBuilder.where().eq("role", 1)
							.and()
							.eq("type",
									HomeRedPoint.TYPE_OFFICESMS).and()
							.eq("isRead", false).and()
							.eq("userId", userId);
					updateBuilder.updateColumnValue("isRead",
							true);
					updateBuilder.update();

					officeSmsCountView.setVisibility(View.GONE);

				} else {
					// 界面中修改未读
					UpdateBuilder<HomeRedPoint, Integer> updateBuilder = db
							.getHomeRedPointDao().updateBuilder();

					// 班级
					updateBuilder.where().eq("id", classId).and()
							.eq("role", 3).and()
							.eq("type", HomeRedPoint.TYPE_JXHD)
							.and().eq("isRead", false).and()
							.eq("userId", userId);
					updateBuilder.updateColumnValue("isRead",
							true);
					updateBuilder.update();

					// Shares the context2 lock with ClassUnreadTask, which writes unread counts to
					// the same rooms in the background.
					synchronized (context2) {
						if (classRooms != null && classRooms.size() > 0) {
							for (ClassRoom room : classRooms) {
								room.getId();
								if (room.getId() == classId) {
									room.setUnreadCount(0);
								}
							}
							classAdapter.notifyDataSetChanged();
						}
					}
				}

				// 通知刷新未读
				Intent unreadIntent = new Intent("RECEIVER_JXHD");
				context2.sendBroadcast(unreadIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地数据库读取班级列表
	 * 
	 * @param refresh 为false且未登录时请求班级消息
	 */
	private void loadClassrooms(boolean refresh) {
		if (account.getUserType() == 3) {
			classTitleView.setText("孩子班级");
			classListView.setVisibility(View.VISIBLE);
		} else {
			classTitleView.setText("我的班级");
			classListView.setVisibility(View.VISIBLE);
		}

		// Only one ClassroomLoadTask runs at a time, so two loads cannot both refill classRooms.
		CommonUtils.cancelTask(classroomTask);
		classroomTask = new ClassroomLoadTask(refresh);
		classroomTask.execute();
	}

	/**
	 * 设置选中的情况
	 * 
	 * @param selectIndex
	 */
	private void updateDots(int selectIndex) {
		// The loop ends at the first null slot. dotViews is sized to the ad count but filled only
		// when there is more than one image, so for a single ad nothing is highlighted.
		for (int i = 0; i < dotViews.length; i++) {
			if (dotViews[i] == null) {
				break;
			}
			if (i == selectIndex) {
				// 选中
				dotViews[i].setBackgroundResource(R.drawable.dot_select);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot);
			}
		}
	}
	
	/**
	 * 从服务器请求滚动广告，然后保存到本地数据库。
	 */
	private void loadRollAds(final int radsType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getRollAds");
		params.put("radsType", String.valueOf(radsType));
		JsonPostRequest request = new JsonPostRequest(ApiConfig.rollAdsUrl,
				Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int ret = response.optInt("ret");
						if (ret == 0) {
							List<AccountAdv> ads = AccountAdv
									.parseFromJsonList(response
											.optJSONArray("advertisingList"));
							if (ads != null && ads.size() > 0) {
								// 从服务器加载到广告，先从本地数据库清除该性质的广告
								try {
									DeleteBuilder<AccountAdv, Integer> deleteBuilder = app.mHelper
											.getAccountAdvDao().deleteBuilder();
									deleteBuilder.where().eq("radsType", radsType);
									deleteBuilder.delete();

									// 保存数据到本地
									for (int i = 0; i < ads.size(); i++) {
										AccountAdv ad = ads.get(i);
										app.mHelper.getAccountAdvDao().create(
												ad);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
								// AdLoadTask always reads radsType 0, whatever type was just
								// stored.
								loadBannerAds();
							}
						} else {
							ErrorHandler.handleResponseError(response, context2);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleVolleyError(error, context2);
					}
				});
		TApplication.getInstance()
				.addToRequestQueue(request, TAG);
	}
	
	/**
	 * 获取新实例
	 */
	public static TabClassFragment newInstance() {
		TabClassFragment fragment = new TabClassFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/**
	 * 下拉时刷新
	 */
	private void reloadAll() {
		loadJoinedClasses(); // 加载班级
		if (isLoggedIn()) {
			requestOfficeMessages(); // 办公短信
		}
		requestTeacherRecommend(); // 教师推荐
		loadRollAds(0); // banner
	}

	/**
	 * 从服务器端获取班级列表
	 * 
	 */
	private void loadJoinedClasses() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getJoinedClassroomList");
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.joinedClassroomListAltUrl, Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.debug(response.toString());
						int ret = response.optInt("ret");
						if (ret == 0) {
							// At most one ClassSyncTask runs at a time; a newer response cancels
							// the older rebuild.
							CommonUtils.cancelTask(classSyncTask);

							String old = "";
							if (prefs != null) {
								old = prefs.getString("classData", "");

							}
							// Both values are wrapped as JSON string primitives, so this is a
							// plain text comparison against what ClassSyncTask saved. A response
							// that differs only in spacing or key order still triggers a rebuild.
							// If prefs is null, old stays "" and never matches. If "data" is
							// missing, the exception is caught and the rebuild goes ahead.
							try {
								Gson gson = new GsonBuilder().create();
								JsonElement oldObject = gson.toJsonTree(old);
								JsonElement newObject = gson.toJsonTree(response
										.optJSONArray("data").toString());
								if (oldObject.equals(newObject)) {
									// 班级数据没有变化，不再重建
									refreshScrollView.onRefreshComplete();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							classSyncTask = new ClassSyncTask();
							classSyncTask.execute(response);
						} else {
							refreshScrollView.onRefreshComplete();
							Toast.makeText(getActivity(),
									response.optString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						refreshScrollView.onRefreshComplete();
						ErrorHandler.handleVolleyError(error, context2);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * User types 1, 2 and 3 never see the school tree. Any other type builds it from the database.
	 */
	private void loadSchoolTree() {
		if (account.getUserType() == 1
				|| account.getUserType() == 3
				|| account.getUserType() == 2) {
			schoolTitleView.setVisibility(View.GONE);
			schoolTree.setVisibility(View.GONE);
		} else {
			schoolTitleView.setVisibility(View.VISIBLE);
			schoolTree.setVisibility(View.VISIBLE);

			CommonUtils.cancelTask(schoolTreeTask);
			schoolTreeTask = new SchoolTreeTask();
			schoolTreeTask.execute();
		}

	}

	/**
	 * 从本地数据库读取教师推荐
	 * 
	 */
	private void loadCachedTeacherRecommends() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					QueryBuilder<TeacherRecommend, Integer> queryBuilder = getDbManager()
							.getTeacherRecommendDao().queryBuilder()
							.limit(10L);
					teacherRecommends = queryBuilder.query();
					uiHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);

	}

	/**
	 * 加载班级聊天消息
	 * 
	 */
	private void loadClassroomMessages() {
		if (classRooms == null || classRooms.size() <= 0)
			return;

		for (int i = 0; i < classRooms.size(); i++) {
			final int index = i;

			// The third argument is "0" when logged in and "1" otherwise.
			final int messageQueryRange = MessageMonthUtils.getClassQueryRange(
					getActivity(),
					classRooms.get(i).getId() + "", isLoggedIn() ? "0" : "1");

			Map<String, String> params = new HashMap<String, String>();
			params.put("classroomId", classRooms.get(i).getId() + "");
			params.put("queryRange",
					messageQueryRange + "");
			params.put("commandtype", "classroomMessage");
			params.put("newestMsgTime", "");
			JsonPostRequest request = new JsonPostRequest(
					ApiConfig.classroomMessageUrl, Request.Method.POST, params, true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							classMessageTask = new ClassMessageTask(index,
									messageQueryRange);
							classMessageTask.execute(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});
			TApplication.getInstance()
					.addToRequestQueue(request, TAG);
		}
	}

	/**
	 * 请求教师推荐
	 * 
	 */
	private void requestTeacherRecommend() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "greatestTacherRec");
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.greatestTeacherUrl, Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						CommonUtils.cancelTask(teacherRecommendTask);
						teacherRecommendTask = new TeacherRecommendTask();
						teacherRecommendTask.execute(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		TApplication.getInstance()
				.addToRequestQueue(request, TAG);
	}

	/**
	 * 获取办公短信消息
	 * 
	 */
	private void requestOfficeMessages() {
		final int messageQueryRange = MessageMonthUtils.getOfficeQueryRange(
				getActivity(), "1");

		Map<String, String> params = new HashMap<String, String>();
		params.put("receiveType", "1");
		params.put("queryRange",
				messageQueryRange + "");
		params.put("commandtype", "getOfficeMessageList");
		params.put("newestMsgTime", "");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.officeMessageListUrl,
				Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtils.cancelTask(officeMessageTask);
						officeMessageTask = new OfficeMessageTask(
								messageQueryRange);
						officeMessageTask.execute(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		TApplication.getInstance()
				.addToRequestQueue(request, TAG);
	}

	/**
	 * 显示或隐藏办公短信入口，并读取未读数
	 */
	private void refreshOfficeSmsBadge() {
		try {
			if (account == null) {
				account = getDefaultAccount();
			}
			if (account.getOfficeSmsMenu().equals("1") && isLoggedIn()) {
				officeTitleView.setVisibility(View.VISIBLE);
				officeLayout.setVisibility(View.VISIBLE);

				CommonUtils.cancelTask(officeSmsTask);
				officeSmsTask = new OfficeSmsBadgeTask();
				officeSmsTask.execute();
			} else {
				officeTitleView.setVisibility(View.GONE);
				officeLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshFriendDot() {
		boolean showRedDot = (prefs.getInt("Friend_req", 0) == 1);
		if (showRedDot) {
			unreadDot.setVisibility(View.VISIBLE);
		} else {
			unreadDot.setVisibility(View.GONE);
		}

	}

	PageLog pageLog = null;

	/**
	 * 页面打开记录
	 */
	private void logPageEnter() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if (TextUtils.isEmpty(getActivity().getIntent().getStringExtra(
				"keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance()
					.getCurrentUrl();
			pageLog.sourceTitle = PageStackManager.getInstance()
					.getCurrentTitle();
		} else {
			pageLog.sourceUrl = getActivity().getIntent().getStringExtra(
					"keyPageUrl");
			pageLog.sourceTitle = getActivity().getIntent().getStringExtra(
					"keyPageTitle");
		}
		pageLog.pageUrl = "JSClassViewController";
		pageLog.pageTitle = "班级首页";
		pageLog.enterTime = TimeUtils.now();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(getActivity()).logPage(pageLog);
	}

	/**
	 * 页面离开记录
	 */
	private void logPageLeave() {
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.now();
			StatisticsLogger.getInstance(getActivity()).updatePageLeave(pageLog);
		}
	}

	/**
	 * 加载banner广告
	 */
	public void loadBannerAds() {
		CommonUtils.cancelTask(adLoadTask);
		adLoadTask = new AdLoadTask();
		adLoadTask.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app.setRollAdOpenTime(System.currentTimeMillis());

		// The banner task is started before the scheduler is created. This is safe only because
		// AdLoadTask's onPostExecute, which uses the scheduler, runs on the main thread after this
		// method has returned.
		loadBannerAds(); // 本地广告
		scheduler = Executors.newSingleThreadScheduledExecutor();
		getActivity().registerReceiver(pushSmsReceiver,
				new IntentFilter("broadcast_action_push_class_sms"));
		getActivity().registerReceiver(friendRequestReceiver,
				new IntentFilter("broadcast_action_update_unread"));
		getActivity().registerReceiver(unreadReceiver,
				new IntentFilter("broadcast_action_update_unread"));
		loadSchoolTree();
		refreshOfficeSmsBadge();
		if (isLoggedIn()) {
			requestOfficeMessages();
		}
		loadClassrooms(true);
		loadCachedTeacherRecommends();
		loadJoinedClasses(); // request joined classes
		requestTeacherRecommend(); // request teacher recommend

		// If the other package is installed, a dialog offers to open the system uninstall screen
		// for it.
		if (TimeUtils.isAppInstalled(context2,"com.ralsarex.educloud" +
				".js")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context2);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("请删除和教育教师版");
			alertDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							// 卸载旧版应用
							Uri packageURI = Uri
									.parse("package:com.ralsarex.educloud" +
											".js");
							Intent uninstallIntent = new Intent(
									Intent.ACTION_DELETE, packageURI);
							context2.startActivity(uninstallIntent);
						}
					});
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
			alertDialog.create().show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only request code 1 (office SMS screen) is handled; returning from the class screen
		// (code 2) does nothing here.
		case 1: // JxhdOfficeSmsActivity
			refreshOfficeSmsBadge();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivRightAdd:
			// 右上角添加菜单
			StatisticsLogger.getInstance(context2).logClick("JSCVOpenMoreMenuBtn", "", "", "", "");
			MobclickAgent.onEvent(getActivity(), "clickHomePlus");
			showAddMenu();
			break;

		case R.id.user_avater:
	        // mDraweLayout is a static field of MainActivity, and the drawer is opened only when
	        // it is not already open.
	        if (!MainActivity.mDraweLayout.isDrawerOpen(Gravity.LEFT)) {
	        	StatisticsLogger.getInstance(context2).logClick("JSCVOpenLeftMenuBtn", "", "", "", "");
	        	new Handler().post(new Runnable() {
	    			@Override
	    			public void run() {
	    				MainActivity.mDraweLayout.openDrawer(Gravity.LEFT);
	    			}
	            });
	        	
	        }
			break;
		     
		// 办公短信
		case R.id.rlOffice:
			MobclickAgent.onEvent(getActivity(), "clickHomeOffice");
			StatisticsLogger.getInstance(context2).logClick("JSCVToMyOfficeSmsBtn", "办公短信", "", "", "");			
			// Office-SMS red points are marked read before the screen opens.
			markRead(0);

			Intent intentOffice = new Intent(getActivity(),
					JxhdOfficeSmsActivity.class);
			intentOffice.putExtra("keyPageTitle", "班级首页");
			intentOffice.putExtra("keyPageUrl",
					"JSClassViewController");
			startActivityForResult(intentOffice, 1);
			break;
		case R.id.tvRecommendMore:
			MobclickAgent.onEvent(getActivity(), "clickHomeRecommend");

			// 教师推荐更多
			NewWebViewActivity.startWithClass(context2, "教师推荐",
					ApiConfig.h5ResourceIndexUrl, true,
					ShareHelper.emptyParams(), new WebAppBridge(), "FindHotRecommand ");

			StatisticsLogger.getInstance(context2).logClick("JSCVMoreRecommendBtn", "教师推荐更多", "", "", "");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context2 = getActivity();
		account = getDefaultAccount();
		skinHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							SkinInfo skinInfo = (SkinInfo) msg.obj;
							if(skinInfo != null && !StringUtils.isNullOrEmpty(skinInfo.getTabBarTwoTitle()) && rootView != null){
							}
							break;
						default:
							break;
						}
					
			}
		};
		
		// Preferences are per user, named by user id. Without a default account prefs stays null.
		AccountData accountData = TApplication.getInstance().getDefaultAccount();
		if(accountData != null){
			prefs = TApplication.getInstance().getApplication()
					.getSharedPreferences(accountData.getUserId() + "",
							Context.MODE_PRIVATE);
		}
		context2.registerReceiver(chatSetReceiver, new IntentFilter("broadcast_action_chat_set"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tabclass, container,
				false);

		unreadDot = (ImageView) rootView.findViewById(R.id.unread);
		avatarView = (CircularImage) rootView.findViewById(R.id.user_avater);
		avatarView.setOnClickListener(this);
		imageLoader.displayImage(account.getAvatar(), avatarView);
		setViewTitle(rootView, "班级");

		addButton = (ImageView) rootView.findViewById(R.id.ivRightAdd);
		addButton.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_class_add_icon));
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wManager = (WindowManager) getActivity()
				.getApplication().getSystemService(Context.WINDOW_SERVICE);
		wManager.getDefaultDisplay().getMetrics(dm);

		// 设置ViewPager高度
		dotContainer = (ViewGroup) rootView.findViewById(R.id.tips);
		adPager = (ViewPager) rootView
				.findViewById(R.id.today_topic_layout);
		// Banner height is two fifths of the screen width. For example, 1080 px wide gives 432 px,
		// the same 0.4 ratio used for the images in AdLoadTask.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dm.widthPixels * 2
						/ 5);
		adPager.setLayoutParams(layoutParams);
		adImages = new ArrayList<NetworkImageView>();
		bannerAdapter = new BannerPagerAdapter(adImages);

		adPager.setAdapter(bannerAdapter);
		// 更新广告下面的点
		adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateDots(position % adImages.size()); // 更新下面的点
			}
		});
		adPager.setCurrentItem(0);

		classListView = (ListViewForScrollView) rootView
				.findViewById(R.id.lvClass);
		classDivider = rootView
				.findViewById(R.id.tab_class_classrom_divider);

		classAdapter = new ClassRoomAdapter(context2, app.mHelper,
				classRooms, app.imageLoader);
		classListView.setAdapter(classAdapter);
		classListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(getActivity(), "clickHomeXXTClass");

				StatisticsLogger.getInstance(context2).logClick(
						"JSCVClickMyClassItem", "", "", id + "", "");
				// id, the adapter's item id, is used as the class id both for marking it read
				// and for the "classid" extra.
				markRead(id);
				Intent intent = new Intent(getActivity(),
						ClassContainActivity.class);
				intent.putExtra("classid", id);
				intent.putExtra("keyPageUrl",
						"JSClassViewController");
				intent.putExtra("keyPageTitle", "班级首页");
				startActivityForResult(intent, 2);
			}
		});

		recommendGridView = (CustomGridView) rootView
				.findViewById(R.id.recommend_view);

		recommendAdapter = new TeacherRecommendAdapter(context2,
				new ArrayList<TeacherRecommend>());
		recommendGridView.setAdapter(recommendAdapter);

		officeTitleView = (TextView) rootView
				.findViewById(R.id.tvOfficeTitle);
		officeLayout = (RelativeLayout) rootView.findViewById(R.id.rlOffice);
		officeLayout.setOnClickListener(this);
		officeSmsCountView = (TextView) rootView
				.findViewById(R.id.tvOfficeSmsUnReadCount);

		rootView.findViewById(R.id.tvRecommendMore).setOnClickListener(this);

		classTitleView = (TextView) rootView.findViewById(R.id.tvClass);
		schoolTitleView = (TextView) rootView.findViewById(R.id.tvSchool);
		schoolTree = (TreeView) rootView.findViewById(R.id.treeSchool);
		OnLastLevelClickListener onTreeItemClick = new OnLastLevelClickListener() {
			@Override
			public void onLastLevelClick(int position, TreeListAdapter adapter) {
				TreeNode node = (TreeNode) adapter.getItem(position);
				StatisticsLogger.getInstance(context2).logClick(
						"JSCVClassOfSchoolItem", "", "", node.getId(), "");
				// The node id must be numeric; Long.parseLong throws otherwise.
				ClassContainActivity.start(context2, Long.parseLong(node.getId()), "", "班级首页");
			}
		};

		schoolTree.setLastLevelItemClickCallBack(onTreeItemClick);
		refreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.refresh_root);
		refreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						reloadAll();
					}
				});

		recommendGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes teacherRecommends, the same list handed to the adapter in
				// uiHandler, so positions match.
				TeacherRecommend model=teacherRecommends.get(position);

				if (model != null) {
					MobclickAgent.onEvent(getActivity(), "clickHomeRecommend");
					
					StatisticsLogger.getInstance(context2).logClick(
							"JSCVRecommendItem", "", model.recomUrl, model.recomID,
							"");
					
				     NewWebViewActivity.startWithClass(context2, "课件详情",
				               model.recomUrl,
				               true, ShareHelper.emptyParams(), new WebAppBridge(), "HomeSHCourseware");

				}
				model.recomViewNum++;
				recommendAdapter.notifyDataSetChanged();

			}
		});
		scrollView = refreshScrollView.getRefreshableView();

		return rootView;
	}

	private BroadcastReceiver pushSmsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			// The office and class branches are independent, and one intent may trigger both.
			// RECEIVER_JXHD is always rebroadcast.
			if (data.getBooleanExtra("isOfficeSms", false)) {
				// 办公短信
				if (data.hasExtra("id")) {
					markRead(0);
				}
				refreshOfficeSmsBadge();
			}
			if (data.getBooleanExtra("isJxhdSms", false)) {
				// 班级消息
				try {
					if (data.hasExtra("id")) {
						String id = data.getStringExtra("id");
						
						if(!TextUtils.isEmpty(id)) {
							// 寻找这条SMS
							QueryBuilder<JXBean, Integer> queryBuilder = getDbManager()
									.getJXBeanDao().queryBuilder();
							queryBuilder.where().eq("id", id);
							// If no stored message has this id, sms is null; the exception is
							// caught and the class list is still reloaded below.
							JXBean sms = queryBuilder.queryForFirst();
							markRead(Long.parseLong(sms.getClassroomId()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadJoinedClasses();
			}
			context.sendBroadcast(new Intent("RECEIVER_JXHD"));
		}
	};

	private BroadcastReceiver friendRequestReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receiverContext, Intent data) {
			// 消息机制中有更新
			refreshFriendDot();
		}
	};

	/**
	 * The dialog is built once and reused. Item visibility and click listeners are set again on
	 * every call, and each call toggles between shown and dismissed.
	 */
	public void showAddMenu() {
		if (addMenuDialog == null) {
			addMenuDialog = new Dialog(getActivity(),
					R.style.NoFrameDialogStyle);
			addMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addMenuDialog.setContentView(R.layout.dialog_class_add);
			addMenuDialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = addMenuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Positions the menu at the top-right corner, 40 dp down and 10 dp in from the edge.
			lp.y = TimeUtils.dip2px(context2, 40);
			lp.x = TimeUtils.dip2px(context2, 10);
			dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
			lp.width = LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);

		}

		// 如果没登录，则办公短信菜单不显示出来
		if (account.getOfficeSmsMenu().equals("1") && isLoggedIn()) {
			addMenuDialog.getWindow()
					.findViewById(R.id.ll_send_officesms)
					.setVisibility(View.VISIBLE);
		} else {
			addMenuDialog.getWindow()
					.findViewById(R.id.ll_send_officesms)
					.setVisibility(View.GONE);
		}

		// 给孩子账号，“群聊”和“发消息”隐藏，“办公短信”“创建班级”“加好友”隐藏，加新好友开放

		if (account.getUserType() == 3) {
			addMenuDialog.getWindow()
					.findViewById(R.id.ll_send_message)
					.setVisibility(View.GONE);

			addMenuDialog.getWindow()
					.findViewById(R.id.ll_group_chat)
					.setVisibility(View.GONE);

			addMenuDialog.getWindow()
					.findViewById(R.id.ll_send_officesms)
					.setVisibility(View.GONE);

			addMenuDialog.getWindow()
					.findViewById(R.id.ll_create_class)
					.setVisibility(View.GONE);

			addMenuDialog.getWindow()
					.findViewById(R.id.ll_add_friend)
					.setVisibility(View.GONE);

			addMenuDialog.getWindow()
					.findViewById(R.id.ll_new_add_friend)
					.setVisibility(View.VISIBLE);
		}

		final TextView sendMsgText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.send_msg_text);
		final TextView groupChatText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.group_chat_text);
		final TextView sendOfficeSmsText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.send_office_sms_text);
		final TextView addFriendText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.add_friend_text);
		final TextView addNewFriendText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.add_new_friend_text);
		final TextView createClassText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.create_class_text);
		final TextView joinClassText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.join_class_text);
		final TextView weixinScannerText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.weixin_scanner);
		final TextView inviteFriendText = (TextView) addMenuDialog
				.getWindow().findViewById(R.id.invite_friend);

		addMenuDialog.getWindow()
				.findViewById(R.id.ll_send_message)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(context2)
								.logClick("JSCVToSendMsgBtn",
										sendMsgText.getText().toString(), "", "", "");
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}
						// 首先清空当前的classId
						final PreferenceObjectStore objectStore = new PreferenceObjectStore(
								context2, getLoginName() + "_JXHD");
						objectStore.putObject("classId", 0L);

						// 跳转到发消息界面
						MobclickAgent.onEvent(getActivity(), "clickHomePlusSentMessage");
						
						Intent intent = new Intent(getActivity(),
								JxhdSendContainActivity.class);
						intent.putExtra("keyPageTitle", "班级首页");
						intent.putExtra("keyPageUrl",
								"JSClassViewController");
						intent.putExtra("type", 1);
						startActivity(intent);
					}

				});

		// 群组聊天
		addMenuDialog.getWindow()
				.findViewById(R.id.ll_group_chat)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(context2)
								.logClick("JSCVToCreateGroupBtn",
										groupChatText.getText().toString(), "", "", "");
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}
						
						MobclickAgent.onEvent(getActivity(), "clickHomePlusSentGruopChat");
						
						Intent intentDiscuss = new Intent(getActivity(),
								DiscussCreateActivity.class);
						intentDiscuss.putExtra("keyPageUrl",
								"JSClassViewController");
						intentDiscuss.putExtra("keyPageTitle", "班级首页");
						intentDiscuss.putExtra("isfromset", 0);
						startActivity(intentDiscuss);
					}
				});
		// 发办公短信
		addMenuDialog.getWindow()
				.findViewById(R.id.ll_send_officesms)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(context2)
								.logClick("JSCVToSendOfficeSmsBtn",
										sendOfficeSmsText.getText().toString(), "", "", "");
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}

						Intent intent = new Intent(getActivity(),
								JxhdOfficeSmsSendActivity.class);
						intent.putExtra("keyPageUrl",
								"JSClassViewController");
						intent.putExtra("keyPageTitle", "班级首页");
						startActivity(intent);
						
						MobclickAgent.onEvent(getActivity(), "clickHomeOfficePlus");

					}

				});

		addMenuDialog.getWindow()
				.findViewById(R.id.ll_add_friend)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "clickHomePlusAddContacts");
						
						StatisticsLogger.getInstance(context2)
								.logClick("JSCVToAddFriendBtn",
										addFriendText.getText().toString(), "", "", "");
						Intent intent = new Intent(context2,
								AddFriendsActivity.class);
						intent.putExtra("keyPageTitle", "班级首页");
						intent.putExtra("keyPageUrl",
								"JSClassViewController");
						startActivity(intent);
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}

					}
				});
		// 加新好友
		addMenuDialog.getWindow()
				.findViewById(R.id.ll_new_add_friend)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "clickHomePlusAddContacts");
						
						StatisticsLogger.getInstance(context2)
								.logClick("JSCVToAddFriendBtn",
										addNewFriendText.getText().toString(), "", "", "");
						Intent intent = new Intent(context2,
								AddFriendsActivity.class);
						intent.putExtra("keyPageTitle", "班级首页");
						intent.putExtra("keyPageUrl",
								"JSClassViewController");
						startActivity(intent);
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}

					}
				});

		// 创建班级
		addMenuDialog.getWindow()
				.findViewById(R.id.ll_create_class)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}
						MobclickAgent.onEvent(getActivity(), "clickHomePlusAddClass");

						StatisticsLogger.getInstance(context2)
								.logClick("JSCVToCreateClassBtn",
										createClassText.getText().toString(), "", "", "");
						Intent intent = new Intent(getActivity(),
								ClassCreateActivity.class);
						intent.putExtra("keyPageTitle", "班级首页");
						intent.putExtra("keyPageUrl",
								"JSClassViewController");
						startActivity(intent);
					}
				});

		// 加入班级
		addMenuDialog.getWindow()
				.findViewById(R.id.ll_join_class)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}
						MobclickAgent.onEvent(getActivity(), "clickHomePlusJoinClass");
						
						StatisticsLogger.getInstance(context2)
								.logClick("JSCVJoinClassBtn",
										joinClassText.getText().toString(), "", "", "");
						Intent intent = new Intent(getActivity(),
								ClassSearchActivity.class);
						intent.putExtra("keyPageUrl",
								"JSClassViewController");
						intent.putExtra("keyPageTitle", "班级首页");
						startActivity(intent);
					}
				});

		// 二维码
		addMenuDialog.getWindow()
				.findViewById(R.id.ll_weixin_scanner)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "clickHomePlusScan");
						
						StatisticsLogger.getInstance(context2)
								.logClick("JSCVScanCodeBtn",
										weixinScannerText.getText().toString(), "", "", "");
						Intent openCameraIntent = new Intent();
						openCameraIntent.setClass(getActivity(),
								CaptureActivity.class);
						openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openCameraIntent.putExtra("keyPageUrl",
								"JSClassViewController");
						openCameraIntent.putExtra("keyPageTitle", "班级首页");
						startActivity(openCameraIntent);
						if (addMenuDialog.isShowing()) {
							addMenuDialog.dismiss();
						}
					}
				});

		final InviteData inviteData = TApplication.getInstance()
				.getInviteData();
		// The invite entry appears only when the invite data has non-blank info.
		if (StringUtils.isBlank(inviteData.getInfo())) {
			addMenuDialog.getWindow()
					.findViewById(R.id.ll_invite_friend)
					.setVisibility(View.GONE);
		} else {
			addMenuDialog.getWindow()
					.findViewById(R.id.ll_invite_friend)
					.setVisibility(View.VISIBLE);
		}
		addMenuDialog.getWindow()
				.findViewById(R.id.ll_invite_friend)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						StatisticsLogger.getInstance(context2)
								.logClick("JSCVInvitationBtn",
										inviteFriendText.getText().toString(), "", "", "");
						ShareHelper.shareInviteIfValid(context2, "", "",
								inviteData.getInviteFUrl(),
								inviteData.getInviteFInfo(), "", 0,
								"JSClassViewController");
						if (addMenuDialog.isShowing()) {
						}
						addMenuDialog.dismiss();
					}
				});

		if (addMenuDialog.isShowing()) {
			addMenuDialog.dismiss();
		} else {
			addMenuDialog.show();
		}
	}

	/**
	 * Every receiver registered in onCreate or onActivityCreated is unregistered here; each pair
	 * must stay in step.
	 */
	@Override
	public void onDestroy() {
		CommonUtils.cancelTask(schoolTreeTask);
		CommonUtils.cancelTask(classroomTask);
		CommonUtils.cancelTask(officeSmsTask);
		CommonUtils.cancelTask(adLoadTask);
		scheduler.shutdownNow();

		getActivity().unregisterReceiver(pushSmsReceiver);
		getActivity().unregisterReceiver(friendRequestReceiver);
		getActivity().unregisterReceiver(unreadReceiver);
		context2.unregisterReceiver(chatSetReceiver);

		super.onDestroy();
	}

	/**
	 * Cancels the tasks whose results update views, so they do not touch views after they are
	 * destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			CommonUtils.cancelTask(teacherRecommendTask);
			CommonUtils.cancelTask(officeMessageTask);
			CommonUtils.cancelTask(classSyncTask);
			CommonUtils.cancelTask(classUnreadTask);
			CommonUtils.cancelTask(classMessageTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * User type 5 shows "学校" and type 4 shows "年级". A non-empty configured tab title overrides
	 * both.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshFriendDot();
		if(account.getUserType() == 5){
			setViewTitle(rootView, "学校");
		}
		if(account.getUserType() == 4){
			setViewTitle(rootView, "年级");
		}
		try {
			String title = TApplication.getInstance().getAppInterfaceInfoConfigurable().getTabBarOneTitle();
			if(!StringUtils.isNullOrEmpty(title)){
				setViewTitle(rootView, title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	/**
	 * Runs on the scheduler thread. It posts to the main thread, where the index advances and the
	 * page change happens through uiHandler.
	 */
	private class AdRotateTask implements Runnable {
		@Override
		public void run() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adImages.size() == 0) {
						return;
					}
					// Wraps to the first ad. With 3 images, index 2 becomes 0. With 1 image, it stays 0.
					currentAdIndex = (currentAdIndex + 1) % adImages.size();
					// obtainMessage() carries what 0, which lands in uiHandler's default branch and moves
					// the pager.
					uiHandler.obtainMessage().sendToTarget();
				}
			});
		}
	}

	/**
	 * 加载数据库中的广告数据
	 * 
	 */
	private class AdLoadTask extends AsyncTask<Void, Void, Void> {

		List<AccountAdv> ads = new ArrayList<AccountAdv>();

		protected Void doInBackground(Void... key) {
			try {
				QueryBuilder<AccountAdv, Integer> queryBuilder = getDbManager()
						.getAccountAdvDao().queryBuilder();
				queryBuilder.where().eq("radsType", 0);
				ads = queryBuilder.query();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread. ads is null only if the query itself returns null; if the query
		 * throws, the initial empty list remains, so this branch runs with zero ads and shows the
		 * default image.
		 */
		protected void onPostExecute(Void result) {
			if (this.ads != null) {

				int dotSize = this.ads.size();
				dotViews = new ImageView[dotSize];

				if (adImages != null) {
					adImages.clear();
				}
				for (int index = 0; index < dotSize; index++) {
					final AccountAdv ad = ads.get(index);
					FragmentActivity con = TabClassFragment.this.getActivity();
					NetworkImageView view = new NetworkImageView(con);
					view.setDefaultImageResId(R.drawable.app_one);
					view.setImageUrl(ad.picUrl,
							TApplication.getInstance().getNetworkImageLoader());

					int imageWidth = TimeUtils.getScreenWidth(getActivity());
					LayoutParams lp = new LayoutParams(imageWidth,
							(int) (imageWidth * 0.4));
					view.setLayoutParams(new LinearLayout.LayoutParams(lp));
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!TextUtils.isEmpty(ad.actionUrl)) {
								
								MobclickAgent.onEvent(getActivity(), "clickHomeBanner");
								
								StatisticsLogger.getInstance(context2).logClick(
										"JSCVClickAdvsItem", "",
										ad.actionUrl, ad.subid + "", "");
								NewWebViewActivity.startWithClass(context2,
								        ad.title, ad.actionUrl, ad.monitorParam == 1, ShareHelper.emptyParams(), new WebAppBridge(), "BannerAdsEnter_banner");
							}
						}
					});
					adImages.add(view);
				}

				if (adImages.size() == 0) {
					FragmentActivity con = TabClassFragment.this.getActivity();
					NetworkImageView view = new NetworkImageView(con);
					view.setDefaultImageResId(R.drawable.app_one);
					view.setImageResource(R.drawable.img_tab_class_ad_default);
					int imageWidth = TimeUtils.getScreenWidth(getActivity());
					LayoutParams lp = new LayoutParams(imageWidth,
							(int) (imageWidth * 0.4));
					view.setLayoutParams(new LinearLayout.LayoutParams(lp));
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					adImages.add(view);
				}
				if (dotContainer != null) {
					dotContainer.removeAllViews();
				}

				// Dots are created only when there is more than one image. With a single ad,
				// dotViews keeps its null slots, and updateDots stops at the first one.
				if (adImages.size() > 1) {
					for (int i = 0; i < dotSize; i++) {
						FragmentActivity con = TabClassFragment.this
								.getActivity();
						ImageView imageView = new ImageView(con);
						imageView.setBackgroundResource(R.drawable.dot);
						dotViews[i] = imageView;
						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						LinearLayout.LayoutParams lpms = new LinearLayout.LayoutParams(
								lp);
						lpms.rightMargin = 5;
						lpms.leftMargin = 5;
						lpms.bottomMargin = 5;
						dotContainer.addView(dotViews[i], lpms);
					}
				}

				updateDots(0);
				bannerAdapter.notifyDataSetChanged();
				// The first rotation happens 6 s after the ads are shown, then every 6 s after
				// each run finishes.
				if (adRotateFuture != null) {
					adRotateFuture.cancel(false);
				}
				adRotateFuture = scheduler.scheduleWithFixedDelay(new AdRotateTask(), 6, 6,
						TimeUnit.SECONDS);
			} else {

				if (adImages != null) {
					adImages.clear();
				}
				if (dotContainer != null) {
					dotContainer.removeAllViews();
				}
				bannerAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Holds the same list object as adImages, so clearing or filling adImages changes the pages
	 * directly. Each page view is a single instance that is added to and removed from the pager.
	 */
	class BannerPagerAdapter extends PagerAdapter {
		List<NetworkImageView> images;

		public BannerPagerAdapter(List<NetworkImageView> images) {
			super();
			this.images = images;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		/**
		 * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
		 * This is needed because AdLoadTask replaces all the image views at once.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// 统计班级未读消息数量
	private ClassUnreadTask classUnreadTask;

	private class ClassroomLoadTask extends AsyncTask<Void, Void, Void> {
		List<ClassRoom> rooms = new ArrayList<ClassRoom>();
		private boolean refresh = true;

		public ClassroomLoadTask(boolean refresh) {
			super();
			this.refresh = refresh;
		}

		protected Void doInBackground(Void... key) {
			try {
				QueryBuilder<ClassRoom, Integer> queryBuilder = getDbManager()
						.getClassRoomDao().queryBuilder();
				// Only rooms where the user's role is 0, 1 or 2 are listed. They are ordered by
				// classroom type, then role, then name.
				Object[] temp = { 0, 1, 2 };
				queryBuilder.where().eq("loginName", account.loginname)
						.and().in("userRole", temp);
				queryBuilder.orderBy("classroomType", true);
				queryBuilder.orderBy("userRole", true);
				queryBuilder.orderBy("name", true);
				rooms = queryBuilder.query();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (rooms != null) {
				if (isLoggedIn()) {
					SharedPreferences unreadPrefs = TApplication
							.getInstance()
							.getApplication()
							.getSharedPreferences(ApiConfig.unreadSharedName,
									Context.MODE_PRIVATE);
					SharedPreferences selfPrefs = TApplication.getInstance()
							.getSp();
					// The flag is reset to 0 on every load and set to 1 only if some room has
					// classroomType 0.
					selfPrefs.edit()
							.putInt(ApiConfig.classroomTypeSharedKey, 0)
							.commit();

					for (ClassRoom room : rooms) {
						// A room shows a reply marker only when the unread prefs hold 1 under
						// "class_reply_" plus its id.
						room.setHasReply(unreadPrefs.getInt(
								"class_reply_" + room.getId(), 0) == 1);
						// 有类型为0的班级时记录下来
						if (room.getClassroomType() == 0) {
							selfPrefs
									.edit()
									.putInt(ApiConfig.classroomTypeSharedKey,
											1).commit();
						}
					}
				}
				// Clears and refills the same list object the adapter was given, so the adapter
				// sees the new rooms without being replaced.
				synchronized (context2) {
					classRooms.clear();
					classRooms.addAll(rooms);
				}
			}

			classAdapter.notifyDataSetChanged();

			// 班级数量 0，则显示分隔视图
			if (classAdapter.getCount() == 0) {
				classDivider.setVisibility(View.VISIBLE);

				// 用户类型大于3时隐藏 我的班级
				if (account.getUserType() > 3) {
					classTitleView.setVisibility(View.GONE);
				} else {
					classTitleView.setVisibility(View.VISIBLE);
				}
			} else {
				classDivider.setVisibility(View.GONE);

				classTitleView.setVisibility(View.VISIBLE);
			}
			// A refresh, or a logged-in user, only recounts unread items from the database.
			// Otherwise messages are requested from the server for every room.
			if (refresh || isLoggedIn()) {
				CommonUtils.cancelTask(classUnreadTask);
				classUnreadTask = new ClassUnreadTask();
				classUnreadTask.execute();
			} else {
				loadClassroomMessages();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 重建学校树
	 * 
	 */
	private class SchoolTreeTask extends AsyncTask<Void, Void, Void> {
		List<TreeNode> nodes = new ArrayList<TreeNode>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DatabaseHelper dbManager = getDbManager();
				List<SchoolData> schoolDatas = dbManager.getSchoolDataDao()
						.queryForAll();

				// Schools with id 0 are not shown. The result is a flat depth-first list: each
				// school (level 1), then its grades (level 2), each followed by its rooms (level
				// 3), linked by parent ids.
				for (SchoolData data : schoolDatas) {
					if (data.schoolId == 0)
						continue;

					TreeNode node = new TreeNode();
					node.setId(data.schoolId + "");
					node.setLevel(1);
					node.setName(data.schoolName);
					node.setExpanded(false);
					node.setSelectable(false);
					node.setParentId("");

					// 查找学校下面的年级
					QueryBuilder<Grade, Integer> queryBuilder = dbManager
							.getGradeDao().queryBuilder();
					queryBuilder.where().eq("schoolId", data.schoolId);
					queryBuilder.orderBy("gradeName", true);
					List<Grade> grades = queryBuilder.query();

					// 是否有子项
					boolean hasGrades = !(grades == null || grades.size() <= 0);
					node.setHasChildren(hasGrades);

					nodes.add(node);

					if (hasGrades) {
						for (Grade grade : grades) {
							TreeNode gradeNode = new TreeNode();
							gradeNode.setId(grade.gradeId);
							gradeNode.setLevel(2);
							gradeNode.setName(grade.gradeName);
							gradeNode.setExpanded(false);
							gradeNode.setSelectable(true);
							gradeNode.setParentId(data.schoolId + "");

							QueryBuilder<ClassRoom, Integer> queryBuilder2 = dbManager
									.getClassRoomDao().queryBuilder();
							queryBuilder2.where().eq("gradeId", grade.gradeId);
							queryBuilder2.orderBy("classroomType", true);
							queryBuilder2.orderBy("userRole", true);
							queryBuilder2.orderBy("name", true);
							List<ClassRoom> rooms = queryBuilder2.query();

							// 是否有子项
							boolean hasRooms = !(rooms == null || rooms
									.size() <= 0);
							gradeNode.setHasChildren(hasRooms);

							nodes.add(gradeNode);

							if (hasRooms) {
								for (ClassRoom room : rooms) {
									TreeNode roomNode = new TreeNode();
									roomNode.setId(room.getId() + "");
									roomNode.setLevel(3);
									roomNode.setName(room.getClassroomNickName());
									roomNode.setExpanded(false);
									roomNode.setSelectable(true);
									roomNode.setParentId(grade.gradeId);
									roomNode.setHasChildren(false);
									roomNode.setAvatar(room.getAvatar());
									roomNode.setClassroomType(room.getClassroomType());
									roomNode.setUserRole(room.getUserRole());

									nodes.add(roomNode);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			schoolTree.setData(context2, nodes);
			CommonUtils.setTreeViewHeight(schoolTree);
			scrollView.scrollTo(0, 0);
		};
	}

	/**
	 * 读取办公短信未读数量，并显示
	 */
	private class OfficeSmsBadgeTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Counts unread office-SMS red points in the background. The count is kept in a field and
		 * read back in onPostExecute.
		 */
		protected Void doInBackground(Void... host) {
			try {
				AccountData account = getDefaultAccount();
				if (account != null) {
					DatabaseHelper db = getDbManager();
					long userId = account.getUserId();

					QueryBuilder<HomeRedPoint, Integer> queryBuilder = db
							.getHomeRedPointDao().queryBuilder();

					// 只查询未读的
					queryBuilder.where().eq("role", 1).and()
							.eq("type", HomeRedPoint.TYPE_OFFICESMS).and()
							.eq("isRead", false).and()
							.eq("userId", userId);
					List<HomeRedPoint> results = queryBuilder.query();
					unreadOfficeSmsCount = results == null ? 0 : results
							.size();
				} else {
					unreadOfficeSmsCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Void result) {
			if (unreadOfficeSmsCount > 0) {
				officeSmsCountView.setVisibility(View.VISIBLE);
				// The badge shows as a plain marker; the count itself is not displayed.
				officeSmsCountView.setText("");
			} else {
				officeSmsCountView.setVisibility(View.GONE);
			}

			// 发一个消息刷新界面
			Intent unreadIntent = new Intent("RECEIVER_JXHD");
			context2.sendBroadcast(unreadIntent);

			scrollView.scrollTo(0, 0);
			super.onPostExecute(result);
		}
	}

	// 教师推荐
	private TeacherRecommendTask teacherRecommendTask;

	/**
	 * 重建教师推荐(缓存到数据库中, 之后更新数据库并刷新界面)
	 * 
	 */
	private class TeacherRecommendTask extends AsyncTask<JSONObject, Void, Void> {

		@Override
		protected Void doInBackground(JSONObject... response) {
			try {
				List<TeacherRecommend> tmpList = TeacherRecommend
						.parseFromJsonList(response[0]
								.optJSONArray("teacherRecommendList"));

				DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
				try {
					// All cached recommendations are deleted before the new ones are inserted. A
					// parse failure throws before the delete, so the old cache is kept.
					db.getTeacherRecommendDao().deleteBuilder().delete();

					for (TeacherRecommend recommend : tmpList) {
						// Stored one lower than received. For example, a server value of 2 is
						// saved as 1.
						recommend.variety--;
						db.getTeacherRecommendDao().create(recommend);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			loadCachedTeacherRecommends();
		}
	}

	/**
	 * 保存班级数据
	 * 
	 */
	private class ClassSyncTask extends AsyncTask<JSONObject, Void, Void> {
		/**
		 * Clears the school, grade and classroom tables, then rebuilds them from the response.
		 * Runs in the background; the tree and list are reloaded from the database in
		 * onPostExecute.
		 */
		@Override
		protected Void doInBackground(JSONObject... response) {
			// one transaction: a reader never finds a class row cleared and not yet saved again
			try {
				return TransactionManager.callInTransaction(getDbManager().getConnectionSource(),
						new Callable<Void>() {
							@Override
							public Void call() {
								return rebuild(response);
							}
						});
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}

		private Void rebuild(JSONObject... response) {
			try {
				JSONObject inputObj = response[0];
				DatabaseHelper db = getDbManager();
				db.getSchoolDataDao().deleteBuilder().delete();
				db.getGradeDao().deleteBuilder().delete();
				db.getClassRoomDao().deleteBuilder().delete();

				List<SchoolData> schoolDatas = SchoolData.parseFromJsonList(inputObj
						.optJSONArray("data"));
				if (schoolDatas != null && schoolDatas.size() > 0) {
					for (int i = 0; i < schoolDatas.size(); i++) {
						SchoolData schoolData = schoolDatas.get(i);
						// 学校id为0时不保存学校，但仍保存其年级；保存失败则跳过其年级
						if(schoolData.schoolId != 0){
							try {
								db.getSchoolDataDao().create(schoolData);
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						}

						List<Grade> grades = schoolData.gradeList;
						for (int j = 0; j < grades.size(); j++) {
							Grade grade = grades.get(j);
							// 年级id为"0"时不保存年级，但仍保存其班级；保存失败则跳过其班级
							if(!grade.gradeId.equals("0")){
								try {
									db.getGradeDao().create(grade);
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
							}

							// 保存classroom
							List<ClassRoom> rooms = grade.classroomList;
							for (int k = 0; k < rooms.size(); k++) {
								ClassRoom room = rooms.get(k);

								// 查找本地保存的该班级的联系人，然后更新。
								QueryBuilder<Contact, Integer> queryBuilder = db
										.getContactDao().queryBuilder();
								// The room's member count is taken from cached contacts whose
								// usertype equals the room id. It is left unchanged when no
								// contacts are found.
								queryBuilder.where().eq("usertype", room.getId());
								List<Contact> contacts = queryBuilder.query();
								if (contacts != null && contacts.size() > 0) {
									room.setMemCount(contacts.size());
								}

								// 保存班级到本地数据库
								try {
									db.getClassRoomDao().create(room);
									// The welcome message is inserted only for rooms where the
									// user is not a family member and userRole is 0, 1 or 2.
									if (room.getIsFamilyMember() == 0
											&& (room.getUserRole() == 0
													|| room.getUserRole() == 1 || room
													.getUserRole() == 2)) {
										LoginHelper.insertWelcomeMessage(context2,
												room, account.loginname);
									}

									List<SubjectForClass> subjectClasss = room.subjectForClassList;
									// Stored subjects for a class are replaced only when the
									// response carries a non-empty list; otherwise the old rows
									// stay.
									if (subjectClasss != null
											&& subjectClasss.size() > 0) {
										DeleteBuilder<SubjectForClass, Integer> deleteBuilder = db
												.getSubjectForClassDao()
												.deleteBuilder();
										deleteBuilder.where().eq("classId",
												room.getId());
										deleteBuilder.delete();
										for (SubjectForClass sfc : subjectClasss) {
											try {
												db.getSubjectForClassDao()
														.create(sfc);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				// 记录班级数据的Json
				try {
					if (prefs != null) {
						SharedPreferences.Editor editor = prefs.edit();
						JSONArray array = inputObj.optJSONArray("data");
						// Saved in the same array.toString() form that loadJointedClasses
						// compares, and only after the tables are rebuilt. An identical later
						// response then skips the rebuild.
						editor.putString("classData", array.toString());
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadSchoolTree();
			loadClassrooms(false);
			refreshScrollView.onRefreshComplete();
		}
	}

	// 统计班级未读消息数量
	private class ClassUnreadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			DatabaseHelper dbManager = getDbManager();
			try {

				AccountData account = getDefaultAccount();
				if (account != null) {
					long userId = account.getUserId();

					// Same lock as markRead, which resets unread counts on these ClassRoom objects
					// from the main thread.
					synchronized (context2) {
						if (classRooms != null && classRooms.size() > 0) {
							for (ClassRoom room : classRooms) {
								long roomId = room.getId();

								QueryBuilder<HomeRedPoint, Integer> queryBuilder = dbManager
										.getHomeRedPointDao().queryBuilder();

								// 班级
								queryBuilder.where().eq("id", roomId).and()
										.eq("role", 3).and()
										.eq("type", HomeRedPoint.TYPE_JXHD)
										.and()
										.eq("isRead", false).and()
										.eq("userId", userId);
								List<HomeRedPoint> results = queryBuilder.query();

								room.setUnreadCount(results == null ? 0 : results
										.size());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			classAdapter.notifyDataSetChanged();

			// 发一个消息刷新界面
			Intent unreadIntent = new Intent("RECEIVER_JXHD");
			context2.sendBroadcast(unreadIntent);
			Logger.debug(TAG + "ClassMessageTask scrollTo00");
			scrollView.scrollTo(0, 0);
		}
	}

	// 处理班级消息
	private ClassMessageTask classMessageTask;

	// 保存班级聊天消息
	private class ClassMessageTask extends AsyncTask<JSONObject, Void, Void> {

		private int roomIndex = 0;
		private int queryRange = 2;

		public ClassMessageTask(int roomIndex, int queryRange) {
			super();
			this.roomIndex = roomIndex;
			this.queryRange = queryRange;
		}

		@Override
		protected Void doInBackground(JSONObject... response) {
			try {
				JSONObject inputObj = response[0];
				
				// Without a default account this throws and nothing is saved, but onPostExecute
				// still recounts unread items.
				long userId = getDefaultAccount().getUserId();
				List<JXBean> beans = JXBean.parseFromJson(
						inputObj.optJSONArray("data"), "", userId);

				if (beans != null) {
					DatabaseHelper dbManager = getDbManager();

					for (int i = 0; i < beans.size(); i++) {
						try {
							JXBean smsBean = beans.get(i);
							
							// 消息类型为6时，把状态设置为0
							if (smsBean.getSmsMessageType().equals("6")) {
								smsBean.setMessageState("0");
							}

							dbManager.getJXBeanDao().create(smsBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Void result) {
			// After the messages are stored, unread counts are recounted from the database.
			CommonUtils.cancelTask(classUnreadTask);
			classUnreadTask = new ClassUnreadTask();
			classUnreadTask.execute();
		}
	}

	// 处理办公短信
	private OfficeMessageTask officeMessageTask;

	/**
	 * 保存办公短信消息
	 * 
	 */
	private class OfficeMessageTask extends AsyncTask<JSONObject, Void, Void> {
		
		private int queryRange = 2;

		public OfficeMessageTask(int queryRange) {
			super();
			this.queryRange = queryRange;
		}

		@Override
		protected Void doInBackground(JSONObject... response) {
			try {
				JSONObject inputObj = response[0];
				
				long userId = getDefaultAccount().getUserId();
				List<JXBean> beans = JXBean
						.parseFromJson(inputObj.optJSONArray("data"), "",
								userId);

				if (beans != null) {
					DatabaseHelper dbManager = getDbManager();

					for (int i = 0; i < beans.size(); i++) {
						try {
							JXBean smsBean = beans.get(i);
							// 消息类型为6时，把状态设置为0
							if (smsBean.getSmsMessageType().equals("6")) {
								smsBean.setMessageState("0");
							}
							smsBean.setSmsMessageType("1");

							dbManager.getJXBeanDao().create(smsBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Void result) {
			refreshOfficeSmsBadge();
		}
	}
}
