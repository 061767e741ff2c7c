/*
 * Lets a user who signed in with a third-party account link it to a phone-number account by
 * proving ownership of the phone with an SMS code. Taps on the send-code button go through
 * requestSmsCode, which may detour through registerAccount for an unknown number. On success it
 * starts a one-second countdown on a Timer thread that reports to the main thread through
 * countdownHandler. An SMS content observer created in onCreate feeds incoming codes to
 * responseHandler, which fills the code field. The bind button validates the inputs, posts the
 * bind request and, on success, hands the third-party identity back to LoginActivity to complete
 * the login. loadData and releaseResources write the page-visit log entry and its leave time.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.Logger;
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

/**
 * 通过第三方账号登录后，首次点击需要绑定平台的账号
 */
public class BindAccountActivity extends BaseActivity {
    private static final String TAG = BindAccountActivity.class.getSimpleName();

    /*
     * views
     */
    private ImageView backButton;
    private ImageView thirdLoginIcon;
    private EditText usernameEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button bindButton;

    private String thirdUid, thirdAvatar, thirdName;
    /**
     * Stays -1 when the intent carries no type; then no icon is set and "-1" is sent as the
     * platform.
     */
    private int thirdType = -1;// 第三方账号类型 0微信 1QQ 2微博

    private SmsContentObserver smsObserver;
    /**
     * Created only once a code has actually been sent, so it is null until then; onDestroy checks
     * for that.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before another code may be requested; written by the Timer thread and reset to
     * 60 on the main thread when the countdown ends.
     */
    private int countdown = 60;

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Logger.debug("res=" + msg.obj);
            // Only non-empty text replaces the field, so an empty result leaves whatever the user
            // typed.
            if (!TextUtils.isEmpty(msg.obj.toString())) {
                codeEdit.setText(msg.obj.toString());
            }
        }

    };

    /**
     * Receives the remaining seconds in msg.what; with 60 the button reads "60s" in the highlight
     * colour followed by the wait tip.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            // At zero the button is usable again, the timer stops and the counter goes back to 60
            // for the next request.
            if (msg.what <= 0) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(getString(R.string.login_get_code));
                countdownTimer.cancel();
                countdown = 60;
            } else {
                String text = msg.what + "s";
                sendCodeButton.setText(Html.fromHtml("<font color='#4DC7FF'>"
                        + text + "</font>"
                        + getString(R.string.send_code_later_tips)));
            }
        }

    };

    /**
     * Must run after setContentView, and before readIntentExtras, which needs thirdLoginIcon.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        thirdLoginIcon = (ImageView) findViewById(R.id.third_login_bind_icon);
        usernameEdit = (EditText) findViewById(R.id.etUsername);
        codeEdit = (EditText) findViewById(R.id.etCode);
        sendCodeButton = (Button) findViewById(R.id.btnSendCode);
        bindButton = (Button) findViewById(R.id.bind_btn);
    }

    /**
     * Reads the third-party identity passed by the caller; these fields are later sent with the
     * register and bind requests and returned to LoginActivity.
     */
    private void readIntentExtras() {
        thirdUid = getIntent().getStringExtra("thirdUid");
        thirdType = getIntent().getIntExtra("thirdType", -1);
        thirdAvatar = getIntent().getStringExtra("thirdAvatar");
        thirdName = getIntent().getStringExtra("thirdName");
        if (thirdType == 0) {// 微信
            thirdLoginIcon.setImageResource(R.drawable.login_wechat);
        } else if (thirdType == 1) {// qq
            thirdLoginIcon.setImageResource(R.drawable.login_qq);
        } else if (thirdType == 2) {// 微博
            thirdLoginIcon.setImageResource(R.drawable.login_sina);
        }

    }

    private void setListeners() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BindAccountActivity.this.finish();
            }
        });
        sendCodeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the tap with the button's current label, so a tap during the countdown
                // records the countdown text.
                StatisticsLogger.getInstance(BindAccountActivity.this)
                        .logClick("TPLVGetCodeBtn",
                                sendCodeButton.getText().toString(), "", "", "");
                requestSmsCode();
            }
        });

        bindButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(BindAccountActivity.this)
                        .logClick("TPLVBindBtn",
                                bindButton.getText().toString(), "", "", "");
                attemptBind();
            }
        });

    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // Rejects an invalid phone number locally with a shake and a toast, sending nothing.
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        String phoneNum = usernameEdit.getEditableText().toString().trim();
        if (!CommonUtils.isValidPhoneNumber(phoneNum)) {
            usernameEdit.startAnimation(shake);
            ToastUtils.showTextToast(this,
                    getString(R.string.account_bind_right_phone_num_tips));
        } else {
            // Disabling the button before the request stops repeated taps from queuing several
            // sends; each failure path turns it back on.
            sendCodeButton.setEnabled(false);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("commandtype", "sendSMSCode");
            params.put("account", phoneNum);
            // The SMS purpose is sent as a fixed code; registerAccount uses a different one.
            params.put("smsType", "7");
            JsonPostRequest jsonRequest = new JsonPostRequest(
                    ApiConfig.sendSmsCodeUrl, Request.Method.POST, params, false,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            DialogUtil.dismissProgress();
                            Logger.debug("response=" + response);
                            if (response.optInt("ret") == 0) {
                                startCountdown();
                            } else if (response.optInt("ret") == 2) {
                                registerAccount();// 用户未注册
                            } else {// 非成功的
                                DialogUtil.dismissProgress();
                                ErrorHandler.handleResponseError(response, context);
                                sendCodeButton.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogUtil.dismissProgress();
                            ErrorHandler.handleVolleyError(error, context);
                            sendCodeButton.setEnabled(true);
                        }
                    });
            // Requests are queued under this activity's tag in the app-wide queue.
            TApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
        }
    }

    /**
     * 注册账户
     */
    private void registerAccount() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "register");
        params.put("account", usernameEdit.getEditableText().toString().trim());
        params.put("user_type", String.valueOf(3));
        params.put("userName", thirdName);
        params.put("userNickName", thirdName);
        params.put("smsType", String.valueOf(2));
        JsonPostRequest jsonRequest = new JsonPostRequest(
                ApiConfig.registerUrl, Request.Method.POST, params, false,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        if (response.optInt("ret") == 0) {
                            // The retry re-reads and re-validates the phone field, so text edited
                            // in the meantime is what gets sent.
                            requestSmsCode();
                        } else {// 非成功的
                            sendCodeButton.setEnabled(true);
                            DialogUtil.dismissProgress();
                            ErrorHandler.handleResponseError(response, context);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendCodeButton.setEnabled(true);
                        DialogUtil.dismissProgress();
                        ErrorHandler.handleVolleyError(error, context);
                    }
                });
        TApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    /**
     * Delay 0 and period 1000 ms: the first tick posts 60 at once, then 59, 58 and so on, so the
     * handler sees 0 about 60 seconds later.
     */
    private void startCountdown() {
        sendCodeButton.setEnabled(false);
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The post-decrement sends the current value and then lowers it, so the main
                // thread sees each number once.
                countdownHandler.sendEmptyMessage(countdown--);
            }
        }, 0, 1000);
    }

    /**
     * The bind request is sent only when every input check passes.
     */
    private void attemptBind() {
        if (validateBindInput()) {
            submitBind();
        }
    }

    /**
     * Checks run in order and stop at the first failure: an invalid phone, then an empty code,
     * then a code shorter than 6 characters. For example, a valid phone with code "123" fails the
     * third check; "123456" passes.
     */
    private boolean validateBindInput() {
        boolean flag = false;
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        String phoneNum = usernameEdit.getText().toString().trim();
        if (!CommonUtils.isValidPhoneNumber(phoneNum)) {
            usernameEdit.startAnimation(shake);
            ToastUtils.showTextToast(this,
                    getString(R.string.account_bind_right_phone_num_tips));
        } else if (codeEdit.getText().toString().trim().length() < 1) {
            codeEdit.startAnimation(shake);
            ToastUtils.showTextToast(this,
                    getString(R.string.account_bind_check_code_tips));
        } else if (codeEdit.getText().toString().trim().length() < 6) {
            codeEdit.startAnimation(shake);
            ToastUtils.showTextToast(this,
                    getString(R.string.account_bind_right_check_code_tips));
        } else {
            flag = true;
        }
        return flag;
    }

    private void submitBind() {
        // A progress dialog stays up until either response callback dismisses it.
        DialogUtil.showProgress("绑定中...", context, false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "thirdAppLoginBind");
        params.put("account", usernameEdit.getEditableText().toString().trim());
        params.put("code", codeEdit.getText().toString().trim());
        params.put("uid", thirdUid);
        // The platform travels as the numeric third-party type, e.g. "1" for QQ.
        params.put("platform", String.valueOf(thirdType));
        JsonPostRequest jsonRequest = new JsonPostRequest(
                ApiConfig.thirdAppLoginBindUrl, Request.Method.POST, params, false,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        if (response.optInt("ret") == 0) {
                            // Relies on a live LoginActivity reference to finish the third-party
                            // login with the same identity before this screen closes.
                            LoginActivity.instance
                                    .loginWithThirdPartyAccount(thirdType,
                                            thirdUid, thirdAvatar, thirdName);
                            BindAccountActivity.this.finish();
                        } else {// 非成功的
                            DialogUtil.dismissProgress();
                            ErrorHandler.handleResponseError(response, context);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissProgress();
                        ErrorHandler.handleVolleyError(error, context);
                    }
                });
        TApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    /**
     * Fills and logs the page-entry record; releaseResources later adds the leave time to the same
     * object.
     */
    @Override
    protected void loadData() {
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        pageLog.userType = "N";
        // 跳转进来
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "ThirdPartLoginViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.getCurrentTime();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    @Override
    protected void releaseResources() {
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.getCurrentTime();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up the views.
        setContentView(R.layout.activity_account_bind);
        smsObserver = new SmsContentObserver(this, responseHandler);
        // The observer is registered with descendant notification on, so changes under its URI
        // also reach it; onDestroy unregisters it.
        getContentResolver().registerContentObserver(smsObserver.smsUri, true,
                smsObserver);
        setTitleText(getResources().getString(R.string.account_bind_title));
        setSubtitle("ThirdPartLoginViewController");
        // Order matters: views first, then the extras that set the icon, then the listeners that
        // use both.
        bindViews();
        readIntentExtras();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregistering the observer and cancelling the timer keep SMS callbacks and countdown
        // ticks from reaching this activity after it is destroyed.
        getContentResolver().unregisterContentObserver(smsObserver);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
