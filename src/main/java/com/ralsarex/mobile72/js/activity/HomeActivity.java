package com.ralsarex.mobile72.js.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.HomeTopMenuAdapter;
import com.ralsarex.mobile72.js.activity.adapter.HomemenuAdapter;
import com.ralsarex.mobile72.js.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.BbzxOrderState;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.ItemNewTag;
import com.ralsarex.mobile72.js.data.model.LogRet;
import com.ralsarex.mobile72.js.data.model.SetAliasRet;
import com.ralsarex.mobile72.js.data.model.SetTagRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.XxzxMsgNum;
import com.ralsarex.mobile72.js.im.app.ThreadsList;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.SimpleListPopupWindow;
import com.umeng.update.UmengUpdateAgent;
import com.telnenix.api.school.android.ClientException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends CheckUpdateActivity {
	final String TAG = "HomeActivity";
	private static Boolean isExit = false;
	private final int REQUESTCODE_SET = 1;
	private ImageView loginActor;
	private TextView name, summary;
	User user = ChmobileApplication.mUser;
	private GridView homemenu, hometopmenu;
	private ImageView profile_image;
	// 弹出选择窗口
	private SimpleListPopupWindow mPopupWin;
	private HomeReceiver homereceiver;
	private TextView msgcenternum;
	/**
	 * Static, so the value survives this activity and is shared with any other instance. Null
	 * means the first home-menu shift applies.
	 */
	public static String bbzxClazzs[];

	// 顶部菜单点击，非班主任时位置整体后移一位
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int position = msg.arg1;
				// Example: when hjteacher() is false, tapping index 0 gets case 1 (ThreadsList),
				// so case 0 is reachable only when hjteacher() is true.
				if (!Chmobileutil.hjteacher()) {
					position++;
				}
				switch (position) {
				case 0:
					startActivity(new Intent(HomeActivity.this,
							FamiliarityNumTab.class));
					break;
				case 1:
					ThreadsList.browerThreads(HomeActivity.this);
					break;
				case 2:
					startActivity(new Intent(HomeActivity.this,
							ShuoshuoV2Activity.class));
					break;
				case 3:
					startActivity(new Intent("com.ralsarex.mobile72.js.sms.new"));
					break;
				case 4:
					startActivity(new Intent(
							"com.ralsarex.mobile72.js.userprofile.mine"));
					break;
				case 5:
					startActivity(new Intent(HomeActivity.this,
							SearchFriendActivity.class));
					break;
				case 6:
					startActivity(new Intent(HomeActivity.this,
							WPCaiyunActivity.class));
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		homereceiver = new HomeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralsarex.mobile72.js.changeavatar");
		registerReceiver(homereceiver, filter);

		// 友盟检查新版本
		if (!hasChecked) {
			UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也进行更新提醒
			UmengUpdateAgent.update(this);
			// 新版本检查
			checkversion(true);

		}
		// hasChecked is reset here, so the next onCreate runs the update checks again unless
		// hasChecked is set true before then.
		hasChecked = false;
		// mUser must be non-null here. classIndex is -1 with no classes, otherwise 0 until a popup
		// pick sets it.
		final List<Clazz> clazzes = ChmobileApplication.mUser.clazz;
		if (clazzes == null || clazzes.size() == 0) {
			classIndex = -1;
		} else {
			classIndex = 0;
		}
		// 设置
		findViewById(R.id.setting).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						startActivityForResult(new Intent(HomeActivity.this,
								SetActivity.class), REQUESTCODE_SET);
						new AddLogTask(17).execute();
					}
				});

		findViewById(R.id.msgcenternum).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						startActivity(new Intent(HomeActivity.this,
								XxzxMainActivity.class));
					}
				});
		// 信息中心
		findViewById(R.id.msg_center).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						startActivity(new Intent(HomeActivity.this,
								XxzxMainActivity.class));
					}
				});

		mPopupWin = new SimpleListPopupWindow(HomeActivity.this);
		mPopupWin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mUser.clazz, the same list given to the popup adapter, so positions
				// line up.
				classIndex = position;
				summary.setText(ChmobileApplication.mUser.clazz.get(position).school.name
						+ " "
						+ ChmobileApplication.mUser.clazz.get(position).name);

			}
		});
		mPopupWin
				.setAdapter(new SimpleListPopupWindow.PopupWinAdapter<Clazz>(
						HomeActivity.this, clazzes) {

					public void bindData(int position, TextView view, Clazz data) {
						view.setText(data.school.name + " " + data.name);
						view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					}

				});

		name = (TextView) findViewById(R.id.name);
		msgcenternum = (TextView) findViewById(R.id.msgcenternum);
		profile_image = (ImageView) findViewById(R.id.profile_image);
		profile_image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(
						"com.ralsarex.mobile72.js.userprofile.mine"));
			}

		});
		summary = (TextView) findViewById(R.id.summary);
		homemenu = (GridView) findViewById(R.id.homemenu);
		hometopmenu = (GridView) findViewById(R.id.hometopmenu);
		name.setText(User.getName(user));
		// The large avatar URL is profile_url with its last six characters replaced by "big".
		// profile_url must be non-null and at least six characters long, or substring throws. The
		// same URL is passed to detelefile before download.
		ImageDownloader
				.detelefile(user.profile_url.substring(0,
						user.profile_url.length() - 6)
						+ "big");
		ImageDownloader
				.getinstace(getApplicationContext())
				.download(
						user.profile_url.substring(0,
								user.profile_url.length() - 6)
								+ "big", profile_image);

		// The class summary and its popup work only when there is at least one class. A class's
		// school must be non-null.
		if (clazzes != null && clazzes.size() > 0) {
			Clazz clazz = clazzes.get(0);
			if (clazz != null) {
				summary.setText(clazz.school.name + " " + clazz.name);
			} else {
				summary.setText("");
			}
			summary.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mPopupWin.show(summary);
				}
			});
		}

		homemenuadapter = new HomemenuAdapter(HomeActivity.this,
				ChmobileApplication.mUser.type);
		// The top-menu adapter gets the handler above, which acts only on messages with what 1 and
		// the tapped index in arg1.
		hometopmenuadapter = new HomeTopMenuAdapter(HomeActivity.this,
				ChmobileApplication.mUser.type, handler);

		homemenu.setAdapter(homemenuadapter);
		hometopmenu.setAdapter(hometopmenuadapter);

		homemenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (gethomememuposition(position)) {
				case 0:
					startActivity(new Intent(HomeActivity.this,
							BbzxMainPageActivity.class));
					new AddLogTask(20).execute();
					break;
				case 1:
					startActivity(new Intent(HomeActivity.this,
							DynamicTabHost.class));
					new AddLogTask(10).execute();
					break;
				case 2:
					Intent jxhdin = new Intent(HomeActivity.this,
							SmsActivity.class);
					jxhdin.putExtra("query_type", 1);
					startActivity(jxhdin);
					new AddLogTask(11).execute();

					break;
				case 3:
					// 通知短信入口
					Intent bgdxin = new Intent(HomeActivity.this,
							SmsActivity.class);
					bgdxin.putExtra("query_type", 2);
					startActivity(bgdxin);
					new AddLogTask(12).execute();
					break;
				case 4:
					startActivity(new Intent(
							"com.ralsarex.mobile72.js.contacts.view"));
					new AddLogTask(13).execute();
					break;
				case 5:
					// 校园活动入口
					Intent intent = new Intent(HomeActivity.this,
							ActActivity.class);
					intent.putExtra("startype", 0);
					startActivity(intent);
					new AddLogTask(14).execute();
					break;
				case 6:
					 Intent  eduNews = new Intent(HomeActivity.this,
							EduNewsActivity.class);
					startActivity(eduNews);
					new AddLogTask(15).execute();
					break;
				case 7:
					startActivity(new Intent(HomeActivity.this,
							EduNewsShequActivity.class));
					new AddLogTask(16).execute();
					break;
				case 8:
					startActivity(new Intent(HomeActivity.this,
							YyzxActivity.class));
					new AddLogTask(19).execute();
					break;
				case 9:
					break;
				default:
					Toast.makeText(HomeActivity.this, position + "",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		loginActor = (ImageView) findViewById(R.id.login_actor);
		// Type 1 counts as the teacher role here and in gethomememuposition.
		if (user.type == 1) {
			loginActor.setImageResource(R.drawable.actor_teacher);
		} else {
			loginActor.setImageResource(R.drawable.actor_parent);
		}
		ChmobileApplication.getApplication().startImServiceIfNeed();
		// 极光绑定别名和标签
		new SetAliasXxzxTask().execute();
		new SetTagXxzxTask().execute();
		// 获取菜单新标签图片地址
		new GetNewTagTask().execute();
	}

	private class GetNewTagTask extends AsyncTask<Void, Void, List<ItemNewTag>> {

		@Override
		protected List<ItemNewTag> doInBackground(Void... params) {
			List<ItemNewTag> result = null;
			try {
				result = getApi().getItemTag(HomeActivity.this);
			} catch (ClientException e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(List<ItemNewTag> result) {
			super.onPostExecute(result);
			// Tags are matched to menu items by menuId, and ids with no item are skipped. A null
			// result leaves the menu unchanged.
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					// 替换标签图片
					HomemenuAdapter.HomeMenuItem item = homemenuadapter.getItemById(result
							.get(i).menuId);
					if (item != null) {
						item.newTagUrl = result.get(i).markImageURL;
					}
				}
				// 刷新数据
				homemenuadapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置极光alias
	 * 
	 */
	class SetAliasXxzxTask extends AsyncTask<Void, Void, SetAliasRet> {

		@Override
		protected SetAliasRet doInBackground(Void... params) {
			SetAliasRet result = null;
			try {
				result = getApi().setAliasXxzx(HomeActivity.this);
			} catch (ClientException e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(SetAliasRet result) {
			super.onPostExecute(result);
			if (result != null && result.need_update_alais) {
				JPushInterface.setAlias(HomeActivity.this, result.alais, null);
			}
		}
	}

	/**
	 * 设置极光tag
	 * 
	 */
	class SetTagXxzxTask extends AsyncTask<Void, Void, SetTagRet> {

		@Override
		protected SetTagRet doInBackground(Void... params) {
			SetTagRet result = null;
			try {
				result = getApi().setTagXxzx(HomeActivity.this);
			} catch (ClientException e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(SetTagRet result) {
			super.onPostExecute(result);
			if (result != null && result.need_update_tags) {
				// tags must be non-null when need_update_tags is set. The HashSet drops
				// duplicates, e.g. "a,b,a" gives two tags.
				String[] arrays = result.tags.split(",");
				Set<String> tags = new HashSet<String>();
				for (String tag : arrays) {
					tags.add(tag);
				}
				JPushInterface.setTags(HomeActivity.this, tags, null);

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 2 from SetActivity means logout. The saved token and user files are removed
		// and mUser is cleared before the login screen opens, so code reading mUser after this
		// sees null.
		if (requestCode == REQUESTCODE_SET && resultCode == 2) {
			// 登出按钮
			FileUtil.deleteFile(getFilesDir() + "/token");
			FileUtil.deleteFile(getFilesDir() + "/user");
			ChmobileApplication.mUser = null;
			ChmobileApplication.getApplication().stopImService();
			Intent login = new Intent("com.ralsarex.mobile72.js.login");
			startActivity(login);
			finish();
		}
	}

	HomemenuAdapter homemenuadapter;
	HomeTopMenuAdapter hometopmenuadapter;

	/**
	 * 根据小班长状态和用户类型换算菜单项对应的功能位置
	 * 
	 * @param position
	 * @return
	 */
	private int gethomememuposition(int position) {
		// Order matters: the type check sees the already shifted value. E.g. with bbzxClazzs null
		// and user.type other than 1, position 2 becomes 3, then 4 (contacts), and position 0
		// becomes 1. With both shifts, case 0 and case 3 are never reached.
		int p = position;
		if (bbzxClazzs == null) {
			if (p >= 0) {
				p++;
			}
		}
		if (user.type != 1) {
			if (p >= 3) {
				p++;
			}
		}
		return p;
	}

	private void showPhotoChoiceDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.takePhoto_method));
		new AlertDialog.Builder(this)
				.setTitle(R.string.takePhoto)
				.setAdapter(adapter,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(HomeActivity.this,
										SendPhotoActivity.class);
								intent.putExtra("type", which);
								// The chosen index is passed as "type"; only 0 and 1 open
								// SendPhotoActivity.
								switch (which) {
								case 0:
									startActivity(intent);
									break;
								case 1:
									startActivity(intent);
									break;
								default:
									break;
								}
							}
						}).create().show();
	}

	/**
	 * 二次退出
	 */
	Timer tExit = new Timer();

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press while isExit is still true stops the IM service, finishes and
			// kills the process. isExit is static, so it outlives this activity instance.
			if (!isExit) {
				isExit = true; // 准备退出
				Toast.makeText(this, "点击两次退出", Toast.LENGTH_SHORT).show();
				// A TimerTask can be scheduled only once, so each press schedules a new one.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;// 取消退出
					}
				}, 3000);
			} else {
				ChmobileApplication.getApplication().stopImService();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		return false;
	}

	class AddLogTask extends AsyncTask<Void, Void, LogRet> {
		private long source_type;

		public AddLogTask(long sourcetype) {
			source_type = sourcetype;
		}

		@Override
		protected LogRet doInBackground(Void... params) {

			LogRet result = null;
			try {
				// Each menu tap logs its own source_type; the returned LogRet is ignored.
				result = getApi().addLog(getApplicationContext(),
						500002L, source_type, null);
			} catch (ClientException e) {
			}

			return result;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tExit.cancel();
		unregisterReceiver(homereceiver);
	}

	@Override
	protected void onResume() {
		// The unread count is refreshed on every resume, including the first.
		new GetMsgNotReadTask().execute();
		super.onResume();
	}

	class GetMsgNotReadTask extends AsyncTask<Void, Void, XxzxMsgNum> {

		@Override
		protected XxzxMsgNum doInBackground(Void... params) {

			XxzxMsgNum result = null;
			try {
				result = getApi().getMsgNotReadXxzx(HomeActivity.this);
			} catch (ClientException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(XxzxMsgNum result) {
			super.onPostExecute(result);

			if (result != null) {
				// Counts of 100 or more show "99+"; a failed request shows 0.
				if (result.unread_count < 100) {
					((TextView) findViewById(R.id.msgcenternum))
							.setText(result.unread_count + "");
				} else {
					((TextView) findViewById(R.id.msgcenternum))
							.setText("99+");
				}
			} else {
				((TextView) findViewById(R.id.msgcenternum)).setText("0");
			}
		}
	}

	private class HomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, action);
			// Reloads the avatar from the same derived large URL, so the same profile_url length
			// rule applies.
			if ("com.ralsarex.mobile72.js.changeavatar".equals(action)) {
				ImageDownloader
						.getinstace(getApplicationContext())
						.download(
								user.profile_url.substring(0,
										user.profile_url.length() - 6)
										+ "big", profile_image);
			}
		}

	}

	private class CheckBbzxOrderState extends
			AsyncTask<Void, Void, BbzxOrderState> {

		@Override
		protected BbzxOrderState doInBackground(Void... params) {
			BbzxOrderState result = null;
			try {
				result = getApi().getBbzxOrderState(HomeActivity.this);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BbzxOrderState result) {
			super.onPostExecute(result);
			// Any non-null result makes bbzxClazzs non-null, which stops gethomememuposition from
			// adding its first shift. It starts as the first class id, so mUser.clazz must be
			// non-empty. The split replaces it only when bbzx_clazz is exactly "0".
			if (result != null) {
				// 小班长包月状态
				bbzxClazzs = new String[] { ChmobileApplication.mUser.clazz
						.get(0).id + "" };
				homemenuadapter.notifyDataSetChanged();
				if (result.bbzx_clazz != null
						&& result.bbzx_clazz.length() != 0 && result.bbzx_clazz
						.equals("0")) {
					bbzxClazzs = result.bbzx_clazz.split(",");
					homemenuadapter.notifyDataSetChanged();
				}
			}
		}
	}
}
