package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.idle;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.row;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tab;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.backend.Envelope;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.ImServiceRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.ui.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The class space (ClassContainActivity) and its four pages, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassSpaceTest {
    @Rule
    public BackendRule backend = new BackendRule();
    @Rule
    public ImServiceRule im = new ImServiceRule();

    /** Logs in, lets the class tab load the classes and opens one as a tap on its row does. */
    static ClassContainActivity openClass(String account, String name) throws Exception {
        MainActivity home = HomeSteps.open(account, 0);
        AbsListView classes = (AbsListView) tab(home, R.id.main_tab_class).getView().findViewById(R.id.lvClass);
        HomeSteps.waitFor(name, () -> row(classes, name) != null);
        tapRow(classes, name);
        return Robolectric.buildActivity(ClassContainActivity.class, opened(home, ClassContainActivity.class))
                .setup().get();
    }

    /** Taps a page's tab (R.id.tvTab...) and returns the page's view. */
    static View page(ClassContainActivity space, int tab, int index) {
        space.findViewById(tab).performClick();
        idle();
        return space.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    static void confirm(String button) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        idle();
    }

    @Test
    public void messagesPageListsTheClassMessages() throws Exception {
        String now = TimeUtils.now();
        backend.state().list("messages").put(new JSONObject().put("id", 5951).put("ownerId", 1001).put("smsMessageType", "14")
                .put("senderId", 1001).put("receivers", new JSONArray().put(1003))
                .put("classIds", new JSONArray().put(3001)).put("messageContent", "背诵课文").put("recvTime", now)
                .put("showTime", now.substring(0, 16)).put("readBy", new JSONArray()).put("deletedBy", new JSONArray()));
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "三年级(1)班");
        assertEquals("三年级(1)班", ((TextView) space.findViewById(R.id.title)).getText().toString());
        View messages = page(space, R.id.tvTabMessage, 0);
        ListView list = (ListView) messages.findViewById(R.id.list);
        HomeSteps.waitFor("classroomMessage", () -> list.getAdapter().getCount() == 1);
        assertNotNull(row(list, "背诵课文"));
    }

    /** The profile page's 发消息 (sendHtmlChat0): its chat sends the text, which the gateway takes. */
    private static void chatFromProfile(Intent profile, String text) throws Exception {
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, profile).setup().get();
        H5Page web = H5Page.of((WebView) page.findViewById(R.id.webView));
        web.call(web.page(), "sendHtmlChat0");
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class, opened(page, NewChatActivity.class))
                .setup().get();
        ((EditText) chat.findViewById(R.id.new_chat_input)).setText(text);
        chat.findViewById(R.id.new_chat_send).performClick();
        HomeSteps.waitFor(text + " sent", () -> chatted(text, "is_inbound=0 AND outbound_status=1"));
    }

    private static boolean chatted(String text, String where) {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                ChatProvider.MessageTable.CONTENT_URI, null, where + " AND body=?", new String[] { text }, null)) {
            return rows.getCount() > 0;
        }
    }

    @Test
    @Config(shadows = H5Page.class)
    public void membersPageListsTeachersAndStudentsAndOpensProfileAndChat() throws Exception {
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "三年级(1)班");
        BackendRule.waitFor("IM online", () -> im.service().isConnected());
        View members = page(space, R.id.tvTabMember, 2);
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.list)).getRefreshableView();
        HomeSteps.waitFor("getClassroomRemListByCId", () -> list.getAdapter().getCount() == 4);
        View student = row(list, "李小明");
        student.findViewById(R.id.llRight).performClick();
        assertEquals("the parents open", View.VISIBLE, student.findViewById(R.id.listParent).getVisibility());
        assertNotNull(row((ListView) student.findViewById(R.id.listParent), "李家长"));

        row(list, "赵老师").findViewById(R.id.flIcon).performClick();
        Intent profile = opened(space, NewWebViewActivity.class);
        assertEquals(ApiConfig.friendProfileUrl, profile.getStringExtra("url"));
        assertEquals("1004", ((Map<?, ?>) profile.getSerializableExtra("hashMap")).get("userid"));
        chatFromProfile(profile, "赵老师您好");
        tapRow((ListView) student.findViewById(R.id.listParent), "李家长");
        chatFromProfile(opened(space, NewWebViewActivity.class), "李家长您好");

        members.findViewById(R.id.tvBtn2).performClick();
        assertEquals(3001L, opened(space, ChatSetClazzActivity.class).getLongExtra("groupId", 0));

        // each gets the text at the IM id of their role once online
        HomeSteps.login(LoggedIn.DUAL, R.id.llTeacher);
        HomeSteps.waitFor("the teacher's text", () -> chatted("赵老师您好", "is_inbound=1"));
        HomeSteps.login(LoggedIn.PARENT, 0);
        HomeSteps.waitFor("the parent's text", () -> chatted("李家长您好", "is_inbound=1"));
    }

    /** The camera and then the crop get a content:// address of xiaoma.jpg, whose picture goes on to the upload. */
    @Test
    public void classAvatarTakenWithTheCameraIsCroppedAndUploaded() throws Exception {
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "三年级(1)班");
        View members = page(space, R.id.tvTabMember, 2);
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.list)).getRefreshableView();
        HomeSteps.waitFor("getClassroomRemListByCId", () -> list.getAdapter().getCount() == 4);
        members.findViewById(R.id.tvBtn2).performClick();
        ChatSetClazzActivity settings = Robolectric.buildActivity(ChatSetClazzActivity.class,
                opened(space, ChatSetClazzActivity.class)).setup().get();
        settings.findViewById(R.id.classavater).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        PickerSteps.answerCamera(settings);
        idle();
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertTrue("the crop reads the camera's picture", PickerSteps.cropReads(settings, crop).length > 0);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        HomeSteps.waitFor("uploadFileData, updateClassroomInfo", () -> "成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state().classroom(3001).getString("classroomAvatar").contains("/files/"));
    }

    @Test
    public void netDiskFilesDeletedOneAfterTheOtherBothLeaveTheList() throws Exception {
        JSONArray files = backend.state().list("classDisk");
        for (String id : new String[] { "9001", "9002" }) {
            files.put(new JSONObject().put("fileId", id).put("classroomId", 3001).put("ownerId", 1004)
                    .put("fileName", "文件" + id).put("fileFix", "txt").put("fileSize", "2048").put("fileUrl", "")
                    .put("filePic", "").put("fileCreatTime", "2024-05-01"));
        }
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "三年级(1)班");
        ListView list = ((PullToRefreshListView) page(space, R.id.tvTabDisk, 3).findViewById(R.id.list))
                .getRefreshableView();
        HomeSteps.waitFor("classroomNetDisk", () -> list.getAdapter().getCount() == 2);
        // the top row (the newer file) first; the second is confirmed once the server has deleted the
        // first, before that reply is shown
        for (String id : new String[] { "9002", "9001" }) {
            row(list, "文件" + id + ".txt").findViewById(R.id.llDelete).performClick();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
            boolean held = true;
            for (int wait = 0; held && wait < 1000; wait++) {
                Thread.sleep(10);
                synchronized (backend.state()) {
                    held = files.toString().contains("\"" + id + "\"");
                }
            }
        }
        HomeSteps.waitFor("deleteClassroomNetDiskFile", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void netDiskPageListsFilesAndDownloadsOne() throws Exception {
        String url = backend.state().storeFile("plan.txt", "复习计划".getBytes(StandardCharsets.UTF_8));
        backend.state().list("classDisk").put(new JSONObject().put("fileId", "9001").put("classroomId", 3001)
                .put("ownerId", 1004).put("fileName", "复习计划").put("fileFix", "txt").put("fileSize", "2048")
                .put("fileUrl", url).put("filePic", "").put("fileCreatTime", "2024-05-01"));
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "三年级(1)班");
        ListView list = ((PullToRefreshListView) page(space, R.id.tvTabDisk, 3).findViewById(R.id.list))
                .getRefreshableView();
        HomeSteps.waitFor("classroomNetDisk", () -> list.getAdapter().getCount() == 1);
        View file = row(list, "复习计划.txt");
        assertEquals("the manager may delete it", View.VISIBLE, file.findViewById(R.id.llDelete).getVisibility());
        file.findViewById(R.id.rlMain).performClick();
        file.findViewById(R.id.llDownload).performClick();
        confirm("确认");
        DownloadManager downloads = (DownloadManager) space.getSystemService(Context.DOWNLOAD_SERVICE);
        long download = space.getSharedPreferences("clouddisk", 0).getLong("1001" + "9001", 0);
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(download)).getUri().toString());
        space.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        idle();
        assertEquals("打开", ((TextView) list.getChildAt(0).findViewById(R.id.tvDown)).getText().toString());
    }

    /** The net disk of a class the phone has not stored yet (the class tab was not opened since the log-in). */
    @Test
    public void netDiskOfAClassNotYetStoredListsItsFiles() throws Exception {
        backend.state().list("classDisk").put(new JSONObject().put("fileId", "9001").put("classroomId", 3001)
                .put("ownerId", 1004).put("fileName", "复习计划").put("fileFix", "txt").put("fileSize", "2048")
                .put("fileUrl", "").put("filePic", "").put("fileCreatTime", "2024-05-01"));
        LoggedIn.as(LoggedIn.TEACHER);
        ClassContainActivity space = Robolectric.buildActivity(ClassContainActivity.class,
                ClassContainActivity.createIntent(RuntimeEnvironment.getApplication(), 3001, 3)).setup().get();
        idle();
        ListView list = ((PullToRefreshListView) space.getSupportFragmentManager().findFragmentByTag("tab3").getView()
                .findViewById(R.id.list)).getRefreshableView();
        HomeSteps.waitFor("classroomNetDisk", () -> list.getAdapter().getCount() == 1);
        assertNotNull(row(list, "复习计划.txt"));
    }

    /** WebView.postUrl as the class circle page posts it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            PostingWebView.body = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void circlePagePostsTheSignedClassParametersWithTheBridge() throws Exception {
        ClassContainActivity space = openClass(LoggedIn.PARENT, "三年级(1)班");
        View circle = page(space, R.id.tvTabCircle, 1);
        assertEquals(ApiConfig.classCircleUrl, PostingWebView.url);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : PostingWebView.body.split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals("3", form.get("userType"));
        assertEquals("3001", Envelope.fromSettings().open(form).params.getString("classId"));
        assertNotNull(shadowOf((WebView) circle.findViewById(R.id.banjiquan_webview)).getJavascriptInterface("injs"));
    }

    /** A link of the class circle to another site opens outside, away from the bridge; the app's own links stay. */
    @Test
    @Config(shadows = H5Page.class)
    public void circlePageOpensLinksToOtherSitesOutsideTheBridge() throws Exception {
        ClassContainActivity space = openClass(LoggedIn.PARENT, "三年级(1)班");
        WebView web = (WebView) page(space, R.id.tvTabCircle, 1).findViewById(R.id.banjiquan_webview);
        String own = ApiConfig.classCircleUrl + "?talkId=1";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
        assertEquals(own, H5Page.of(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals(own, H5Page.of(web).getLastLoadedUrl());
        assertEquals("http://other.example/page", shadowOf(space).getNextStartedActivity().getDataString());
    }

    /** A new avatar from the class circle page, before any link was followed: the class circle is shown again. */
    @Test
    @Config(shadows = H5Page.class)
    public void circlePageAvatarUploadShowsTheClassCircleAgain() throws Exception {
        ClassContainActivity space = openClass(LoggedIn.PARENT, "三年级(1)班");
        WebView web = (WebView) page(space, R.id.tvTabCircle, 1).findViewById(R.id.banjiquan_webview);
        space.sendBroadcast(new Intent("broadcast_action_h5").putExtra("key", 11));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        PickerSteps.answerCamera(space);
        idle();
        Intent crop = shadowOf(space).getNextStartedActivity();
        try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(space).receiveResult(crop, Activity.RESULT_OK, null);
        HomeSteps.waitFor("uploadMyAvatar", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ApiConfig.classCircleUrl, H5Page.of(web).getLastLoadedUrl());
    }
}
