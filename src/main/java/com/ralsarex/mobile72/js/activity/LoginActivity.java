/*
 * Runs the login screen and every way of signing in from it: account plus password, account plus
 * SMS code, and Wechat, QQ or Sina Weibo authorization followed by a server-side third-party login
 * request. Each attempt is passed to LoginHelper or the server together with loginResultHandler.
 * That handler's message codes then decide what happens next: re-enable the login button, show the
 * teacher/parent role dialog, download a loading image, check plugin updates, and finally open
 * MainActivity or AdvActivity. The plugin path runs checkPluginUpdate, then one download thread
 * per plugin counted by updateHandler, then installPluginApks, which ends by posting message 7.
 * Fields such as accountName, password, openId and showGuardWarning are set by click and SDK
 * callbacks and read later by these handlers.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.a.pkginfo.PackageSummary;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.base.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.LoginHelper;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PackagePlugin;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.ShareProperty;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.im.FileDownloader;
import com.ralsarex.mobile72.js.receiver.SMSBroadcastReceiver;
import com.ralsarex.mobile72.js.receiver.SmsContentObserver;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.service.AlarmService;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DesCipher;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.FileUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.utils.UrlFileDownloader;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.helper.proto.InstallResult;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the click listener, the ShareSDK platform callback and the SMS code
 * listener, so all of those events arrive in the methods below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, SMSBroadcastReceiver.CodeListener {
	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Set in onCreate. sendSmsCode and doLogin load their shake animation through it, so it must
	 * refer to a created activity before either runs.
	 */
	public static LoginActivity instance;

	private TextView pwdTab;
	private TextView codeTab;

	private RelativeLayout codeLayout;
	private LinearLayout pwdLayout;

	private String[] loadingTips;

	private Button sendCodeButton;
	private Button loginButton;
	private Button showPwdButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText codeEdit;
	private TextView registerButton;
	private TextView forgetPwdButton;

	private ImageView wechatLoginButton;
	private ImageView qqLoginButton;
	private ImageView sinaLoginButton;
	private ImageView clearNameButton;
	private ImageView clearPasswordButton;

	private CircularImage avatarImage;
	private CircularImage defaultAvatarImage; // 主界面默认头像

	/**
	 * Newest account row marked lastLoginUser = 1, used in onCreate to prefill the name field and
	 * show the avatar.
	 */
	private AccountData lastAccount;// 用于保存帐号名和头像作答到输入框和头像框上
	private Dialog roleDialog;
	private LoginHelper loginHelper;

	/**
	 * A new Timer is created by each startCountdown call. countdownHandler cancels it when the
	 * count reaches zero, and onDestroy cancels it too.
	 */
	private Timer countdownTimer;
	private SmsContentObserver smsObserver;
	private ShareProperty sharedProperty; // 分享数据对象
	private FileDownloader imageDownloader;
	/**
	 * Rebuilt by initThirdPartyHandler for each Wechat or Weibo attempt. onComplete, onError and
	 * onCancel post to it, so it must exist before the platform is authorized.
	 */
	private Handler thirdPartyHandler;

	private String pluginDownloadUrl;
	private String pluginFileName;
	private String loadingImageName;
	/**
	 * Last name the avatar lookup ran for, compared ignoring case. It must be non-null before
	 * loginNameWatcher first fires, because the watcher calls equalsIgnoreCase on it.
	 */
	private String lastTypedName; // 最后一次的登录名：获取后台头像
	private String accountExtra;
	private String accountName;
	private String openId;
	private String password;
	@SuppressWarnings("unused")
	private boolean hasLastAccount;
	private Tencent tencent;

	/**
	 * Receives QQ authorization results, from the SDK login call and from onActivityResult. A
	 * non-empty result JSON is stored by saveQqToken.
	 */
	IUiListener authListener = new TencentAuthListener() {
		@Override
		protected void handleJson(JSONObject json) {
			saveQqToken(json);
		}
	};

	/**
	 * 登录后,转跳到广告界面；
	 */
	private Handler loginResultHandler = new Handler() {
		// Result codes come from LoginHelper calls that are given this handler, and from this
		// class itself (1 and 7). Runs on the thread that built the activity, so it is safe to
		// touch views here.
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			Logger.debug("--->login msg.what=" + msg.what + " from=" + fromSource
					+ " sharept=" + sharedProperty);
			switch (msg.what) {
			// Code -2 switches the password field to visible-password input and marks the eye
			// button selected.
			case -2:
				hidePassword();
				break;
			// Codes -1, 5 and 6 all just re-enable the login button that doLogin or the role
			// dialog disabled, so the user can try again.
			case -1:
				if (loginButton != null) {
					loginButton.setEnabled(true);
				}
				break;
			// Code 0 opens MainActivity and forwards the share data only when the screen was
			// opened with from = 10 and a share_property extra. Any other case goes to
			// AdvActivity.
			case 0:
				// 分享
				if (fromSource == 10
						&& sharedProperty != null) {
					intent.setClass(LoginActivity.this, MainActivity.class);
					intent.putExtra("needversionupdate", true);
					intent.putExtra("from", fromSource);
					intent.putExtra("keyPageUrl", "LoginViewController");
					Bundle data = new Bundle();
					data.putSerializable("share_property", sharedProperty);
					intent.putExtras(data);
				} else {
					intent.setClass(LoginActivity.this, AdvActivity.class);
				}
				// Cleared before startActivity, because opening the next activity pauses this one.
				// onPause would otherwise show the overlay warning and start AlarmService.
				showGuardWarning = false;
				updatePageLeaveTime();
				startActivity(intent);
				// Finishing removes the login screen, so Back from the next screen does not return
				// here.
				finish();
				break;
			// Code 1 starts the plugin update check. loadingHandler also posts it once the loading
			// image has finished or failed.
			case 1:
				checkPluginUpdate();
				break;
			// Code 2 carries a name in msg.obj and saves the image as loading_<name>.jpg in the
			// workspace download folder. For example, "42" gives loading_42.jpg. The download runs
			// on its own thread and reports progress to loadingHandler.
			case 2:
				imageDownloader = new FileDownloader(loadingHandler);
				loadingImageName = (String) msg.obj;
				new Thread() {
					public void run() {
						imageDownloader.download(getDefaultAccount().getLoadingImg(), TApplication.getInstance()
								.getWorkspaceDownload().getPath(),
								"loading_" + loadingImageName + ".jpg");
					};
				}.start();
				break;
			// Code 4 asks for a role for the account typed on this screen, using the current tab's
			// credentials.
			case 4:
				showRoleDialogForCurrentUser();
				break;
			case 5:
				if (loginButton != null) {
					loginButton.setEnabled(true);
				}
				break;

			case 6:
				if (loginButton != null) {
					loginButton.setEnabled(true);
				}
				break;

			// Code 7 is the final step after the plugin check, a cancelled update or finished
			// installs. It always opens MainActivity and attaches the share data only for from =
			// 10.
			case 7:
				intent.setClass(LoginActivity.this, MainActivity.class);
				intent.putExtra("keyPageUrl", "LoginViewController");
				intent.putExtra("needversionupdate", true);
				Logger.debug("---> start to go mainactivity with share data...from=" + fromSource);
				if (fromSource == 10 && sharedProperty != null) {
					intent.putExtra("from", fromSource);
					Bundle data = new Bundle();
					data.putSerializable("share_property",
							sharedProperty);
					intent.putExtras(data);
				} else {
					Logger.warn("--->2share pt is null!!!");
				}
				showGuardWarning = false;
				updatePageLeaveTime();
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Handles FileDownloader progress for the loading image: 1 means started, 3 finished, 4
	 * failed.
	 */
	private Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 开始下载
				DialogUtil.dismissProgress();
				DialogUtil.showProgress("正在加载...", context, false);
				break;
			case 3:
				// 下载完毕
				DialogUtil.dismissProgress();
				// Both values are stored under keys that end in the user id. For user 42 they are
				// loading_history_local42 and loading_history_server42. Only after that is the
				// plugin check started.
				app.getSp()
						.edit()
						.putString(
								"loading_history_local"
										+ getDefaultAccount().getUserId(),
								loadingImageName).commit();
				app.getSp()
						.edit()
						.putString(
								"loading_history_server"
										+ getDefaultAccount().getUserId(),
								getDefaultAccount().getLoadingImg()).commit();
				loginResultHandler
						.sendEmptyMessage(1);
				break;
			case 4:
				// 下载过程出错
				DialogUtil.dismissProgress();
				// A failed image download still goes on to the plugin check, so it never blocks
				// login.
				loginResultHandler
						.sendEmptyMessage(1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Fed by SmsContentObserver with the code text in msg.obj. msg.obj must be non-null, because
	 * toString is called on it before the empty check.
	 */
	private Handler smsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Logger.debug("sms code received");
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				codeEdit.setText(msg.obj.toString());
			}
		};
	};

	/**
	 * Holds first the plugins stored locally for the user, then the list the server says needs
	 * updating. The confirm handler downloads from this list.
	 */
	private List<PackagePlugin> packagePlugins = new ArrayList<PackagePlugin>();
	CommonDialog updateDialog;
	/**
	 * updatedCount and totalUpdates count finished download threads against the number started,
	 * and updateHandler compares them.
	 */
	private int updatedCount = 0;
	private int totalUpdates = 0;
	private Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each finished or skipped download posts 1. With totalUpdates = 3, the first message
			// gives count 1 and shows (2/3), the second shows (3/3), and the third reaches 3 and
			// starts installPluginApks.
			case 1:
				updatedCount++;
				if (updatedCount >= totalUpdates) {
					DialogUtil.dismissProgress();
					DialogUtil.showProgress("正在安装...", context, false);
					installPluginApks();
				} else {
					DialogUtil.dismissProgress();

					DialogUtil.showProgress(
							"正在更新文件(" + (updatedCount + 1) + "/" + totalUpdates + ")", context, false);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Seconds left before another code can be requested. The timer thread decrements it and
	 * countdownHandler resets it to 60.
	 */
	int countdownSeconds = 60;
	private Handler countdownHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			// The timer posts the value before decrementing it: 60, 59, and so on down to 1 update
			// the label, and 0 (or anything below) restores the button, stops the timer and resets
			// the count to 60.
			if (msg.what <= 0) {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(getString(R.string.login_get_code));

				countdownTimer.cancel();
				countdownSeconds = 60;
			} else {
				// Shows the remaining seconds in blue followed by the resource tip. For example,
				// 45 gives "45s" plus the tip.
				String seconds = msg.what + "s";
				sendCodeButton.setText(Html
						.fromHtml("<font color='" + "#4DC7FF" + "'>" + seconds
								+ "</font>" + getString(R.string.send_code_later_tips)));
			}
		};
	};

	private Handler qqInfoHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what = 0 is handled, posted by fetchQqUserInfo with the QQ profile JSON.
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				// A missing or unreadable nickname or figureurl_qq_2 stays null and is still sent,
				// so the server may receive empty name or avatar values.
				String nickname = null;
				String avatar = null;
				if (response.has("nickname")) {
					try {
						nickname = response.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (response.has("figureurl_qq_2")) {
					try {
						avatar = response.getString("figureurl_qq_2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Platform type 1 means QQ in the third-party login request. openId was saved
				// earlier by saveQqToken or onQqAuthSuccess.
				loginWithThirdPartyAccount(1, openId, avatar, nickname);
			}
		};
	};

	/**
	 * Looks up a stored account for each new login name and shows its avatar, or the default
	 * picture when none is found.
	 */
	private TextWatcher loginNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Skips the database query when only letter case changed, for example from "Abc" to
			// "abc".
			if (!lastTypedName.equalsIgnoreCase(usernameEdit.getText()
					.toString())) {
				lastTypedName = usernameEdit.getText().toString();
				DatabaseHelper dbHelperAccountData = DatabaseHelper
						.getInstance(LoginActivity.this);
				Map<String, Object> fieldValues = new HashMap<String, Object>();
				fieldValues.put("loginname", usernameEdit.getText().toString());

				List<AccountData> accounts = null;

				try {
					accounts = dbHelperAccountData.getAccountDataDao()
							.queryForFieldValues(fieldValues);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// When several rows share the name, the last one returned supplies the avatar.
				if (accounts != null && accounts.size() > 0) {
					AccountData account = accounts.get(accounts.size() - 1);
					defaultAvatarImage.setVisibility(View.GONE);
					avatarImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(account.getAvatar(), avatarImage);
				} else {
					defaultAvatarImage.setVisibility(View.VISIBLE);
					avatarImage.setVisibility(View.GONE);
					avatarImage.setImageDrawable(getResources().getDrawable(
							R.drawable.logo_aboutus));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Read from the "from" intent extra, default 0. The value 10 marks a launch that carries
	 * share_property data to pass on after login.
	 */
	private int fromSource;
	/**
	 * While true, onPause treats leaving the screen as the screen being covered. Every deliberate
	 * exit (Back, Home, register, forgot password, successful login) clears it first.
	 */
	private boolean showGuardWarning = true;

	private void loginWithQq() {
		// With a QQ client that supports SSO, the SDK login is used and the loading tip is shown
		// without the Wechat style.
		if (tencent.isSupportSSOLogin(this)) {
			// 应用安装了qq程序
			showLoadingTip(false);
			// An existing valid session is logged out first, so the user is always asked to
			// authorize again and authListener receives fresh tokens.
			if (!tencent.isSessionValid()) {
				tencent.login(this, "all", authListener);
			} else {
				tencent.logout(getApplicationContext());
				tencent.login(this, "all", authListener);
			}
		} else {
			// 使用sdk的
			Intent intent = new Intent(context, TAuthView.class);
			// Without SSO support, the SDK's TAuthView web page is opened with fixed extras, and
			// no loading tip is shown on this path.
			intent.putExtra("client_id", "YOUR_QQ_APP_ID");
			intent.putExtra("scope", "all");
			intent.putExtra("target", "_slef");
			startActivity(intent);
		}

	}

	/**
	 * 提示第三方授权已取消
	 */
	private void showAuthCancelled() {
		Toast.makeText(context,
				getString(R.string.third_login_auth_cancel),
				Toast.LENGTH_SHORT).show();
	}

	private void fetchQqUserInfo() {
		// Does nothing unless a Tencent session is valid. That lets onActivityResult call it after
		// every QQ result, even a cancelled one.
		if ((tencent != null) && tencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onComplete(Object response) {
					// The SDK reports through a listener, so the profile is handed to
					// qqInfoHandler as what = 0. Errors and cancels only close the loading dialog.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					qqInfoHandler.sendMessage(msg);
				}

				@Override
				public void onError(UiError e) {
					dismissLoading();
				}

				@Override
				public void onCancel() {
					dismissLoading();
				}
			};
			UserInfo info = new UserInfo(this, tencent.getOpenId());
			info.getUserInfo(listener);

		}
	}

	/**
	 * 切换密码显示状态
	 */
	private void togglePasswordVisibility() {
		// Switches between masked and visible input by comparing the exact input-type flags. The
		// cursor is moved to the end because changing the input type resets the selection.
		if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			showPwdButton.setSelected(false);
			passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			passwordEdit.setSelection((passwordEdit.getText().toString()).length());
		} else {
			showPwdButton.setSelected(true);
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordEdit.setSelection((passwordEdit.getText().toString()).length());
		}
	}

	/**
	 * Always sets visible-password input and marks the button selected, whatever the current
	 * state.
	 */
	private void hidePassword() {
		showPwdButton.setSelected(true);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		passwordEdit.setSelection((passwordEdit.getText().toString()).length());
	}

	/**
	 * 界面离开时间
	 */
	private void updatePageLeaveTime() {
		Logger.debug("--x-updatePageLog登录");
		// Records the leave time only when loadData or the base class has created pageLog.
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.currentTime();
			StatisticsLogger.getInstance(LoginActivity.this).updatePageLeave(
					pageLog);
		}
	}

	/**
	 * 微信、微博第三方登录
	 */
	private void loginWithShareSdk(int platform) {
		// A fresh thirdPartyHandler captures this platform code, so its case 1 sends the right
		// type to loginWithThirdPartyAccount.
		initThirdPartyHandler(platform);
		ShareSDK.initSDK(this);
		String platformName = null;
		// 0 selects Wechat and 2 selects Sina Weibo. Any other value leaves platformName null.
		if (platform == 0) {
			platformName = Wechat.NAME;
		} else if (platform == 2) {
			platformName = SinaWeibo.NAME;
		}
		authorizePlatform(ShareSDK.getPlatform(platformName),
				platformName == Wechat.NAME);
	}

	private void authorizePlatform(Platform platform, boolean isWechat) {
		// A null platform does nothing and shows no loading tip.
		if (platform != null) {
			if (platform.isAuthValid()) {
				// Drops any saved authorization so the user authorizes again and the account data
				// is fresh.
				platform.removeAccount(true);
			}
			platform.SSOSetting(false);
			platform.setPlatformActionListener(this);
			// showUser starts authorization and the user-info fetch. The outcome arrives in
			// onComplete, onError or onCancel on this activity.
			platform.showUser(null);
			showLoadingTip(isWechat);
		}
	}

	/**
	 * 保存qq授权信息
	 */
	private void saveQqToken(JSONObject jsonObject) {
		try {
			// getString throws if any key is missing. The empty catch then leaves the Tencent
			// session and openId unchanged.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// All three values must be non-empty before any of them is applied, so the session is
			// never half set.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
				this.openId = openId;
			}
		} catch (Exception e) {

		}
	}

	private void initThirdPartyHandler(final int platform) {
		// Case 1 comes from onComplete with [platform name, result map]. It reads nickname, icon
		// and user id from the platform's stored data rather than from the map.
		thirdPartyHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Object[] result = (Object[]) msg.obj;
					String platformName = (String) result[0];
					Platform pt = ShareSDK.getPlatform(platformName);
					String nickname = pt.getDb().getUserName();
					String avaterUrl = pt.getDb().getUserIcon();
					String openId = pt.getDb().getUserId();

					loginWithThirdPartyAccount(platform, openId, avaterUrl,
							nickname);
					break;
				// Case 2 (onError) and case 3 (onCancel) are both shown to the user as a cancelled
				// authorization.
				case 2:
					dismissLoading();
					showAuthCancelled();
					break;
				case 3:
					dismissLoading();
					showAuthCancelled();
					break;
				default:
					break;
				}
			}
		};
	}

	private void switchLoginTab(int checkId) {
		// 1 shows the password form and 2 the SMS code form; other values change nothing. doLogin
		// decides the login mode from which layout is visible.
		if (checkId == 1) {
			pwdLayout.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.GONE);
			pwdTab.setTextColor(getResources().getColor(
					R.color.lg_text_selected));
			codeTab.setTextColor(getResources().getColor(R.color.lg_text));
		} else if (checkId == 2) {
			pwdLayout.setVisibility(View.GONE);
			codeLayout.setVisibility(View.VISIBLE);

			codeTab.setTextColor(getResources()
					.getColor(R.color.lg_text_selected));
			pwdTab.setTextColor(getResources().getColor(R.color.lg_text));
		}
	}

	/**
	 * 安装所有文件
	 */
	private void installPluginApks() {
		new Thread("ApkScanner") {
			@Override
			public void run() {
				// Collects every .apk file in the plugin folder named after the current user id,
				// for example PLUGIN/42.
				List<File> files = new ArrayList<File>(10);
				FileUtils.getPluginDir();
				File dir = new File(TApplication.PLUGIN, ""
						+ getDefaultAccount().getUserId());

				// A missing folder, or listFiles returning null, leaves the list empty, and the
				// code still goes on to message 7.
				if (dir.exists() && dir.isDirectory()) {
					File[] fs = dir.listFiles();
					if (fs != null) {
						for (File f : fs) {
							if (f.exists()
									&& f.getPath().toLowerCase()
											.endsWith(".apk")) {
								files.add(f);
							}
						}
					}
				}

				PackageManager pm = getPackageManager();
				PackageInfo pkgInfo;
				PackageSummary entry;
				for (File f : files) {
					// getPackageArchiveInfo returns null for a file that cannot be parsed as a
					// package, so such files are skipped.
					try {
						if (f.exists()
								&& f.getPath().toLowerCase().endsWith(".apk")
								&& (pkgInfo = pm.getPackageArchiveInfo(
										f.getPath(), 0)) != null) {
							entry = new PackageSummary(context, pkgInfo, f
									.getPath());
							Logger.debug(TAG + "plugin:" + entry.label + "**packageName:"
									+ entry.packageInfo.packageName);
								// Only logs when VirtualCore has not started; the install is still
								// attempted.
								if (!VirtualCore.get().isStartup()) {
									Logger.debug(TAG + "plugin :插件服务正在初始化，请稍后再试。。。");	
								}
								try {
									// A failed install is retried once with the same arguments,
									// and a second failure is only printed.
									InstallResult result = VirtualCore.get().installApp(
										entry.sourcePath, 34);			
									
									Logger.debug(TAG + "plugin :" + entry.label
											+ "安装结结果:" + result.packageName);
								} catch (Exception e) {
									e.printStackTrace();
									try {
										VirtualCore.get().installApp(
												entry.sourcePath, 34);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Posted after the loop whatever the install results, so login always moves on to
				// MainActivity.
				loginResultHandler.sendEmptyMessage(7);
			}
		}.start();
	}

	/**
	 * 获取当前用户的插件信息
	 */
	private void checkPluginUpdate() {
		String packageName = "";
		String packageVersion = "";
		String packageId = "";
		// Starts from the plugins recorded locally for the current account and builds the three
		// parameter lists from them.
		packagePlugins = PackagePlugin.getPackagePluginList(app.mHelper, getDefaultAccount());
		if (packagePlugins != null && packagePlugins.size() > 0) {
			// The names, versions and ids are joined with commas in the same order, so each
			// position refers to one plugin. For example, plugins a v1 id 10 and b v2 id 11 give
			// "a,b", "1,2" and "10,11". Null entries are left out of all three lists.
			for (int i = 0; i < packagePlugins.size(); i++) {
				PackagePlugin packageData = packagePlugins.get(i);
				if (packageData != null) {
					if (packageName.equals("")) {
						packageName = packageData.getPackageName();
					} else {
						packageName = packageName + ","
								+ packageData.getPackageName();
					}
					if (packageVersion.equals("")) {
						packageVersion = packageData.getPackageVersion();
					} else {
						packageVersion = packageVersion + ","
								+ packageData.getPackageVersion();
					}

					if (packageId.equals("")) {
						packageId = packageData.getPackageId();
					} else {
						packageId = packageId + "," + packageData.getPackageId();
					}
				}

			}
		}

		// With no local plugins, all three lists are sent as empty strings.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "updatePlugin");
		params.put("packageName", packageName);
		params.put("packageVersion", packageVersion);
		params.put("packageId", packageId);

		DialogUtil.showProgress("正在检查更新...", context, false);

		JsonPostRequest request = new JsonPostRequest(ApiConfig.updatePluginUrl,
				1, params, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						// Any ret other than 0, and any network error, skip updating and post
						// message 7.
						if (response.optInt("ret") == 0) {
							try {
								// The returned packageList replaces the local list, so later
								// counts and downloads use only what the server returned.
								packagePlugins.clear();
								packagePlugins = PackagePlugin
										.parseFromJsonList(response
												.optJSONArray("packageList"));
								if (packagePlugins != null
										&& packagePlugins.size() > 0) {
									updateDialog = new CommonDialog(context,
											"文件更新", "您有" + packagePlugins.size()
													+ "个文件需要更新", "取消", "确定更新");
									// Not cancelable, so the user must choose; either button leads
									// on to message 7, directly or after the installs.
									updateDialog.setCancelable(false);
									updateDialog
											.setConfirmListener(new View.OnClickListener() {
												@Override
												public void onClick(
														View view) {
													try {
														if (updateDialog
																.isShowing()) {
															updateDialog
																	.dismiss();
														}


														DatabaseHelper dbHelper = DatabaseHelper
																.getInstance(context);

														// Counters are reset before any thread starts, so
														// messages from this round are counted against its
														// own total.
														updatedCount = 0;
														totalUpdates = packagePlugins
																.size();

														DialogUtil.showProgress(
																"正在更新文件(1/"
																		+ totalUpdates
																		+ ")",
																context, false);

														for (int i = 0; i < packagePlugins
																.size(); i++) {
															final PackagePlugin plugin = packagePlugins
																	.get(i);

															// Each package's old row is deleted by packageName
															// before the new record is created, so at most one
															// row per package remains.
															DeleteBuilder<PackagePlugin, Integer> deleteOldBuilder = dbHelper
																	.getPackagePluginDao()
																	.deleteBuilder();
															deleteOldBuilder
																	.where()
																	.eq("packageName",
																			plugin.getPackageName());
															deleteOldBuilder
																	.delete();
															dbHelper.getPackagePluginDao()
																	.create(plugin);
															if (plugin != null) {
																pluginDownloadUrl = plugin.getDownloadUrl();
																pluginFileName = plugin.getPackageName()
																		+ "_v" + plugin.getPackageVersion()
																		+ ".apk";
																if (!StringUtils.isBlank(pluginDownloadUrl) && !StringUtils.isBlank(pluginFileName)) {
																	// 每个下载线程使用自己插件的地址和文件名
																	final String downloadUrl = pluginDownloadUrl;
																	final String fileName = pluginFileName;
																	new Thread(
																			new Runnable() {
																				@Override
																				public void run() {
																					UrlFileDownloader.updateApk(plugin.getPackageName(),downloadUrl, FileUtils.getPluginDir(), fileName);
												
																					updateHandler.sendEmptyMessage(1);
																				}
																	}).start();

																} else {
																	// A plugin with a blank URL or file name still
																	// counts as done, so updatedCount can reach
																	// totalUpdates.
																	updateHandler.sendEmptyMessage(1);
																}

															}
															
														}
													} catch (Exception e) {
														e.printStackTrace();
													}


												}
											});
									updateDialog
											.setCancelListener(new View.OnClickListener() {
												@Override
												public void onClick(
														View view) {
													// Cancelling skips downloads and installs and goes
													// straight to message 7.
													if (updateDialog
															.isShowing()) {
														updateDialog
																.dismiss();
													}
													loginResultHandler
															.sendEmptyMessage(7);
												}
											});
									updateDialog.show();
								} else {
									loginResultHandler
											.sendEmptyMessage(7);
								}

							} catch (Exception e2) {
								e2.printStackTrace();
							}
						} else {
							loginResultHandler
									.sendEmptyMessage(7);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error, message 7 is posted before the error is reported, so
						// login still finishes.
						DialogUtil.dismissProgress();
						loginResultHandler
								.sendEmptyMessage(7);
						ErrorHandler.handle(error, context);
					}
				});

		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	private void readIntentExtras() {
		Intent extra = getIntent();
		if (extra != null) {
			// A missing extra leaves fromSource at 0, and sharedProperty stays null when no
			// share_property was sent.
			fromSource = extra.getIntExtra("from", 0);
			Logger.info("--->from=" + fromSource);
			sharedProperty = (ShareProperty) extra
					.getSerializableExtra("share_property");

			if (sharedProperty != null) {
				Logger.info("--->sharept:id" + sharedProperty.getId()
						+ " title=" + sharedProperty.getTitle());
			}
		}
	}

	/**
	 * 设置浮动广告显示标记
	 */
	private void saveFloatAdvFlags() {
		// Both float-ad flags are set to true in their own preferences file before each login
		// attempt started from the click handler.
		SharedPreferences sp = getSharedPreferences("float_adv_config_sp_name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isClassAdvShow", true);
		editor.putBoolean("isStudyAdvShow", true);
		editor.commit();
	}

	private void sendSmsCode() {
		// 动画
		final Animation anim = AnimationUtils.loadAnimation(
				LoginActivity.instance, R.anim.shake);

		// The trimmed account is kept in accountName, which the countdown and role dialog code
		// read later.
		accountName = usernameEdit.getEditableText().toString().trim();

		if (accountName.length() < 1) {// 帐号不正确
			usernameEdit.startAnimation(anim);
			ToastUtils.showTextToast(this, "请输入正确的帐号");
		} else {
			// Disabled right away so repeated taps cannot send several requests. It is re-enabled
			// on failure or when the countdown ends.
			sendCodeButton.setEnabled(false);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("commandtype",
					"sendSMSCode");
			params.put("account", accountName);
			params.put("smsType", "1");
			JsonPostRequest postRequest = new JsonPostRequest(
					ApiConfig.sendSmsCodeUrl, 1, params, false,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							DialogUtil.dismissProgress();
							Logger.debug("response=" + response);
							if (response.optInt("ret") == 0) {

								// On success the 60-second countdown keeps the button disabled.
								startCountdown();
							} else {
								DialogUtil.dismissProgress();
								ErrorHandler.handle(response, context);
								sendCodeButton.setEnabled(true);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.dismissProgress();
							ErrorHandler.handle(error, context);
							sendCodeButton.setEnabled(true);
						}
					});
			TApplication.getInstance().addToRequestQueue(postRequest, TAG);
		}
	}

	private void openRegister() {
		RegisterActivity.launch(context);
	}

	private void openForgotPassword() {

		// Passes on the typed account only when it is 11 digits starting with 1 and a digit 1–9.
		// "13812345678" is kept; "10012345678" becomes an empty string.
		String accountVal = this.usernameEdit.getEditableText().toString().trim();

		String account = "";
		if (!StringUtils.isBlank(accountVal)) {
			if (accountVal.matches("[1][123456789]\\d{9}")) {
				account = accountVal;
			}
		}
		ForgotPasswordActivity.start(context,account);
	}

	private void doLogin() {
		// 动画
				final Animation anim = AnimationUtils.loadAnimation(
						LoginActivity.instance, R.anim.shake);

		// Both values are trimmed, so a password of only spaces is treated as empty.
		accountName = this.usernameEdit.getEditableText().toString().trim();
		password = this.passwordEdit.getEditableText().toString().trim();
		String code = "";
		// The visible layout decides the mode: the code is read only on the SMS tab.
		if (codeLayout.getVisibility() == View.VISIBLE) { // 验证码登录方式
			code = this.codeEdit.getEditableText().toString().trim();
		}

		if (accountName.length() < 1) {// 帐号不正确
			usernameEdit.startAnimation(anim);
			ToastUtils.showTextToast(this, "请输入正确的帐号");
		} else if ((pwdLayout.getVisibility() == View.VISIBLE)
				&& TextUtils.isEmpty(password)) {// 密码为空
			passwordEdit.setText("");
			passwordEdit.startAnimation(anim);

			ToastUtils.showTextToast(this, "请输入密码");
		} else if ((codeLayout.getVisibility() == View.VISIBLE)
				&& code.length() < 6) {
			codeEdit.setText("");
			codeEdit.startAnimation(anim);
			ToastUtils.showTextToast(this, "请输入验证码");
		} else {// 帐号密码正确，则提交数据，否则，提示出错原因
			// Disabled while the request runs. loginResultHandler codes -1, 5 and 6 enable it
			// again.
			if (loginButton != null) {
				loginButton.setEnabled(false);
			}

			if (codeLayout.getVisibility() == View.VISIBLE) {
				LoginHelper.loginWithCode(context, accountName, code,
						loginResultHandler);
			} else {
				// Only the MD5 of the trimmed password is sent, and the role dialog hashes the
				// same field again for its second request.
				LoginHelper.loginWithPassword(context, accountName,
						CommonUtils.md5(password), loginResultHandler);
			}
		}
	}

	@Override
	protected void loadData() {
		Logger.debug("--x-savePageLog登录");

		// Reuses a pageLog set up earlier by the base class, otherwise creates one.
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = "N";
		// When no keyPageUrl extra was passed, the source page comes from the page stack;
		// otherwise both url and title come from the intent.
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
			pageLog.sourceTitle = PageStackManager.getInstance()
					.getCurrentTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}

		pageLog.pageUrl = "LoginViewController";
		pageLog.pageTitle = "登录";

		pageLog.enterTime = TimeUtils.currentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(LoginActivity.this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {

	}

	public void loginWithThirdPartyAccount(final int type, final String uid,
			final String avater, final String nickname) {
		// Any earlier loading dialog is closed before a new tip is shown, so only one is open.
		dismissLoading();
		showLoadingTip(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype",
				"thirdPartyLogin");
		// type is 0 for Wechat, 1 for QQ and 2 for Sina Weibo, matching the callers in this class.
		params.put("platform", String.valueOf(type));
		params.put("uid", uid);
		params.put("avatar", avater);
		params.put("name", nickname);

		JsonPostRequest jsonPostRequest = new JsonPostRequest(
				ApiConfig.thirdPartyLoginUrl, 1, params, false,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissLoading();
						if (response.optInt("ret") == 0) {
							JSONObject data = response
									.optJSONObject("data");
							if (data != null) {
								int userType = data
										.optInt("userType");
								String userPwd = data
										.optString("userPwd");
								String account = data
										.optString("account");
								// userType 4 marks an account that holds more than one role. In
								// the single-role branch the flag passed is therefore 0.
								boolean hasMultiRole = userType == 4 ? true
										: false;
								if (userType != 4) {
									// 单身份
									LoginHelper.requestLoginInfo(context,
											account, userPwd, "", userType,
											loginResultHandler, hasMultiRole ? 1 : 0, 0);

								} else {
									AccountData accountData = TApplication
											.getInstance().getAccountByLoginName(
													account);

									// For multi-role accounts, a stored last role of 1 or 3 is
									// reused directly. An unknown account or any other value shows
									// the role dialog.
									int lastRole = accountData != null ? accountData.lastLoginRole
											: 0;
									if (lastRole == 1
											|| lastRole == 3) {
										// 上次登录角色为家长或老师
										LoginHelper.requestLoginInfo(context,
												account, userPwd, "", lastRole,
												loginResultHandler, hasMultiRole ? 1 : 0, 0);
									} else {
										LoginActivity.this.showRoleDialog(account,
												userPwd);
									}
								}
							}
						} else if (response
								.optInt("ret") == 2) {
							// ret 2 opens BindAccountActivity with the third-party uid, type,
							// avatar and name so the account can be linked.
							Intent bindIntent = new Intent(LoginActivity.this,
									BindAccountActivity.class);
							bindIntent.putExtra("thirdUid", uid);
							bindIntent.putExtra("thirdType", type);
							bindIntent.putExtra("thirdAvatar", avater);
							bindIntent.putExtra("thirdName", nickname);
							startActivity(bindIntent);
						} else {
							ErrorHandler.handle(response, context);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						ErrorHandler.handle(error, context);
					}
				});

		TApplication.getInstance().addToRequestQueue(jsonPostRequest, TAG);

	}

	public void showRoleDialog(final String account, final String password) {
		// The dialog is built once and reused. Its window is centred and full width, and touches
		// outside do not close it.
		if (roleDialog == null) {
			roleDialog = new Dialog(context,
					R.style.NoFrameDialogStyle);
			roleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			roleDialog.setContentView(R.layout.dialog_select_role);
			roleDialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = roleDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
		}

		// Listeners are set again on every call so they use this call's account and password.
		roleDialog.getWindow().findViewById(R.id.llTeacher)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(LoginActivity.this)
								.logClick(
										"LVDialogSelectTeacherBtn",
										loginButton.getText().toString(), "",
										"", "");
						if (loginButton != null) {
							loginButton.setEnabled(false);
						}
						// The teacher choice requests role 1 and the parent choice role 3, with
						// the multi-role flag set to 1.
						LoginHelper.requestLoginInfo(context, account,
								password, LoginHelper.token,
								1,
								loginResultHandler, 1, 0);
						if (roleDialog != null) {
							roleDialog.dismiss();
						}
					}
				});
		roleDialog.getWindow().findViewById(R.id.llParent)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(LoginActivity.this)
								.logClick(
										"LVDialogSelectParentBtn",
										loginButton.getText().toString(), "",
										"", "");
						if (loginButton != null) {
							loginButton.setEnabled(false);
						}
						LoginHelper.requestLoginInfo(context, account,
								password, LoginHelper.token,
								3,
								loginResultHandler, 1, 0);
						if (roleDialog != null) {
							roleDialog.dismiss();
						}
					}
				});
		// Calling while the dialog is already showing closes it instead of opening it twice.
		if (roleDialog.isShowing()) {
			roleDialog.dismiss();
		} else {
			roleDialog.show();
		}
	}

	public void onQqAuthSuccess(String token, String expires, String openId) {
		// Without a Tencent instance the loading dialog is just closed. Otherwise the tokens are
		// applied and the profile fetch follows.
		if (tencent != null) {
			tencent.setAccessToken(token, expires);
			tencent.setOpenId(openId);
			this.openId = openId;
			fetchQqUserInfo();
		} else {
			dismissLoading();
		}
	}

	/**
	 * Shared QQ result handling: a null or empty JSON result, an error and a cancel are all shown
	 * as a cancelled authorization. Only a non-empty JSON reaches handleJson, which subclasses
	 * override.
	 */
	class TencentAuthListener implements IUiListener {

		@Override
		public void onComplete(Object values) {
			if (values == null) {
				dismissLoading();
				showAuthCancelled();
			}else{
				JSONObject json = (JSONObject)values;
				if(json != null && json.length() == 0){
					dismissLoading();
					showAuthCancelled();
					return;
				}
				handleJson((JSONObject) values);
			}
			
		}

		@Override
		public void onError(UiError error) {
			dismissLoading();
			showAuthCancelled();
		}

		@Override
		public void onCancel() {
			dismissLoading();
			showAuthCancelled();
		}

		protected void handleJson(JSONObject json) {
			
		}

	}

	public void showLoadingTip(boolean isWechat) {
		// Picks a random tip from the array loaded in onCreate, so it must not run before
		// onCreate.
		Random random = new Random();
		DialogUtil.showLoading(context,
				loadingTips[random.nextInt(loadingTips.length)], isWechat);
	}

	@Override
	public void onCodeReceived(String number, String code) {
		if (!TextUtils.isEmpty(number) && number.equals("18100000000")
				&& !TextUtils.isEmpty(code)) {
			codeEdit.setText(code);
		}
	}

	/**
	 * Ticks start at once and then every second on the Timer thread. Each tick posts the current
	 * count to countdownHandler, which updates the button on the UI thread.
	 */
	@SuppressWarnings("deprecation")
	public void startCountdown() {
		sendCodeButton.setEnabled(false);
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownHandler.sendEmptyMessage(countdownSeconds--);
			}
		}, 0, 1000);
	}

	public void dismissLoading() {
		DialogUtil.dismissLoading();
	}

	public void showRoleDialogForCurrentUser() {
		// Builds the same reused dialog as showRoleDialog, but takes the credentials from this
		// screen.
		if (roleDialog == null) {
			roleDialog = new Dialog(context,
					R.style.NoFrameDialogStyle);
			roleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			roleDialog.setContentView(R.layout.dialog_select_role);
			roleDialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = roleDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
		}

		roleDialog.getWindow().findViewById(R.id.llTeacher)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(LoginActivity.this)
								.logClick(
										"LVDialogSelectTeacherBtn",
										loginButton.getText().toString(), "",
										"", "");
						if (loginButton != null) {
							loginButton.setEnabled(false);
						}
						// On the code tab the password comes from loginHelper.pendingPassword. On
						// the password tab it is the MD5 of the typed password.
						if (codeLayout.getVisibility() == View.VISIBLE) { // 使用验证码登录方式
							
							LoginHelper.requestLoginInfo(context, accountName,
									loginHelper.pendingPassword, LoginHelper.token,
									1,
									loginResultHandler, 1, 0);
						} else {
							LoginHelper.requestLoginInfo(context, accountName,
									CommonUtils.md5(password), LoginHelper.token,
									1,
									loginResultHandler, 1, 0);
						}

						if (roleDialog != null) {
							roleDialog.dismiss();
						}
					}
				});
		roleDialog.getWindow().findViewById(R.id.llParent)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(LoginActivity.this)
								.logClick(
										"LVDialogSelectParentBtn",
										loginButton.getText().toString(), "",
										"", "");
						if (loginButton != null) {
							loginButton.setEnabled(false);
						}
						if (codeLayout.getVisibility() == View.VISIBLE) {
							LoginHelper.requestLoginInfo(context, accountName,
									loginHelper.pendingPassword, LoginHelper.token,
									3,
									loginResultHandler, 1, 0);
						} else {
							LoginHelper.requestLoginInfo(context, accountName,
									CommonUtils.md5(password), LoginHelper.token,
									3,
									loginResultHandler, 1, 0);
						}

						if (roleDialog != null) {
							roleDialog.dismiss();
						}
					}
				});
		if (roleDialog.isShowing()) {
			roleDialog.dismiss();
		} else {
			roleDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two request codes listed are handed to the Tencent SDK, which calls
		// authListener. fetchQqUserInfo then runs only if a valid session resulted.
		if (requestCode == 11101 || requestCode == 10102) {
			// 监听qq授权结果
			Tencent.onActivityResultData(requestCode, resultCode, data,
					authListener);
			fetchQqUserInfo();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only action code 8 is forwarded; it is reported to the user as a cancel.
		if (action == 8) {
			thirdPartyHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSendCode:
			StatisticsLogger.getInstance(this).logClick("LVSendCodeBtn",
					sendCodeButton.getText().toString(), "", "", "");
			sendSmsCode();
			break;
		case R.id.btnShowPwd:
			StatisticsLogger.getInstance(this).logClick("LVShowPasswordBtn", "", "", "", "");
			togglePasswordVisibility();
			break;
		case R.id.tvTabPwd:
			StatisticsLogger.getInstance(this).logClick("LVTabPasswordBtn",
					pwdTab.getText().toString(), "", "", "");
			switchLoginTab(1);
			break;
		case R.id.tvTabCode:
			StatisticsLogger.getInstance(this).logClick("LVTabSendCodeBtn",
					codeTab.getText().toString(), "", "", "");
			switchLoginTab(2);
			break;
		case R.id.login_iv_clear_login_name:
			StatisticsLogger.getInstance(this).logClick("LVClearLoginNameBtn", "", "", "", "");
			usernameEdit.setText("");
			break;
		case R.id.login_iv_clear_passwrod:
			StatisticsLogger.getInstance(this).logClick("LVClearPasswordBtn", "", "", "", "");
			passwordEdit.setText("");
			break;
		case R.id.btnForgetPassword:
			StatisticsLogger.getInstance(this).logClick("LVForgetPasswordBtn",
					forgetPwdButton.getText().toString(), "", "", "");
			// Register, forgot password, Back and Home clear the flag, so onPause does not warn
			// about the screen being covered.
			showGuardWarning = false;
			openForgotPassword();
			break;
		case R.id.btnLogin:
			StatisticsLogger.getInstance(this).logClick("LVDoLoginBtn",
					loginButton.getText().toString(), "", "", "");
			// Float-ad flags are saved before every login path: password, SMS code and the three
			// platforms.
			saveFloatAdvFlags();
			doLogin();
			break;
		case R.id.btnRegister:
			StatisticsLogger.getInstance(this).logClick("LVNewRegisterBtn",
					registerButton.getText().toString(), "", "", "");
			showGuardWarning = false;
			openRegister();
			break;
		case R.id.wechat_login:
			StatisticsLogger.getInstance(this).logClick("LVWeiXinLoginBtn", "微信登录", "", "", "");
			saveFloatAdvFlags();
			loginWithShareSdk(0);
			break;
		case R.id.qq_login:
			StatisticsLogger.getInstance(this).logClick("LVQQLoginBtn", "QQ登录", "", "", "");
			saveFloatAdvFlags();
			loginWithQq();
			break;
		case R.id.sina_login:
			StatisticsLogger.getInstance(this).logClick("LVWeiboLoginBtn", "微博登录", "", "", "");
			saveFloatAdvFlags();
			loginWithShareSdk(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only action code 8 is forwarded, carrying the platform name and result map for
		// thirdPartyHandler case 1.
		if (action == 8) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = new Object[] { platform.getName(), res };
			thirdPartyHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);
		SharedPreferences.Editor editor = TApplication.getInstance().getApplication()
				.getSharedPreferences("pageLogInfo", Context.MODE_PRIVATE).edit();
		// Session id = random 0–999 plus the current time in ms. For example, 512 + 1700000000000
		// gives "1700000000512". It is stored DES-encrypted, or as plain text if encryption
		// throws.
		String sessionId = "" + ((int) (Math.random() * 1000.0) + new Date().getTime());
		try {
			sessionId = DesCipher.encrypt(sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.putString("sessionId", sessionId);
		editor.commit();
		smsObserver = new SmsContentObserver(this, smsHandler);
		// Watches the SMS provider for incoming codes. onDestroy unregisters it and clears the
		// static listener, so neither outlives the activity.
		getContentResolver().registerContentObserver(smsObserver.smsUri, true, smsObserver);
		SMSBroadcastReceiver.setCodeListener(this);
		accountExtra = getIntent().getStringExtra("account");
		Logger.info("--->LoginActivity onCreate");
		readIntentExtras();
		avatarImage = (CircularImage) findViewById(R.id.ivAvater);
		defaultAvatarImage = (CircularImage) findViewById(R.id.ivUserAvaterDefault);
		this.usernameEdit = (EditText) findViewById(R.id.etUsername);
		registerButton = (TextView) findViewById(R.id.btnRegister);
		forgetPwdButton = (TextView) findViewById(R.id.btnForgetPassword);
		clearNameButton = (ImageView) findViewById(R.id.login_iv_clear_login_name);
		clearPasswordButton = (ImageView) findViewById(R.id.login_iv_clear_passwrod);
		clearNameButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		pwdTab = (TextView) findViewById(R.id.tvTabPwd);
		pwdTab.setOnClickListener(this);
		codeTab = (TextView) findViewById(R.id.tvTabCode);
		codeTab.setOnClickListener(this);
		codeLayout = (RelativeLayout) findViewById(R.id.rlCode);
		pwdLayout = (LinearLayout) findViewById(R.id.llPwd);
		passwordEdit = (EditText) findViewById(R.id.etPassword);
		showPwdButton = (Button) findViewById(R.id.btnShowPwd);
		showPwdButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(this);
		sendCodeButton = (Button) findViewById(R.id.btnSendCode);
		sendCodeButton.setOnClickListener(this);
		codeEdit = (EditText) findViewById(R.id.etCode);
		wechatLoginButton = (ImageView) findViewById(R.id.wechat_login);
		qqLoginButton = (ImageView) findViewById(R.id.qq_login);
		sinaLoginButton = (ImageView) findViewById(R.id.sina_login);
		wechatLoginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == 0) {
					hideKeyboard(passwordEdit.getWindowToken());
					return true;
				}
				return false;
			}
		});
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lastLoginUser", 1);
		List<AccountData> accounts = null;
		try {
			// Query errors are only printed; accounts stays null and the screen falls back to the
			// default avatar.
			accounts = dbHelper.getAccountDataDao().queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (accounts != null && accounts.size() > 0) {
			lastAccount = accounts.get(accounts.size() - 1);
			// An account extra replaces only the stored login name; the stored avatar is still
			// shown.
			if (accountExtra != null) {
				lastAccount.setLoginname(accountExtra);
			}
			defaultAvatarImage.setVisibility(View.GONE);
			avatarImage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(lastAccount.getAvatar(), avatarImage);
			this.usernameEdit.setText(lastAccount.getLoginname());
			hasLastAccount = true;
			passwordEdit.setFocusable(true);
			passwordEdit.setFocusableInTouchMode(true);
			passwordEdit.requestFocus();
		} else {
			defaultAvatarImage.setVisibility(View.VISIBLE);
			avatarImage.setVisibility(View.GONE);
			this.usernameEdit.setText(accountExtra);
		}
		// The watcher is added after the prefill, so the prefill does not trigger a lookup.
		// lastTypedName is set before any later edit, so the watcher's equalsIgnoreCase never sees
		// null.
		this.usernameEdit.addTextChangedListener(loginNameWatcher);
		lastTypedName = "";
		this.usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear buttons show only when their field has text and focus. The matching
				// focus listeners below keep this true when focus moves.
				if (!TextUtils.isEmpty(s) && usernameEdit.isFocused()) {
					clearNameButton.setVisibility(View.VISIBLE);
				} else {
					clearNameButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s) && passwordEdit.isFocused()) {
					clearPasswordButton.setVisibility(View.VISIBLE);
				} else {
					clearPasswordButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		this.usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !TextUtils.isEmpty(usernameEdit.getText().toString())) {
					clearNameButton.setVisibility(View.VISIBLE);
				} else {
					clearNameButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
					clearPasswordButton.setVisibility(View.VISIBLE);
				} else {
					clearPasswordButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		setSubtitle("LoginViewController");
		tencent = TApplication.getInstance().getTencent();
		loadingTips = getResources().getStringArray(R.array.loading_tips);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the observer and clears the static receiver listener. Any running countdown
		// is cancelled so its timer thread stops posting.
		getContentResolver().unregisterContentObserver(smsObserver);
		SMSBroadcastReceiver.setCodeListener(null);
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
		DialogUtil.release();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Only action code 8 is forwarded; it is reported to the user as a cancelled
		// authorization.
		if (action == 8) {
			thirdPartyHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press clears the flag, so leaving by Back shows no warning.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showGuardWarning = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The in-login flag is true only between onResume and onPause. If no deliberate exit
		// cleared showGuardWarning, the user is warned and AlarmService is started.
		TApplication.getInstance().setInLoginActivity(false);
		if (showGuardWarning) {
			// 登录界面被其他界面覆盖时提醒用户
			Toast.makeText(getApplicationContext(),
					"您的登录界面被覆盖，请确认登录环境是否安全",
					Toast.LENGTH_SHORT).show();
			startService(new Intent(this, AlarmService.class));
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Wechat button is hidden whenever the Wechat app is not installed, checked again on
		// every resume.
		if (TApplication.mWXApi.isWXAppInstalled()) {
			wechatLoginButton.setVisibility(View.VISIBLE);
		} else {
			wechatLoginButton.setVisibility(View.GONE);
		}
		TApplication.getInstance().setInLoginActivity(true);
	}

	@Override
	protected void onUserLeaveHint() {
		// Home and similar user-started exits count as deliberate, so onPause does not warn.
		showGuardWarning = false;
		super.onUserLeaveHint();
	}

}
