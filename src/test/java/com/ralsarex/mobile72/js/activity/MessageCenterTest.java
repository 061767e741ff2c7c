package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.PushMessage;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message centre lists the account's push messages and opens their pages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private Dao<PushMessage, Integer> messages;

    @Before
    public void logIn() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        messages = TApplication.getInstance().mHelper.getPushMessageDao();
    }

    /** Stores a push message as it came in, for the teacher (1001, user type 1) unless said otherwise. */
    private void push(long id, String userId, int type, String content, String time, int offline, JSONObject json)
            throws Exception {
        messages.executeRaw("INSERT INTO pushmessage (id, userId, userType, messageType, content, time, jsonStr,"
                        + " isOffline, readFlag) VALUES (?, ?, '1', ?, ?, ?, ?, ?, 0)", String.valueOf(id), userId,
                String.valueOf(type), content, time, json.toString(), String.valueOf(offline));
    }

    private MessageCenterActivity open() throws Exception {
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = (ListView) center.findViewById(R.id.list);
        waitFor("messages", () -> list.getAdapter().getCount() > 0);
        return center;
    }

    @Test
    public void listsTheAccountsMessagesNewestFirstAndOpensTheirPages() throws Exception {
        JSONObject homework = new JSONObject().put("chatid", 10004).put("ImMessage", new JSONObject()
                .put("sendContents", "{id: '77', reserve1: '2024-05-02 08:00', sub_id: '2001'}"));
        push(1, "1001", 10004, "作业：背诵课文", "2024-05-02 08:00", 0, homework);
        push(2, "1001", 10027, "李家长邀请您加入家庭", "2024-05-03 09:00", 1,
                new JSONObject().put("chatid", 10027));
        push(3, "1003", 10004, "别人的作业", "2024-05-04 10:00", 0, homework);
        MessageCenterActivity center = open();
        ListView list = (ListView) center.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, ((PushMessage) list.getAdapter().getItem(0)).getId());

        tapRow(list, "作业：背诵课文");
        Intent page = shadowOf(center).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiConfig.homeSchoolUrl, page.getStringExtra("url"));
        assertEquals(10004, page.getIntExtra("forWhat", 0));
        HashMap<?, ?> params = (HashMap<?, ?>) page.getSerializableExtra("hashMap");
        assertEquals("77", params.get("messageId"));
        assertEquals("14", params.get("smsMessageType"));
        assertEquals(1, messages.queryForEq("id", 1L).get(0).getReadFlag());

        tapRow(list, "李家长邀请您加入家庭");
        assertEquals(MyFamilyActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    /** 清空 deletes the account's listed messages only, not another account's or a type the centre does not list. */
    @Test
    public void clearingKeepsOtherAccountsMessages() throws Exception {
        JSONObject homework = new JSONObject().put("chatid", 10004);
        push(1, "1001", 10004, "作业：背诵课文", "2024-05-02 08:00", 0, homework);
        push(2, "1003", 10004, "别人的作业", "2024-05-03 09:00", 0, homework);
        push(3, "1001", 10099, "未列出的消息", "2024-05-04 10:00", 0, new JSONObject().put("chatid", 10099));
        MessageCenterActivity center = open();
        center.findViewById(R.id.tvSet).performClick();
        waitFor("empty list", () -> center.findViewById(R.id.llNoneData).getVisibility() == View.VISIBLE);
        assertEquals(0, messages.queryForEq("id", 1L).size());
        assertEquals(2, messages.countOf());
    }

    @Test
    public void aMessageOfAClassNoLongerThereIsDeletedAsExpired() throws Exception {
        push(4, "1001", 10023, "您已通过班级验证", "2024-05-02 08:00", 1, new JSONObject()
                .put("chatid", 10023).put("lastmsg", new JSONObject().put("id", 99999)));
        MessageCenterActivity center = open();
        tapRow((ListView) center.findViewById(R.id.list), "您已通过班级验证");
        assertEquals("此消息已过时", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(center).getNextStartedActivity());
        assertEquals(0, messages.countOf());
        waitFor("empty list", () -> center.findViewById(R.id.llNoneData).getVisibility() == View.VISIBLE);
    }
}
