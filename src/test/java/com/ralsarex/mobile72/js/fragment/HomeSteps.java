package com.ralsarex.mobile72.js.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.app.TApplication;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Steps of the home screen tests: opening it behind a log-in, its tabs, taps. */
public final class HomeSteps {
    private HomeSteps() {
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * BackendRule.waitFor for a condition that may read the database; the screens' clock moves on
     * too (some lists are read from the database after a delay).
     */
    public static void waitFor(String what, Condition condition) throws InterruptedException {
        BackendRule.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                return condition.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second pass, drawing the screen as the host does (slides like the drawer's run on drawing). */
    public static void frames(Activity screen) {
        View window = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas);
        }
    }

    /** Logs in (role as LoggedIn.as takes it) and returns the intent for the home screen. */
    public static Intent login(String account, int role) throws Exception {
        return LoggedIn.as(account, role);
    }

    /** Logs in and opens the home screen. */
    public static MainActivity open(String account, int role) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, login(account, role)).setup().get();
    }

    /**
     * Logs in and opens the home screen once it has synced the address book (getJoinedFriendList): a
     * change of identity or a log-out during that sync leaves its request without a session.
     */
    public static MainActivity openSynced(String account, int role) throws Exception {
        Set<String> finished = ConcurrentHashMap.newKeySet();
        RequestQueue queue = TApplication.getInstance().getRequestQueue();
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished.add(request.getUrl());
        queue.addRequestFinishedListener(listener);
        MainActivity home = open(account, role);
        waitFor("address book synced", () -> finished.contains(ApiConfig.joinedFriendListUrl));
        queue.removeRequestFinishedListener(listener);
        return home;
    }

    /** Taps a tab of the bar (R.id.main_tab_...) and returns the page it shows. */
    public static Fragment tab(MainActivity home, int tab) {
        home.findViewById(tab).performClick();
        idle();
        for (Fragment page : home.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The view under root that shows text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The position of the list's row that shows text, or -1. */
    private static int position(AbsListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (withText(adapter.getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the list showing text, made by its adapter, or null. */
    public static View row(AbsListView list, String text) {
        int position = position(list, text);
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    /** Taps the row of the list showing text. */
    public static void tapRow(AbsListView list, String text) {
        int position = position(list, text);
        if (position < 0) {
            throw new AssertionError("no row " + text);
        }
        list.performItemClick(row(list, text), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Asserts that a screen of the class expected was started and returns the intent that started it. */
    public static Intent opened(Activity from, Class<?> expected) {
        idle();
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            found = next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())
                    ? next : found;
        }
        assertNotNull("no " + expected.getSimpleName() + " started", found);
        return found;
    }

    /** Drags a pull-to-refresh view down well past its label and lets go. */
    public static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 1000, 0));
        idle();
    }
}
