package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.backend.Call;
import com.ralsarex.mobile72.backend.Envelope;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The app's H5 pages, served by the backend stand-in, and the page commands of the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class WebJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void logIn() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
    }

    static NewWebViewActivity open(String url, HashMap<String, String> params) {
        return Robolectric.buildActivity(NewWebViewActivity.class, NewWebViewActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "详情", url, true, params, new WebAppBridge(), "")).setup().get();
    }

    static H5Page web(Activity screen) {
        return H5Page.of((WebView) screen.findViewById(R.id.webView));
    }

    static Intent next(Activity screen, Class<?> expected) throws Exception {
        BackendRule.waitFor(expected.getSimpleName(), () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of the dialog that shows the text. */
    static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("'" + text + "' in the dialog", view != null);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void pagePostIsSignedWithTheSessionAndTheStandInChecksIt() throws Exception {
        H5Page web = web(open(ApiConfig.friendProfileUrl, params("userid", "1003")));
        Map<String, String> form = new HashMap<>();
        for (String pair : web.postedBody().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Call call = Envelope.fromSettings().open(form); // throws when sig or DES do not match
        assertEquals("h5", call.commandtype);
        assertEquals(TApplication.getInstance().getAccessToken(), call.token);
        assertEquals("1003", call.param("userid"));
        assertEquals("1", form.get("userType"));
        assertTrue(web.page().contains("李家长"));
        assertEquals(200, web.status);
    }

    @Test
    public void pageCommandsTitleCloseOpenChatCallTextAndEdit() throws Exception {
        NewWebViewActivity page = open(ApiConfig.friendProfileUrl, params("userid", "1003"));
        H5Page web = web(page);
        assertEquals(ApiConfig.friendProfileUrl, web.postedUrl());
        String html = web.page();

        web.call(html, "modifyH5Title");
        idle();
        assertEquals("李家长的资料", ((TextView) page.findViewById(R.id.title)).getText().toString());
        web.call(html, "hideH5Title00");
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.relativelayout1).getVisibility());

        web.call(html, "sendHtmlChat0");
        assertEquals(1003L, next(page, NewChatActivity.class).getLongExtra("buddy_id", 0));
        web.call(html, "callHtmlPhone");
        assertEquals("tel:13800000003", shadowOf(page).getNextStartedActivity().getDataString());
        web.call(html, "sendMessageH5");
        assertEquals("smsto:13800000003", shadowOf(page).getNextStartedActivity().getDataString());
        web.call(html, "HtmlDetailP00");
        Intent circle = next(page, NewWebViewActivity.class);
        assertEquals(ApiConfig.classCircleUrl, circle.getStringExtra("url"));
        web.call(html, "finishWebview");
        idle();
        assertTrue(page.isFinishing());

        // a message the teacher sent: its page offers to edit it again
        backend.state().list("messages").put(new JSONObject().put("id", 5001).put("ownerId", 1001).put("senderId", 1001)
                .put("senderName", "王老师").put("messageContent", "明天春游").put("smsMessageType", "14")
                .put("receivers", new JSONArray().put(1003)).put("recvTime", "2024-05-08 08:00:00")
                .put("showTime", "2024-05-08 08:00"));
        NewWebViewActivity message = open(ApiConfig.homeSchoolUrl, params("messageId", "5001"));
        html = web(message).page();
        assertTrue(html.contains("明天春游"));
        web(message).call(html, "editHtmlAgain");
        Intent edit = next(message, JxhdSendContainActivity.class);
        assertEquals("5001", edit.getStringExtra("id"));
        assertTrue(edit.getBooleanExtra("isEdit", false));

        // an office message to 张老师, ticked in the picker: its page answers the sender, whose inbox gets the reply
        JxhdOfficeSmsSendActivity write = JxhdSteps.startWriting(JxhdSteps.openOfficeBox());
        JxhdSteps.answer(write, write.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, picker -> {
            ListView groups = picker.findViewById(R.id.treeGroup);
            BackendRule.waitFor("group tree", () -> groups.getAdapter() != null && groups.getCount() == 1);
            shadowOf(groups).performItemClick(0); // opens 三年级教师组
            shadowOf(groups).performItemClick(2); // 张老师 (王老师 is row 1)
            picker.findViewById(R.id.set).performClick();
        });
        ((EditText) write.findViewById(R.id.edit_input)).setText("下午教研");
        JxhdSteps.sendNow(write);
        LoggedIn.as("13800000002"); // 张老师
        JxhdOfficeSmsActivity box = JxhdSteps.openOfficeBox();
        shadowOf(JxhdSteps.rows(box, 1)).performItemClick(0);
        NewWebViewActivity office = Robolectric.buildActivity(NewWebViewActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        web(office).call(web(office).page(), "replyOffice00");
        JxhdOfficeSmsSendActivity reply = Robolectric.buildActivity(JxhdOfficeSmsSendActivity.class,
                next(office, JxhdOfficeSmsSendActivity.class)).setup().get();
        ((EditText) reply.findViewById(R.id.edit_input)).setText("收到");
        JxhdSteps.sendNow(reply);
        LoggedIn.as(LoggedIn.TEACHER);
        JSONObject received = JxhdSteps.officeBox("1").getJSONObject(0);
        assertEquals("张老师: 收到", received.getString("recvUserName") + ": " + received.getString("messageContent"));
    }

    @Test
    public void pushEntryIdIsReadWhetherPutAsTextOrAsNumber() throws Exception {
        android.content.SharedPreferences unread = RuntimeEnvironment.getApplication()
                .getSharedPreferences(ApiConfig.unreadSharedName, 0);
        unread.edit().putInt("1003", 4).commit();
        Intent circle = NewWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), "班级圈详情",
                ApiConfig.classCircleUrl, true, params("talkId", "1"), new WebAppBridge(), "").putExtra("forWhat", 10015);
        circle.putExtra("id", 1003L);
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, circle).setup().get();
        assertTrue("the class circle is asked for with the time", web(page).postedBody().matches(".*&a=\\d{14}"));
        finishLoading(page);
        assertEquals(0, unread.getInt("1003", -1));
        circle.putExtra("id", "1003");
        unread.edit().putInt("1003", 4).commit();
        finishLoading(Robolectric.buildActivity(NewWebViewActivity.class, circle).setup().get());
        assertEquals(0, unread.getInt("1003", -1));
    }

    private static void finishLoading(NewWebViewActivity page) {
        WebView view = page.findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().onPageFinished(view, web(page).postedUrl());
    }

    /** A small picture in the album. */
    static Uri photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Takes the page's picture dialog to the album and picks the photo there. */
    static void pickFromAlbum(Activity page, Uri photo) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void filterPickedOnItsPageGoesBackToTheList() throws Exception {
        backend.state().list("resources").put(new JSONObject().put("id", 1).put("title", "口算练习").put("type", "数学"))
                .put(new JSONObject().put("id", 2).put("title", "古诗朗读").put("type", "语文"));
        NewWebViewActivity page = open(ApiConfig.h5ResourceIndexUrl, null);
        web(page).call(web(page).page(), "modifyH5Title");
        idle();
        page.findViewById(R.id.tvSet).performClick();
        Intent pick = next(page, CommonWebViewActivity.class);
        assertEquals(ApiConfig.h5FindResLabelUrl, pick.getStringExtra("url"));

        CommonWebViewActivity filter = Robolectric.buildActivity(CommonWebViewActivity.class, pick).setup().get();
        String html = web(filter).get();
        assertTrue(html.contains("数学 语文"));
        web(filter).call(html, "findResList00");
        assertTrue(filter.isFinishing());
        shadowOf(page).receiveResult(pick, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals("javascript:searchResList(\"数学,1,0,数学,\")", web(page).getLastLoadedUrl());
    }

    @Test
    public void albumPhotoGoesOnTheWallAndItsIdBackToThePage() throws Exception {
        NewWebViewActivity page = open(ApiConfig.activityZpUrl + "9", null);
        H5Page web = web(page);
        web.call(web.page(), "upPhotoWall00");
        pickFromAlbum(page, photo());
        Intent send = next(page, SendToPhotoWallActivity.class);
        assertEquals(9L, send.getLongExtra("subid", 0));

        SendToPhotoWallActivity wall = Robolectric.buildActivity(SendToPhotoWallActivity.class, send).setup().get();
        ((EditText) wall.findViewById(R.id.edittext)).setText("春游合影");
        wall.findViewById(R.id.ok_btn).performClick();
        tap(ShadowDialog.getLatestDialog(), "确定");
        BackendRule.waitFor("photo on the wall", wall::isFinishing);
        shadowOf(page).receiveResult(send, shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
        assertEquals("javascript:editPhoto(\"1\")", web.getLastLoadedUrl());
        assertEquals("春游合影", backend.state().list("photoWall").getJSONObject(0).getString("content"));
        assertTrue(web.page().contains("id=\"zp1\""));
    }

    @Test
    public void photoTakenForAFormIsUploadedAndHandedToThePage() throws Exception {
        NewWebViewActivity page = open(ApiConfig.feedbackIndexUrl, null);
        H5Page web = web(page);
        web.call(web.page(), "h5UploadFile0");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        PickerSteps.answerCamera(page);
        Intent preview = next(page, UploadPicAttachmentsActivity.class);
        UploadPicAttachmentsActivity attach = Robolectric.buildActivity(UploadPicAttachmentsActivity.class, preview)
                .setup().get();
        attach.findViewById(R.id.ok_btn).performClick();
        shadowOf(page).receiveResult(preview, shadowOf(attach).getResultCode(), shadowOf(attach).getResultIntent());

        BackendRule.waitFor("upload", () -> web.getLastLoadedUrl().startsWith("javascript:refreshUploadMethod("));
        String fileUrl = backend.state().list("h5Uploads").getJSONObject(0).getString("fileUrl");
        assertEquals("javascript:refreshUploadMethod(" + JSONObject.quote(fileUrl) + ","
                + JSONObject.quote("{\"field\":\"pic1\"}") + ")", web.getLastLoadedUrl());
        assertTrue(web.page().contains(fileUrl));
    }
}
