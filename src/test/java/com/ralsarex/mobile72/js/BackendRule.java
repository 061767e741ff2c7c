package com.ralsarex.mobile72.js;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.android.volley.RequestQueue;
import com.ralsarex.mobile72.backend.BackendServer;
import com.ralsarex.mobile72.backend.State;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in (stubs/backend) once for the test run, on -Dbackend.port where the app's
 * mobile72.baseUrl points, and puts its state back to the seed before each test. After each test it ends
 * the screens the test left open and lets their work finish, then what the app's process would take with
 * it but this JVM keeps for the next test: Volley's queue, DialogUtil's dialogs, and the process-wide
 * DatabaseHelper and StatisticsLogger, so that the next test's application opens its own fresh database (Robolectric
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
        endActivities();
        RequestQueue queue = TApplication.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        finishTasks(queue);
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

    /**
     * Ends the screens the test left open as leaving them does (pause, stop, destroy, window removed), so
     * that each one's own onPause/onStop/onDestroy stops what it started, and nothing that comes in later
     * can lay out a window of this test while the next test is being set up.
     */
    private static void endActivities() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[] {
                Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED }) {
            for (Activity activity : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED) {
                    instrumentation.callActivityOnPause(activity);
                }
                if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                    instrumentation.callActivityOnStop(activity);
                }
                instrumentation.callActivityOnDestroy(activity);
                View decor = activity.getWindow().getDecorView();
                if (decor.getParent() != null) {
                    activity.getWindowManager().removeViewImmediate(decor);
                }
            }
        }
    }

    /**
     * Lets what the test's screens left running end on this test's main looper, before its application and
     * database are let go: the app's AsyncTasks (AsyncTask.execute's queue and pool) with their results and
     * what those start, and Volley's requests (a cancelled one still ends by a delivery or a discard).
     */
    private static void finishTasks(RequestQueue queue) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Executor serial = AsyncTask.SERIAL_EXECUTOR;
        try {
            java.lang.reflect.Field active = serial.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            java.lang.reflect.Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            waitFor("the app's background tasks and requests", () -> {
                synchronized (serial) {
                    try {
                        if (pool.getActiveCount() != 0 || active.get(serial) != null) {
                            return false;
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                synchronized (requests) {
                    return requests.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
                }
            });
        } catch (ReflectiveOperationException | InterruptedException e) {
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
