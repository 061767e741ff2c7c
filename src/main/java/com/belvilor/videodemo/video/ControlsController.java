/*
 * Shows and hides up to four edge panels together, each through a ViewVisibilityAnimator. The
 * panels hide automatically five seconds after they are attached or shown. That timer runs on a
 * main-looper Handler, so the hide runs on the UI thread. While disabled, show and hide do
 * nothing.
 */
package com.belvilor.videodemo.video;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.belvilor.videodemo.ExtractorThread;
import com.belvilor.videodemo.R;

import java.util.ArrayList;
import java.util.List;

public class ControlsController {
    private List<ViewVisibilityAnimator> animators;
    private boolean visible = true;
    private Handler handler;
    private boolean enabled = true;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Activity activity;

    public ControlsController(Activity activity) {
        animators = new ArrayList<ViewVisibilityAnimator>(4);
        handler = ExtractorThread.getInstance().getMainHandler();
        this.activity = activity;
    }

    private void addAnimator(View v, int appearAnim, int disappearAnim) {
        // Null panels are skipped, so fewer than four animators may exist.
        if (v != null) {
            ViewVisibilityAnimator va = new ViewVisibilityAnimator(v);
            va.setAppearAnimation(activity, appearAnim);
            va.setDisappearAnimation(activity, disappearAnim);
            animators.add(va);
        }
    }

    public void toggleVisibility() {
        if (visible) {
            hide();
        } else {
            show();
        }
    }

    public void attachViews(View topLayout, View bottomLayout, View leftLayout, View rightLayout) {
        addAnimator(topLayout, R.anim.top_appear, R.anim.top_disappear);
        addAnimator(bottomLayout, R.anim.bottom_appear, R.anim.bottom_disappear);
        addAnimator(leftLayout, R.anim.left_appear, R.anim.left_disappear);
        addAnimator(rightLayout, R.anim.right_appear, R.anim.right_disappear);
        scheduleHide();
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            scheduleHide();
        } else {
            // This show runs before enabled is set false below, which is what lets it bring hidden
            // panels back; reversing the order would leave them hidden.
            if (!visible) {
                show();
            }
            handler.removeCallbacks(hideRunnable);
        }

        this.enabled = enabled;
    }

    public void hide() {
        if (!enabled) return;

        for (ViewVisibilityAnimator a : animators) {
            a.hide();
        }
        // A manual hide also cancels the pending automatic one.
        handler.removeCallbacks(hideRunnable);
        visible = false;
    }

    public void show() {
        if (!enabled) return;

        for (ViewVisibilityAnimator a : animators) {
            a.show();
        }
        scheduleHide();
        visible = true;
    }

    public void scheduleHide() {
        // Removing first restarts the countdown instead of stacking runs; after a call at 0 s, a
        // second call at 3 s moves the hide from 5 s to 8 s.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
