package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh wrapper around a QExListView, with the old screens' listener type.
 */
public class PullToRefreshQEListView extends com.ralsarex.ui.widget.PullToRefreshBase<QExListView> {

	public PullToRefreshQEListView(Context context) {
		super(context);
	}

	public PullToRefreshQEListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected QExListView createRefreshableView(Context context, AttributeSet attrs) {
		return new QExListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		QExListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		QExListView list = getRefreshableView();
		int childCount = list.getChildCount();
		return childCount == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener listener) {
		setOnRefreshListener(new com.ralsarex.ui.widget.PullToRefreshBase.OnRefreshListener<QExListView>() {
			@Override
			public void onRefresh(com.ralsarex.ui.widget.PullToRefreshBase<QExListView> refreshView) {
				listener.onRefresh();
			}
		});
	}
}
