/*
 * Runs the sign-up screen: the phone number is checked locally before any request, the code
 * request disables its button and, on success, starts a 60-second countdown, and submit validates
 * the whole form before posting it. A content observer registered in onCreate is handed
 * resultHandler, which writes any non-empty text it receives into the code field. A successful
 * registration opens LoginActivity with the account and this page's URL and title, then closes
 * this screen. loadData and releaseResources record page entry and exit times through
 * StatisticsLogger, and onDestroy unregisters the observer and stops the timer.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.receiver.SmsContentObserver;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button showPwdButton, showPwdAgainButton, registerButton, sendCodeButton;
	private EditText username, password, passwordAgain, realName, nickname, code, invitationCode;

	private TextView tabTeacher, tabParent;

	private String TAG = RegisterActivity.class.getSimpleName();

	public static void launch(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Registered with notifyForDescendants set to true, so changes under sub-URIs of smsUri
		// also reach the observer; it must be unregistered in onDestroy.
		contentObserver = new SmsContentObserver(this, resultHandler);
		getContentResolver().registerContentObserver(contentObserver.smsUri, true, contentObserver);
		setTitleText(getResources().getString(R.string.register_title));
		setSubtitle(pageUrl);
		bindViews();
	}

	private void bindViews() {
		tabTeacher = (TextView) findViewById(R.id.tvTabTeacher);
		tabTeacher.setOnClickListener(this);
		tabParent = (TextView) findViewById(R.id.tvTabParent);
		tabParent.setOnClickListener(this);
		// Parent is the default tab, so unless the teacher tab is tapped, requestRegister sends
		// user type 3.
		tabParent.setSelected(true);
		password = (EditText) findViewById(R.id.etPassword);
		passwordAgain = (EditText) findViewById(R.id.etPasswordAgian);
		showPwdButton = (Button) findViewById(R.id.btnShowPwd);
		showPwdButton.setOnClickListener(this);
		showPwdAgainButton = (Button) findViewById(R.id.btnShowPwdAgian);
		showPwdAgainButton.setOnClickListener(this);
		username = (EditText) findViewById(R.id.etUsername);
		code = (EditText) findViewById(R.id.etCode);
		realName = (EditText) findViewById(R.id.etRealname);
		nickname = (EditText) findViewById(R.id.etNickname);
		invitationCode = (EditText) findViewById(R.id.etInvitationCode);
		registerButton = (Button) findViewById(R.id.btnRegister);
		registerButton.setOnClickListener(this);
		sendCodeButton = (Button) findViewById(R.id.btnSendCode);
		sendCodeButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void submitRegister() {
		if (validateForm()) {
			requestRegister();
		}
	}

	/**
	 * Rebuilds model from the current field text on every call, then runs the checks in order; the
	 * first one that fails shakes its field, shows a toast and returns false, so only one problem
	 * is reported per tap.
	 */
	private boolean validateForm() {
		model = new RegisterModel();
		model.account = username.getText().toString().trim();
		model.code = code.getText().toString().trim();
		// Real name and nickname are not trimmed, so spaces count toward the length check here.
		model.realName = realName.getText().toString();
		model.nickname = nickname.getText().toString();
		model.password = password.getText().toString().trim();
		model.passwordAgain = passwordAgain.getText().toString().trim();
		model.invitationCode = invitationCode.getText().toString().trim();
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);

		if (!CommonUtils.isValidPhoneNumber(model.account)) {
			username.startAnimation(shake);
			ToastUtils.showTextToast(this, "请输入正确的手机号码！");
			return false;
		} else if (model.code.length() < 1) {
			code.startAnimation(shake);
			ToastUtils.showTextToast(this, "请输入验证码！");
			return false;
		} else if (model.code.length() < 6) {
			code.startAnimation(shake);
			ToastUtils.showTextToast(this, "请输入正确的验证码！");
			return false;
		} else if (model.realName.length() < 1) {
			realName.startAnimation(shake);
			ToastUtils.showTextToast(this, "请输入真实姓名！");
			return false;
		} else if (model.password.length() < 1) {
			password.startAnimation(shake);
			ToastUtils.showTextToast(this, "请输入密码！");
			return false;
		} else if (model.passwordAgain.length() < 1) {
			passwordAgain.startAnimation(shake);
			ToastUtils.showTextToast(this, "请输入确认密码！");
			return false;
		} else if (!(model.password.length() >= 6 && CommonUtils.isLetterDigitMix(model.password))) {
			password.startAnimation(shake);
			ToastUtils.showTextToast(this, "密码必须为6-12位数字和字母组合！");
			return false;
		} else if (!model.password.equals(model.passwordAgain)) {
			password.startAnimation(shake);
			ToastUtils.showTextToast(this, "两次输入密码必须一致！");
			return false;
		} else {

			return true;
		}
	}

	private String pageUrl = "RegisterViewController";
	/**
	 * Set by validateForm and read by requestRegister and by the success listener, which uses
	 * model.account after the request returns.
	 */
	private RegisterModel model = null;

	/**
	 * Posts the validated model to ApiConfig.registerUrl; the request is queued under TAG through
	 * the shared application queue, and both listeners dismiss the progress dialog before acting
	 * on the result.
	 */
	private void requestRegister() {
		if (model == null) {
			ToastUtils.showTextToast(this, "注册失败");
		} else {
			// For teacher
			model.userType = tabTeacher.isSelected() ? 1 : 3;
			Logger.debug(TAG + model.toString());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("commandtype", "register");
			params.put("account", model.account);
			// The server receives the value from CommonUtils.md5, not the typed password.
			params.put("password", model.getMd5Password());
			params.put("smsCode", model.code);
			params.put("user_type", "" + model.userType);
			params.put("userName", model.realName);
			params.put("userNickName", model.nickname);
			// Uses the same smsType value as requestSmsCode, so the code sent in this request
			// matches the kind that was requested.
			params.put("smsType", "2");
			params.put("invitationCode", model.invitationCode);

			JsonPostRequest request = new JsonPostRequest(ApiConfig.registerUrl, 1, params, false,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject result) {
							DialogUtil.dismissProgress();
							// A missing "ret" key also gives 0 from optInt, so such a response is
							// treated as success.
							if (result.optInt("ret") == 0) {
								ToastUtils.showTextToast(context, "注册成功");
								Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
								intent.putExtra("account", model.account);
								// These two extras are the keys that loadData reads to fill the
								// page log's source URL and title.
								intent.putExtra("keyPageUrl", pageUrl);
								intent.putExtra("keyPageTitle", getTitleText());
								startActivity(intent);
								finish();
							} else { // ret != 0
								DialogUtil.dismissProgress();
								ErrorHandler.handleError(result, context);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.dismissProgress();
							ErrorHandler.handleError(error, context);
						}
					});
			TApplication.getInstance().addToRequestQueue(request, TAG);
		}
	}

	/**
	 * Holds one snapshot of the form; userType starts at 1 but requestRegister always overwrites
	 * it from the tab state.
	 */
	class RegisterModel {
		public String account = "";
		public String password = "", passwordAgain = "";
		public String code = "";
		public int userType = 1;
		public String realName = "";
		public String nickname = "";
		public String invitationCode = "";

		public RegisterModel() {
		}

		public String getMd5Password() {
			return CommonUtils.md5(password);
		}

		// Passwords are masked because this text is written to the log.
		@Override
		public String toString() {
			return "RegisterModel****account:" + account + ",password:***,md5 password:***"
					+ ",passwordAgain:***,code:" + code + ",userType:" + userType
					+ ",realName:" + realName + ",nickname:" + nickname + ",nickname:" + invitationCode;
		}
	}

	/**
	 * Switches between hidden and visible text by comparing the exact input-type value; the
	 * button's selected state mirrors the visible state.
	 */
	private void togglePasswordVisible() {
		if (password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			showPwdButton.setSelected(false);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Changing the input type moves the cursor, so it is put back at the end of the text.
			password.setSelection(password.getText().toString().length());
		} else {
			showPwdButton.setSelected(true);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			password.setSelection(password.getText().toString().length());
		}
	}

	private void togglePasswordAgainVisible() {
		if (passwordAgain.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			showPwdAgainButton.setSelected(false);
			passwordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordAgain.setSelection(passwordAgain.getText().toString().length());
		} else {
			showPwdAgainButton.setSelected(true);
			passwordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordAgain.setSelection(passwordAgain.getText().toString().length());
		}
	}

	private SmsContentObserver contentObserver;

	/**
	 * Created on the thread that builds the activity, so messages from the observer are handled
	 * there and can update the code field directly.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.debug("res=" + msg.obj);
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				code.setText(msg.obj.toString());
			}
		}
	};

	/**
	 * Checks the phone number first and sends no request if it is invalid.
	 */
	private void requestSmsCode() {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		String account = username.getEditableText().toString().trim();
		if (!CommonUtils.isValidPhoneNumber(account)) {
			username.startAnimation(shake);
			ToastUtils.showTextToast(this, "请输入正确的手机号码！");
			return;
		}

		// Disabled before the request so repeated taps cannot send more codes; failure paths
		// re-enable it, and success hands control to the countdown.
		sendCodeButton.setEnabled(false);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "sendSMSCode");
		params.put("account", account);
		params.put("smsType", "2");

		JsonPostRequest request = new JsonPostRequest(ApiConfig.sendSmsCodeUrl, 1, params, false,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						Logger.debug("response=" + response);
						if (response.optInt("ret") == 0) {
							startCountdown();
						} else { // ret != 0
							DialogUtil.dismissProgress();
							ErrorHandler.handleError(response, context);
							sendCodeButton.setEnabled(true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, context);
						sendCodeButton.setEnabled(true);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);

	}

	// %%%%%%%%%%%%%%%%%%%%%%%%%%%% Statistics

	@Override
	protected void loadData() {
		// Builds the entry record: the source page comes from the keyPageUrl and keyPageTitle
		// extras when present, otherwise from PageStackManager's current page.
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = "N";
		String keyPageUrl = getIntent().getStringExtra("keyPageUrl");
		if (TextUtils.isEmpty(keyPageUrl)) {
			pageLog.sourceUrl = PageStackManager.getInstance().currentPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().currentPageTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = pageUrl;
		pageLog.pageTitle = "注册";
		pageLog.enterTime = TimeUtils.currentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		// Only updates the leave time if loadData created a record.
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.currentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	private Timer timer;
	/**
	 * Value sent on the next timer tick; reset to 60 when the countdown finishes.
	 */
	int countdown = 60;
	/**
	 * Receives the remaining seconds as msg.what from the timer thread and updates the button on
	 * the thread that created this handler.
	 */
	private Handler countdownHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// At 0 the button is restored, the timer is cancelled and the count reset, so the next
			// successful code request starts again from 60.
			if (msg.what <= 0) {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(getString(R.string.login_get_code));
				timer.cancel();
				countdown = 60;
			} else {
				int i = msg.what;
				String sencondStr = i + "s";
				// Shows the seconds in a coloured span followed by the send_code_later_tips
				// string.
				sendCodeButton.setText(Html.fromHtml("<font color='#4DC7FF'>"+sencondStr+"</font>"+getString(R.string.send_code_later_tips)));
			}
		};
	};

	/**
	 * The first tick fires immediately with 60, then one per second: 59, 58 and so on, reaching 0
	 * after about 60 seconds.
	 */
	public void startCountdown() {
		sendCodeButton.setEnabled(false);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Posts the current value and then decrements it, so the handler sees 60 first and
				// 0 last.
				countdownHandler.sendEmptyMessage(countdown--);
			}
		}, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		// Each logged button tap is recorded with StatisticsLogger before the action runs.
		switch (v.getId()) {
		case R.id.btnSendCode:
			StatisticsLogger.getInstance(this).logClick("RVSendCodeBtn", sendCodeButton.getText().toString(), "","", "");
			requestSmsCode();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.btnShowPwd:
			StatisticsLogger.getInstance(this).logClick("RVShowPasswordBtn", "", "","", "");
			togglePasswordVisible();
			break;
		case R.id.btnShowPwdAgian:
			StatisticsLogger.getInstance(this).logClick("RVShowPasswordAginBtn", "", "","", "");
			togglePasswordAgainVisible();
			break;
		case R.id.btnRegister:
			StatisticsLogger.getInstance(this).logClick("RVSubmitRegisterBtn",
					registerButton.getText().toString(), "", "", "");
			submitRegister();
			break;
		case R.id.tvTabTeacher:
			StatisticsLogger.getInstance(this).logClick("RVTabTeacherBtn", tabTeacher.getText().toString(), "", "", "");
			// Exactly one tab stays selected; requestRegister reads only the teacher tab's state.
			tabTeacher.setSelected(true);
			tabParent.setSelected(false);
			break;
		case R.id.tvTabParent:
			StatisticsLogger.getInstance(this).logClick("RVTabParentBtn", tabParent.getText().toString(), "", "", "");
			tabTeacher.setSelected(false);
			tabParent.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(contentObserver);
		// timer is null if no code request has ever succeeded.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
