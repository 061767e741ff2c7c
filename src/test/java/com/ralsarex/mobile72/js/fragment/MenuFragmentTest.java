package com.ralsarex.mobile72.js.fragment;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.MyContactActivity;
import com.ralsarex.mobile72.js.activity.MyFamilyActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.activity.SetActivity;
import com.ralsarex.mobile72.js.app.TApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The side menu, its items and the identity switch, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static View menu(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
    }

    @Test
    @Config(shadows = H5Page.class)
    public void menuShowsTheUserAndOpensEachItem() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        assertEquals("王老师", ((TextView) menu(home).findViewById(R.id.text_name)).getText().toString());
        AbsListView items = (AbsListView) menu(home).findViewById(R.id.list);
        tapRow(items, "通讯录");
        opened(home, MyContactActivity.class);
        tapRow(items, "家庭成员");
        opened(home, MyFamilyActivity.class);
        tapRow(items, "帮助中心");
        Intent help = opened(home, NewWebViewActivity.class);
        assertEquals(ApiConfig.helpIndexUrl, help.getStringExtra("url"));
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, help).setup().get();
        assertTrue(H5Page.of((WebView) page.findViewById(R.id.webView)).page().contains("如何加入班级"));
        tapRow(items, "设置");
        opened(home, SetActivity.class);
    }

    /** The identity buttons: a dual-identity user switches, a single-identity one applies first. */
    @Test
    public void dualIdentityUserSwitchesRoleAndTeacherAppliesForParentIdentity() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.DUAL, R.id.llTeacher);
        menu(home).findViewById(R.id.btn_parent).performClick();
        awaitHomeAgainAs(home, 3);
        assertEquals("赵小红", TApplication.getInstance().getAccountChild().get(0).name);

        home = HomeSteps.open(LoggedIn.TEACHER, 0);
        menu(home).findViewById(R.id.btn_parent).performClick();
        HomeSteps.idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        awaitHomeAgainAs(home, 3);
        assertEquals(4, backend.state().user(LoggedIn.TEACHER).getInt("userType"));
    }

    private static void awaitHomeAgainAs(MainActivity home, int role) throws InterruptedException {
        BackendRule.waitFor("home again", () -> home.isFinishing());
        opened(home, MainActivity.class);
        assertEquals(role, TApplication.getInstance().getDefaultAccount().getUserType());
    }
}
