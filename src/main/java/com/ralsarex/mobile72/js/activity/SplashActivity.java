/*
 * Runs the startup screen. It stores an encrypted session id, checks the app signature, fades the
 * view in for 1000 ms and then posts a delayed message to startupHandler. That handler either logs
 * the last account in again through LoginHelper, with routeHandler receiving the outcome, or sends
 * the user to the intro or login page. routeHandler maps result codes to the next screen; code 2
 * downloads a loading image on a worker thread, and downloadHandler then feeds code 0 or 1 back
 * into routeHandler. The static instance points to the live activity and is cleared in onDestroy.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.LoginHelper;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.im.FileDownloader;
import com.ralsarex.mobile72.js.utils.DesCipher;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class SplashActivity extends BaseActivity {

	private static final String TAG = SplashActivity.class.getName();
	public static SplashActivity instance;
	private View splashView;
	private AlphaAnimation fadeAnimation;
	private AccountData accountData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		splashView = View.inflate(this, R.layout.activity_splash, null);
		this.setContentView(splashView);

		SharedPreferences.Editor editor = this.getSharedPreferences(
				"pageLogInfo", MODE_PRIVATE).edit();
		// A random number from 0 to 999 is added to the current time in milliseconds, and the sum
		// is used as text. For example, time 1000000 plus 5 gives "1000005". If encryption throws,
		// that plain value is stored instead.
		String sessionId = "" + ((int) (Math.random() * 1000)
				+ new Date().getTime());
		try {
			sessionId = DesCipher.encrypt(sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.putString("sessionId", sessionId);
		editor.commit();

		instance = this;

		String md5 = TimeUtils
				.getSignature(context, "com.ralsarex.mobile72.js");
		// On a mismatch it returns before the delayed message is posted, so the screen stays up
		// and no navigation happens.
		if (!md5.equals(ApiConfig.signingCertificate)) {
			Toast.makeText(this, "签名不一致", Toast.LENGTH_LONG).show();
			return;
		}
		// 判断是否有登录历史
		accountData = getLastLoginAccount();

		// UI
		fadeAnimation = new AlphaAnimation(0.5f, 1.0f);
		fadeAnimation.setDuration(1000);
		splashView.setAnimation(fadeAnimation);
		fadeAnimation.startNow();

		// The delay equals the fade duration of 1000 ms, so routing starts when the fade ends.
		startupHandler.sendEmptyMessageDelayed(1, fadeAnimation.getDuration());
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);

		SharedPreferences.Editor editor2 = this.getSharedPreferences(
				"float_adv_config_sp_name", MODE_PRIVATE).edit();
		editor2.putBoolean("isClassAdvShow", true);
		editor2.putBoolean("isStudyAdvShow", true);
		editor2.commit();
	}

	@SuppressLint("HandlerLeak")
	private Handler startupHandler = new Handler() {
		public void handleMessage(Message msg) {
			fadeAnimation.cancel();
			if (accountData != null) {
				Logger.info("1111非首次登录");
				LoginHelper.requestLoginInfo(context, accountData.loginname,
						accountData.loginpwd, accountData.token,
						accountData.lastLoginRole, routeHandler,
						accountData.doubleType, 1);
			} else {
				navigateToFirstPage();
			}
		}
	};

	private void navigateToFirstPage() {
		// A missing or zero first_install value shows the intro page with from set to 0; any other
		// value goes to login.
		int counter = TApplication.getInstance().getSp()
				.getInt("first_install", 0);
		Intent intent = new Intent();
		// 判断数值，如果为0，显示引导页
		if (counter == 0) {
			intent.setClass(SplashActivity.this, IntrPageBActivity.class);
			intent.putExtra("from", 0);
		} else {
			intent.setClass(SplashActivity.this, LoginActivity.class);
		}
		startActivity(intent);
		// 关掉启动页面
		finish();
	}

	private Handler routeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent i;
			// -1 opens login, 0 opens AdvActivity, 1 opens MainActivity with needversionupdate
			// set, and 2 starts the loading image download.
			switch (msg.what) {
			case -1:
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				finish();
				break;
			case 0:
				i = new Intent();
				i.setClass(SplashActivity.this, AdvActivity.class);
				startActivity(i);
				finish();
				break;
			case 1:
				i = new Intent();
				i.setClass(SplashActivity.this, MainActivity.class);
				i.putExtra("needversionupdate", true);
				long classid = getIntent().getLongExtra(
						"forward_class_id", 0);
				// A non-zero forward_class_id extra is saved as text in shared preferences before
				// MainActivity opens.
				if (classid != 0) {
					TApplication
							.getInstance()
							.getSp()
							.edit()
							.putString("forward_class_id", "" + classid)
							.commit();
				}
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
				break;
			case 2:
				Logger.info("adv1111:SplashActivity WHAT_DOWLOAD");
				// The download runs on a new thread because this handler runs on the main thread.
				// The file is saved as "loading_" plus the key plus ".jpg" in the download
				// workspace.
				imageDownloader = new FileDownloader(downloadHandler);
				loadingImgKey = (String) msg.obj;
				new Thread() {
					public void run() {
						imageDownloader
								.download(getDefaultAccount().getLoadingImg(),
										TApplication.getInstance()
												.getWorkspaceDownload()
												.getPath(), "loading_"
												+ loadingImgKey + ".jpg");
					};
				}.start();
				break;
			}
		}
	};

	private FileDownloader imageDownloader;
	private String loadingImgKey;

	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// After a successful download, the local key and the server image URL are saved per
			// user id, and the route then goes to AdvActivity. Code 4 goes to MainActivity
			// instead.
			case 3:
				app.getSp()
						.edit()
						.putString("loading_history_local"
								+ getDefaultAccount().getUserId(),
								loadingImgKey).commit();

				app.getSp()
						.edit()
						.putString(
								"loading_history_server"
										+ getDefaultAccount().getUserId(),
								getDefaultAccount().getLoadingImg()).commit();
				routeHandler.sendEmptyMessage(0);
				break;
			case 4:
				routeHandler.sendEmptyMessage(1);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TApplication.getInstance().cancelPendingRequests(TAG);
		// Removes a startup message still waiting, so a destroyed splash cannot start navigation.
		// instance is cleared only if it still points to this activity.
		startupHandler.removeMessages(1);
		if (instance == this) {
			instance = null;
		}
	}

}
