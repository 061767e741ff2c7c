package com.ralsarex.mobile72.js.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4 of issue 4: the discover tab's lists, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabFindFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void spike() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LoggedIn.as(LoggedIn.TEACHER)).setup().get();
        main.findViewById(R.id.main_tab_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.content).findViewById(R.id.recycler_view);
        BackendRule.waitFor("hot list", () -> list.getChildCount() > 0);
        System.out.println("children " + list.getChildCount() + " items " + list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        System.out.println(detail + " " + detail.getExtras());
    }
}
