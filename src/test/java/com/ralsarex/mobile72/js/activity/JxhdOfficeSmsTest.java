package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.activity.JxhdSteps.answer;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.click;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.idle;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.longPress;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.officeBox;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.openOfficeBox;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.rows;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.sendNow;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.showing;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.startWriting;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.tick;
import static com.ralsarex.mobile72.js.activity.JxhdSteps.writeToTeachers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lling.photopicker.PhotoPickerActivity;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.http.JXBean;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Office messages between teachers: outbox, inbox, edit again and resend, delete. */
@RunWith(RobolectricTestRunner.class)
public class JxhdOfficeSmsTest {
    private static final String ZHANG = "13800000002";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void messageGoesFromTheOutboxToColleaguesInboxesAndIsPassedOnByEditAgain() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdOfficeSmsActivity box = openOfficeBox();
        writeToTeachers(box, "周三下午教研活动");
        box.findViewById(R.id.btnSend).performClick();
        JXBean sent = (JXBean) rows(box, 1).getAdapter().getItem(0);
        assertEquals("周三下午教研活动", sent.getMessageContent());
        assertEquals("三年级教师组", sent.getRecvUserName());

        LoggedIn.as(ZHANG);
        box = openOfficeBox();
        ListView inbox = rows(box, 1);
        TextView title = inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.tvMessageTitle);
        assertEquals("the sender's name", "王老师", title.getText().toString());
        box.findViewById(R.id.btnSend).performClick(); // 已发送 (empty) is read in the background
        Thread.sleep(500);
        assertEquals("rows shown until the main thread takes the result", 1, inbox.getAdapter().getCount());
        rows(box, 0);
        box.findViewById(R.id.btnReceive).performClick();
        rows(box, 1);
        longPress(inbox, 0, R.id.tvEdit);
        JxhdOfficeSmsSendActivity again = Robolectric.buildActivity(JxhdOfficeSmsSendActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        EditText text = again.findViewById(R.id.edit_input);
        BackendRule.waitFor("message loaded", () -> "周三下午教研活动".equals(text.getText().toString()));
        text.setText("周三下午教研活动，地点三楼会议室");
        sendNow(again);

        LoggedIn.as(LoggedIn.TEACHER);
        assertEquals("张老师", officeBox("1").getJSONObject(0).getString("recvUserName"));
    }

    @Test
    public void photoTakenInThePickerReachesTheColleaguesWithTheMessage() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdOfficeSmsSendActivity write = startWriting(openOfficeBox());
        answer(write, write.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, tick(R.id.ckGroup));
        ((EditText) write.findViewById(R.id.edit_input)).setText("教研活动照片");
        write.findViewById(R.id.layout_add_pic).performClick();
        answer(write, showing(R.id.btnAlbum).findViewById(R.id.btnAlbum), PhotoPickerActivity.class, picker -> {
            shadowOf(PickerSteps.first(picker, GridView.class)).performItemClick(0); // the camera tile
            PickerSteps.answerCamera(picker);
        });
        sendNow(write);

        byte[] picture = PickerSteps.pictureReceived(backend, ZHANG, "教研活动照片");
        assertEquals(0xFFD8, ((picture[0] & 0xFF) << 8) | (picture[1] & 0xFF)); // a JPEG
    }

    @Test
    public void schoolAccountPicksTwoTeachersFromItsSchoolTreeAndBothReceiveTheMessage() throws Exception {
        LoggedIn.as(LoggedIn.SCHOOL);
        JxhdOfficeSmsSendActivity write = startWriting(openOfficeBox());
        answer(write, write.findViewById(R.id.layout_receiver), SelectSchoolContactActivity.class, picker -> {
            ListView school = picker.findViewById(R.id.treeSchool);
            BackendRule.waitFor("school tree", () -> school.getAdapter() != null && school.getCount() == 1);
            for (int row = 0; row < 3; row++) {
                shadowOf(school).performItemClick(row); // opens 实验小学, 三年级, 三年级(1)班
            }
            shadowOf(school).performItemClick(3); // 王老师
            shadowOf(school).performItemClick(4); // 赵老师
            picker.findViewById(R.id.set).performClick();
        });
        ((EditText) write.findViewById(R.id.edit_input)).setText("周五全校教师大会");
        sendNow(write);

        for (String teacher : new String[] { LoggedIn.TEACHER, LoggedIn.DUAL }) {
            LoggedIn.as(teacher, teacher.equals(LoggedIn.DUAL) ? R.id.llTeacher : 0);
            JSONObject received = officeBox("1").getJSONObject(0);
            assertEquals("周五全校教师大会", received.getString("messageContent"));
            assertEquals("陈校长", received.getString("recvUserName"));
        }
    }

    @Test
    public void inboxRowsAreDeletedOneByOneOrTogether() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdOfficeSmsActivity box = openOfficeBox();
        writeToTeachers(box, "第一次通知");
        writeToTeachers(box, "第二次通知");
        writeToTeachers(box, "第三次通知");

        LoggedIn.as(ZHANG);
        box = openOfficeBox();
        longPress(rows(box, 3), 0, R.id.tvDel);
        click("确定");
        rows(box, 2);
        box.findViewById(R.id.llEdit).performClick();
        box.findViewById(R.id.llChecked).performClick();
        box.findViewById(R.id.llDel).performClick();
        idle();
        click("确定");
        rows(box, 0);
        assertEquals(0, officeBox("1").length());
        LoggedIn.as(LoggedIn.TEACHER);
        assertEquals(3, officeBox("2").length());
    }

    @Test
    public void backKeyWhileWritingAsksBeforeDroppingTheMessage() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        JxhdOfficeSmsSendActivity write = startWriting(openOfficeBox());
        ((EditText) write.findViewById(R.id.edit_input)).setText("周五下午家长会");
        write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse("still writing while 是否放弃本次编辑？ asks", write.isFinishing());
        click("确定");
        assertTrue(write.isFinishing());
    }
}
