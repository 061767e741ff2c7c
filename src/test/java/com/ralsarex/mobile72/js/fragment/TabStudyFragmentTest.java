package com.ralsarex.mobile72.js.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.MainActivity;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The study tab's recommendations (studyInfo), against the backend stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class TabStudyFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity main;
    private RecyclerView list;

    private Intent tap(int row) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static String param(Intent page, String name) {
        return ((Map<String, String>) page.getSerializableExtra("hashMap")).get(name);
    }

    @Test
    public void recommendationsLoadAndOpenTheirPages() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoggedIn.as(LoggedIn.PARENT)).setup().get();
        main.findViewById(R.id.main_tab_study).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.recycler_view);
        // two teacher recommendations, "全部" and a blank cell; the resources' bar; one resource and two blanks
        BackendRule.waitFor("rows", () -> list.getChildCount() == 8);

        Intent app = tap(1);
        assertEquals(ApiConfig.h5AppDetailIosUrl, app.getStringExtra("url"));
        assertEquals("802", param(app, "appid"));
        assertEquals(ApiConfig.h5AppIndexUrl, tap(2).getStringExtra("url"));
        Intent resource = tap(5);
        assertEquals(ApiConfig.h5ResourcePlayListIosUrl, resource.getStringExtra("url"));
        assertEquals("811", param(resource, "res_id"));
    }
}
