package com.ralsarex.mobile72.js.widget;

/**
 * Holds the listener type of the old pull-to-refresh views (see PullToRefreshListView).
 */
public class PullToRefreshBase {

	/** Told when the user pulls the list to refresh it. */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
