package com.ralsarex.mobile72.js;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsarex.mobile72.backend.BackendServer;
import com.ralsarex.mobile72.backend.State;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in (stubs/backend) once for the test run, on -Dbackend.port where the app's
 * mobile72.baseUrl points, and puts its state back to the seed before each test.
 */
public class BackendRule extends ExternalResource {
    private State state;

    @Override
    protected void before() throws Exception {
        state = BackendServer.startOnce().state();
        state.reset();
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
