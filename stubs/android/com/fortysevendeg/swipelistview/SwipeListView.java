// Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview.SwipeListView, a build
// with pull-to-refresh): no jar on Maven Central. A ListView that reports row taps to its swipe
// listener and asks for a refresh when pulled down at the top. Only SWIPE_MODE_NONE, the mode the
// app sets, is supported: rows never swipe.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;

	/** Pull-to-refresh callback: onRefresh() is called when the user pulls the list down at the top. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DP = 60;

	private OnRefreshListener refreshListener;
	private BaseSwipeListViewListener swipeListener;
	private boolean refreshing;
	private float downY;

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListener = listener;
	}

	/** Rows never swipe open here, so the open offset is not used. */
	public void setOffsetLeft(int offsetLeft) {
	}

	/** Only SWIPE_MODE_NONE is supported. */
	public void setSwipeMode(int mode) {
	}

	/** Ends the refresh started by a pull, so the next pull can start another. */
	public void onRefreshComplete() {
		refreshing = false;
	}

	/** Closes the rows swiped open; rows never open here, so none is. */
	public void closeOpenedItems() {
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (swipeListener != null) {
			swipeListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float pulled = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
			if (!refreshing && refreshListener != null && isAtTop() && pulled > PULL_DISTANCE_DP) {
				refreshing = true;
				refreshListener.onRefresh();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
