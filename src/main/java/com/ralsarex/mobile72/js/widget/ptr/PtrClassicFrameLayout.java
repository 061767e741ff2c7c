package com.ralsarex.mobile72.js.widget.ptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ralsarex.mobile72.js.widget.ptr.loadmore.LoadMoreListener;

/**
 * PtrFrameLayout whose RecyclerView also loads more: scrolled to its end while load more is
 * enabled, it tells the LoadMoreListener once, until loadMoreComplete(..).
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	private LoadMoreListener loadMoreListener;
	private boolean loadMoreEnable;
	private boolean loadingMore;

	public PtrClassicFrameLayout(Context context) {
		super(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getContent() instanceof RecyclerView) {
			((RecyclerView) getContent()).addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView view, int dx, int dy) {
					if (dy > 0 && !view.canScrollVertically(1) && loadMoreEnable && !loadingMore
							&& loadMoreListener != null) {
						loadingMore = true;
						loadMoreListener.onLoadMore();
					}
				}
			});
		}
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void setOnLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** Ends the running load more; hasMore false turns load more off. */
	public void loadMoreComplete(boolean hasMore) {
		loadingMore = false;
		loadMoreEnable = hasMore;
	}
}
