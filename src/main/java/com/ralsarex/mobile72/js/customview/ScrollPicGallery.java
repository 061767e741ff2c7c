/*
 * Extends Gallery so that the selected MyImageView item can be zoomed, panned and tapped as well
 * as swiped. Commands such as big, full and rotate are passed on to whichever item is selected
 * when they are called. onTouchEvent counts the fingers in mode. Two fingers pinch-scale the item
 * around their midpoint. One finger pans it, and a drag that pushes against an edge goes to
 * Gallery so it can change item. A 300 ms timer tells taps apart: a second down inside that window
 * calls full(), while a lone tap that neither moves past touch slop nor adds a finger finishes the
 * hosting activity.
 */
package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollPicGallery extends Gallery {

    /**
     * oriPos holds the previous event's position and is the base for each one-finger pan step;
     * downX/downY hold where the gesture began, for the slop test.
     */
    private float oriPosX, oriPosY, curPosX, curPosY, downX, downY;
    /**
     * Finger count: 1 after ACTION_DOWN, raised and lowered as extra pointers go down and up, 0
     * after ACTION_UP; 2 or more means pinch.
     */
    private int mode = 0;
    private float oldDist;
    private float centerX, centerY;
    /**
     * Stays true only while the gesture may still be a lone tap; a move past slop, a second finger
     * or a second tap clears it.
     */
    private boolean isSingle = false;
    /**
     * Set when an extra finger lifts, so the next one-finger move is dropped instead of being
     * measured from a position taken while two fingers were down.
     */
    private boolean isPointerUp = false;

    /**
     * isDouble marks an open 300 ms window after a first tap, and hasTask stops a second timer
     * being scheduled while one is pending; the task runs on this Timer's thread.
     */
    Timer tDouble = new Timer();
    private boolean isDouble = false;
    private boolean hasTask = false;
    TimerTask task = null;

    private MyImageView view;

    public ScrollPicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void big() {
        // Each command re-reads the selected view, so it acts on the item showing now; that view
        // must be a MyImageView or the cast throws.
        view = (MyImageView) getSelectedView();
        view.big();
    }

    public void full() {
        view = (MyImageView) getSelectedView();
        view.full();
    }

    public void small() {
        view = (MyImageView) getSelectedView();
        view.small();
    }

    public void rotate(float degrees) {
        view = (MyImageView) getSelectedView();
        view.rotate(degrees);
    }

    public void zuoheng() {
        view = (MyImageView) getSelectedView();
        view.zuoheng();
    }

    public void youheng() {
        view = (MyImageView) getSelectedView();
        view.youheng();
    }

    public void haiyuan() {
        view = (MyImageView) getSelectedView();
        view.haiyuan();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refreshed on every event so gestures apply to the current item.
        view = (MyImageView) getSelectedView();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mode = 1;
                downX = event.getX();
                downY = event.getY();
                if (!isDouble) {
                    isDouble = true;
                    isSingle = true;
                    LogUtil.i("View", "再点一下认为双击屏幕");
                    if (!hasTask) {
                        hasTask = true;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                LogUtil.i("View", "TimerTask run");
                                isDouble = false;
                                hasTask = false;
                                // Finishes the activity only if nothing since the first tap
                                // cleared isSingle; getContext() must be a BaseActivity for the
                                // cast.
                                if (isSingle) {
                                    ((BaseActivity) getContext()).finish();
                                }
                            }
                        };
                        tDouble.schedule(task, 300);
                    }
                } else {
                    isSingle = false;
                    LogUtil.i("View", "双击屏幕");
                    full();
                }

                // Gallery also sees the down so its own scroll and fling handling can start.
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 主要是检测两指放下的手势
                mode++;
                isSingle = false;
                oldDist = spacing(event);// 两指间的距离
                center(event);
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode >= 2) {
                    // 两指操作时缩放图像

                    float newDist = spacing(event);
                    // Ratio of successive spacings, e.g. oldDist 100 and newDist 120 give 1.2;
                    // storing newDist makes each move apply only its own increment.
                    float scale = newDist / oldDist;
                    oldDist = newDist;
                    view.preScaleCenter(scale, centerX, centerY);

                } else {

                    // Only this one move is dropped; oriPos is still reset below, so the next move
                    // measures from the remaining finger.
                    if (isPointerUp) {
                        isPointerUp = false;
                        break;
                    }

                    curPosX = event.getX();
                    curPosY = event.getY();
                    // A finger that moves beyond the touch slop pans or swipes: not a single tap.
                    if (Math.hypot(curPosX - downX, curPosY - downY)
                            > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        isSingle = false;
                    }
                    // Step since the previous event, because oriPos is updated after every event.
                    float dx = curPosX - oriPosX;
                    float dy = curPosY - oriPosY;
                    // A right drag at the left edge or a left drag at the right edge goes to
                    // Gallery to reach the neighbouring item; any other drag pans the image.
                    if (dx > 0 && view.reachLeftEdge()
                            || dx < 0 && view.reachRightEdge()) {
                        super.onTouchEvent(event);
                    }
                    else {
                        view.postTranslateCenter(dx, dy);
                    }

                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode--;
                isPointerUp = true;
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
                super.onTouchEvent(event);

                break;
        }

        // Recorded for every action, including the down, so the first move of a gesture measures
        // from its down point.
        oriPosX = event.getX();
        oriPosY = event.getY();

        // Every event is consumed so the gallery keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    private float spacing(MotionEvent event) {
        // Distance between the first two pointers, e.g. (0,0) and (30,40) give 50; the event must
        // carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return FloatMath.sqrt(x * x + y * y);
    }

    private void center(MotionEvent event) {
        // Midpoint of the first two pointers, used as the pinch pivot; e.g. x 100 and 300 give
        // 200.
        centerX = event.getX(0) + (event.getX(1) - event.getX(0)) / 2;
        centerY = event.getY(0) + (event.getY(1) - event.getY(0)) / 2;
    }
}
