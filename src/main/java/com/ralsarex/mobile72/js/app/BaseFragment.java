/*
 * Gives fragments the same shared image loaders, display options and login flag that the activity
 * base uses, and refreshes the login flag on each onStart. checkLoadingImage compares the current
 * account's loading-image URL with per-user history in the app's preferences. Based on that it
 * posts code 1 (log only) or code 2 (download) to mainHandler. The download reports to
 * dataHandler: code 3 saves the history and posts code 0 to open AdvActivity, and code 4 falls
 * back to code 1. checkVersionRequest keeps separate throttle state that is measured from the
 * app's first request time.
 */
package com.ralsarex.mobile72.js.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.lib.utils.LogUtils;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.AdvActivity;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.Constants;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.im.FileDownloader;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

/**
 * Fragment 基类
 * 
 */
public class BaseFragment extends Fragment {

	protected Context context;
	protected TApplication app;
	/**
	 * State for checkVersionRequest: while versionChecked is false, each call resets the baseline
	 * to the application's first request time.
	 */
	private boolean versionChecked = false;
	private long lastVersionReqTime = 0;
	private long versionReqInterval = 0;

	protected ImageLoader imageLoader;
	protected ImageLoader groupImageLoader;
	protected DisplayImageOptions defaultOptions;
	protected DisplayImageOptions defaultOptionsGroup;
	protected DisplayImageOptions defaultOptionsPhoto;
	private SharedPreferences preferences = null;
	private boolean loggedIn = false;
	/**
	 * Form yyyyMMdd_userId, set by checkLoadingImage before any code 2 is posted; it names the
	 * downloaded file and becomes the stored local history.
	 */
	private String todayKey;
	private FileDownloader loadingImageDownloader;

	// 通过ID查找View，找不到时返回null
	protected View findViewOrNull(int id) {
		// Requires the fragment to be attached, since it searches the host activity's views rather
		// than this fragment's own view.
		View retView = getActivity().findViewById(id);
		return retView == null ? null : retView;
	}

	// 获取DbManager
	public DatabaseHelper getDbManager() {
		return DatabaseHelper.getInstance(getActivity());
	}

	/**
	 * Searches only inside the given view and leaves it untouched if it has no R.id.title.
	 */
	public void setViewTitle(View contextView, final String title) {
		View view = contextView;
		TextView title_text = (TextView) view.findViewById(R.id.title);
		if (title_text != null) {
			title_text.setText(title);
		}
	}

