package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The old screens' pull-to-refresh list: com.ralsarex.ui.widget.PullToRefreshListView with their
 * listener type, which is told nothing but that a refresh started.
 */
public class PullToRefreshListView extends com.ralsarex.ui.widget.PullToRefreshListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The listener type as SmsActivity names it. */
	public interface OnRefreshListener extends PullToRefreshBase.OnRefreshListener {
	}

	public void addFooterView(View v) {
		getRefreshableView().addFooterView(v);
	}

	public void removeFooterView(View v) {
		getRefreshableView().removeFooterView(v);
	}

	public void setOnScrollListener(android.widget.AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener listener) {
		setOnRefreshListener(new com.ralsarex.ui.widget.PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(com.ralsarex.ui.widget.PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}
		});
	}
}
