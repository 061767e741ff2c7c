package com.ralsarex.mobile72.js.fragment;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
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
import com.ralsarex.mobile72.js.activity.PickerSteps;
import com.ralsarex.mobile72.js.activity.SetActivity;
import com.ralsarex.mobile72.js.app.TApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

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

    /** 个人资料: the user's own page takes a new avatar, photographed and cropped; the stand-in and the account hold it. */
    @Test
    @Config(shadows = H5Page.class)
    public void ownProfileTakesANewAvatarFromTheCamera() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        menu(home).findViewById(R.id.user_avater).performClick();
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class,
                opened(home, NewWebViewActivity.class)).setup().get();
        H5Page web = H5Page.of((WebView) page.findViewById(R.id.webView));
        web.call(web.page(), "uploadHtmlPic");
        HomeSteps.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        PickerSteps.answerCamera(page, photo);
        HomeSteps.idle();
        Intent crop = shadowOf(page).getNextStartedActivity();
        byte[] taken = PickerSteps.cropReads(page, crop);
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = page.getContentResolver().openOutputStream(cropped)) {
            out.write(taken); // the crop keeps the whole picture
        }
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        HomeSteps.waitFor("uploadMyAvatar", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));

        String avatar = backend.state().user(LoggedIn.TEACHER).getString("avatar");
        assertEquals(avatar, TApplication.getInstance().getDefaultAccount().getAvatar());
        Bitmap uploaded;
        try (InputStream in = new URL(avatar).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        Bitmap photographed = BitmapFactory.decodeByteArray(taken, 0, taken.length);
        assertEquals(40, uploaded.getWidth());
        assertEquals(30, uploaded.getHeight());
        assertEquals(photographed.getPixel(20, 15), uploaded.getPixel(20, 15));
        assertTrue("the page shows it", web.page().contains(avatar));
    }

    /** The identity buttons: a dual-identity user switches, a single-identity one applies first. */
    @Test
    public void dualIdentityUserSwitchesRoleAndTeacherAppliesForParentIdentity() throws Exception {
        MainActivity home = HomeSteps.openSynced(LoggedIn.DUAL, R.id.llTeacher);
        menu(home).findViewById(R.id.btn_parent).performClick();
        awaitHomeAgainAs(home, 3);
        assertEquals("赵小红", TApplication.getInstance().getAccountChild().get(0).name);

        home = HomeSteps.openSynced(LoggedIn.TEACHER, 0);
        menu(home).findViewById(R.id.btn_parent).performClick();
        HomeSteps.idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        awaitHomeAgainAs(home, 3);
        assertEquals(4, backend.state().user(LoggedIn.TEACHER).getInt("userType"));
    }

    /** A school-level account is shown as a teacher; its teacher button applies for nothing. */
    @Test
    public void schoolAccountTappingTeacherStaysATeacher() throws Exception {
        MainActivity home = HomeSteps.openSynced(LoggedIn.SCHOOL, 0);
        menu(home).findViewById(R.id.btn_teacher).performClick();
        HomeSteps.idle();
        assertFalse(menu(home).findViewById(R.id.btn_teacher).isEnabled());
        assertNull("no application asked", withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要申请老师身份吗？"));
        assertEquals(5, backend.state().user(LoggedIn.SCHOOL).getInt("userType"));
    }

    private static void awaitHomeAgainAs(MainActivity home, int role) throws InterruptedException {
        BackendRule.waitFor("home again", () -> home.isFinishing());
        opened(home, MainActivity.class);
        assertEquals(role, TApplication.getInstance().getDefaultAccount().getUserType());
    }
}
