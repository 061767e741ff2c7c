package com.ralsarex.mobile72.js.fragment;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.idle;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.row;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tab;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.AddFriendsActivity;
import com.ralsarex.mobile72.js.activity.ClassContainActivity;
import com.ralsarex.mobile72.js.activity.ClassCreateActivity;
import com.ralsarex.mobile72.js.activity.ClassSearchActivity;
import com.ralsarex.mobile72.js.activity.JxhdSendContainActivity;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The class tab's lists and its "+" menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabClassFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** A message in the receiver's box on the server, as MessageCommands keeps it (smsMessageType 1: office). */
    private void serverHas(long id, String type, long from, long to, long classId) throws Exception {
        String now = TimeUtils.now();
        backend.state().list("messages").put(new JSONObject().put("id", id).put("ownerId", to)
                .put("smsMessageType", type).put("senderId", from).put("receivers", new JSONArray().put(to))
                .put("classIds", classId == 0 ? new JSONArray() : new JSONArray().put(classId))
                .put("messageContent", "消息" + id).put("recvTime", now).put("showTime", now.substring(0, 16)));
    }

    private static JXBean stored(long id) throws Exception {
        return TApplication.getInstance().mHelper.getJXBeanDao().queryForEq("id", id).stream().findFirst().orElse(null);
    }

    @Test
    public void classTabListsClassesRecommendationsAdsAndOfficeMessagesAndItsMenuOpensScreens() throws Exception {
        serverHas(5901, "1", 1004, 1001, 0);
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        View page = tab(home, R.id.main_tab_class).getView();
        AbsListView classes = (AbsListView) page.findViewById(R.id.lvClass);
        AbsListView recommends = (AbsListView) page.findViewById(R.id.recommend_view);
        HomeSteps.waitFor("classes, recommendations, office messages", () -> classes.getAdapter().getCount() == 1
                && recommends.getAdapter().getCount() == 2 && stored(5901) != null);
        assertNotNull(row(classes, "三年级(1)班"));
        assertNotNull("most viewed first", HomeSteps.withText(recommends.getAdapter().getView(0, null, recommends), "秋天的雨 朗读"));
        assertEquals("1", stored(5901).getSmsMessageType());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlOffice).getVisibility());

        ViewPager banner = (ViewPager) page.findViewById(R.id.today_topic_layout);
        assertEquals("loginInfo's ad", 1, banner.getAdapter().getCount());
        backend.state().list("ads").put(new JSONObject("{id: '702', radsType: 0, title: '暑期', actionUrl: 'https://find.example.com/ads/702.html'}"));
        HomeSteps.pullDown(page.findViewById(R.id.refresh_root));
        BackendRule.waitFor("getRollAds", () -> banner.getAdapter().getCount() == 2);

        tapRow(classes, "三年级(1)班");
        assertEquals(3001L, opened(home, ClassContainActivity.class).getLongExtra("classid", 0));
        int[] items = { R.id.ll_create_class, R.id.ll_join_class, R.id.ll_send_message, R.id.ll_add_friend };
        Class<?>[] screens = { ClassCreateActivity.class, ClassSearchActivity.class, JxhdSendContainActivity.class,
                AddFriendsActivity.class };
        for (int i = 0; i < items.length; i++) {
            page.findViewById(R.id.ivRightAdd).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(items[i]).performClick();
            opened(home, screens[i]);
        }
    }

    @Test
    public void parentGetsClassMessagesAndAParentsMenu() throws Exception {
        serverHas(5902, "2", 1001, 1003, 3001);
        MainActivity home = HomeSteps.open(LoggedIn.PARENT, 0);
        View page = tab(home, R.id.main_tab_class).getView();
        HomeSteps.waitFor("class messages", () -> stored(5902) != null);
        assertEquals("3001", stored(5902).getClassroomId());
        assertEquals(View.GONE, page.findViewById(R.id.rlOffice).getVisibility());
        page.findViewById(R.id.ivRightAdd).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.ll_send_message).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_create_class).getVisibility());
        menu.findViewById(R.id.ll_new_add_friend).performClick();
        opened(home, AddFriendsActivity.class);
    }

    @Test
    public void withoutClassesAdsOrRecommendationsTheHomeTabsShowTheirEmptyStates() throws Exception {
        for (String list : new String[] { "members", "ads", "teacherRecommends" }) {
            JSONArray items = backend.state().list(list);
            while (items.length() > 0) {
                items.remove(0);
            }
        }
        MainActivity home = HomeSteps.open(LoggedIn.TEACHER, 0);
        View page = tab(home, R.id.main_tab_class).getView();
        AbsListView classes = (AbsListView) page.findViewById(R.id.lvClass);
        HomeSteps.waitFor("the empty class list shown", () -> "[]".equals(home.getSharedPreferences("1001", 0)
                .getString("classData", null)) && classes.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tab_class_classrom_divider).getVisibility());
        assertEquals(0, ((AbsListView) page.findViewById(R.id.recommend_view)).getAdapter().getCount());
        assertEquals("the default picture", 1, ((ViewPager) page.findViewById(R.id.today_topic_layout)).getAdapter().getCount());
        View messages = tab(home, R.id.main_tab_msg).getView();
        assertEquals(0, ((com.ralsarex.ui.widget.PullToRefreshListView) messages.findViewById(R.id.base_pull_list))
                .getRefreshableView().getAdapter().getCount());
    }
}
