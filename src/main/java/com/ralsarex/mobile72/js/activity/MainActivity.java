/*
 * Hosts the app's home screen: a DrawerLayout with a MainFragment as content and a MenuFragment as
 * the side menu, whose opening and closing are reported as page enter and leave. onCreate finishes
 * the splash, login and password-edit screens and probes for an older installed client below
 * version code 400000, offering to uninstall it; otherwise it runs the server version check when
 * the starting intent asks for one. It then forwards shared content to SharetoClassActivity, or
 * else syncs discussion groups and the friends who joined them into the local database. Contacts
 * are replaced per login and user type by ContactSaveTask. The static instance and mDraweLayout
 * are shared with other code and cleared on destroy.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.DiscussionData;
import com.ralsarex.mobile72.js.data.ShareProperty;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.fragment.MainFragment;
import com.ralsarex.mobile72.js.fragment.MenuFragment;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 主Activity，包含侧滑菜单（MenuFragment）和主页面（MainFragment）。
 */
public class MainActivity extends BaseActivity {

	/**
	 * Fragment shown in content_frame; it is saved and restored under the key "mContent", and it
	 * receives every onActivityResult this activity gets.
	 */
	private Fragment mContent;

	/**
	 * Shared by the old-client prompt and all update prompts; each new prompt overwrites the
	 * reference, so the cancel listener dismisses whichever dialog was created last.
	 */
	private CommonDialog tipsDialog;

	/**
	 * Default value only; onCreate reassigns it from the login state before it is used for the
	 * package lookup and the uninstall URI.
	 */
	private String packageName = "com.ralsarex.mobile72.js";

	private MenuFragment mMenuFragment;

	private DatabaseHelper dbManager;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older instance never wipes a newer one.
	 */
	public static MainActivity instance;

	/**
	 * Static so that other code can reach the drawer; it is set to null together with instance,
	 * and onKeyDown and onDestroy read it.
	 */
	public static DrawerLayout mDraweLayout;
	/**
	 * 满意度
	 */
	private Dialog progressDialog;
	private SatisfactionHandler handler;
	/**
	 * Score sent by submitSatisfaction.
	 */
	private int score;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast, because more than 2000 ms have passed.
	 */
	private long backPressTime = 0;

