package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsarex.mobile72.js.app.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide pages, started as the splash's first-install branch starts them (from 0). */
@RunWith(RobolectricTestRunner.class)
public class IntrPageBActivityTest {

    @Test
    public void tapEndsTheGuideForGoodAndOpensLogIn() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IntrPageBActivity.class).putExtra("from", 0);
        IntrPageBActivity guide = Robolectric.buildActivity(IntrPageBActivity.class, start).setup().get();
        guide.findViewById(android.R.id.content).performClick();

        assertEquals(1, TApplication.getInstance().getSp().getInt("first_install", 0));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
