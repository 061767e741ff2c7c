package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.widget.CommonDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone number and password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvTabPwd).performClick(); // password log-in tab
    }

    private void submit(String account, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** login -> loginInfo (account saved) -> updatePlugin with the new token -> MainActivity. */
    private AccountData awaitMainActivity() throws Exception {
        BackendRule.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull("no token error on the way", shadowOf(login).getNextStartedActivity());
        AccountData account = TApplication.getInstance().getDefaultAccount();
        assertNotNull("loginInfo's token is a live session", backend.state().session(account.getToken()));
        return account;
    }

    @Test
    public void teacherLogsInAndMainActivityOpens() throws Exception {
        submit("13800000001", "abc123");
        AccountData account = awaitMainActivity();
        assertEquals("王老师", account.getUserName());
        assertEquals(1, account.lastLoginRole);
        assertEquals("13800000001", account.getLoginname());
    }

    @Test
    public void dualIdentityUserPicksParentRoleAndGetsChildren() throws Exception {
        submit("13800000004", "abc123");
        BackendRule.waitFor("role dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.llParent) != null);
        Dialog roles = ShadowDialog.getLatestDialog();
        roles.findViewById(R.id.llParent).performClick();
        AccountData account = awaitMainActivity();
        assertEquals(3, account.lastLoginRole);
        assertEquals(1, account.doubleType);
        assertEquals("赵小红", TApplication.getInstance().getAccountChild().get(0).name);
    }

    /** An offered plugin without a download address counts as updated: the update ends and MainActivity opens. */
    @Test
    public void pluginWithoutDownloadAddressDoesNotHoldUpTheLogIn() throws Exception {
        backend.state().list("plugins").put(new JSONObject().put("packageName", "com.example.plugin")
                .put("packageVersion", "2").put("packageId", "9").put("downloadUrl", ""));
        submit("13800000001", "abc123");
        BackendRule.waitFor("update offer", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        JxhdSteps.click("确定更新");
        awaitMainActivity();
    }

    @Test
    public void emptyPasswordShowsPromptAndWrongPasswordShowsServerMsg() throws Exception {
        submit("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        submit("13800000001", "abc124");
        BackendRule.waitFor("server msg", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }
}
