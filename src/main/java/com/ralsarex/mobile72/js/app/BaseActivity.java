/*
 * Gives every screen a shared base that copies the application's image loaders and display
 * options, caches the login flag from shared preferences, and registers itself with WidgetManager
 * in onCreate. Each onStart refreshes the login flag and then calls the loadData hook, and onStop
 * calls the releaseResources hook. onResume adds the activity to PageStackManager and publishes
 * its stored title and subtitle; onDestroy removes it. The account, child and classroom helpers
 * read from the TApplication singleton or query the database by the current login name.
 */
package com.ralsarex.mobile72.js.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.Constants;
import com.ralsarex.mobile72.js.data.AccountChild;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.widget.WidgetManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity 基类
 * 
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Filled by setTitleText, setTitle and initRelativeLayout from R.id.relativelayout1; stays
	 * null until one of them runs, or if the layout lacks that id.
	 */
	protected RelativeLayout relativeLayout;

	protected PageLog pageLog;
	/**
	 * Kept apart from the title view so that onResume can hand it to PageStackManager; null until
	 * setTitleText or setTitleValue runs.
	 */
	private String titleText;
	private String subtitle;

	public Context context = null;

	protected TApplication app;
	private SharedPreferences preferences = null;
	/**
	 * Cached copy of the login flag, read in onCreate and read again on every onStart.
	 */
	private boolean loggedIn = false;
	protected ImageLoader imageLoader;
	protected ImageLoader groupImageLoader;
	protected DisplayImageOptions defaultOptions;
	protected DisplayImageOptions defaultOptionsGroup;
	protected DisplayImageOptions defaultOptionsPhoto;

	/**
	 * 弹出输入法
	 * 
	 * @param open
	 *            打开输入法 close : 关闭输入法
	 */
	public static void setSoftInputVisible(final EditText editText,
			final String open) {
		// One-shot timer: the task runs once after 300 ms on the timer's thread, not the UI
		// thread, and cancelling inside run ends that timer. Any value of open other than "open"
		// hides the keyboard.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (open.equals("open")) {
					imm.showSoftInput(editText,
							InputMethodManager.SHOW_FORCED);
				} else {
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		}, 300);

	}

	/** Activity启动时，加载数据 */
	protected void loadData() {

	}

	public void hideKeyboard(IBinder token) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}

	/**
	 * Hook called from onStop before super.onStop; empty here.
	 */
	protected void releaseResources() {}

	// 全局设置标题
	public void setTitleText(String str) {
		titleText = str;
		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout1);
		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText(str);
		}
	}

	/**
	 * Stores the title without touching any view; it only takes effect when onResume publishes it
	 * to PageStackManager.
	 */
	public void setTitleValue(String str) {
		titleText = str;
	}

	public void setSubtitle(String str) {
		subtitle = str;

	}

	// 获取DbManager
	public DatabaseHelper getDbManager() {
		return DatabaseHelper.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 去掉系统默认的titleBar
		// Must run before any content view is set, so subclasses call setContentView only after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		app = TApplication.getInstance();
		imageLoader = app.imageLoader;
		groupImageLoader = app.imageLoader_group;
		defaultOptions = app.defaultOptions;
		defaultOptionsGroup = app.defaultOptionsGroup;
		defaultOptionsPhoto = app.defaultOptionsPhoto;
		// The preferences file name and the boolean key are both Constants.PREFS_LOGIN.
		preferences = getSharedPreferences(Constants.PREFS_LOGIN, MODE_PRIVATE);
		loggedIn = preferences.getBoolean(Constants.PREFS_LOGIN, false);
		WidgetManager.getInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		PageStackManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStackManager.getInstance().addActivity(this);
		// Publishes whatever titleText and subtitle hold at this moment, so setTitleText or
		// setTitleValue must run before onResume for the page stack to get a title.
		PageStackManager.getInstance().setPageTitle(getTitleText());
		PageStackManager.getInstance().setPageSubtitle(getSubtitle());
	}

	/** 跳转页面时，做下统一调用 */
	@Override
	protected void onStart() {
		// Refreshed before super.onStart so that loadData and subclass onStart code see the
		// current login state.
		loggedIn = preferences.getBoolean(Constants.PREFS_LOGIN, false);
		super.onStart();
		// Runs on every start, including a return to this activity from another screen, not only
		// on the first launch.
		loadData();
	}

	@Override
	protected void onStop() {
		releaseResources();
		super.onStop();
	}

	/**
	 * 获取最近一次登录帐号
	 */

	public AccountData getLastLoginAccount() {
		return TApplication.getInstance().getLastLogintAccount();
	}


	/**
	 * 获取一个默认帐号,
	 */
	public AccountData getDefaultAccount() {
		return TApplication.getInstance().getDefaultAccount();
	}

	/**
	 * 获取一个默认登录名,如果获取不到则返回空
	 */
	public String getLoginName() {
		AccountData account = getDefaultAccount();
		return account != null ? account.getLoginname() : null;
	}

	/**
	 * 获取孩子列表
	 */
	public  List<AccountChild> getAccountChildren(){
		return TApplication.getInstance().getAccountChild();
	}


	@Override
	public void setTitle(int titleId) {
		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout1);
		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText(titleId);
		}
	}


	/**
	 * 获取孩子,如果获取不到则返回空
	 *
	 */
	public AccountChild getDefaultChild() {

		// A single child is returned whether or not it is flagged. With several children, the
		// first one whose defaultChild is 1 is returned, e.g. with three children where only the
		// second is flagged, the second is returned. It returns null if none is flagged or the
		// list is null or empty.
		List<AccountChild> accountChlides= getAccountChildren();
		if (accountChlides!=null&&accountChlides.size()>0) {
			//如果只有一个孩子，直接返回好了

			if (accountChlides.size()==1) {
				return accountChlides.get(0);
			}else{
				for (AccountChild accountChild : accountChlides) {
					if (accountChild.defaultChild==1) {
						return accountChild;
					}
				}
				return null;
			}

		}
		return null;
	}

	/**
	 * 获取班级列表
	 */
	public List<ClassRoom> getClassRooms() {
		List<ClassRoom> classrooms = null;
		try {
			QueryBuilder<ClassRoom, Integer> builder = getDbManager().getClassRoomDao().queryBuilder();
			// Results are sorted by joinOrManage and then by schoolId, both ascending, and only
			// rows whose loginName matches the default account are kept.
			builder.orderBy("joinOrManage", true).orderBy("schoolId", true).where().eq("loginName", getLoginName());
			classrooms = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();

		}
		// Null on SQLException, so callers see null rather than an empty list when the query
		// fails.
		return classrooms;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void initRelativeLayout() {
		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout1);
	}

	public String getTitleView() {
		// Reads the text currently shown on screen, which can differ from titleText, for example
		// after setTitle(int).
		TextView title = (TextView) findViewById(R.id.title);
		return title.getText().toString();
	}

	public String getTitleText() {
		return titleText;
	}
	public String getSubtitle() {
		return subtitle;
	}

}
