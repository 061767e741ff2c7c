/*
 * Resets an account password using an SMS verification code. The send-code button checks the phone
 * number and posts sendSMSCode with smsType 3. On success, a Timer ticks once per second through
 * countdownHandler to run a 60-second countdown on the button. An SmsContentObserver registered in
 * onCreate passes incoming code text to smsHandler, which fills the code field. The OK button
 * validates the fields into a ResetPasswordModel, then posts resetPassword with an MD5 of the new
 * password. On ret 0 it opens LoginActivity with the account and finishes. onDestroy unregisters
 * the observer and cancels the timer.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.util.Logger;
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

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText usernameInput;
	private EditText codeInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;

	private Button showPwdButton;
    private Button showPwdAgainButton;
	private Button sendCodeButton;
	private Button okButton;


    /**
     * Used both as the log prefix and as the request queue tag for both requests.
     */
    private String tag = ForgotPasswordActivity.class.getSimpleName();
	/**
	 * Rebuilt on every validateForm call and read again by the reset response callback.
	 */
	private ResetPasswordModel form = null;
	/**
	 * Only used to prefill the phone field. The requests read the field's current text instead.
	 */
	private String username;


    /**
     * A null username leaves the phone field empty, because TextView treats null text as empty.
     */
    public static void start(Context context, String username) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

	private void bindViews() {
        usernameInput = (EditText) findViewById(R.id.etUsername);
        username = getIntent().getStringExtra("username");
        // Prefills the phone field with the username extra, which the user may still edit.
        usernameInput.setText(username);
        codeInput = (EditText) findViewById(R.id.etCode);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etPasswordAgian);

		showPwdButton = (Button) findViewById(R.id.btnShowPwd);
		showPwdButton.setOnClickListener(this);
        showPwdAgainButton = (Button) findViewById(R.id.btnShowPwdAgian);
        showPwdAgainButton.setOnClickListener(this);
		sendCodeButton = (Button) findViewById(R.id.btnSendCode);
		sendCodeButton.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);


        findViewById(R.id.back).setOnClickListener(this);
	}

	private void submitReset() {
		if (validateForm()) {
			requestReset();
		}
	}
	/**
	 * Checks run in order, and only the first failure shakes its field and shows a toast. Example:
	 * the code "12345" passes the empty check but fails the six-character check. Every value is
	 * trimmed first, so leading or trailing spaces are never sent.
	 */
	private boolean validateForm() {
		boolean flag = false;
		form = new ResetPasswordModel();
        form.username = usernameInput.getText().toString().trim();
		form.code = codeInput.getText().toString().trim();
		form.password = passwordInput.getText().toString().trim();
		form.confirmPassword = confirmPasswordInput.getText().toString().trim();

        Animation animation_shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		if (!CommonUtils.isValidPhoneNumber(form.username)){
			usernameInput.startAnimation(animation_shake);
			ToastUtils.showTextToast(ForgotPasswordActivity.this, "请输入正确的手机号码！");
		} else if (form.code.length() < 1) {
			codeInput.startAnimation(animation_shake);
			ToastUtils.showTextToast(ForgotPasswordActivity.this, "请输入验证码！");
		} else if (form.code.length() < 6) {
			codeInput.startAnimation(animation_shake);
			ToastUtils.showTextToast(ForgotPasswordActivity.this, "请输入正确的验证码！");
		} else if (form.password.length() < 1) {
			passwordInput.startAnimation(animation_shake);
			ToastUtils.showTextToast(ForgotPasswordActivity.this, "请输入密码！");
		} else if (form.confirmPassword.length() < 1) {
			confirmPasswordInput.startAnimation(animation_shake);
			ToastUtils.showTextToast(ForgotPasswordActivity.this, "请输入确认密码！");
		} else if (form.password.length() < 6 || (!CommonUtils.isLetterDigitMix(form.password))) {
			passwordInput.startAnimation(animation_shake);
			ToastUtils.showTextToast(ForgotPasswordActivity.this, "密码必须为6-12位数字和字母组合！");
		} else if (!form.password.equals(form.confirmPassword)) {
			// A mismatch shakes the first password field, not the confirmation field.
			passwordInput.startAnimation(animation_shake);
			ToastUtils.showTextToast(ForgotPasswordActivity.this, "两次输入密码必须一致！");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
     * 密码重置HTTP请求
     */
    private void requestReset() {
        if(form == null)
        {
            ToastUtils.showTextToast(this, "密码重置失败");
        }
        else{
            // The model's toString includes the account and code but neither password.
            Logger.log(tag + form.toString());
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("commandtype", "resetPassword");
            param.put("account", form.username);
            // Only the MD5 from CommonUtils.md5 is sent, never the plain password.
            param.put("password", form.md5Password());
            param.put("smsCode", form.code);//验证码
            param.put("smsType", "3");//验证码类型3: 找回密码
            JsonPostRequest request = new JsonPostRequest(ApiConfig.resetPasswordUrl,
                Request.Method.POST, param, false,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        if (response.optInt("ret") == 0) {
                        	ToastUtils.showTextToast(context, "密码重置成功");
                            Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                            // LoginActivity receives the account and this page as its source page.
                            intent.putExtra("account", form.username);
                            intent.putExtra("keyPageUrl","FindBackPasswordViewController");
                            intent.putExtra("keyPageTitle",getTitleText());
                            startActivity(intent);
                            finish();
                        } else {
                            DialogUtil.dismissProgress();
                            // Server-side failures, such as a rejected code, go to ErrorHandler,
                            // and the user stays on the form.
                            ErrorHandler.handleError(response, context);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissProgress();
                        ErrorHandler.handleError(error, context);
                    }
                }
            );

            TApplication.getInstance().addToRequestQueue(request, tag);
        }

    }

	private void toggleNewPassword() {
        // Only the exact value TEXT plus VISIBLE_PASSWORD counts as visible. Any other input type,
        // including the one from the layout, switches to visible. The button's selected state
        // mirrors visibility, and the cursor is moved back to the end after each type change.
        if(passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            showPwdButton.setSelected(false);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setSelection(passwordInput.getText().toString().length());
        } else {
            showPwdButton.setSelected(true);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordInput.setSelection(passwordInput.getText().toString().length());
        }
	}

    /**
     * Same toggle as toggleNewPassword, applied to the confirmation field and its own button.
     */
    private void toggleConfirmPassword() {
        if(confirmPasswordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            showPwdAgainButton.setSelected(false);
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
        } else {
            showPwdAgainButton.setSelected(true);
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
        }
    }

	private void requestSmsCode() {
        Animation animation_shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        // Reads the field rather than the username extra, so edits made by the user are used.
        String usernamefromEdit = usernameInput.getEditableText().toString().trim();
        if (!CommonUtils.isValidPhoneNumber(usernamefromEdit)){
            usernameInput.startAnimation(animation_shake);
            ToastUtils.showTextToast(ForgotPasswordActivity.this, "请输入正确的手机号码！");
        }else{
            // The button is disabled before sending to block repeat taps. It is re-enabled on a
            // server or network failure. On success it stays disabled until the countdown ends.
            sendCodeButton.setEnabled(false);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("commandtype", "sendSMSCode");
            param.put("account", usernamefromEdit);
            param.put("smsType", "3");
            JsonPostRequest request = new JsonPostRequest(ApiConfig.sendSmsCodeUrl,
                    Request.Method.POST, param, false,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogUtil.dismissProgress();
                            Logger.log("response=" + response);
                            if (response.optInt("ret") == 0) {
                                startCountdown();
                            } else {
                                DialogUtil.dismissProgress();
                                ErrorHandler.handleError(response, context);
                                sendCodeButton.setEnabled(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogUtil.dismissProgress();
                            ErrorHandler.handleError(error, context);
                            sendCodeButton.setEnabled(true);
                        }
                    }
            );
            TApplication.getInstance().addToRequestQueue(request, tag);
        }
   
    }

    /**
     * Every field defaults to the empty string, so the length checks in validateForm never see
     * null.
     */
    class ResetPasswordModel {
		public String username = "";
		public String password = "";
        public String confirmPassword = "";
		public String code = "";

        public String md5Password() {
            return CommonUtils.md5(password);
        }

    	@Override
		public String toString() {
    		// Both passwords are left out so that logging the model does not expose them.
    		return "RegisterModel****"
    				+ "account:" + username
    				+ ","+ "code:" + code;
    	}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the main
	 * thread. It expects msg.obj to be non-null text.
	 */
	private Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 验证码
			Logger.log("res="+msg.obj);
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				codeInput.setText(msg.obj.toString());
			}
		}
	};

	private SmsContentObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		//注册内容观察者，获取短信验证码
		smsObserver = new SmsContentObserver(this, smsHandler);
		// With the descendants flag set to true, changes under child URIs of smsUri are also
		// reported.
		getContentResolver().registerContentObserver(smsObserver.smsUri, true, smsObserver);
        setTitleText(getResources().getString(R.string.reset_password));
        setSubtitle("FindBackPasswordViewController");
		bindViews();
	}
	
	@Override
	protected void onDestroy() {
		// 解除短信观察者的监听
		getContentResolver().unregisterContentObserver(smsObserver);
		// Stops the timer task from posting further countdown ticks after the screen is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/*send_verifycode quest to get code*/
	int countdown = 60;
	private Timer countdownTimer;
	/**
	 * Receives ticks from the timer thread and updates the button on the main thread.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// At 0 the button is restored and the timer cancelled. countdown, already decremented
			// to -1, is reset to 60 for the next send.
			if(msg.what <= 0){
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(getString(R.string.login_get_code));
				countdownTimer.cancel();
				countdown = 60;
			}else{
				String msgText = msg.what + "s";
				// Shows the remaining seconds in colour, followed by the send_code_later_tips
				// text.
				String htmlText = "<font color='#4DC7FF'>"+msgText+"</font>"+getString(R.string.send_code_later_tips);
				sendCodeButton.setText(Html.fromHtml(htmlText));
			}
		}
	};
	/**
	 * Called only after a successful send, while the button is already disabled. Each call creates
	 * a new Timer and stores it in countdownTimer.
	 */
	public void startCountdown() {
		sendCodeButton.setEnabled(false);
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so it only posts the value and never
				// touches views directly.
				countdownHandler.sendEmptyMessage(countdown--);
			}
		}, 0, 1000);
	}

    //统计
    @Override
    protected void loadData() {
        if(pageLog == null) {
            pageLog = new PageLog();
        }
        // Always logged with user type "N" on this screen.
        pageLog.userType = "N";
        if(TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getCurrentTitle();
        }else{
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "FindBackPasswordViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.now();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";

        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    @Override
    protected void releaseResources() {
        if(pageLog != null) {
            pageLog.leaveTime = TimeUtils.now();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShowPwd:
            StatisticsLogger.getInstance(ForgotPasswordActivity.this).logClick("FBPVShowPasswordBtn","","","","");
			toggleNewPassword();
			break;
        case R.id.btnShowPwdAgian:
            StatisticsLogger.getInstance(ForgotPasswordActivity.this).logClick("FBPVShowPasswordAginBtn","","","","");
            toggleConfirmPassword();
            break;
		case R.id.btnOk:
            // The button's current label is recorded with the click.
            StatisticsLogger.getInstance(this).logClick("FBPVResetPasswordBtn",okButton.getText().toString(),"","","");
			submitReset();
			break;
		case R.id.btnSendCode:
            // The recorded label may be the countdown text if the button is tapped while still
            // counting down.
            StatisticsLogger.getInstance(ForgotPasswordActivity.this).logClick("FBPVSendCodeBtn",sendCodeButton.getText().toString(),"","","");
			requestSmsCode();
			break;
        case R.id.back:
            finish();
            break;
		default:
			break;
		}
	}

}
