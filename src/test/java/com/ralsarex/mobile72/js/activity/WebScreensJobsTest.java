package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.activity.WebJobsTest.idle;
import static com.ralsarex.mobile72.js.activity.WebJobsTest.next;
import static com.ralsarex.mobile72.js.activity.WebJobsTest.open;
import static com.ralsarex.mobile72.js.activity.WebJobsTest.tap;
import static com.ralsarex.mobile72.js.activity.WebJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.SubscriptionMessage;
import com.ralsarex.mobile72.js.data.WonderExercise;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Pictures, video, the other web screens, sharing and plug-ins, from the pages that start them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class WebScreensJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private Intent main;

    @Before
    public void logIn() throws Exception {
        main = LoggedIn.as(LoggedIn.TEACHER);
    }

    @After
    public void outsideSharesNotDone() {
        OnekeyShare.setOutsideSharesDone(false);
    }

    /** A PNG picture: white, or the QR code of text. */
    private static byte[] png(String qrText) throws Exception {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = qrText == null ? null : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the entry of the share list with that label, once the list is up. */
    private static void pick(String label) throws Exception {
        BackendRule.waitFor("share list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter() != null);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        int index = Arrays.asList(shadowOf(list).getItems()).indexOf(label);
        assertTrue(label + " offered", index >= 0);
        shadowOf(list).clickOnItem(index);
        idle();
    }

    @Test
    public void picturesOfAPostAreSwipedReadForACodeSharedAndSaved() throws Exception {
        String first = backend.state().storeFile("first.png", png(null));
        String code = backend.state().storeFile("code.png", png(ApiConfig.friendProfileUrl));
        backend.state().list("talks").put(new JSONObject().put("id", 1).put("classIds", new org.json.JSONArray().put(3001))
                .put("senderName", "王老师").put("content", "运动会").put("picurl", first + "," + code));
        NewWebViewActivity circle = open(ApiConfig.classCircleUrl, null);
        web(circle).call(web(circle).page(), "showPicture00");
        PictureReviewActivity viewer = start(PictureReviewActivity.class, next(circle, PictureReviewActivity.class));
        ViewGroup pager = viewer.findViewById(R.id.view_pager);
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(1);
        idle();
        assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.title)).getText().toString());

        pager.getChildAt(pager.getChildCount() - 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_menu_tv_two_dimension_code).performClick();
        BackendRule.waitFor("code read", () -> shadowOf(viewer).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ApiConfig.friendProfileUrl, next(viewer, NewWebViewActivity.class).getStringExtra("url"));

        pager.getChildAt(pager.getChildCount() - 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_menu_tv_share).performClick();
        assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("班级圈"));

        pager.getChildAt(pager.getChildCount() - 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_menu_tv_save).performClick();
        tap(ShadowDialog.getLatestDialog(), "确定");
        BackendRule.waitFor("saved", viewer::isFinishing);
        assertTrue(new File(TApplication.BASEPATH, "code.png").exists());
    }

    @Test
    public void videoOfAPagePlaysPausesAndIsLetGoWhenClosed() throws Exception {
        String clip = backend.state().storeFile("clip.mp4", new byte[64]);
        backend.state().list("resources").put(new JSONObject().put("id", 1).put("title", "口算练习")
                .put("type", "数学").put("videoUrl", clip));
        NewWebViewActivity page = open(ApiConfig.h5ResourceIndexUrl, null);
        web(page).call(web(page).page(), "playHtmlVideo");
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class,
                next(page, VideoPlayActivity.class)).setup();
        VideoPlayActivity video = player.get();
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals(clip, view.getVideoURIString());
        assertEquals("口算练习", ((TextView) video.findViewById(R.id.video_title_text)).getText().toString());
        assertNull("no app title bar above the player's own", video.getActionBar());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        // the host turns the screen: the same player goes full screen
        Configuration turned = new Configuration(video.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertSame(video, player.configurationChange(turned).get());
        assertNotEquals(0, video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        view.setDuration(3000);
        view.getOnPreparedListener().onPrepared(null);
        idle();
        video.findViewById(R.id.player_btn_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, view.getCurrentVideoState());
        video.findViewById(R.id.player_btn_play).performClick();
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

        player.pause();
        assertEquals(ShadowVideoView.STOP, view.getCurrentVideoState());
        player.resume();
        assertTrue("a playback error is handled by the player", view.getOnErrorListener().onError(null, 1, 0));
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("no progress ticks after release", Duration.ZERO,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void otherWebScreensOpenTheirPagesWithTheirSignedPosts() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String subs = ApiConfig.subIndexUrl;
        Intent[] screens = {
                new Intent(app, WebViewActivity.class).putExtra("url", subs)
                        .putExtra("token", TApplication.getInstance().getAccessToken()),
                new Intent(app, WebViewHdActivity.class).putExtra("url", subs).putExtra("from", "WebViewHtActivity"),
                new Intent(app, WebViewAdActivity.class).putExtra("url", subs).putExtra("mBuddyId", "751"),
                new Intent(app, WebViewADbyWallActivity.class).putExtra("url", subs),
                new Intent(app, SubscribeActivity.class).putExtra("url", subs).putExtra("type", 1) };
        for (Intent screen : screens) {
            @SuppressWarnings("unchecked")
            Activity opened = start((Class<Activity>) Class.forName(screen.getComponent().getClassName()), screen);
            String html = web(opened).page();
            assertEquals(screen.getComponent().getShortClassName(), 200, web(opened).status);
            assertTrue(html.contains("家校共育"));
            if (opened instanceof WebViewHdActivity) {
                web(opened).call(html, "openFriendInf");
                assertEquals("1001", next(opened, NewWebViewActivity.class).getSerializableExtra("hashMap")
                        .toString().replaceAll(".*userid=(\\d+).*", "$1"));
            } else if (opened instanceof SubscribeActivity) {
                web(opened).call(html, "mySubscibeClick");
                idle();
                assertEquals(3, next(opened, SubscribeActivity.class).getIntExtra("type", 0));
            }
        }

        // a subscription kept on the device opens its page
        SubscriptionMessage kept = new SubscriptionMessage();
        kept.id = "751";
        kept.title = "家校共育";
        kept.count = 2;
        DatabaseHelper.getInstance(app).getSubscriptionMessageDao().create(kept);
        SubscriptionMessageActivity list = start(SubscriptionMessageActivity.class,
                new Intent(app, SubscriptionMessageActivity.class));
        android.widget.ListView rows = ((com.ralsarex.ui.widget.PullToRefreshListView) list.findViewById(
                R.id.subscription_message_lv_content)).getRefreshableView();
        BackendRule.waitFor("subscriptions listed", () -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        NewWebViewActivity sub = start(NewWebViewActivity.class, next(list, NewWebViewActivity.class));
        assertTrue(web(sub).page().contains("王老师的班级通知与育儿文章"));
    }

    /** WebViewActivity and WebViewAdActivity showing the subscriptions page. */
    private static Activity[] olderWebScreens() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String subs = ApiConfig.subIndexUrl;
        return new Activity[] {
                start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", subs)
                        .putExtra("token", TApplication.getInstance().getAccessToken())),
                start(WebViewAdActivity.class, new Intent(app, WebViewAdActivity.class).putExtra("url", subs)
                        .putExtra("mBuddyId", "751")) };
    }

    /** A page's file input on the three web screens: the camera gets a content:// address it may write, the page the photo. */
    @Test
    public void webScreensHandTheCameraAContentAddress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity[] older = olderWebScreens();
        Activity[] screens = { open(ApiConfig.feedbackIndexUrl, null), older[0], older[1] };
        for (Activity screen : screens) {
            Uri[][] given = new Uri[1][];
            web(screen).getWebChromeClient().onShowFileChooser(null, uris -> given[0] = uris, null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            PickerSteps.answerCamera(screen);
            // the page's file input gets the (compressed) photo
            assertTrue(screen.getClass().getSimpleName(), new File(given[0][0].getPath()).length() > 0);
        }
    }

    /** A cancelled camera answers the page's file input with no file; the screen stays and the page picks again. */
    @Test
    public void cancelledCameraAnswersThePageWithNoFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Activity screen : olderWebScreens()) {
            String name = screen.getClass().getSimpleName();
            Uri[][] given = new Uri[1][];
            web(screen).getWebChromeClient().onShowFileChooser(null, uris -> given[0] = uris, null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertEquals(name + " answers with no file", "", given[0][0].toString());
            assertTrue(name + " stays", !screen.isFinishing());

            assertTrue(name + " takes a file again",
                    web(screen).getWebChromeClient().onShowFileChooser(null, uris -> given[0] = uris, null));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            PickerSteps.answerCamera(screen);
            assertTrue(name, new File(given[0][0].getPath()).length() > 0);
        }
    }

    /** Without storage the page's file input is answered at once; with storage back the page picks again. */
    @Test
    public void pageFileInputIsAnsweredWhenThereIsNoStorage() throws Exception {
        for (Activity screen : olderWebScreens()) {
            String name = screen.getClass().getSimpleName();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            boolean[] answered = new boolean[1];
            web(screen).getWebChromeClient().onShowFileChooser(null, uris -> answered[0] = true, null);
            assertTrue(name + " answers the page", answered[0]);

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            assertTrue(name + " takes a file again",
                    web(screen).getWebChromeClient().onShowFileChooser(null, uris -> { }, null));
        }
    }

    @Test
    public void sharedToTheClassCircleToFriendsAndOutsideApps() throws Exception {
        start(MainActivity.class, main);
        BackendRule.waitFor("the teacher's classes", () -> {
            try {
                return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getClassRoomDao().countOf() > 0;
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        });
        NewWebViewActivity circle = open(ApiConfig.classCircleUrl, null);
        H5Page web = web(circle);
        String html = web.page();
        ShadowAlertDialog.reset();
        web.call(html, "shareToClassP");
        pick("班级圈");
        Intent share = next(circle, SharetoClassActivity.class);
        assertTrue(share.getStringExtra("sharedUrl").endsWith("/s/1/1"));
        SharetoClassActivity toClass = start(SharetoClassActivity.class, share);
        toClass.findViewById(R.id.set).performClick();
        tap(ShadowDialog.getLatestDialog(), "确定");
        BackendRule.waitFor("shared", toClass::isFinishing);
        assertEquals(3001, backend.state().list("talks").getJSONObject(0).getJSONArray("classIds").getLong(0));
        assertTrue(web.page().contains("王老师: 来看看我们班的班级圈"));

        ShadowAlertDialog.reset();
        web.call(html, "shareToClassP");
        pick("我的好友");
        assertTrue(next(circle, DiscussCreateActivity.class).getStringExtra("url").endsWith("/s/2/2"));

        // outside apps: not reached, unless the sharing SDK reports the share done
        Intent wallIntent = new Intent(RuntimeEnvironment.getApplication(), WebViewADbyWallActivity.class)
                .putExtra("url", ApiConfig.activityZpUrl + "9").putExtra("need_right_share", true)
                .putExtra("wdinfo", new WonderExercise());
        WebViewADbyWallActivity wall = start(WebViewADbyWallActivity.class, wallIntent);
        ShadowAlertDialog.reset();
        wall.findViewById(R.id.set).performClick();
        pick("Wechat");
        OnekeyShare.setOutsideSharesDone(true);
        ShadowAlertDialog.reset();
        wall.findViewById(R.id.set).performClick();
        pick("Wechat");
        BackendRule.waitFor("share logged", () -> backend.state().list("shareLogs").length() > 0);
        Thread.sleep(200);
        assertEquals(1, backend.state().list("shareLogs").length());
        assertEquals("Wechat", backend.state().list("shareLogs").getJSONObject(0).getString("shareToName"));
    }

    @Test
    public void pluginOfferedByThePageIsDownloadedIntoThePluginFolder() throws Exception {
        byte[] apk = "reader plugin".getBytes();
        String url = backend.state().storeFile("reader.apk", apk);
        backend.state().list("plugins").put(new JSONObject().put("packageName", "com.example.reader")
                .put("packageVersion", "2").put("downloadUrl", url));
        NewWebViewActivity apps = open(ApiConfig.h5AppIndexUrl, null);
        String html = web(apps).page();
        web(apps).call(html, "OpenOtherAPK0");
        BackendRule.waitFor("update offered", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), "确定更新");
        File plugin = new File(FileUtils.getPluginDir(), "com.example.reader_v2.apk");
        BackendRule.waitFor("plugin downloaded", () -> plugin.length() == apk.length);
        assertTrue(Arrays.equals(apk, Files.readAllBytes(plugin.toPath())));

        web(apps).call(html, "downloadApp00"); // not installed: its download address opens
        assertEquals(url, shadowOf(apps).getNextStartedActivity().getDataString());
    }
}
