package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.activity.ClassSpaceTest.confirm;
import static com.ralsarex.mobile72.js.activity.ClassSpaceTest.openClass;
import static com.ralsarex.mobile72.js.activity.ClassSpaceTest.page;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.idle;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.row;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tab;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;
import com.qrcode.scanner.camera.CameraManager;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.ui.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Creating, finding, joining, running and leaving classes, and the rules they rest on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** A class the teacher 1001 made in the app (type 1), with the parent 1003's child 2001 in it. */
    private void madeByTeacher(long id, String name, int validation) throws Exception {
        backend.state().list("classes").put(new JSONObject().put("classroomId", id).put("classroomName", name)
                .put("classroomType", 1).put("taskid", id + 6000).put("createPersonID", "1001")
                .put("createPersonName", "王老师").put("isProhibitIM", 0).put("validationState", validation)
                .put("unDisturb", new JSONArray()));
        backend.state().list("members").put(new JSONObject().put("classroomId", id).put("userId", 1001)
                .put("userRole", 1).put("manager", true));
        backend.state().list("members").put(new JSONObject().put("classroomId", id).put("userId", 1003)
                .put("userRole", 3).put("studentId", 2001));
    }

    /** Taps an item of the class tab's "+" menu and builds the screen it opens. */
    private static <T extends Activity> T fromMenu(MainActivity home, int item, Class<T> screen) {
        tab(home, R.id.main_tab_class).getView().findViewById(R.id.ivRightAdd).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return Robolectric.buildActivity(screen, opened(home, screen)).setup().get();
    }

    /** Answers the screen the activity started last (for a result) with RESULT_OK. */
    private static Intent answer(Activity activity, Intent data) {
        Intent asked = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
        idle();
        return asked;
    }

    @Test
    public void teacherCreatesAClassWithAnAvatarAndTheClassTabShowsIt() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        AbsListView classes = (AbsListView) tab(home, R.id.main_tab_class).getView().findViewById(R.id.lvClass);
        HomeSteps.waitFor("class list", () -> classes.getAdapter().getCount() == 1);
        ClassCreateActivity create = fromMenu(home, R.id.ll_create_class, ClassCreateActivity.class);
        create.findViewById(R.id.ivGroupIcon).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
        File picked = PickerSteps.inGallery();
        assertEquals(Intent.ACTION_PICK, answer(create, new Intent().setData(Uri.fromFile(picked))).getAction());
        Intent crop = shadowOf(create).peekNextStartedActivity();
        assertEquals("the crop reads the picked picture", picked.length(), PickerSteps.cropReads(create, crop).length);
        File avatar = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        avatar.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
        }
        answer(create, null);
        ((EditText) create.findViewById(R.id.etGroupName)).setText("四年级(2)班");
        create.findViewById(R.id.btnOk).performClick();
        confirm("确定");
        BackendRule.waitFor("uploadFileData, creatClassroom", create::isFinishing);
        JSONObject made = backend.state().classroom(3002);
        assertEquals("四年级(2)班", made.getString("classroomName"));
        assertTrue(made.getString("classroomAvatar").contains("/files/"));
        HomeSteps.waitFor("the class tab lists it", () -> row(classes, "四年级(2)班") != null);
    }

    @Test
    public void teacherFindsAClassByIdAndOpensItsPageAndItsJoinPage() throws Exception {
        backend.state().list("classes").put(new JSONObject().put("classroomId", 3201).put("classroomName", "合唱团")
                .put("classroomType", 1).put("createPersonID", "1004").put("createPersonName", "赵老师"));
        ClassSearchActivity search = fromMenu(HomeSteps.open(LoggedIn.TEACHER, 0), R.id.ll_join_class,
                ClassSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("3299");
        search.findViewById(R.id.tvSearch).performClick();
        BackendRule.waitFor("no such class", () -> "班级不存在".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) search.findViewById(R.id.search_edit)).setText("3201");
        search.findViewById(R.id.tvSearch).performClick();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.list)).getRefreshableView();
        BackendRule.waitFor("searchClassroomInfo", () -> list.getAdapter().getCount() == 1);
        tapRow(list, "合唱团");
        Intent info = opened(search, NewWebViewActivity.class);
        assertEquals(ApiConfig.h5ToInvitationUrl, info.getStringExtra("url"));
        assertEquals("赵老师", ((Map<?, ?>) info.getSerializableExtra("hashMap")).get("classLeader"));
        View apply = row(list, "合唱团").findViewById(R.id.btn1);
        assertEquals("申请加入", ((TextView) apply).getText().toString());
        apply.performClick();
        Intent join = opened(search, NewWebViewActivity.class);
        assertEquals(ApiConfig.h5ToSubjectPageUrl, join.getStringExtra("url"));
        assertEquals("3201", ((Map<?, ?>) join.getSerializableExtra("hashMap")).get("classid"));
    }

    /**
     * The device's part: a preview frame (NV21, landscape width x height) showing the picture,
     * which is portrait as the screen is; the luminance plane carries it, the chroma is grey.
     */
    private static byte[] frameShowing(BitMatrix picture, Point resolution) {
        int width = resolution.x;
        int height = resolution.y;
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (height - picture.getWidth()) / 2;
        int top = (width - picture.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int col = height - 1 - y - left;
                int row = x - top;
                boolean dark = col >= 0 && row >= 0 && col < picture.getWidth() && row < picture.getHeight()
                        && picture.get(col, row);
                frame[x + y * width] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /** The picture's dark pixels, scaled to side x side. */
    private static BitMatrix darkPixels(BufferedImage picture, int side) {
        BitMatrix dark = new BitMatrix(side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if ((picture.getRGB(x * picture.getWidth() / side, y * picture.getHeight() / side) & 0xFF) < 128) {
                    dark.set(x, y);
                }
            }
        }
        return dark;
    }

    /** The web screen an intent opens. */
    private static NewWebViewActivity webScreen(Intent intent) {
        return Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
    }

    private static H5Page web(Activity screen) {
        return H5Page.of((WebView) screen.findViewById(R.id.webView));
    }

    @Test
    @Config(shadows = H5Page.class)
    public void aTeacherScansTheQrCodeOfAClassSettingsAndJoinsItWithASubject() throws Exception {
        madeByTeacher(3101, "兴趣班", 0);
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "兴趣班");
        space.findViewById(R.id.tvSetting).performClick();
        ClassSettingActivity settings = Robolectric.buildActivity(ClassSettingActivity.class,
                opened(space, ClassSettingActivity.class)).setup().get();
        settings.findViewById(R.id.ivQc).performClick();
        BufferedImage qrCode;
        try (InputStream in = new URL(opened(settings, PictureReviewActivity.class).getStringExtra("url")).openStream()) {
            qrCode = ImageIO.read(in);
        }

        LoggedIn.as(LoggedIn.DUAL, R.id.llTeacher);
        ClassSearchActivity search = Robolectric.buildActivity(ClassSearchActivity.class).setup().get();
        search.findViewById(R.id.tvSs).performClick();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, opened(search, CaptureActivity.class))
                .setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        CameraManager cameraManager = capture.getCameraManager();
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(cameraManager);
        Point resolution = cameraManager.getCameraResolution();
        int side = Math.min(resolution.x, resolution.y) / 2;
        shadowOf(camera).invokePreviewCallback(frameShowing(darkPixels(qrCode, side), resolution));
        BackendRule.waitFor("decoded", capture::isFinishing);
        Intent scanned = opened(capture, NewWebViewActivity.class);
        assertEquals(ApiConfig.toInvitationUrl + "?classId=3101", scanned.getStringExtra("url"));
        H5Page web = web(webScreen(scanned));
        String invitation = web.page();
        assertTrue(invitation.contains("兴趣班"));
        String subjects = web.submit(invitation, "申请加入");
        web.submit(subjects, "数学");
        assertEquals("validation off: in at once", 1, backend.state().classRole(3101, 1004, 1));
    }

    @Test
    public void creatorMutesBansChatTurnsOnValidationAndDissolvesTheClass() throws Exception {
        madeByTeacher(3101, "兴趣班", 0);
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "兴趣班");
        space.findViewById(R.id.tvSetting).performClick();
        ClassSettingActivity settings = Robolectric.buildActivity(ClassSettingActivity.class,
                opened(space, ClassSettingActivity.class)).setup().get();
        JSONObject classroom = backend.state().classroom(3101);
        settings.findViewById(R.id.checkBox1).performClick();
        BackendRule.waitFor("UnDisturb", () -> classroom.optJSONArray("unDisturb").length() == 1);
        settings.findViewById(R.id.checkBox2).performClick();
        BackendRule.waitFor("IMNoDisturb", () -> classroom.optInt("isProhibitIM") == 1);
        settings.findViewById(R.id.checkBox3).performClick();
        BackendRule.waitFor("classroomIsRequireValidation", () -> classroom.optInt("validationState") == 1);
        assertEquals("解散班级", ((TextView) settings.findViewById(R.id.btnOk)).getText().toString());
        settings.findViewById(R.id.btnOk).performClick();
        confirm("确认");
        BackendRule.waitFor("dissolutionClassroom", settings::isFinishing);
        assertNull(backend.state().classroom(3101));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void creatorRenamesTheClass() throws Exception {
        madeByTeacher(3101, "兴趣班", 0);
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "兴趣班");
        space.findViewById(R.id.tvSetting).performClick();
        Intent open = opened(space, ClassSettingActivity.class);
        ClassSettingActivity settings = Robolectric.buildActivity(ClassSettingActivity.class, open).setup().get();
        settings.findViewById(R.id.tvName).performClick();
        ((EditText) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "兴趣班")).setText("兴趣一班");
        confirm("确定");
        BackendRule.waitFor("updateClassroomInfo", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals("兴趣一班", backend.state().classroom(3101).optString("classroomName"));
        assertEquals("兴趣一班", ClassRoom.getClassroomData(settings.getDbManager(), 3101).getClassroomNickName());
    }

    @Test
    public void aParentLeavesAClassAndItsSpaceCloses() throws Exception {
        madeByTeacher(3101, "兴趣班", 0);
        ClassContainActivity space = openClass(LoggedIn.PARENT, "兴趣班");
        space.findViewById(R.id.tvSetting).performClick();
        Intent open = opened(space, ClassSettingActivity.class);
        ClassSettingActivity settings = Robolectric.buildActivity(ClassSettingActivity.class, open).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.rlck3).getVisibility());
        assertEquals("退出班级", ((TextView) settings.findViewById(R.id.btnOk)).getText().toString());
        settings.findViewById(R.id.btnOk).performClick();
        confirm("确认");
        BackendRule.waitFor("exitGroup", settings::isFinishing);
        assertEquals(-1, backend.state().classRole(3101, 1003, 3));
        shadowOf(space).receiveResult(open, shadowOf(settings).getResultCode(), null);
        assertTrue(space.isFinishing());
    }

    @Test
    public void teacherMessagesAStudentFromTheMemberListButAParentHasNoMemberActions() throws Exception {
        ClassContainActivity space = openClass(LoggedIn.TEACHER, "三年级(1)班");
        ListView list = ((PullToRefreshListView) page(space, R.id.tvTabMember, 2).findViewById(R.id.list))
                .getRefreshableView();
        HomeSteps.waitFor("members", () -> row(list, "李小明") != null);
        row(list, "李小明").findViewById(R.id.llRight).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSend).performClick();
        assertEquals("2001", opened(space, JxhdSendContainActivity.class).getStringExtra("userIds"));

        space = openClass(LoggedIn.PARENT, "三年级(1)班");
        View members = page(space, R.id.tvTabMember, 2);
        ListView parentsList = ((PullToRefreshListView) members.findViewById(R.id.list)).getRefreshableView();
        HomeSteps.waitFor("members", () -> row(parentsList, "李小明") != null);
        assertEquals("no class chat for a parent", View.INVISIBLE, members.findViewById(R.id.tvBtn2).getVisibility());
        Object before = ShadowDialog.getLatestDialog();
        row(parentsList, "李小明").findViewById(R.id.llRight).performLongClick();
        idle();
        assertTrue("no member menu", before == ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(shadows = H5Page.class)
    public void aParentAppliesOnTheChildPageAndHasTheClassOnceTheManagerApproves() throws Exception {
        madeByTeacher(3102, "书法班", 1);
        MainActivity home = HomeSteps.open(LoggedIn.DUAL, R.id.llParent);
        ClassSearchActivity search = fromMenu(home, R.id.ll_join_class, ClassSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("3102");
        search.findViewById(R.id.tvSearch).performClick();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.list)).getRefreshableView();
        BackendRule.waitFor("searchClassroomInfo", () -> found.getAdapter().getCount() == 1);
        row(found, "书法班").findViewById(R.id.btn1).performClick();
        NewWebViewActivity join = webScreen(opened(search, NewWebViewActivity.class));
        H5Page web = web(join);
        assertEquals(ApiConfig.childListUrl, web.postedUrl());
        String applied = web.submit(web.page(), "赵小红");
        assertEquals("validation on: waiting", -1, backend.state().classRole(3102, 1004, 3));
        web.call(applied, "finishWebview");
        idle();
        assertTrue("the page closes", join.isFinishing());

        ClassContainActivity space = openClass(LoggedIn.TEACHER, "书法班");
        ListView list = ((PullToRefreshListView) page(space, R.id.tvTabMember, 2).findViewById(R.id.list))
                .getRefreshableView();
        HomeSteps.waitFor("members", () -> row(list, "赵小红") != null);
        View waiting = row(list, "赵小红");
        assertEquals(View.GONE, row(list, "李小明").findViewById(R.id.btnAgree).getVisibility());
        waiting.findViewById(R.id.btnAgree).performClick();
        BackendRule.waitFor("approveJoinClassroom", () -> backend.state().classRole(3102, 1004, 3) == 2);
        AbsListView classes = (AbsListView) tab(HomeSteps.open(LoggedIn.DUAL, 0), R.id.main_tab_class) // role kept
                .getView().findViewById(R.id.lvClass);
        HomeSteps.waitFor("the parent's class tab lists it", () -> row(classes, "书法班") != null);
    }

    @Test
    public void sharingToClassesAsksWhichClassesAndKeepsTheChoice() throws Exception {
        madeByTeacher(3101, "兴趣班", 0);
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        AbsListView classes = (AbsListView) tab(home, R.id.main_tab_class).getView().findViewById(R.id.lvClass);
        HomeSteps.waitFor("class list", () -> classes.getAdapter().getCount() == 2);
        SharetoClassActivity.start(home, "分享", "一篇文章", "", "https://find.example.com/topic/301.html", 1);
        SharetoClassActivity share = Robolectric.buildActivity(SharetoClassActivity.class,
                opened(home, SharetoClassActivity.class)).setup().get();
        share.findViewById(R.id.set).performClick();
        Intent ask = opened(share, SelectClassActivity.class);
        SelectClassActivity select = Robolectric.buildActivity(SelectClassActivity.class, ask).setup().get();
        ListView list = ((PullToRefreshListView) select.findViewById(R.id.base_pull_list)).getRefreshableView();
        row(list, " 兴趣班").performClick();
        select.findViewById(R.id.set).performClick();
        @SuppressWarnings("unchecked")
        List<Group> chosen = (List<Group>) shadowOf(select).getResultIntent().getSerializableExtra("receiver_result");
        assertEquals(2, chosen.size());
        assertTrue(chosen.get(0).getId() == 3101 ? chosen.get(0).isChecked() : chosen.get(1).isChecked());
        shadowOf(share).receiveResult(ask, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("发表", ((TextView) share.findViewById(R.id.set)).getText().toString());
    }
}
