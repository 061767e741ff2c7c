package com.ralsarex.mobile72.js.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.activity.MessageCenterActivity;
import com.ralsarex.mobile72.js.data.NotificationTapStatistic;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped notification opens its target and is reported (notificationTapStatistics). */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private Application app;

    @Before
    public void logIn() throws Exception {
        LoggedIn.as(LoggedIn.TEACHER);
        app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only the taps' screens count
        }
    }

    /** The host delivers the notification's tap to the receiver. */
    private void tap(Intent target, NotificationTapStatistic stat) {
        new NotificationClickReceiver().onReceive(app, new Intent(app, NotificationClickReceiver.class)
                .putExtra("intentObj", target).putExtra("notificationTapStatistic", stat));
    }

    private static NotificationTapStatistic stat(String title) {
        NotificationTapStatistic stat = new NotificationTapStatistic();
        stat.setNotType("10004");
        stat.setNotTypeId("77");
        stat.setNotTitle(title);
        return stat;
    }

    @Test
    public void aTapOpensTheTargetInANewTaskAndIsReported() throws Exception {
        tap(new Intent(app, MessageCenterActivity.class), stat("作业：背诵课文"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        JSONArray taps = backend.state().list("notificationTaps");
        BackendRule.waitFor("tap reported", () -> taps.length() == 1);
        JSONObject report = taps.getJSONObject(0);
        assertEquals("作业：背诵课文", report.getString("notTitle"));
        assertEquals("10004", report.getString("notType"));
        assertEquals("77", report.getString("notTypeId"));
        assertEquals("1", report.getString("userType"));
        assertEquals(1001, report.getLong("userId"));
        assertTrue(report.getString("tapTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void anotherAppsTargetIsNotOpenedAndATapWithoutStatisticsIsNotReported() throws Exception {
        tap(new Intent().setClassName("com.example.other", "com.example.other.MainActivity"), stat("外部"));
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(new Intent(app, MessageCenterActivity.class), null);
        tap(new Intent(app, MessageCenterActivity.class), stat("作业"));
        JSONArray taps = backend.state().list("notificationTaps");
        BackendRule.waitFor("taps reported", () -> taps.length() == 2);
        assertEquals(Set.of("外部", "作业"),
                Set.of(taps.getJSONObject(0).getString("notTitle"), taps.getJSONObject(1).getString("notTitle")));
    }
}
