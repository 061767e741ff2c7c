/*
 * Wraps one view with appear and disappear animations loaded from resources, and both are expected
 * to be set before show or hide is used. Each call acts only when the view's visibility would
 * change, so repeated calls do not restart an animation.
 */
package com.belvilor.videodemo.video;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewVisibilityAnimator {
    private View view;
    private Animation appearAnimation;
    private Animation disappearAnimation;
    private boolean animating = false;
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }
    };

    public ViewVisibilityAnimator(View view) {
        this.view = view;
    }

    public void show() {
        if (view.getVisibility() != View.VISIBLE) {
            // Cancels any running animation, so reversing a transition midway starts the new one
            // cleanly.
            view.clearAnimation();
            view.startAnimation(appearAnimation);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setAppearAnimation(Context context, int resourceId) {
        appearAnimation = AnimationUtils.loadAnimation(context, resourceId);
    }

    public void hide() {
        // The test is against GONE, so an INVISIBLE view is still animated out and ends up GONE.
        if (view.getVisibility() != View.GONE) {
            view.clearAnimation();
            view.startAnimation(disappearAnimation);
            view.setVisibility(View.GONE);
        }
    }

    public void setDisappearAnimation(Context context, int resourceId) {
        disappearAnimation = AnimationUtils.loadAnimation(context, resourceId);
    }
}
