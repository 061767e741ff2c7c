/*
 * Runs a change-password screen: it reads the old, new and confirm fields, checks them locally,
 * and on success posts MD5 hashes of both passwords to the update endpoint. While the request
 * runs, the submit button is disabled and a progress dialog is shown; both the response and the
 * error listener undo this. Page entry and leave are recorded through StatisticsLogger using the
 * same PageLog object. Pressing back while the dialog is showing cancels every queued request
 * tagged with TAG instead of closing the screen.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also serves as the request-queue tag, so cancelling by TAG cancels any pending request
     * queued under this class's simple name.
     */
    private static final String TAG = PasswordEditActivity.class.getSimpleName();
    /** 当前打开的修改密码页，MainActivity 打开时关掉它 */
    public static PasswordEditActivity instance;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText rePasswordInput;
    private Button submitButton;

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        oldPasswordInput = (EditText) findViewById(R.id.input_old_passsword);
        newPasswordInput = (EditText) findViewById(R.id.input_new_password);
        rePasswordInput = (EditText) findViewById(R.id.input_re_password);

    }

    @Override
    protected void loadData() {
        // Reuses a PageLog that already exists, otherwise creates one; releaseResources later
        // updates this same object.
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        // "G" when isLoggedIn() is true, otherwise "R".
        pageLog.userType =isLoggedIn() ? "G" : "R";
        // Only keyPageUrl is tested, so when it is present the title comes from keyPageTitle even
        // if that extra is absent.
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))){
            pageLog.sourceUrl= PageStackManager.getInstance().getCurrentPageUrl();
            pageLog.sourceTitle=PageStackManager.getInstance().getCurrentPageTitle();

        }else {
            pageLog.sourceUrl= getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle=getIntent().getStringExtra("keyPageTitle");
        }

        // Same constant passed to setSubtitle in onCreate.
        pageLog.pageUrl = "PasswordSetViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.currentTime();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";

        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    @Override
    protected void releaseResources() {
        // Leave time is written only when a PageLog exists, and it updates the record that logPage
        // created.
        if (null != pageLog){
            pageLog.leaveTime=TimeUtils.currentTime();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    public void submitPassword() {
        String oldPassword = oldPasswordInput.getEditableText().toString();
        String newPassword = newPasswordInput.getEditableText().toString();
        String rePassword = rePasswordInput.getEditableText().toString();

        // Checks run in order and the first failure shows its toast and returns without a request,
        // so an empty old field is reported before a mismatch.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showTextToast(this, "请输入旧密码！");
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showTextToast(this, "请输入新密码！");
        } else if (TextUtils.isEmpty(rePassword)) {
            ToastUtils.showTextToast(this, "请确认新密码！");
        } else if (!rePassword.equals(newPassword)) {
            ToastUtils.showTextToast(this, "两次填写的密码不一致！");
        } else if (!newPassword.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$")) {
            // 6-16 letters and digits, mixing both kinds
            ToastUtils.showTextToast(this, "密码6-16位，且只支持数字，大小写字母,密码组成需要数字和字母混合，不能单纯数字或是字母");
        } else {
            // Reached only when the new password is 6–16 letters or digits containing both kinds:
            // "abc123" passes, while "123456", "abcdef" and "ab1" are rejected above.
            hideKeyboard(oldPasswordInput.getWindowToken());
            hideKeyboard(newPasswordInput.getWindowToken());
            hideKeyboard(rePasswordInput.getWindowToken());
            // Only the MD5 of each password is sent; commandtype names the server operation.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("commandtype", "updatePassword");
            params.put("oldPassword", CommonUtils.md5(oldPassword));
            params.put("newPassword", CommonUtils.md5(newPassword));

            // Disabling the button before enqueueing blocks a second tap from sending a duplicate
            // request while this one is pending.
            submitButton.setEnabled(false);
            DialogUtil.showProgress("", this, true);
            JsonPostRequest request = new JsonPostRequest(ApiConfig.updatePasswordUrl, 1, params, true, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogUtil.dismissProgress();
                    submitButton.setEnabled(true);
                    // optInt yields 0 when "ret" is missing or not numeric, so such a response
                    // takes the success branch.
                    int ret = response.optInt("ret");
                    if (ret == 0) {
                        ToastUtils.showTextToast(PasswordEditActivity.this, "密码修改成功");
                        finish();
                    } else {
                        ErrorHandler.handleError(response, PasswordEditActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtil.dismissProgress();
                    submitButton.setEnabled(true);
                    ErrorHandler.handleError(error, PasswordEditActivity.this);
                }
            });
            // The TAG lets onKeyUp cancel this request through cancelPendingRequests.
            TApplication.getInstance().addToRequestQueue(request, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The click is logged before validation, so it is recorded even when
                // submitPassword stops at a toast.
                StatisticsLogger.getInstance(this).logClick("PSVSubmitEditPasswordBtn", submitButton.getText().toString(), "", "", "");
                submitPassword();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets other screens reach and close the open instance; onDestroy clears it.
        instance = this;
        setContentView(R.layout.activity_account_password);
        setTitleText("修改密码");
        setSubtitle("PasswordSetViewController");
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points here, so destroying an older instance does not
        // erase a newer one's registration.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Applies only to the first back release while the shared progress dialog is visible. It
        // dismisses the dialog, cancels the request and re-enables the button, then consumes the
        // event so the activity stays open; any other key goes to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && DialogUtil.progressDialog != null && DialogUtil.progressDialog.isShowing()) {
            DialogUtil.dismissProgress();
            TApplication.getInstance().cancelPendingRequests(TAG);
            submitButton.setEnabled(true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
