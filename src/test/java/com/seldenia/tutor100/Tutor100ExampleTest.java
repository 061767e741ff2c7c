package com.seldenia.tutor100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ralsarex.mobile72.backend.BackendServer;
import com.ralsarex.mobile72.backend.tutor.TutorBackend;
import com.ralsarex.mobile72.js.R;
import com.seldenia.tutor100.activity.AskActivity;
import com.seldenia.tutor100.net.HttpDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the tutor100 module, as an example (README, "tutor100 module"): the host's
 * application is BootApp, and a screen of the host calls Tutor100Helper.start with its user's access
 * token, which opens AskActivity. The module's backend is the stand-in (stubs/backend, under /tutor100),
 * fresh from its seed, and the setting tutor100.baseUrl points the module at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class Tutor100ExampleTest {
    /** The seed's account: 3 questions left of the month's package, 2 gifts. */
    public static final String DEMO_TOKEN = "tutor-demo-token";

    /** Opens the module as the host does and waits until it has its token and quota (or has closed). */
    public static AskActivity start(String accessToken) throws Exception {
        BackendServer.startOnce();
        TutorBackend.get().reset();
        System.setProperty(HttpDataService.BASE_URL_PROPERTY, "http://127.0.0.1:"
                + Integer.getInteger("backend.port", BackendServer.DEFAULT_PORT) + TutorBackend.PATH);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Tutor100Helper.getInstance(context) keeps the first context it was given, so a new helper here
        new Tutor100Helper(host).start(accessToken);

        AskActivity ask = Robolectric.buildActivity(AskActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        waitFor("token and quota", () -> ask.isFinishing() || text(ask, R.id.vip_toast).length() > 0);
        return ask;
    }

    /** Lets the main looper (and its frames) run until the condition holds: replies come on the module's task threads. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The text of a TextView of the screen, "" while it is not there yet. */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Job 1: the host's token is exchanged for the tutor backend's (getToken, channel 4), then the quota shown. */
    @Test
    public void openTheModule() throws Exception {
        AskActivity ask = start(DEMO_TOKEN);
        assertEquals("您的本月套餐剩余3次  活动赠送剩余2次", text(ask, R.id.vip_toast));

        // no token to exchange: the module says so and closes
        AskActivity refused = start("");
        assertTrue(refused.isFinishing());
        assertEquals("获取答疑账号失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