	/**
	 * Returns 0 when an ACTION_VIEW activity starts for the URL, and -1 when parsing or starting
	 * it throws, for example when no activity can handle it.
	 */
	private int openUrl(String url) {
		int iReturn = -1;
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			MainActivity.this.startActivity(it);
			iReturn = 0;
		} catch (Exception e) {
			iReturn = -1;
		}
		return iReturn;
	}

	/**
	 * 保存联系人
	 * 
	 * @param contacts
	 * @param type
	 */
	private void saveContacts(List<Contact> contacts, int type) {
		// Runs the replacement off the UI thread; the true flag is only handed back as the task's
		// result.
		new ContactSaveTask(contacts, type, true).execute();
	}

	/**
	 * Replaces the stored contacts of one user type for the current login: it deletes the rows
	 * matching loginName and usertype, then inserts each contact. A failing insert is printed and
	 * skipped; a failing delete skips every insert.
	 */
	class ContactSaveTask extends AsyncTask<Void, Void, Boolean> {
		/** 联系人类型 */
		private int userType;
		private List<Contact> contacts;
		private boolean showProgress;

		ContactSaveTask(List<Contact> cts, int userType, boolean showProgress) {
			this.contacts = cts;
			this.userType = userType;
			this.showProgress = showProgress;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DatabaseHelper dbHelper = DatabaseHelper
					.getInstance(MainActivity.this.context);
			String loginName = TApplication.getInstance().getDefaultAccount()
					.getLoginname();
			// A null list leaves the database alone, while an empty list still deletes the
			// existing rows of that type and inserts nothing.
			if (this.contacts != null && this.contacts.size() >= 0) {
				try {
					DeleteBuilder builder = dbHelper
							.getContactDao().deleteBuilder();
					builder.where().eq("loginName", loginName).and()
							.eq("usertype", this.userType);
					int delCount = builder.delete();
					Logger.info("ContactData().deleteBuilder().delete():"
							+ delCount);
					for (Contact ct : this.contacts) {
						// The type is stamped on each contact so that the next replacement's
						// delete filter matches these rows.
						ct.setUsertype(this.userType);
						try {
							dbHelper.getContactDao().create(ct);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			// onPostExecute takes this value and does nothing with it.
			return this.showProgress;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}

	/**
	 * 点击满意度的yes后上传分数给后台
	 */
	private void submitSatisfaction() {
		// 提交学生的评分
		HashMap<String, String> params = new HashMap<String, String>();
		// Needs app.getSatisfactionInfo() to be non-null, because its id is read while the
		// parameters are built.
		params.put("commandtype", "satisfactionSubmit");
		params.put("satisfactionId", app.getSatisfactionInfo()
				.getSatisfactionId());
		params.put("score", String.valueOf(score));
		JsonPostRequest req = new JsonPostRequest(ApiConfig.satisfactionSubmitUrl,
				Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jobj) {

						// The stored info is cleared before ret is checked, so it is dropped on a
						// non-zero ret and on network errors alike; only ret 0 is logged.
						app.setSatisfactionInfo(null);
						if (jobj.optInt("ret") == 0) {
							Logger.info("MainActivity提交满意度到后台成功");
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						app.setSatisfactionInfo(null);
					}
				});
		// 将请求加入全局队列中
		TApplication.getInstance().addToRequestQueue(req, "MainActivity");
	}

	/**
	 * 结束其他Activity
	 */
	private void finishOtherActivities() {
		// Each screen is finished only when its static instance exists and is not already
		// finishing.
		if (SplashActivity.instance != null
				&& !SplashActivity.instance.isFinishing())
			SplashActivity.instance.finish();

		if (LoginActivity.instance != null
				&& !LoginActivity.instance.isFinishing())
			LoginActivity.instance.finish();

		if (PasswordEditActivity.instance != null
				&& !PasswordEditActivity.instance.isFinishing())
			PasswordEditActivity.instance.finish();
	}

	/**
	 * Read from the "needversionupdate" intent extra, default false, and checked only when no old
	 * client is found.
	 */
	private boolean needVersionUpdate;

	private void checkVersionUpdate() {
		// The request time is recorded in the application before the request is sent.
		app.setFirstversionReqTime(System.currentTimeMillis());
		HashMap<String, String> params = new HashMap<String, String>();
		String currentVersion = TimeUtils.getVersionName(this);
		String clientinfo = "JS,"
				+ currentVersion
				+ ","
				+ ApiConfig.getStatusCode(isLoggedIn());
		params.put("commandtype", "uploadversion");
		params.put("clientinfo", ApiConfig.getStatusCode(isLoggedIn()));
		params.put("version", currentVersion);
		params.put("type", "0");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.uploadVersionUrl,
				Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jobject) {
						// A ret of 0 with a data object picks a dialog from the update and
						// forceUpdate flags; ret 0 without data does nothing, any other ret goes
						// to ErrorHandler, and network errors are ignored.
						if (jobject.optInt("ret") == 0) {
							JSONObject dataObj = jobject.optJSONObject("data");
							String version = "";
							if (dataObj != null) {
								// 检测到最新版本
								version = dataObj.optString("version");
								String description = dataObj
										.optString("description");
								String created_at = dataObj
										.optString("created_at");
								// 默认下载的url
								final String downloadURL = dataObj
										.optString("url");
								Boolean update = dataObj.optBoolean("update");
								Boolean forceUpdate = dataObj
										.optBoolean("forceUpdate");
								// update=true and forceUpdate=false gives a dialog with a cancel
								// button. Whenever forceUpdate is true, the dialog has no cancel
								// button and cannot be cancelled. When both flags are false, no
								// dialog is shown.
								if (update && !forceUpdate) {
									// 显示取消按钮
									tipsDialog = new CommonDialog(
											MainActivity.this,
											"新版本提示",
											" 检测到最新版本:" + version + "\n "
													+ description, "取消",
											"确定更新");
									// OK only opens the download URL and does not dismiss the
									// dialog, so it stays on screen after the browser returns.
									tipsDialog
											.setOkListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													/* 版本更新 */
													openUrl(downloadURL);
												}
											});
									tipsDialog
											.setCancelListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (tipsDialog.isShowing()) {
														tipsDialog.dismiss();
													}
												}
											});
									tipsDialog.show();
								} else if (!update && forceUpdate) {
									// 不显示取消按钮
									tipsDialog = new CommonDialog(
											MainActivity.this,
											"新版本提示",
											" 检测到最新版本:" + version + "\n "
													+ description, null,
											"确定更新");
									// Together with the null cancel text, this leaves the update
									// button as the only way out of the dialog.
									tipsDialog.setCancelable(false);
									tipsDialog
											.setOkListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													/* 版本更新 */
													openUrl(downloadURL);
												}
											});
									tipsDialog.show();
								} else if (update && forceUpdate) {
									// 不显示取消按钮
									tipsDialog = new CommonDialog(
											MainActivity.this,
											"新版本提示",
											" 检测到最新版本:" + version + "\n "
													+ description, null,
											"确定更新");
									tipsDialog.setCancelable(false);
									tipsDialog
											.setOkListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													/* 版本更新 */
													openUrl(downloadURL);
												}
											});
									tipsDialog.show();
								} else if (!update && !forceUpdate) {
								}
							}
						} else {
							ErrorHandler.handleResponse(jobject, MainActivity.this);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		TApplication.getInstance().addToRequestQueue(request, "MainActivity");
	}

	/**
	 * A ret of 0 hands the JSON to a new thread, which wipes all discussion groups and member
	 * links, saves each parsed group, then starts syncJoinedFriends. Any exception there is
	 * printed and skips the friend sync, and a non-zero ret is ignored.
	 */
	private void syncDiscussionGroups() {// 同步讨论组
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "discussionGroupsList");
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.discussionGroupsListUrl, Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject object) {
						if (object.optInt("ret") == 0) {
							// 异步处理 保存讨论组到本地
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										List<DiscussionData> datas = DiscussionData
												.parseFromJsonList(object
														.optJSONArray("data"));
										// 清除讨论组信息
										app.mHelper.getDiscussionDataDao()
												.deleteBuilder().delete();
										app.mHelper
												.getRefDiscussionMemberDao()
												.deleteBuilder().delete();
										if (datas != null
												&& datas.size() > 0) {
											for (int i = 0; i < datas
													.size(); i++) {
												DiscussionData data = datas
														.get(i);
												DiscussionData.saveDiscussion(
														app.mHelper, data);// 保存讨论组信息
											}
										}
										// 获取加入讨论组的好友列表
										syncJoinedFriends();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();

						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleError(error, MainActivity.this.context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, "MainActivity");
	}

	/**
	 * 获取加入讨论组的好友联系人列表
	 */
	private void syncJoinedFriends() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getJoinedFriendList");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.joinedFriendListUrl,
				Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						if (object.optInt("ret") == 0) {
							// Usertype 1 goes to the leader list; every other value goes to the
							// friend list and is rewritten to 2 when saved. For example, types [1,
							// 3, 2] give one leader and two friends stored as type 2.
							List<Contact> contacs = Contact.parseFromJson(object
									.optJSONArray("data"));
							final List<Contact> joinedLeaderList = new ArrayList<Contact>();
							final List<Contact> joinedFriendList = new ArrayList<Contact>();
							if (contacs != null && contacs.size() > 0) {
								for (Contact ct : contacs) {
									if (ct.getUsertype() == 1) {
										joinedLeaderList.add(ct);
									}else{
										joinedFriendList.add(ct);
									}
								}

							}
							// Both saves run even when a list is empty, which clears that type's
							// stored contacts; each save is its own AsyncTask.
							saveContacts(joinedLeaderList, 1);
							saveContacts(joinedFriendList, 2);
						} else {
							ErrorHandler.handleResponse(object, MainActivity.this.context);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleError(error, MainActivity.this.context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, "MainActivity");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mContent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A message with what 0 shows a success toast and submits the score; any other value shows a
	 * failure toast. Both paths then dismiss the DialogUtil progress dialog and, if set,
	 * progressDialog.
	 */
	class SatisfactionHandler extends Handler {
		// 弱引用
		WeakReference<MainActivity> activityRef;

		SatisfactionHandler(MainActivity activity) {
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgressDialog();
			MainActivity activity = activityRef.get();
			if (msg.what != 0) {
				Toast.makeText(activity, "满意度调查提交失败", Toast.LENGTH_LONG).show();
				Logger.debug("MainActivityerror == " + msg.obj);
			} else {
				Toast.makeText(activity, "满意度调查提交成功", Toast.LENGTH_SHORT)
						.show();
				Logger.debug("MainActivity满意度调查提交cmcc成功" + msg.obj);
				MainActivity.this.submitSatisfaction();
			}

			if (MainActivity.this.progressDialog != null) {
				MainActivity.this.progressDialog.dismiss();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Clears application data through cleanDate and moves the task to the background instead
		// of finishing the activity.
		app.cleanDate();
		moveTaskToBack(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("MainActivityMainActivity onCreate");
		handler = new SatisfactionHandler(this);
		Intent intent = getIntent();
		// 是否需要版本检测标示
		needVersionUpdate = intent.getBooleanExtra("needversionupdate", false);
		// The other screens are finished before this activity publishes itself as instance.
		finishOtherActivities();
		instance = this;
		setContentView(R.layout.new_activity_main);
		mDraweLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// 根据当前app判断具体包名
		if (isLoggedIn()) {
			packageName = "com.ralsarex.mobile72.js";
		} else {
			packageName = "com.ralsarex.mobile72.js.parent";
		}
		// set the Above View
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		if (mContent == null)
			mContent = new MainFragment();
		// set the Above View
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// set the Menu (Behind) View
		mMenuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mMenuFragment).commit();

		// customize the DrawerLayout
		mDraweLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mDraweLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				mMenuFragment.reportPageEnter();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mMenuFragment.reportPageLeave();
			}
		});

		dbManager = DatabaseHelper.getInstance(this);

		// 检查旧版客户端
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Version code 399999 triggers the uninstall prompt, while 400000 does not; a missing
		// package leaves packageInfo null and skips it. Because of the else-if, the server version
		// check never runs while the prompt is shown.
		if (packageInfo != null && packageInfo.applicationInfo != null
				&& packageInfo.versionCode < 400000) {
			tipsDialog = new CommonDialog(this, "提示消息",
					"检测到您的手机中存在旧版的客户端，请点击确定删除。", null, "确定");
			tipsDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipsDialog.dismiss();
					Uri packageURI = Uri.parse("package:" + packageName);
					Intent uninstallIntent = new Intent(
							Intent.ACTION_DELETE, packageURI);
					uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(uninstallIntent);
				}
			});
			tipsDialog.show();
		} else if (needVersionUpdate) { // 版本检测
			checkVersionUpdate();
		}

		/** 接收分享的消息 */
		intent = getIntent();
		Logger.debug("---> start to get share data...");
		if (intent != null) {
			// Forwarding happens only when "from" is 10 and a share_property extra is present;
			// SharetoClassActivity then receives shareType 2 and from 12.
			int from = intent.getIntExtra("from", 0);
			Logger.debug("---> from=" + from);

			ShareProperty sharepro = (ShareProperty) intent
					.getSerializableExtra("share_property");
			Logger.debug("---> from2222 sharept=" + sharepro);

			if (sharepro != null
					&& 10 == from) {
				Logger.info("--->sharept:id" + sharepro.getId() + " title="
						+ sharepro.getTitle());
				intent = new Intent(this, SharetoClassActivity.class);
				intent.putExtra("id", sharepro.getId());
				intent.putExtra("sharedPicurl", sharepro.getPicurl());
				intent.putExtra("shareTitle", sharepro.getTitle());
				intent.putExtra("sharedUrl", sharepro.getDurl());
				int graffitType = 2;
				intent.putExtra("shareType", graffitType);
				intent.putExtra("from", 12);

				startActivity(intent);
			} else {
				Logger.debug("err, sharept=" + sharepro + " from=" + from);
			}
		} else {
			Logger.error("---> intent is null!!");
		}
		// A pending share is flagged either globally under "share" or per login under
		// "<loginName>_share". If either flag is 1, both are reset to 0 and the share screen
		// opens, which skips the group sync, the NPS page and the statistics start.
		int isShare_old = app.getSp().getInt(getLoginName() + "_share", 0);
		if (app.getSp().getInt("share", 0) == 1 || isShare_old == 1) {
			startActivity(new Intent(this, SharetoClassActivity.class));
			app.getSp().edit().putInt("share", 0).commit();
			app.getSp().edit()
					.putInt(app.getDefaultAccount().getLoginname() + "_share", 0)
					.commit();
		} else {
			syncDiscussionGroups();
			AccountData accountData = TApplication.getInstance()
					.getDefaultAccount();
			if (accountData != null) {
				// The NPS page opens only when showNPS is 1 and the address is not empty.
				if (accountData.getShowNPS() == 1
						&& !TextUtils.isEmpty(accountData.getNpsAddress())) {
					TransluteActivity.start(this, accountData.getNpsAddress());
				}
			}

			StatisticsLogger.getInstance(this).start();
		}

	}

	@Override
	public void onDestroy() {
		// The leave event is reported here because onDrawerClosed does not fire when the activity
		// is destroyed with the drawer open.
		if (mDraweLayout.isDrawerOpen(Gravity.LEFT)) {
			mMenuFragment.reportPageLeave();
		}
		if (instance == this) {
			instance = null;
			mDraweLayout = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Any key pressed while the drawer is open only closes it and is consumed. For back, a
		// press at t=10000 shows the toast; a second press at t=11500 (1500 ms, not more than
		// 2000) finishes the activity, while one at t=12500 shows the toast again and resets the
		// timer.
		if (mDraweLayout.isDrawerOpen(Gravity.LEFT)) {
			mDraweLayout.closeDrawers();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - backPressTime > 2 * 1000) //判断延后
			{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				backPressTime = System.currentTimeMillis(); //用另一个时间变量记录上一次的时间
			} else {
				finish(); //finish方法可以关闭当前应用程序界面，相当于点击退出
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// 跳转到 forward_class_id 指定的班级
			SharedPreferences sp = TApplication.getInstance().getSp();
			// The id is stored as a string with a default of "0"; a value that cannot be parsed
			// throws NumberFormatException, which is caught and printed, so no navigation happens.
			String jXData = sp.getString("forward_class_id", "0");
			long forwardClassId = Long.parseLong(jXData);
			// The key is reset to "0" before the class screen (type 2) opens, so a later resume
			// does not open it again.
			if (forwardClassId != 0) {
				// 跳转前重置该值
				TApplication.getInstance().getSp().edit()
						.putString("forward_class_id", "0").commit();
				Intent intent = ClassContainActivity.createIntent(
						getApplicationContext(), forwardClassId, 2);
				intent.putExtra("keyPageUrl", "");
				intent.putExtra("keyPageTitle", "");
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (tipsDialog != null && !tipsDialog.isShowing()) {
		}

		MobclickAgent.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the content fragment under the same key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
}
