package com.ralsarex.mobile72.js.fragment;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.idle;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.row;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tab;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.AbsListView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.LoginActivity;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.SetActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The class tab after several accounts have logged in and out on one phone (one shared database). */
@RunWith(RobolectricTestRunner.class)
public class TabClassFragmentAccountsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Logs in (HomeSteps.openSynced, as each is logged out after), waits for this log-in's class sync (its
     * cached classData saved) and the class list shown.
     */
    private static MainActivity classTab(String account, int role, String userId, int classes) throws Exception {
        MainActivity home = HomeSteps.openSynced(account, role);
        AbsListView list = (AbsListView) tab(home, R.id.main_tab_class).getView().findViewById(R.id.lvClass);
        HomeSteps.waitFor(account + "'s classes", () -> home.getSharedPreferences(userId, 0)
                .getString("classData", null) != null && list.getAdapter().getCount() == classes);
        return home;
    }

    /** Side menu → 设置 → 退出登录 → 确定. */
    private static void logOut(MainActivity home) {
        tapRow((AbsListView) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
                .findViewById(R.id.list), "设置");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, opened(home, SetActivity.class)).setup().get();
        settings.findViewById(R.id.set_logout).performClick();
        idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        opened(settings, LoginActivity.class);
    }

    @Test
    public void aTeacherLoggingInAgainAfterAnotherTeacherOfHisClassSeesItAgain() throws Exception {
        logOut(classTab(LoggedIn.TEACHER, 0, "1001", 1));
        logOut(classTab(LoggedIn.DUAL, R.id.llTeacher, "1004", 1));
        MainActivity home = classTab(LoggedIn.TEACHER, 0, "1001", 1);
        assertNotNull(row((AbsListView) home.findViewById(R.id.lvClass), "三年级(1)班"));
    }

    @Test
    public void theSchoolTreeAfterATeacherOfAnotherSchoolHoldsOnlyItsOwnSchool() throws Exception {
        backend.state().list("classes").put(new JSONObject("{classroomId: 3002, classroomName: '三年级(2)班',"
                + " gradeId: '3', schoolId: 502, schoolName: '东湖小学', taskid: 9302}"));
        backend.state().list("members").put(new JSONObject("{classroomId: 3002, userId: 1002, userRole: 1}"));
        logOut(classTab("13800000002", 0, "1002", 1));
        MainActivity home = classTab(LoggedIn.SCHOOL, 0, "1005", 0);
        AbsListView tree = (AbsListView) home.findViewById(R.id.treeSchool);
        HomeSteps.waitFor("the school tree", () -> tree.getAdapter() != null && row(tree, "实验小学") != null);
        tapRow(tree, "实验小学");
        tapRow(tree, "三年级");
        assertNotNull(row(tree, "三年级(1)班"));
        assertNull(row(tree, "三年级(2)班"));
        assertNull(row(tree, "东湖小学"));
    }
}
