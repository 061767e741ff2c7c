package com.ralsarex.mobile72.js.activity.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.ImServiceRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.ui.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Chat through the IM gateway (im.do) and the push server of the backend stand-in.
 * The other user's client is played by im.do requests as IMChatService and ChatMessageSender make them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChatActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();
    @Rule
    public ImServiceRule im = new ImServiceRule();

    static JSONObject imDo(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + System.getProperty("backend.port", "18072") + "/im.do").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The IM log-in of another client of the account in a role; returns its IM token. */
    private String imLogin(String account, int role, String imId) throws Exception {
        String session = backend.state().openSession(backend.state().user(account), role);
        return imDo("act", "login", "userid", imId, "token", session).getString("ol_token");
    }

    /** A single-chat message to the teacher (IM id 1001001) from another client's IM id. */
    private static void saysToTeacher(String token, String from, String fromName, String text) throws Exception {
        assertEquals("200", imDo("act", "sendmsg", "token", token, "chatid", "1001001", "userid", "1001001",
                "chattype", "0", "fromuserid", from, "fromusername", fromName, "sendcontents", text,
                "type", "1", "module", "0", "chatseq", "7").getString("response_code"));
    }

    private NewChatActivity chatWithParent() {
        return Robolectric.buildActivity(NewChatActivity.class, NewChatActivity.createIntent(
                RuntimeEnvironment.getApplication(), 1003, "李家长", 3, 0, 0, "")).setup().get();
    }

    private static void send(NewChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.new_chat_input)).setText(text);
        chat.findViewById(R.id.new_chat_send).performClick();
    }

    /** Whether the gateway took the last message sent: ChatMessageSender marks it sent (1). */
    private static boolean lastSent() {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                ChatProvider.MessageTable.CONTENT_URI, new String[] { "outbound_status" }, "is_inbound=0", null,
                "_id DESC")) {
            return row.moveToFirst() && row.getInt(0) == 1;
        }
    }

    private static String body(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.new_chat_item_body))
                .getText().toString();
    }

    @Test
    public void parentsMessagesArriveInTeachersChatAndTheReplyGoesToTheParent() throws Exception {
        String parentToken = imLogin(LoggedIn.PARENT, 3, "3001003");
        saysToTeacher(parentToken, "3001003", "李家长", "老师好"); // the teacher is not online yet
        HomeSteps.login(LoggedIn.TEACHER, 0);
        BackendRule.waitFor("IM online", () -> im.service().isConnected());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        BackendRule.waitFor("kept message notified", () -> shadowOf(notifications).size() == 1);

        NewChatActivity chat = chatWithParent();
        ListView list = chat.findViewById(R.id.new_chat_list);
        assertEquals("老师好", body(list, 0));
        saysToTeacher(parentToken, "3001003", "李家长", "明天几点放学？");
        BackendRule.waitFor("message on screen", () -> list.getCount() == 2);
        assertEquals("明天几点放学？", body(list, 1));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("the open chat is not notified", "老师好",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        send(chat, "下午四点");
        BackendRule.waitFor("reply sent", NewChatActivityTest::lastSent);
        JSONArray chats = backend.state().list("chats");
        JSONObject reply = chats.getJSONObject(2);
        assertEquals("1001001", reply.getString("fromuserid"));
        assertEquals("3001003", reply.getJSONArray("undelivered").getString(0));
        assertEquals("下午四点", reply.getString("sendcontents"));
        assertEquals(3, list.getCount());
    }

    /** A conversation with someone not in the contacts opens from the message tab as the role id's user type. */
    @Test
    public void chatFromOutsideTheContactsOpensFromTheMessageTabAndTheReplyGoesBack() throws Exception {
        String principal = imLogin(LoggedIn.SCHOOL, 1, "1001005");
        saysToTeacher(principal, "1001005", "陈校长", "王老师好");
        saysToTeacher(principal, "1001005", "陈校长", "下午开会");
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        ListView conversations = ((PullToRefreshListView) HomeSteps.tab(home, R.id.main_tab_msg).getView()
                .findViewById(R.id.base_pull_list)).getRefreshableView();
        HomeSteps.waitFor("conversation listed", () -> HomeSteps.row(conversations, "陈校长") != null);
        HomeSteps.tapRow(conversations, "陈校长");
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class,
                HomeSteps.opened(home, NewChatActivity.class)).setup().get();
        ListView list = chat.findViewById(R.id.new_chat_list);
        assertEquals("下午开会", body(list, 1));
        send(chat, "好的");
        BackendRule.waitFor("reply sent", NewChatActivityTest::lastSent);
        assertEquals("1001005", backend.state().list("chats").getJSONObject(2).getJSONArray("undelivered").getString(0));
    }

    /** While the IM is online a message is stored as being sent (0) until the gateway answers, not as failed (-1). */
    @Test
    public void messageSentWhileOnlineIsStoredAsBeingSent() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        BackendRule.waitFor("IM online", () -> im.service().isConnected());
        send(chatWithParent(), "收到");
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                ChatProvider.MessageTable.CONTENT_URI, new String[] { "outbound_status" }, "is_inbound=0", null, null)) {
            row.moveToFirst();
            assertEquals(0, row.getInt(0));
        }
        BackendRule.waitFor("reply sent", NewChatActivityTest::lastSent);
    }

    @Test
    public void groupMessageReachesTheOtherMembersButNotTheSender() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        BackendRule.waitFor("IM online", () -> im.service().isConnected());
        NewChatActivity group = Robolectric.buildActivity(NewChatActivity.class, NewChatActivity.createIntent(
                RuntimeEnvironment.getApplication(), 5001, "三(1)班家校群", 0, 1, 0, 1, 5001)).setup().get();
        ListView list = group.findViewById(R.id.new_chat_list);
        assertEquals("200", imDo("act", "sendmsg", "token", imLogin(LoggedIn.PARENT, 3, "3001003"), "chatid", "5001",
                "taskid", "5001", "userid", "5001", "chattype", "1", "fromuserid", "3001003", "fromusername", "李家长",
                "sendcontents", "收到", "type", "1", "module", "0", "chatseq", "8").getString("response_code"));
        BackendRule.waitFor("group message on screen", () -> list.getCount() == 1);
        assertEquals("收到", body(list, 0));
        assertEquals("[\"1001001\",\"1001004\",\"3001004\"]",
                backend.state().list("chats").getJSONObject(0).getJSONArray("to").toString());
    }

    @Test
    public void expiredImTokenFailsTheSendAndTheServiceLogsInAgain() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        BackendRule.waitFor("IM online", () -> im.service().isConnected());
        NewChatActivity chat = chatWithParent();
        String staleToken = TApplication.getInstance().getOlConfig().ol_token;
        imLogin(LoggedIn.TEACHER, 1, "1001001"); // elsewhere: the gateway now answers the app's token with 403

        send(chat, "在吗");
        BackendRule.waitFor("send failed", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendRule.waitFor("IM logged in again",
                () -> !staleToken.equals(TApplication.getInstance().getOlConfig().ol_token));
        send(chat, "在吗");
        BackendRule.waitFor("sent with the new token", NewChatActivityTest::lastSent);
        assertEquals(1, backend.state().list("chats").length());
    }
}
