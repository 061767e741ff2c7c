package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SMS code log-in, register, reset password, bind a QQ account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String NEW_NUMBER = "13900000009";

    @Rule
    public BackendRule backend = new BackendRule();

    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void signOutOfQq() {
        Tencent.setSignedInAccountForTest(null, null, null);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Taps the screen's send-code button and returns the code the stand-in texted. */
    private String sendCode(Activity screen, String account, String smsType) throws Exception {
        screen.findViewById(R.id.btnSendCode).performClick();
        BackendRule.waitFor("SMS code", () -> backend.state().smsCode(account, smsType) != null);
        return backend.state().smsCode(account, smsType);
    }

    /** The next screen the activity starts, once the stand-in's replies have led there. */
    private static Intent next(Activity screen, Class<?> expected) throws Exception {
        BackendRule.waitFor(expected.getSimpleName(), () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void logInWithPassword(LoginActivity screen, String account, String password) {
        screen.findViewById(R.id.tvTabPwd).performClick();
        type(screen, R.id.etUsername, account);
        type(screen, R.id.etPassword, password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void smsCodeLogsInAndAWrongCodeIsRefused() throws Exception {
        login.findViewById(R.id.tvTabCode).performClick();
        type(login, R.id.etUsername, "13800000001");
        String code = sendCode(login, "13800000001", "1");

        type(login, R.id.etCode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        login.findViewById(R.id.btnLogin).performClick();
        BackendRule.waitFor("server msg", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.etCode, code);
        login.findViewById(R.id.btnLogin).performClick();
        next(login, MainActivity.class);
        assertEquals("王老师", TApplication.getInstance().getDefaultAccount().getUserName());
    }

    @Test
    public void registeredAccountComesBackFilledInAndLogsIn() throws Exception {
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                next(login, RegisterActivity.class)).setup().get();
        type(register, R.id.etUsername, "13800000001");
        register.findViewById(R.id.btnSendCode).performClick();
        BackendRule.waitFor("taken number refused", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.etUsername, NEW_NUMBER);
        type(register, R.id.etCode, sendCode(register, NEW_NUMBER, "2"));
        type(register, R.id.etRealname, "孙家长");
        type(register, R.id.etPassword, "pass123");
        type(register, R.id.etPasswordAgian, "pass123");
        register.findViewById(R.id.btnRegister).performClick();

        LoginActivity back = Robolectric.buildActivity(LoginActivity.class,
                next(register, LoginActivity.class)).setup().get();
        assertEquals(NEW_NUMBER, text(back, R.id.etUsername));
        logInWithPassword(back, NEW_NUMBER, "pass123");
        next(back, MainActivity.class);
        assertEquals("孙家长", TApplication.getInstance().getDefaultAccount().getUserName());
    }

    @Test
    public void resetPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        type(login, R.id.etUsername, "13800000001");
        login.findViewById(R.id.btnForgetPassword).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                next(login, ForgotPasswordActivity.class)).setup().get();
        type(forgot, R.id.etCode, sendCode(forgot, "13800000001", "3"));
        type(forgot, R.id.etPassword, "newpass1");
        type(forgot, R.id.etPasswordAgian, "newpass1");
        forgot.findViewById(R.id.btnOk).performClick();

        LoginActivity back = Robolectric.buildActivity(LoginActivity.class,
                next(forgot, LoginActivity.class)).setup().get();
        logInWithPassword(back, text(back, R.id.etUsername), "abc123");
        BackendRule.waitFor("old password refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logInWithPassword(back, "13800000001", "newpass1");
        next(back, MainActivity.class);
    }

    @Test
    public void unboundQqAccountIsBoundToANewNumberAndLogsIn() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(login.getPackageManager()).installPackage(qq);
        Tencent.setSignedInAccountForTest("qq-open-id-1", "小孙", "http://127.0.0.1/qq.png");
        login.findViewById(R.id.qq_login).performClick();
        Intent qqSignIn = shadowOf(login).getNextStartedActivity(); // the QQ app, asked for a result
        shadowOf(login).receiveResult(qqSignIn, Activity.RESULT_OK, new Intent());

        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class,
                next(login, BindAccountActivity.class)).setup().get();
        type(bind, R.id.etUsername, NEW_NUMBER);
        type(bind, R.id.etCode, sendCode(bind, NEW_NUMBER, "7")); // ret 2: registers the number first
        bind.findViewById(R.id.bind_btn).performClick();

        next(login, MainActivity.class);
        assertEquals(NEW_NUMBER, backend.state().object("thirdPartyBindings").getString("1:qq-open-id-1"));
        assertEquals("小孙", TApplication.getInstance().getDefaultAccount().getUserName());
    }
}
