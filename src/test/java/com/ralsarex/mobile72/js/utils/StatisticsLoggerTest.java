package com.ralsarex.mobile72.js.utils;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.MyFamilyActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Page and click logs are kept and uploaded (statisticsDataJsonFile) when the home screen starts. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsLoggerTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** The uploaded log of a type (1 clicks, 0 pages), as the stand-in keeps it. */
    private String uploaded(String type) throws Exception {
        JSONArray uploads = backend.state().list("statisticsUploads");
        for (int i = 0; i < uploads.length(); i++) {
            if (type.equals(uploads.getJSONObject(i).getString("type"))) {
                try (InputStream in = new URL(uploads.getJSONObject(i).getString("url")).openStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    @Test
    public void aVisitedPageAndATapAreUploadedAtTheNextStartOfTheHomeScreen() throws Exception {
        Intent main = LoggedIn.as(LoggedIn.PARENT);
        DatabaseHelper db = TApplication.getInstance().mHelper;
        ActivityController<MyFamilyActivity> family = Robolectric.buildActivity(MyFamilyActivity.class).setup();
        family.get().findViewById(R.id.my_family_bt_no_data_invite).performClick();
        family.pause().stop();
        waitFor("logs kept", () -> !db.getClickLogDao().queryForEq("clickId", "MFVAddFamilyMemberBtn").isEmpty()
                && db.getPageLogDao().queryBuilder().where().eq("pageUrl", "MyFamilyViewController").and()
                        .ne("leaveTime", "").countOf() > 0);

        Robolectric.buildActivity(MainActivity.class, main).setup();
        File clickLog = new File(TApplication.CACHEFILE, "he_a_click_log.json");
        waitFor("uploaded", () -> uploaded("1") != null && uploaded("0") != null && !clickLog.exists());
        assertTrue(uploaded("1").contains("\"clickId\":\"MFVAddFamilyMemberBtn\""));
        assertTrue(uploaded("0").contains("\"pageUrl\":\"MyFamilyViewController\""));
        assertTrue(db.getClickLogDao().queryForEq("clickId", "MFVAddFamilyMemberBtn").isEmpty());
    }
}
