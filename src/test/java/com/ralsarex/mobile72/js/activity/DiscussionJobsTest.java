package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.activity.ContactSteps.confirmDialog;
import static com.ralsarex.mobile72.js.activity.ContactSteps.row;
import static com.ralsarex.mobile72.js.activity.ContactSteps.rowsNamed;
import static com.ralsarex.mobile72.js.activity.ContactSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.waitFor;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.ImServiceRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.mobile72.js.widget.EditTextDialog;
import com.ralsarex.ui.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Discussion groups, and the chat settings of a group, a class and a friend. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();
    @Rule
    public ImServiceRule im = new ImServiceRule();

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Context app() {
        return TApplication.getInstance().getApplication();
    }

    private static AbsListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * DiscussCreateActivity as its callers start it: ticks the rows named, then confirms. A chat
     * setting changed elsewhere meanwhile (broadcast) reloads the rows.
     */
    private static DiscussCreateActivity pickAndConfirm(Intent intent, String... names) throws Exception {
        DiscussCreateActivity picker = start(DiscussCreateActivity.class, intent);
        AbsListView rows = list(picker);
        waitFor("address book and groups", () -> row(rows, "三(1)班家校群") != null || intent.hasExtra("url")
                || intent.hasExtra("groupId"));
        app().sendBroadcast(new Intent("broadcast_action_chat_set"));
        HomeSteps.idle();
        assertEquals("each row once", 1, rowsNamed(rows, names[0]));
        for (String name : names) {
            row(rows, name).performClick();
        }
        picker.findViewById(R.id.set).performClick();
        return picker;
    }


    private JSONObject group(long id) throws Exception {
        JSONArray groups = backend.state().list("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getLong("id") == id) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void teacherCreatesAGroupFromTheAddressBookAndOpensItFromMyGroups() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        Intent intent = new Intent(app(), DiscussCreateActivity.class).putExtra("isfromset", 0);
        DiscussCreateActivity picker = pickAndConfirm(intent, "李家长", "赵老师");
        confirmDialog("确定");
        waitFor("group made", () -> shadowOf(picker).peekNextStartedActivity() != null);
        assertEquals("[1001,1003,1004]", group(5002).getJSONArray("members").toString());
        Intent chat = opened(picker, NewChatActivity.class);
        assertEquals(5002, chat.getLongExtra("buddy_id", 0));

        DiscussMyActivity mine = start(DiscussMyActivity.class, new Intent(app(), DiscussMyActivity.class));
        waitFor("my groups", () -> list(mine).getAdapter().getCount() == 2);
        tapRow(list(mine), "王老师、李家长、赵老师");
        assertEquals("王老师、李家长、赵老师", opened(mine, NewChatActivity.class).getStringExtra("buddy_name"));
    }

    @Test
    public void myGroupsEmptyOnceTheLastGroupIsDissolvedElsewhere() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        ActivityController<DiscussMyActivity> mine = Robolectric.buildActivity(DiscussMyActivity.class,
                new Intent(app(), DiscussMyActivity.class)).setup();
        AbsListView rows = list(mine.get());
        waitFor("my groups", () -> rows.getAdapter().getCount() == 1);
        backend.state().list("groups").remove(0); // dissolved on another phone
        mine.pause().resume();
        waitFor("no group left", () -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, mine.get().findViewById(R.id.llNoneData).getVisibility());
    }


    @Test
    public void inviteAddsOnlyNewMembersAndSharingSendsTheLinkToEachChosenFriend() throws Exception {
        backend.state().list("groups").put(new JSONObject("{id: 5009, name: '教研组', creatorId: 1001, members: [1001, 1003]}"));
        // 赵老师 is a friend too, besides a teacher of the same school: listed once
        backend.state().list("friends").put(new JSONObject("{userId: 1004, friendId: 1001}"));
        HomeSteps.login(LoggedIn.TEACHER, 0);
        BackendRule.waitFor("IM online", () -> im.service().isConnected());
        DiscussCreateActivity invite = pickAndConfirm(new Intent(app(), DiscussCreateActivity.class)
                .putExtra("isfromset", 1).putExtra("groupId", "5009").putExtra("conactId", "1001,1003"), "赵老师");
        confirmDialog("确定");
        waitFor("invited", () -> shadowOf(invite).peekNextStartedActivity() != null);
        assertEquals("[1001,1003,1004]", group(5009).getJSONArray("members").toString());

        DiscussCreateActivity share = pickAndConfirm(new Intent(app(), DiscussCreateActivity.class)
                .putExtra("isfromset", 3).putExtra("url", "https://find.example.com/topic/301.html"), "李家长", "赵老师");
        BackendRule.waitFor("shared", () -> share.isFinishing());
        JSONObject shared = backend.state().list("chats").getJSONObject(0);
        assertEquals("[\"3001003\",\"1001004\",\"3001004\"]", shared.getJSONArray("to").toString());
        assertEquals("https://find.example.com/topic/301.html", shared.getString("sendcontents"));
    }

    @Test
    public void groupSettingsMuteRenameAndDissolveTheGroup() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        NewChatActivity chat = start(NewChatActivity.class,
                NewChatActivity.createIntent(app(), 5001, "三(1)班家校群", 0, 1, 0, 1, 5001));
        chat.findViewById(R.id.new_chat_set).performClick();
        ChatSetClazzActivity settings = start(ChatSetClazzActivity.class, opened(chat, ChatSetClazzActivity.class));
        GridView members = settings.findViewById(R.id.group_members_avatar);
        waitFor("members", () -> members.getAdapter().getCount() == 4); // and the invite button

        settings.findViewById(R.id.tv_notice).performClick();
        waitFor("muted", () -> "开启免打扰".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[1001]", group(5001).getJSONArray("unDisturb").toString());

        settings.findViewById(R.id.layout_set_groupname).performClick();
        ((EditTextDialog) ShadowDialog.getLatestDialog()).getEditText().setText("家校群");
        confirmDialog("确定");
        waitFor("renamed", () -> "成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("家校群", group(5001).getString("name"));

        settings.findViewById(R.id.tv_exitGroup).performClick();
        confirmDialog("确定");
        waitFor("dissolved", () -> settings.isFinishing());
        assertNull(group(5001));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void classSettingsListTheMembersAndMuteTheClass() throws Exception {
        HomeSteps.open(LoggedIn.TEACHER, 0);
        waitFor("class of the class tab", () -> TApplication.getInstance().mHelper.getClassRoomDao().countOf() == 1);
        ChatSetClazzActivity settings = start(ChatSetClazzActivity.class, new Intent(app(), ChatSetClazzActivity.class)
                .putExtra("groupId", 3001L).putExtra("isDiscuss", 2));
        GridView members = settings.findViewById(R.id.group_members_avatar);
        waitFor("members", () -> members.getAdapter().getCount() > 0);
        settings.findViewById(R.id.tv_notice).performClick();
        waitFor("muted", () -> "开启免打扰".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[1001]", String.valueOf(backend.state().classroom(3001).optJSONArray("unDisturb")));
    }

    @Test
    public void friendSettingsDeleteTheFriend() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        TApplication app = TApplication.getInstance();
        ChatSetFriendActivity settings = start(ChatSetFriendActivity.class,
                new Intent(app(), ChatSetFriendActivity.class).putExtra("contactId", 1003L));
        settings.findViewById(R.id.tv_delfriend).performClick();
        confirmDialog("确定");
        waitFor("deleted", () -> settings.isFinishing());
        assertEquals(0, backend.state().list("friends").length());
        assertNull(Contact.getContactData(app.mHelper, 1003, 1));
    }
}
