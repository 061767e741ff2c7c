package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The satisfaction survey an account is offered at log-in (loginInfo's showNPS). */
@RunWith(RobolectricTestRunner.class)
public class TransluteActivityTest {
    private static final String SURVEY = "http://nps.feedback.example/survey/js";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void offeredSurveyIsAskedForAndOpensItsPage() throws Exception {
        backend.state().object("loginConfig").put("showNPS", 1).put("npsAddress", SURVEY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LoggedIn.as(LoggedIn.TEACHER)).setup().get();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(TransluteActivity.class.getName(), prompt.getComponent().getClassName());

        TransluteActivity translute = Robolectric.buildActivity(TransluteActivity.class, prompt).setup().get();
        ArrayList<View> yes = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, "是", View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        Intent page = shadowOf(translute).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SURVEY, page.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's dismissal closes the screen
        assertTrue(translute.isFinishing());
    }
}
