package com.seldenia.tutor100;

import static com.seldenia.tutor100.Tutor100ExampleTest.DEMO_TOKEN;
import static com.seldenia.tutor100.Tutor100ExampleTest.start;
import static com.seldenia.tutor100.Tutor100ExampleTest.text;
import static com.seldenia.tutor100.Tutor100ExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsarex.mobile72.backend.tutor.TutorBackend;
import com.ralsarex.mobile72.js.R;
import com.seldenia.tutor100.activity.AppraiseActivity;
import com.seldenia.tutor100.activity.AskActivity;
import com.seldenia.tutor100.activity.AskDetailsActivity;
import com.seldenia.tutor100.activity.CropperActivity;
import com.seldenia.tutor100.bean.AskAll;
import com.seldenia.tutor100.bean.AskDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 2 to 5 of the tutor100 module and its quota rule, from the example's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class Tutor100JobsTest {

    /** The device's media store as the camera uses it: the row it is given holds the test's picture. */
    public static class CameraMediaStore extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture.getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Grade "初二", subject "数学" (seed ids 8 and 2) in the grade dialog. */
    private static void pickGradeAndSubject(AskActivity ask) throws Exception {
        ask.findViewById(R.id.btn_grade_selected).performClick();
        waitFor("grades", () -> popupGrid(R.id.grade_select_gridview) != null);
        popupGrid(R.id.grade_select_gridview).performItemClick(null, 4, 4);
        waitFor("subjects", () -> popupGrid(R.id.subjects_select_gridview) != null);
        popupGrid(R.id.subjects_select_gridview).performItemClick(null, 1, 1);
        assertEquals("初二 数学", text(ask, R.id.text_grade_selected));
    }

    /** The grid of the grade dialog once it has its items, else null. */
    private static GridView popupGrid(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup == null ? null : popup.getContentView().findViewById(id);
        return grid == null || grid.getAdapter() == null || grid.getAdapter().isEmpty() ? null : grid;
    }

    /** "我的提问": the first page of the user's questions. */
    private static ListView openMyQuestions(AskActivity ask) throws Exception {
        ((ViewGroup) ask.findViewById(R.id.community_navtab)).getChildAt(1).performClick();
        ListView list = ((PullToRefreshListView) ask.findViewById(R.id.listview)).getRefreshableView();
        waitFor("first page", () -> list.getAdapter().getCount() > 1 && list.getChildCount() > 0);
        return list;
    }

    /** The thread of the newest question (seed 112: answered, a follow-up each way), tapped in the list. */
    private static AskDetailsActivity openNewestThread(AskActivity ask) throws Exception {
        openMyQuestions(ask).getChildAt(0).findViewById(R.id.myask_listitem_view).performClick();
        AskDetailsActivity details = Robolectric.buildActivity(AskDetailsActivity.class,
                shadowOf(ask).getNextStartedActivity()).setup().get();
        ListView thread = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        waitFor("thread", () -> thread.getAdapter().getCount() == 3 && thread.getChildCount() > 0);
        return details;
    }

    private static JSONObject question(String accessToken, int index) throws Exception {
        JSONArray questions = TutorBackend.get().account(accessToken).getJSONArray("questions");
        return questions.getJSONObject(index < 0 ? questions.length() + index : index);
    }

    @Test
    public void askAQuestionWithACroppedPhoto() throws Exception {
        AskActivity ask = start(DEMO_TOKEN);
        pickGradeAndSubject(ask);

        Robolectric.setupContentProvider(CameraMediaStore.class, "media");
        ask.findViewById(R.id.btn_camera).performClick();
        IntentForResult camera = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        CameraMediaStore.picture = new File(ask.getCacheDir(), "camera.jpg");
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(CameraMediaStore.picture)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(ask).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadowOf(ask).getNextStartedActivityForResult();
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.ok).performClick();
        shadowOf(ask).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(ask.findViewById(R.id.camera_image2).isShown());
        shadowOf(ask).clearNextStartedActivities(); // the camera and the cropper

        ((EditText) ask.findViewById(R.id.editxt_to_ask)).setText("1/2+1/3 等于多少？");
        ask.findViewById(R.id.btn_submit_ask).performClick();
        waitFor("the question's thread", () -> shadowOf(ask).peekNextStartedActivity() != null);

        AskDetails asked = (AskDetails) shadowOf(ask).getNextStartedActivity().getSerializableExtra("AskDetails");
        JSONObject stored = question(DEMO_TOKEN, -1);
        assertEquals(stored.getInt("id"), asked.questioner.id);
        assertEquals(2, stored.getInt("content_type"));
        assertEquals("1/2+1/3 等于多少？", stored.getString("content"));
        assertEquals(8, stored.getInt("grade_id"));
        assertEquals(2, stored.getInt("subject_id"));
        assertTrue(stored.getString("content_url").startsWith("http://127.0.0.1:"));
        // one of the month's package used
        assertEquals("您的本月套餐剩余2次  活动赠送剩余2次", text(ask, R.id.vip_toast));
    }

    /** A second tap on ok before the cropper has closed is ignored. */
    @Test
    public void cropperOkTappedTwice() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "twice.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class).putExtra("image", picture.getPath());
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        cropper.findViewById(R.id.ok).performClick();
        cropper.findViewById(R.id.ok).performClick();
        assertEquals(1, shadowOf(cropper).getResultCode());
    }

    @Test
    public void myQuestionsComeInPagesOfTenAndLoadMore() throws Exception {
        ListView list = openMyQuestions(start(DEMO_TOKEN));
        assertEquals("10 and the load-more row", 11, list.getAdapter().getCount());
        assertEquals("二元一次方程组怎么用代入法？", ((AskAll.Ask) list.getAdapter().getItem(0)).content);

        list.setSelection(10);
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("3/4和5/6哪个大？", ((AskAll.Ask) list.getAdapter().getItem(11)).content);
    }

    @Test
    public void aQuestionsThreadAndAFollowUp() throws Exception {
        AskDetailsActivity details = openNewestThread(start(DEMO_TOKEN));
        ListView thread = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        AskDetails question = (AskDetails) thread.getAdapter().getItem(0);
        assertEquals("张老师", question.respondent.user_name);
        assertEquals("先去括号，再把含 x 的项移到一边。", ((AskDetails) thread.getAdapter().getItem(2)).respondent.content);

        ((EditText) details.findViewById(R.id.ask_edit)).setText("A&B 两边都移项以后呢？");
        details.findViewById(R.id.ask_submit_btn).performClick();
        waitFor("follow-up sent", () -> "追问问题成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, thread.getAdapter().getCount());
        JSONArray dialog = question(DEMO_TOKEN, -1).getJSONArray("dialog");
        assertEquals("A&B 两边都移项以后呢？", dialog.getJSONObject(dialog.length() - 1).getString("content"));
    }

    @Test
    public void acceptTheAnswerThenRateTheTeacher() throws Exception {
        AskDetailsActivity details = openNewestThread(start(DEMO_TOKEN));
        ListView thread = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        thread.getChildAt(0).findViewById(R.id.myask_accept_btn).performClick();
        waitFor("appraise screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(2, question(DEMO_TOKEN, -1).getInt("is_accept"));

        Intent appraise = shadowOf(details).getNextStartedActivity();
        AppraiseActivity rate = Robolectric.buildActivity(AppraiseActivity.class, appraise).setup().get();
        ((RatingBar) rate.findViewById(R.id.order_avg)).setRating(4);
        ((EditText) rate.findViewById(R.id.appraise_edit)).setText("讲得很清楚，100%明白");
        rate.findViewById(R.id.appraise_subimt_btn).performClick();
        waitFor("rated", rate::isFinishing);
        assertEquals("评价成功!", ShadowToast.getTextOfLatestToast());
        // the teacher who answered (seed user 9001) is the one rated
        assertEquals(4, question(DEMO_TOKEN, -1).getJSONObject("appraise").getInt("rank"));
        assertEquals("讲得很清楚，100%明白", question(DEMO_TOKEN, -1).getJSONObject("appraise").getString("content"));
    }

    /** Another grade drops the subject picked for the last one: none is sent until one is picked again. */
    @Test
    public void anotherGradeNeedsItsOwnSubject() throws Exception {
        AskActivity ask = start(DEMO_TOKEN);
        pickGradeAndSubject(ask);
        ask.findViewById(R.id.btn_grade_selected).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor("grades", popup::isShowing);
        popupGrid(R.id.grade_select_gridview).performItemClick(null, 0, 0);
        waitFor("subjects", () -> popupGrid(R.id.subjects_select_gridview).getAdapter().getCount() == 2);
        popup.dismiss();

        ((EditText) ask.findViewById(R.id.editxt_to_ask)).setText("1+1等于几？");
        ask.findViewById(R.id.btn_submit_ask).performClick();
        assertEquals("请先选择年级和学科", ShadowToast.getTextOfLatestToast());
    }

    /** The quota is the server's: the count shown is checked again before asking, and 0 refuses. */
    @Test
    public void noQuestionsLeftRefusesToAsk() throws Exception {
        AskActivity ask = start("tutor-new-user");
        assertEquals("您的本月套餐剩余0次  活动赠送剩余1次", text(ask, R.id.vip_toast));
        // meanwhile the gift is used on another device
        TutorBackend.get().account("tutor-new-user").put("sys_ask_num", 0);

        pickGradeAndSubject(ask);
        ((EditText) ask.findViewById(R.id.editxt_to_ask)).setText("还能问吗？");
        ask.findViewById(R.id.btn_submit_ask).performClick();
        waitFor("refusal", () -> "提问失败，当前可提问次数为0".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(ask).getNextStartedActivity());
        assertEquals(0, TutorBackend.get().account("tutor-new-user").getJSONArray("questions").length());
    }
}
