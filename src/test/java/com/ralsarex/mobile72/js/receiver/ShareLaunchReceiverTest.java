package com.ralsarex.mobile72.js.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsarex.mobile72.js.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity a shared link opens starts the app at its launcher screen and goes. */
@RunWith(RobolectricTestRunner.class)
public class ShareLaunchReceiverTest {
    @Test
    public void aSharedLinkOpensTheAppsLauncherScreenInANewTask() {
        ShareLaunchReceiver share = Robolectric.buildActivity(ShareLaunchReceiver.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        Intent launch = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(share.isFinishing());
    }
}
