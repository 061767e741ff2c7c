package com.ralsarex.mobile72.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralsarex.mobile72.js.activity.LoginActivity;
import com.ralsarex.mobile72.js.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logs in through the real LoginActivity against the backend stand-in (a BackendRule must be active),
 * as a test's start behind the splash; returns the intent LoginActivity starts MainActivity with.
 */
public final class LoggedIn {
    public static final String TEACHER = "13800000001";
    public static final String PARENT = "13800000003";
    /** Teacher and parent: pass the role to take, R.id.llTeacher or R.id.llParent of the role dialog. */
    public static final String DUAL = "13800000004";
    /** A school-level account (userType 5) of the teachers' school. */
    public static final String SCHOOL = "13800000005";
    public static final String PASSWORD = "abc123";

    private LoggedIn() {
    }

    public static Intent as(String account) throws InterruptedException {
        return as(account, 0);
    }

    public static Intent as(String account, int role) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvTabPwd).performClick();
        ((EditText) login.findViewById(R.id.etUsername)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        if (role != 0) {
            BackendRule.waitFor("role dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(role) != null);
            ShadowDialog.getLatestDialog().findViewById(role).performClick();
        }
        BackendRule.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }
}
