package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.activity.ContactSteps.confirmDialog;
import static com.ralsarex.mobile72.js.activity.ContactSteps.row;
import static com.ralsarex.mobile72.js.activity.ContactSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.waitFor;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.ListView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.mobile72.js.fragment.MenuFragment;

import com.ralsarex.ui.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The address book, and finding, adding and accepting friends. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static AbsListView search(android.app.Activity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.search_input)).setText(keyword);
        screen.findViewById(R.id.search_btn).performClick();
        return ((PullToRefreshListView) screen.findViewById(R.id.base_pull_list))
                .getRefreshableView();
    }

    /** Logs in and opens the address book from the side menu. */
    private static MyContactActivity addressBook(String account) throws Exception {
        MainActivity home = HomeSteps.open(account, 0);
        MenuFragment menu = null;
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            menu = fragment instanceof MenuFragment ? (MenuFragment) fragment : menu;
        }
        tapRow((ListView) menu.getView().findViewById(R.id.list), "通讯录");
        return start(MyContactActivity.class, opened(home, MyContactActivity.class));
    }

    @Test
    public void sideMenuOpensTheAddressBookAndItsSearchesFindFriendsAndSchoolContacts() throws Exception {
        MyContactActivity book = addressBook(LoggedIn.TEACHER);
        AbsListView friends = book.findViewById(R.id.example_lv_list);
        waitFor("friend from the server", () -> row(friends, "李家长") != null);
        assertNull("school contacts are not friends", row(friends, "赵老师"));

        book.findViewById(R.id.search_btn).performClick();
        LocalSearchResultActivity byName = start(LocalSearchResultActivity.class,
                opened(book, LocalSearchResultActivity.class));
        AbsListView found = search(byName, "李");
        tapRow(found, "李家长");
        Intent chat = opened(byName, NewChatActivity.class);
        assertEquals(1003, chat.getLongExtra("buddy_id", 0));
        assertEquals(0, search(byName, "赵").getAdapter().getCount());

        // the school address book: schools from the class list, their teachers from log-in
        waitFor("schools of the class tab", () -> TApplication.getInstance().mHelper.getSchoolDataDao().countOf() == 1);
        SchoolContactActivity school = start(SchoolContactActivity.class, new Intent(book, SchoolContactActivity.class));
        ExpandableListView schools = school.findViewById(android.R.id.list);
        waitFor("school contacts", () -> schools.getExpandableListAdapter() .getChildrenCount(0) == 1);
        assertNotNull(withText(schools.getExpandableListAdapter().getChildView(0, 0, true, null, schools), "赵老师"));
        school.findViewById(R.id.search_btn).performClick();
        LocalSearchResultActivity bySchool = start(LocalSearchResultActivity.class,
                opened(school, LocalSearchResultActivity.class));
        assertNotNull(row(search(bySchool, "实验小学"), "赵老师"));
    }

    /** A school-level account reaches its school's address book from its own. */
    @Test
    public void schoolLevelAccountOpensTheSchoolAddressBook() throws Exception {
        MyContactActivity book = addressBook(LoggedIn.SCHOOL);
        View entry = book.findViewById(R.id.rlySchContact);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertNotNull(withText(entry, "校园通讯录"));
        waitFor("schools of the school tab", () -> TApplication.getInstance().mHelper.getSchoolDataDao().countOf() == 1);
        entry.performClick();
        SchoolContactActivity school = start(SchoolContactActivity.class, opened(book, SchoolContactActivity.class));
        ExpandableListView schools = school.findViewById(android.R.id.list);
        waitFor("school contacts", () -> schools.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertNotNull(withText(schools.getExpandableListAdapter().getGroupView(0, true, null, schools), "实验小学"));
        assertNotNull(withText(schools.getExpandableListAdapter().getChildView(0, 0, true, null, schools), "王老师"));
        assertNotNull(withText(schools.getExpandableListAdapter().getChildView(0, 1, true, null, schools), "赵老师"));
    }

    /** Taps the row's button, then the button of the confirmation dialog it opens. */
    private static void confirm(AbsListView list, String name, String button) {
        withText(row(list, name), button).performClick();
        confirmDialog(button);
    }

    private int friendsOf1001() throws Exception {
        int count = 0;
        JSONArray friends = backend.state().list("friends");
        for (int i = 0; i < friends.length(); i++) {
            count += friends.getJSONObject(i).toString().contains("1001") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void teacherAppliesToAUserFoundByPhoneAndAcceptsAnApplication() throws Exception {
        HomeSteps.login(LoggedIn.TEACHER, 0);
        TApplication app = TApplication.getInstance();
        AddFriendsActivity add = start(AddFriendsActivity.class, new Intent(app.getApplication(), AddFriendsActivity.class));
        ((EditText) add.findViewById(R.id.search_edit)).setText("13800000002");
        add.findViewById(R.id.tvSearch).performClick();
        AbsListView found = ((PullToRefreshListView) add.findViewById(R.id.base_pull_list)).getRefreshableView();
        waitFor("user found", () -> row(found, "13800000002") != null);
        withText(row(found, "13800000002"), "添加").performClick();
        waitFor("application sent", () -> withText(row(found, "13800000002"), "等待验证") != null);
        assertEquals(1002, backend.state().list("applications").getJSONObject(1).getLong("friendId"));

        NewFriendsActivity invitations = start(NewFriendsActivity.class,
                new Intent(app.getApplication(), NewFriendsActivity.class));
        ListView waiting = invitations.findViewById(R.id.new_friends_list);
        waitFor("application of 赵老师", () -> row(waiting, "赵老师") != null);
        confirm(waiting, "赵老师", "同意");
        waitFor("accepted", () -> waiting.getCount() == 0 && friendsOf1001() == 2);
        Contact friend = Contact.getContactData(app.mHelper, 1004, 1);
        assertEquals("赵老师", friend.getName());
        assertEquals(4, friend.getType());
    }

    @Test
    public void rejectedAndDeletedApplicationsLeaveNoFriendship() throws Exception {
        backend.state().list("applications").put(new JSONObject("{userId: 1002, friendId: 1001}"));
        HomeSteps.login(LoggedIn.TEACHER, 0);
        NewFriendsActivity invitations = start(NewFriendsActivity.class,
                new Intent(TApplication.getInstance().getApplication(), NewFriendsActivity.class));
        ListView waiting = invitations.findViewById(R.id.new_friends_list);
        waitFor("two applications", () -> waiting.getCount() == 2);
        confirm(waiting, "赵老师", "拒绝");
        waitFor("rejected", () -> waiting.getCount() == 1);
        waiting.getOnItemLongClickListener().onItemLongClick(waiting, null, 0, 0);
        confirmDialog("删除");
        waitFor("deleted", () -> invitations.findViewById(R.id.new_friends_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, backend.state().list("applications").length());
        assertEquals(1, friendsOf1001());
    }
}
