package com.ralsarex.mobile72.js.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsarex.mobile72.js.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationHandsOverToTApplicationAndSplashStopsAtSignatureCheck() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        TApplication app = TApplication.getInstance();
        assertNotNull("TApplication was not created", app);
        assertSame(RuntimeEnvironment.getApplication(), app.getApplication());
        assertNotNull("TApplication.onCreate did not run", app.mHelper);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(splash, SplashActivity.instance);
        assertTrue(splash.getWindow().getDecorView().isShown());
        // This build is not signed with the app's certificate: the splash says so and goes nowhere.
        assertEquals("签名不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
