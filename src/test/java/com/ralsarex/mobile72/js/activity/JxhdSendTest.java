package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.activity.JxhdSteps.answer;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.classMessages;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.click;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.idle;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.sendNow;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.showing;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;

import com.lling.photopicker.PhotoPickerActivity;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.fragment.HomeSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

/** A teacher sends homework, a notice or courseware; it reaches the class messages. */
@RunWith(RobolectricTestRunner.class)
public class JxhdSendTest {
    private static final long CLASS = 3001;

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void micOff() {
        ShadowAudioRecord.clearSource();
    }

    /** The send screen as the class tab's "+" menu opens it ("发消息": homework first). */
    private static JxhdSendContainActivity openSendScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JxhdSendContainActivity.class)
                .putExtra("keyPageTitle", "班级首页").putExtra("keyPageUrl", "JSClassViewController").putExtra("type", 1);
        return Robolectric.buildActivity(JxhdSendContainActivity.class, intent).setup().get();
    }

    /** The sender's copy of the message sent last, as the stand-in keeps it. */
    private static JSONObject lastMessage(BackendRule backend) {
        JSONArray messages = backend.state().list("messages");
        for (int i = messages.length() - 1; ; i--) {
            if (messages.optJSONObject(i).optLong("ownerId") == messages.optJSONObject(i).optLong("senderId")) {
                return messages.optJSONObject(i);
            }
        }
    }

    /** Holds the voice button for the given time, the microphone giving a steady tone. */
    private static void holdVoiceButton(View button, long millis) throws InterruptedException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(size / 8); // a microphone gives 8 samples a millisecond
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(audioData, offset, offset + size, (short) 1000);
                return size;
            }
        });
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void homeworkWithPictureAndVoiceClipReachesTheParentsClassMessages() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdSendContainActivity send = openSendScreen();
        send.findViewById(R.id.tab1).performClick(); // the shown tab tapped again keeps its page
        idle();
        answer(send, send.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, tick(R.id.ckClass));
        answer(send, send.findViewById(R.id.layout_subject), SelectSubjectActivity.class, subjects -> {
            ListView list = subjects.findViewById(R.id.select_subject_list);
            BackendRule.waitFor("subjects", () -> list.getCount() == 3);
            shadowOf(list).performItemClick(1);
        });
        ((EditText) send.findViewById(R.id.edit_input)).setText("完成练习册第5页");
        File photo = PickerSteps.inGallery();
        send.findViewById(R.id.layout_add_pic).performClick();
        answer(send, showing(R.id.btnAlbum).findViewById(R.id.btnAlbum), PhotoPickerActivity.class, picker -> {
            assertNull("no app title bar above the picker's own", picker.getActionBar());
            shadowOf(PickerSteps.first(picker, GridView.class)).performItemClick(1); // 0: camera
            PickerSteps.first(picker, Button.class).performClick();
        });
        holdVoiceButton(send.findViewById(R.id.layout_add_voice), 1500);
        assertEquals(View.VISIBLE, send.findViewById(R.id.layout_voice).getVisibility());

        sendNow(send);

        JSONObject sent = lastMessage(backend);
        assertEquals("14", sent.getString("smsMessageType"));
        assertEquals("数学", sent.getString("subjectName"));
        assertTrue(sent.getString("picUrls").contains("/files/"));
        assertTrue(sent.getString("voiceUrl").contains("/files/"));
        // the parent's class space lists it (a parent's list shows the received copies)
        View messages = ClassSpaceTest.page(ClassSpaceTest.openClass(LoggedIn.PARENT, "三年级(1)班"), R.id.tvTabMessage, 0);
        ListView list = messages.findViewById(R.id.list);
        HomeSteps.waitFor("classroomMessage", () -> list.getAdapter().getCount() == 1);
        assertNotNull(HomeSteps.row(list, "完成练习册第5页"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                PickerSteps.pictureReceived(backend, LoggedIn.PARENT, "完成练习册第5页"));
    }

    @Test
    public void noticeToOneStudentReachesOnlyThatParentAndEditAgainKeepsItsReceivers() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdSendContainActivity send = openSendScreen();
        send.findViewById(R.id.tab3).performClick();
        idle();
        answer(send, send.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, picker -> {
            ListView classes = picker.findViewById(R.id.treeClass);
            BackendRule.waitFor("receiver tree", () -> classes.getAdapter() != null && classes.getCount() == 1);
            shadowOf(classes).performItemClick(0); // opens the class
            shadowOf(classes).performItemClick(1); // 李小明
            picker.findViewById(R.id.set).performClick();
        });
        ((EditText) send.findViewById(R.id.edit_input)).setText("周五开家长会");
        sendNow(send);
        JSONObject notice = lastMessage(backend);
        assertEquals("2", notice.getString("smsMessageType"));
        assertEquals("[1003]", notice.getJSONArray("receivers").toString());

        // "edit again" in the class messages: the notice comes back with its receivers
        Intent again = new Intent(RuntimeEnvironment.getApplication(), JxhdSendContainActivity.class)
                .putExtra("isEdit", true).putExtra("type", 3).putExtra("id", notice.getString("id"))
                .putExtra("time", notice.getString("recvTime")).putExtra("showtime", notice.getString("showTime"));
        JxhdSendContainActivity edit = Robolectric.buildActivity(JxhdSendContainActivity.class, again).setup().get();
        EditText text = edit.findViewById(R.id.edit_input);
        BackendRule.waitFor("notice loaded", () -> "周五开家长会".equals(text.getText().toString()));
        text.setText("家长会改到周六");
        sendNow(edit);
        assertEquals("[1003]", lastMessage(backend).getJSONArray("receivers").toString());
        LoggedIn.as(LoggedIn.PARENT);
        assertEquals("家长会改到周六", classMessages(CLASS).getJSONArray("data").getJSONObject(0).getString("messageContent"));
    }

    /** The message tab's 通知 page lists the notice sent, once, and no office message; 办公短信 the reverse. */
    @Test
    @Config(shadows = H5Page.class)
    public void messageTabPagesListTheNoticeAndTheOfficeMessageOnceEachOnItsOwnPage() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        JxhdSendContainActivity send = openSendScreen();
        send.findViewById(R.id.tab3).performClick();
        idle();
        answer(send, send.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, tick(R.id.ckClass));
        ((EditText) send.findViewById(R.id.edit_input)).setText("周五开家长会");
        sendNow(send);
        JxhdSteps.writeToTeachers(JxhdSteps.openOfficeBox(), "周三教研活动");

        GridView types = HomeSteps.tab(home, R.id.main_tab_msg).getView().findViewById(R.id.msg_type_entrance);
        String notices = typePage(home, types, "通知");
        assertTrue(notices.contains("injs.modifyH5Title(\"通知\""));
        assertEquals("once", 2, notices.split("周五开家长会", -1).length);
        assertFalse(notices.contains("周三教研活动"));
        String office = typePage(home, types, "办公短信");
        assertTrue(office.contains("injs.modifyH5Title(\"办公短信\""));
        assertEquals("once", 2, office.split("周三教研活动", -1).length);
        assertFalse(office.contains("周五开家长会"));
    }

    /** Taps a cell of the message tab's types; the page that opens. */
    private static String typePage(MainActivity home, GridView types, String name) throws Exception {
        HomeSteps.tapRow(types, name);
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class,
                HomeSteps.opened(home, NewWebViewActivity.class)).setup().get();
        return H5Page.of((WebView) page.findViewById(R.id.webView)).page();
    }

    @Test
    public void coursewareLessonChosenFromTheListReachesTheClass() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdSendContainActivity send = openSendScreen();
        send.findViewById(R.id.tab2).performClick();
        idle();
        TextView courseware = send.findViewById(R.id.tvCourseware);
        BackendRule.waitFor("default courseware", () -> "第一课 秋天".equals(courseware.getText().toString()));
        answer(send, send.findViewById(R.id.linearLayout_Subject), JxhdSelectKejianActivity.class, picker -> {
            ListView list = picker.findViewById(R.id.list);
            BackendRule.waitFor("subjects", () -> list.getCount() == 3);
            shadowOf(list).performItemClick(1); // 数学
        });
        ListView lessons = send.findViewById(R.id.listKj);
        BackendRule.waitFor("the subject's lessons", () -> lessons.getCount() == 1);
        Object before = lessons.getAdapter().getItem(0);
        answer(send, send.findViewById(R.id.linearLayout_Coursewarer), JxhdSelectKejianActivity.class, picker -> {
            ListView list = picker.findViewById(R.id.list);
            BackendRule.waitFor("courseware list", () -> list.getCount() == 1);
            shadowOf(list).performItemClick(0);
        });
        assertEquals("第一单元 测量", courseware.getText().toString());
        BackendRule.waitFor("the courseware's lessons", () -> lessons.getCount() == 1 && lessons.getAdapter().getItem(0) != before);
        assertEquals("课堂讲解", ((CheckBox) lessons.getAdapter().getView(0, null, lessons)).getText().toString());
        lessons.getAdapter().getView(0, null, lessons).performClick();
        answer(send, send.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, tick(R.id.ckClass));
        ((EditText) send.findViewById(R.id.edit_input)).setText("预习测量单元");
        sendNow(send);

        JSONObject sent = lastMessage(backend);
        assertEquals("16", sent.getString("smsMessageType"));
        assertEquals("6021", sent.getString("coursewareIds"));
        LoggedIn.as(LoggedIn.PARENT);
        assertEquals("16", classMessages(CLASS).getJSONArray("data").getJSONObject(0).getString("smsMessageType"));
    }

    @Test
    public void nothingIsSentWithoutReceiverSubjectOrText() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdSendContainActivity send = openSendScreen();
        send.findViewById(R.id.set).performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        answer(send, send.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, tick(R.id.ckClass));
        send.findViewById(R.id.set).performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
        answer(send, send.findViewById(R.id.layout_subject), SelectSubjectActivity.class, subjects -> {
            ListView list = subjects.findViewById(R.id.select_subject_list);
            BackendRule.waitFor("subjects", () -> list.getCount() == 3);
            shadowOf(list).performItemClick(0);
        });
        ((EditText) send.findViewById(R.id.edit_input)).setText("   ");
        send.findViewById(R.id.set).performClick();
        assertEquals("请填写消息内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingUnderASecondIsDiscardedWithAHint() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdSendContainActivity send = openSendScreen();
        holdVoiceButton(send.findViewById(R.id.layout_add_voice), 300);
        View hint = ShadowToast.getLatestToast().getView();
        assertTrue(hint instanceof ViewGroup && ((TextView) ((ViewGroup) hint).getChildAt(1)).getText().toString()
                .startsWith("时间太短"));
        assertEquals(View.GONE, send.findViewById(R.id.layout_voice).getVisibility());
    }

    @Test
    public void aPastSendTimeIsRefusedAndALaterOneWaitsForItsTime() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdSendContainActivity send = openSendScreen();
        send.findViewById(R.id.tab3).performClick();
        idle();
        answer(send, send.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, tick(R.id.ckClass));
        ((EditText) send.findViewById(R.id.edit_input)).setText("下学期开学通知");

        pickYear(send, +1); // last year
        assertEquals("发送时间不能小于当前时间，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.state().list("messages").length());

        String nextYear = pickYear(send, -1);
        click("确定");
        BackendRule.waitFor("message sent", send::isFinishing);
        assertEquals(nextYear, lastMessage(backend).getString("timing").substring(0, 4));
        LoggedIn.as(LoggedIn.PARENT);
        assertEquals(0, classMessages(CLASS).getJSONArray("data").length());
    }

    /** Send, then turn the time picker's year wheel one row (down: earlier) and take it; the year taken. */
    private static String pickYear(Activity send, int rows) {
        send.findViewById(R.id.set).performClick();
        idle();
        Dialog picker = showing(R.id.year);
        WheelView year = picker.findViewById(R.id.year);
        int before = year.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        float x = year.getWidth() / 2f, y = year.getHeight() / 2f, dy = rows * year.getHeight() / 7f;
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
        assertEquals(before - rows, year.getCurrentItem());
        String taken = String.valueOf(LocalDate.now().getYear() - rows);
        picker.findViewById(R.id.btn_ok).performClick();
        idle();
        return taken;
    }
}