	public void checkVersionRequest(String type) {
		// Example: with an interval of 60000 and a first request time of 0, a call at 100000 marks
		// the check done and moves the baseline to 100000. Any call before 160000 then changes
		// nothing.
		versionReqInterval = app.getVersionReqInterval();
		if (!versionChecked) {
			lastVersionReqTime = app.getFirstversionReqTime();
		}
		long now = System.currentTimeMillis();
		if (now - lastVersionReqTime > versionReqInterval) {
			versionChecked = true;
			lastVersionReqTime = now;
		}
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

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * This handler is bound to the looper of the thread that creates the fragment. what 0 opens
	 * AdvActivity while the fragment is still attached, what 1 only logs, and what 2 downloads the
	 * loading image on a new thread. The download reports to dataHandler.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 0:
				// The message can arrive after the fragment has been detached, when getActivity
				// would give no activity to start from.
				if (!isAdded()) {
					break;
				}
				intent.setClass(getActivity(), AdvActivity.class);
				intent.putExtra("from", 1);
				// Brings a running AdvActivity to the front instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			case 1:
				LogUtils.log("not goto ad");
				break;
			case 2:
				// Each code 2 creates a fresh downloader bound to dataHandler, so the download
				// result comes back as a message on this fragment's handler.
				loadingImageDownloader = new FileDownloader(dataHandler);
				new Thread() {
					@Override
					public void run() {
						// Runs off the handler's thread. The file is saved to the workspace
						// download folder as loading_yyyyMMdd_userId.jpg, taken from todayKey.
						loadingImageDownloader.download(
								getDefaultAccount().getLoadingImg(),
								TApplication.getInstance().getWorkspaceDownload().getPath(),
								"loading_" + todayKey + ".jpg");
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 校验加载页是否有跟网络上同步,如果有则不跳转
	 */
	public void checkLoadingImage() {
		// Does nothing at all while the application holds satisfaction info.
		if (app.getSatisfactionInfo() == null) {
			// Both history keys end with the user id, so each account keeps its own record of when
			// and what was last downloaded.
			final String historyicon = app.getSp().getString("loading_history_local"+getDefaultAccount().getUserId(), "");
			String historyicon_server = app.getSp().getString("loading_history_server"+getDefaultAccount().getUserId(), "");
			LogUtils.log("tag_BaseFragmenthistorty----------------"+historyicon);
			LogUtils.log("tag_BaseFragmenthistortyServer----------------"+historyicon_server);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// The yyyyMMdd pattern gives eight digits, and substring(0, 8) keeps exactly those
			// before the underscore and user id are added.
			todayKey = DateUtils.formatNow(sdf).substring(0, 8) + "_"
					+ getDefaultAccount().getUserId();

		// Decision order: a blank image URL sends 1; no local history sends 2; a stored date
		// different from today sends 2; the same date with a different server URL sends 2;
		// otherwise 1. So one URL is fetched at most once per day per user.
		if (StringUtils.isBlank(getDefaultAccount().getLoadingImg())) {
				mainHandler.sendEmptyMessage(1);

		}else{
			if (StringUtils.isBlank(historyicon)) {
				mainHandler.sendEmptyMessage(2);

			}else{
				// The first segment of the stored key is its date part, which is compared with
				// today's date part.
				String[] localkey=historyicon.split("_");
				 if(!localkey[0].equals(todayKey.split("_")[0])){
					mainHandler.sendEmptyMessage(2);

				}else{
					if(!historyicon_server.equals(getDefaultAccount().getLoadingImg())){
						mainHandler.sendEmptyMessage(2);

					}else{
						mainHandler.sendEmptyMessage(1);

					}

				 }
			}

		}





		}

	}

	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// Recording today's key and the current URL makes the next check on the same day
				// with the same URL send 1 instead of downloading again. commit writes
				// synchronously before AdvActivity is requested.
				app.getSp().edit().putString("loading_history_local"+getDefaultAccount().getUserId(), todayKey).commit();
				app.getSp().edit().putString("loading_history_server"+getDefaultAccount().getUserId(), getDefaultAccount().getLoadingImg()).commit();
				if (mainHandler != null) {
					mainHandler.sendEmptyMessage(0);
				}

				break;
			case 4:
				// Code 4 only leads to the log-only path, so AdvActivity is not opened.
				mainHandler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = TApplication.getInstance();

		imageLoader = app.imageLoader;
		groupImageLoader = app.imageLoader_group;
		defaultOptions = app.defaultOptions;
		defaultOptionsGroup = app.defaultOptionsGroup;
		defaultOptionsPhoto = app.defaultOptionsPhoto;
		// Same preferences file and key as BaseActivity, so both read one login flag.
		preferences=getActivity().getSharedPreferences(Constants.PREFS_LOGIN, getActivity().MODE_PRIVATE);
		loggedIn= preferences.getBoolean(Constants.PREFS_LOGIN, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the host activity, not the fragment, with the page stack on every resume.
		PageStackManager.getInstance().addActivity(getActivity());
	}

	@Override
	public void onStart() {
		// Refreshed before super.onStart, as in BaseActivity, so start-time code sees the current
		// login state.
		loggedIn=preferences.getBoolean(Constants.PREFS_LOGIN, false);
		super.onStart();
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		// Hiding the menu also sets the root view to GONE. Before onCreateView there is no view,
		// so only the menu flag changes.
		if (getView() != null) {
			getView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

}
