// Stand-in for the pull-to-refresh widget library's list (com.handmark.pulltorefresh.library, no jar on
// Maven Central): the app's own pull-to-refresh list (com.ralsarex.ui.widget) with the library's
// listener types, plus the last-item-visible callback the tutor100 lists load their next page on.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends com.ralsarex.ui.widget.PullToRefreshListView
		implements PullToRefreshBase<ListView> {

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener;
	private AbsListView.OnScrollListener scrollListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// told once each time the last item comes into view
				boolean visibleNow = total > 0 && first + visible >= total;
				if (visibleNow && !lastItemVisible && lastItemVisibleListener != null) {
					lastItemVisibleListener.onLastItemVisible();
				}
				lastItemVisible = visibleNow;
				if (scrollListener != null) {
					scrollListener.onScroll(view, first, visible, total);
				}
			}
		});
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		setMode(com.ralsarex.ui.widget.PullToRefreshBase.Mode.valueOf(mode.name()));
	}

	public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener<ListView> listener) {
		setOnRefreshListener(new com.ralsarex.ui.widget.PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(com.ralsarex.ui.widget.PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh(PullToRefreshListView.this);
			}
		});
	}

	public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	/** The list's own scroll listener stays in place (it reports the last item); this one is told too. */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}
}
