package com.ralsarex.mobile72.js.fragment;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.row;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tab;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.H5Page;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.ChatSetClazzActivity;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.ui.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The message tab's conversations (ChatProvider) and the server's message types. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void messageTabListsConversationsWithUnreadCountsAndOpensThem() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        TApplication app = TApplication.getInstance();
        // the class tab's sync of the joined classes starts the class's conversation (welcome line);
        // the friend's message comes in as the IM service files it
        HomeSteps.waitFor("class conversation and cached friend", () -> conversations(home) == 1
                && !app.mHelper.getContactDao().queryForEq("id", 1003L).isEmpty());
        ContentValues message = new ContentValues();
        message.put("user_id", app.getCurrentUserId());
        message.put("buddy_id", 1003);
        message.put("buddy_role_userid", "3001003");
        message.put("buddy_name", "李家长");
        message.put("body", "王老师好");
        message.put("type", 1);
        message.put("chat_type", 0);
        message.put("is_inbound", 1);
        message.put("sent_time", TimeUtils.now());
        home.getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI, message);
        home.getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI, message);

        android.view.View page = tab(home, R.id.main_tab_msg).getView();
        GridView types = (GridView) page.findViewById(R.id.msg_type_entrance);
        assertEquals(2, types.getAdapter().getCount()); // loginInfo's configurationDataNew
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.base_pull_list)).getRefreshableView();
        assertEquals("2", ((TextView) row(list, "王老师好").findViewById(R.id.chat_item_unread)).getText().toString());
        assertEquals(android.view.View.GONE, row(list, "三年级(1)班").findViewById(R.id.chat_item_unread).getVisibility());

        tapRow(list, "李家长");
        assertEquals(1003L, opened(home, NewChatActivity.class).getLongExtra("buddy_id", 0));
        tapRow(list, "三年级(1)班");
        assertEquals(3001L, opened(home, ChatSetClazzActivity.class).getLongExtra("groupId", 0));
    }

    /** A class message stored before its class was (no group id, as IMChatService files it) opens the class's settings. */
    @Test
    public void classConversationWithoutGroupIdOpensItsClass() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        HomeSteps.waitFor("class conversation", () -> conversations(home) == 1);
        ContentValues message = new ContentValues();
        message.put("user_id", TApplication.getInstance().getCurrentUserId());
        message.put("buddy_id", 9301);
        message.put("buddy_role_userid", "9301");
        message.put("buddy_name", "张老师");
        message.put("group_id", "");
        message.put("body", "明天春游");
        message.put("type", 1);
        message.put("chat_type", 1);
        message.put("is_inbound", 1);
        message.put("sent_time", TimeUtils.now());
        home.getContentResolver().insert(ChatProvider.MessageTable.CONTENT_URI, message);
        ListView list = ((PullToRefreshListView) tab(home, R.id.main_tab_msg).getView().findViewById(R.id.base_pull_list))
                .getRefreshableView();
        tapRow(list, "明天春游");
        assertEquals(3001L, opened(home, ChatSetClazzActivity.class).getLongExtra("groupId", 0));
    }

    /** A cell of the message types opens its configured page under its name. */
    @Test
    @Config(shadows = H5Page.class)
    public void messageTypeCellOpensItsPage() throws Exception {
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        GridView types = (GridView) tab(home, R.id.main_tab_msg).getView().findViewById(R.id.msg_type_entrance);
        tapRow(types, "通知");
        Intent intent = opened(home, NewWebViewActivity.class);
        assertEquals(ApiConfig.baseUrl + "/educloud2/ucenter/homeSchoolH5/homeSchool", intent.getStringExtra("url"));
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        assertEquals("通知", ((TextView) page.findViewById(R.id.title)).getText().toString());
        H5Page web = H5Page.of((WebView) page.findViewById(R.id.webView));
        assertTrue(web.page().contains("modifyH5Title"));
        assertEquals(200, web.status);
    }

    /** The loading image an avatar change starts fetching arrives after the home screen has closed: nothing opens. */
    @Test
    public void loadingImageArrivingAfterHomeClosedOpensNothing() throws Exception {
        // not served at log-in (that download fails), served once class 3002 exists
        backend.state().object("loginConfig").put("loadingImg", ApiConfig.baseUrl + "/qrcode/classroom/3002.png");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, HomeSteps.login(LoggedIn.TEACHER, 0)).setup();
        MainActivity home = controller.get();
        tab(home, R.id.main_tab_msg);
        backend.state().list("classes").put(new JSONObject().put("classroomId", 3002));
        home.sendBroadcast(new Intent("broadcast_action_update_unread").putExtra("key_broad_for_what", 1));
        HomeSteps.idle();
        controller.pause().stop().destroy();
        String kept = "loading_history_local" + TApplication.getInstance().getDefaultAccount().getUserId();
        HomeSteps.waitFor("loading image kept", () -> TApplication.getInstance().getSp().contains(kept));
        HomeSteps.idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static int conversations(MainActivity home) {
        try (Cursor c = home.getContentResolver().query(ChatProvider.ChatMessages.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
