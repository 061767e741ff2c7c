package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.mobile72.js.widget.CommonDialog;

import java.sql.SQLException;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen after log-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void homeSyncsGroupsAndFriendsAndItsDrawerOpensAndCloses() throws Exception {
        Intent main = HomeSteps.login(LoggedIn.TEACHER, 0);
        // on the server since log-in: a discussion group and a new friend
        backend.state().list("groups").put(new JSONObject("{id: 8001, name: '教研组', creatorId: 1001, members: [1001, 1004]}"));
        backend.state().list("friends").put(new JSONObject("{userId: 1004, friendId: 1001}"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TApplication app = TApplication.getInstance();
        Contact[] friend = new Contact[1]; // as first seen: a later contact sync rewrites the rows
        HomeSteps.waitFor("group and friend saved", () -> app.mHelper.getDiscussionDataDao()
                .queryForEq("discussionGroupId", "8001").size() == 1 && (friend[0] = friend(app)) != null);
        assertEquals("赵老师", friend[0].getName());
        assertFalse("the app is the latest version", ShadowDialog.getLatestDialog() instanceof CommonDialog);

        home.findViewById(R.id.user_avater).performClick(); // the class tab's avatar
        HomeSteps.frames(home); // the drawer slides in
        assertTrue(MainActivity.mDraweLayout.isDrawerOpen(Gravity.LEFT));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        HomeSteps.frames(home);
        assertFalse(MainActivity.mDraweLayout.isDrawerOpen(Gravity.LEFT));
        assertFalse("back only closed the drawer", home.isFinishing());
    }

    private static Contact friend(TApplication app) throws SQLException {
        return app.mHelper.getContactDao().queryBuilder().where().eq("id", 1004L).and().eq("usertype", 1).queryForFirst();
    }

    @Test
    public void newerVersionOffersAnUpdateAndAForcedOneCannotBeDismissed() throws Exception {
        JSONObject latest = backend.state().object("appVersion").put("version", "4.1.0");
        Intent main = HomeSteps.login(LoggedIn.TEACHER, 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        BackendRule.waitFor("update offered", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        View root = offer.getWindow().getDecorView();
        assertTrue(withText(root, " 检测到最新版本:4.1.0\n 首页改版") != null);
        withText(root, "取消").performClick();
        assertFalse(offer.isShowing());

        latest.put("forceUpdate", true);
        home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        BackendRule.waitFor("forced update", () -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        root = forced.getWindow().getDecorView();
        assertNull("no cancel button", withText(root, "取消"));
        forced.onBackPressed();
        withText(root, "确定更新").performClick();
        assertTrue(forced.isShowing());
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals("https://download.edu-platform.example/mobile72.apk", download.getDataString());
    }
}
