package com.ralsarex.mobile72.js.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.app.TApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The discover tab's five lists, against the backend stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class TabFindFragmentTest {
    private static final String DETAIL = "https://find.example.com/";

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity main;
    private Fragment find;

    private void openDiscover() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoggedIn.as(LoggedIn.TEACHER)).setup().get();
        main.findViewById(R.id.main_tab_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find = main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("tab2");
    }

    /** Picks a tab of the discover page and returns the page it shows. */
    private View showTab(int tab) {
        find.getView().findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : find.getChildFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                return page.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Waits for the tab's rows, taps one and returns the detail page's address it opened. */
    private String open(int tab, int rows, int row) throws Exception {
        RecyclerView list = (RecyclerView) showTab(tab).findViewById(R.id.recycler_view);
        BackendRule.waitFor("rows", () -> list.getAdapter().getItemCount() == rows);
        list.scrollToPosition(row);
        BackendRule.waitFor("row", () -> list.findViewHolderForAdapterPosition(row) != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(main).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void eachListLoadsFromItsCommandAndOpensItsItem() throws Exception {
        openDiscover();
        // hot: the items marked hot in every list, newest first (topic, activity, expert)
        assertEquals(DETAIL + "activity/401.html", open(R.id.b0, 3, 1));
        assertEquals(DETAIL + "topic/302.html", open(R.id.b1, 2, 1));
        // activities: two current ones, the past activities' header, one past activity
        assertEquals(DETAIL + "activity/403.html", open(R.id.b2, 4, 3));
        // experts: with two banners the banner header is row 0
        assertEquals(DETAIL + "expert/502.html", open(R.id.b3, 3, 2));
        assertEquals(DETAIL + "brand/601.html", open(R.id.b4, 1, 0));
    }

    @Test
    public void hotListLaysOutAnItemOfAnotherStyleWithTheOthers() throws Exception {
        backend.state().list("topics").put(new JSONObject().put("id", 303).put("title", "家长会怎么开")
                .put("time", "2024-05-09 10:00").put("showStyle", 2).put("hot", true)
                .put("detailUrl", DETAIL + "topic/303.html"));
        openDiscover();
        // the new topic is row 0, then 301, 401
        assertEquals(DETAIL + "activity/401.html", open(R.id.b0, 4, 2));
    }

    @Test
    public void emptyListShowsNoDataUntilATapLoadsAgain() throws Exception {
        JSONArray topics = backend.state().list("topics");
        JSONObject first = topics.getJSONObject(0);
        while (topics.length() > 0) {
            topics.remove(0);
        }
        openDiscover();
        View page = showTab(R.id.b1);
        View noData = page.findViewById(R.id.image_no_data);
        BackendRule.waitFor("no data", () -> noData.getVisibility() == View.VISIBLE);

        topics.put(first);
        noData.performClick();
        BackendRule.waitFor("topic", () -> noData.getVisibility() == View.GONE);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAfterAFailedOneLoadsThatPage() throws Exception {
        JSONArray topics = backend.state().list("topics");
        for (int i = 0; i < 8; i++) {
            topics.put(new JSONObject(topics.getJSONObject(1).toString()).put("id", 310 + i).put("hot", true)
                    .put("time", "2024-04-0" + (i + 1) + " 09:00"));
        }
        openDiscover();
        RecyclerView list = (RecyclerView) showTab(R.id.b0).findViewById(R.id.recycler_view);
        BackendRule.waitFor("page 1", () -> list.getAdapter().getItemCount() == 10);

        // an item the stand-in can't read: the hot list's next page fails (HTTP 500)
        JSONArray brand = backend.state().list("brandEducation");
        brand.put("unreadable");
        AtomicInteger finished = new AtomicInteger();
        TApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (TabFindContentFragment.class.getName().equals(request.getTag())) {
                finished.incrementAndGet();
            }
        });
        list.scrollBy(0, 100000);
        BackendRule.waitFor("the failed page", () -> finished.get() > 0);

        brand.remove(brand.length() - 1);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        BackendRule.waitFor("page 2", () -> list.getAdapter().getItemCount() == 11);
    }
}
