package com.ralsarex.mobile72.js;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.volley.RequestQueue;
import com.ralsarex.mobile72.backend.BackendServer;
import com.ralsarex.mobile72.backend.State;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in (stubs/backend) once for the test run, on -Dbackend.port where the app's
 * mobile72.baseUrl points, and puts its state back to the seed before each test. After each test it ends
 * what the app's process would take with it but this JVM keeps for the next test: Volley's queue (its
 * threads would answer into the next test), DialogUtil's dialogs, and the process-wide DatabaseHelper
 * and StatisticsLogger, so that the next test's application opens its own fresh database (Robolectric
 * gives each test a new data directory) as a newly installed app would, and FileProvider's folders (its
 * cache keeps this test's storage folders).
 */
public class BackendRule extends ExternalResource {
    private State state;

    @Override
    protected void before() throws Exception {
        state = BackendServer.startOnce().state();
        state.reset();
    }

    @Override
    protected void after() {
        RequestQueue queue = TApplication.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        DialogUtil.release();
        try {
            for (Class<?> singleton : new Class<?>[] { DatabaseHelper.class, StatisticsLogger.class }) {
                java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public State state() {
        return state;
    }

    /** Runs the main looper until the condition holds: replies come from the stand-in on Volley's threads. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
