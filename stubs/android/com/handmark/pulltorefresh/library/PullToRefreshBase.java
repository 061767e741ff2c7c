// Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library, no jar on Maven
// Central): the types the tutor100 module names. The widget itself is PullToRefreshListView, built on
// the app's own com.ralsarex.ui.widget pull-to-refresh list.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {

	enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pull down at the top only. */
		PULL_FROM_START,
		/** Pull down at the top and up at the end. */
		BOTH
	}

	/** Told when the user has pulled down far enough and let go. */
	interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told when the last item of the list comes into view. */
	interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	T getRefreshableView();

	void onRefreshComplete();
}
