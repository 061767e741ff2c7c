/*
 * Hosts the app's four-tab home screen. initParmas starts the chat service, runs the update checks
 * and works out the user's class index and the bbzxClazzs id list; setMainView inflates the layout
 * and starts a background fetch of the user flag, which is then sent back by a second task.
 * initView depends on fm, which initParmas sets, so initParmas must run first; initView then
 * builds the fragments and shows only the first one. After that, onClick swaps the visible
 * fragment and toggles the tab widgets. Touches are passed to registered MyTouchListener objects
 * before normal dispatch, and two back presses within three seconds shut the screen down.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.BbzxOrderState;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.V2UserTlag;
import com.ralsarex.mobile72.js.fragment.ClassDynamic2Fragment;
import com.ralsarex.mobile72.js.fragment.MessageFragment;
import com.ralsarex.mobile72.js.fragment.SettingFragment;
import com.ralsarex.mobile72.js.fragment.XxtFragment;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.thread.PushSettingThread;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.umeng.update.UmengUpdateAgent;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.XmppConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeTabActivity extends CheckUpdateActivity {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Number of wired tabs; onClickResIds, fragments and tabs all share the same 0..3 position for
	 * a tab.
	 */
	private final int TAB_NUM = 4;

	/**
	 * Click targets in tab order; the fourth entry is fl_menu_5, which pairs with tabs[3] built
	 * from tb_5 and ctv_5.
	 */
	private int[] onClickResIds = new int[] { R.id.fl_menu_1, R.id.fl_menu_2,
			R.id.fl_menu_3, R.id.fl_menu_5 };
	private Fragment[] fragments = new Fragment[TAB_NUM];
	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Sized five, but initView fills only indices 0 to 3.
	 */
	private Tab[] tabs = new Tab[5];

	/**
	 * Listeners stay in this list until unregistered, and each receives every touch dispatched to
	 * the activity, in the order they were registered.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	public void registerMyTouchListener(MyTouchListener myTouchListener) {
		myTouchListeners.add(myTouchListener);
	}

	public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
		myTouchListeners.remove(myTouchListener);
	}

	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each listener sees the event before the view hierarchy does; the listeners cannot
		// consume it, because the return value comes only from super.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private class Tab {
		public ToggleButton tbIco;
		public CheckedTextView ctvName;

		public Tab(int tbId, int ctvId) {
			tbIco = (ToggleButton) findViewById(tbId);
			ctvName = (CheckedTextView) findViewById(ctvId);
		}

		/**
		 * Flips both checked states instead of setting them, so exactly one tab must be checked at
		 * a time; onClick calls this once on the old tab and once on the new one.
		 */
		public void switchTab() {
			tbIco.setChecked(!tbIco.isChecked());
			ctvName.setChecked(!ctvName.isChecked());
		}
	}

	/**
	 * Both start at 0 to match initView, which shows fragments[0].
	 */
	private int preIndex = 0, curIndex = 0;

	private PushSettingThread thread;

	private static long connectEmpireTime;

	private boolean hasChecked;

	@Override
	protected void initParmas() {

		// The chat service is started on every call; the double-back exit path is where it is
		// stopped.
		startService(new Intent(context, IMChatService.class));
		fm = getSupportFragmentManager();

		if (!hasChecked) {
			// Wi-Fi-only is switched off so the Umeng update check also runs on mobile data,
			// followed by the app's own checkversion.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			checkversion(true);
		}
		hasChecked = false;

		if (ChmobileApplication.mUser != null) {
			userClazz = ChmobileApplication.mUser.clazz;
			// classIndex is -1 when the user has no classes and 0 otherwise, pointing at the first
			// class; KsGameResultActivity reads it to pick a class name.
			if (userClazz == null || userClazz.size() == 0) {
				classIndex = -1;
			} else {
				classIndex = 0;
			}

			if (ChmobileApplication.mUser.clazz != null
					&& ChmobileApplication.mUser.clazz.size() != 0) {
				// For type 1 users the list holds every class id as a string, so classes with ids
				// 12 and 40 give {"12","40"}; other users get the list from the server through
				// CheckBbzxOrderState.
				if (ChmobileApplication.mUser.type == 1) {
					bbzxClazzs = new String[ChmobileApplication.mUser.clazz
							.size()];
					for (int i = 0, len = ChmobileApplication.mUser.clazz
							.size(); i < len; i++) {
						bbzxClazzs[i] = ChmobileApplication.mUser.clazz.get(i).id
								+ "";
					}
				} else {
					new CheckBbzxOrderState().execute();
				}
			}
		}

	}

	private boolean isExit = false;
	/**
	 * Used only to reset isExit after the back-key window; onDestroy cancels it.
	 */
	Timer tExit = new Timer();

	public List<Clazz> userClazz;
	/**
	 * Static, so it outlives this activity instance.
	 */
	public static String[] bbzxClazzs;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_home);

		try {
			// On success, GetUserFlagTask chains SaveUserFlagTask with the returned flag.
			new GetUserFlagTask().execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class GetUserFlagTask extends AsyncTask<Void, Void, V2UserTlag> {

		@Override
		protected V2UserTlag doInBackground(Void... params) {
			V2UserTlag result = null;
			try {
				// A ClientException becomes null, which onPostExecute reports as a network-error
				// toast.
				result = getApi().getUserFlag(HomeTabActivity.this);
			} catch (ClientException e) {
				e.printStackTrace();
				// 请求失败
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(V2UserTlag result) {
			super.onPostExecute(result);
			if (result != null) {
				// The chained task is started here, on the UI thread, because AsyncTask.execute
				// must be called there.
				new SaveUserFlagTask().execute(result.flag);
			} else {
				Toast.makeText(HomeTabActivity.this, "网络异常!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class SaveUserFlagTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... objects) {
			// Takes exactly one argument; a failure is only logged and nothing is reported back.
			String flag = objects[0];

			try {
				getApi().SaveUserFlag(HomeTabActivity.this, flag);

			} catch (ClientException e) {
				e.printStackTrace();
				// 服务请求失败
			}

			return null;

		}
	}

	@Override
	protected void initView() {

		fragments[0] = new MessageFragment();// 消息
		fragments[1] = new ClassDynamic2Fragment();// 班级
		fragments[2] = new XxtFragment();
		fragments[3] = new SettingFragment();// 设置

		tabs[0] = new Tab(R.id.tb_1, R.id.ctv_1);
		tabs[1] = new Tab(R.id.tb_2, R.id.ctv_2);
		tabs[2] = new Tab(R.id.tb_3, R.id.ctv_3);
		tabs[3] = new Tab(R.id.tb_5, R.id.ctv_5);

		// After the activity is recreated, the FragmentManager already holds fragments under
		// "tab"+i. Reusing them stops a second copy from stacking in ll_frame, and the freshly
		// built fragments are dropped.
		ft = fm.beginTransaction();
		for (int i = 0; i < TAB_NUM; i++) {
			Fragment restored = fm.findFragmentByTag("tab" + i);
			if (restored != null) {
				fragments[i] = restored;
			} else {
				ft.add(R.id.ll_frame, fragments[i], "tab" + i);
			}
		}

		// Only the first tab is visible, which matches preIndex and curIndex both being 0.
		ft.show(fragments[0]);
		ft.hide(fragments[1]);
		ft.hide(fragments[2]);
		ft.hide(fragments[3]);

		ft.commit();

	}

	@Override
	protected void setView() {
		AppUtils.setOnClickForViews(this, onClickResIds, this);
	}

	/**
	 * 切换tab
	 */
	@Override
	public void onClick(View v) {
		int leaveClassFragmentId = v.getId();
		// Tapping the tab that is already active sets preIndex equal to curIndex, so nothing
		// toggles; for example, on tab 2 a tap on fl_menu_3 gives 2 and 2.
		for (int i = 0; i < TAB_NUM; i++) {
			if (v.getId() == onClickResIds[i]) {
				preIndex = curIndex;
				curIndex = i;
			}
		}
		if (preIndex != curIndex) {
			tabs[preIndex].switchTab();
			tabs[curIndex].switchTab();
			ft = fm.beginTransaction();
			ft.hide(fragments[preIndex]);
			ft.show(fragments[curIndex]);
			ft.commit();
		}
		// An open frame in the class tab is closed on every tab click, including a click on the
		// active tab.
		if (ClassDynamic2Fragment.frame != null
				&& ClassDynamic2Fragment.frame.isShown()) {
			ClassDynamic2Fragment.frame.hideFrame();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows a hint and arms isExit for 3000 ms through tExit; a second
			// press inside that window shuts the screen down.
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "点击两次退出", Toast.LENGTH_SHORT).show();

				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 3000);
			} else {
				try {
					// Stops the chat service, drops the XMPP connection and finishes; any
					// exception here is swallowed.
					stopService(new Intent(context, IMChatService.class));
					XmppConnectionManager.getInstance().disconnect();
					context.stopService(new Intent(context, IMChatService.class));
					finish();
				} catch (Exception e) {
				}
			}
		}
		// Returns false in both branches, so the key event is not consumed here.
		return false;
	}

	@Override
	protected void onResume() {
		// cancel a notification
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the chat notification each time this screen comes to the front.
		mNotificationManager.cancel(CHAT_NOTIFICATION_ID);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels the update-check task and the exit timer so neither outlives the activity.
		CleanUtil.cancelTask(checktask);
		tExit.cancel();
		super.onDestroy();
	}

	private class CheckBbzxOrderState extends
			AsyncTask<Void, Void, BbzxOrderState> {

		@Override
		protected BbzxOrderState doInBackground(Void... params) {
			BbzxOrderState result = null;
			try {
				// Any exception gives null, which onPostExecute ignores.
				result = getApi().getBbzxOrderState(context);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(BbzxOrderState result) {
			super.onPostExecute(result);
			// Rejects null, an empty string and a lone "0"; otherwise it splits on commas, so
			// "0,0" ends as null while "0,15" is kept as {"0","15"}. When the result is rejected,
			// bbzxClazzs keeps the value it already had.
			if (result != null && result.bbzx_clazz != null
					&& result.bbzx_clazz.length() != 0
					&& !result.bbzx_clazz.equals("0")) {
				bbzxClazzs = result.bbzx_clazz.split(",");
				boolean isAllZero = true;
				for (String id : bbzxClazzs) {
					if (!id.equals("0")) {
						isAllZero = false;
						break;
					}
				}
				if (isAllZero) {
					bbzxClazzs = null;
				}
			}
		}
	}

}
