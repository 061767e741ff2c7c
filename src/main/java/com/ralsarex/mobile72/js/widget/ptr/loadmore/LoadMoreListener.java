package com.ralsarex.mobile72.js.widget.ptr.loadmore;

/**
 * Told when the list of a PtrClassicFrameLayout is scrolled to its end while load more is
 * enabled. The listener loads the next page and ends with loadMoreComplete(..).
 */
public interface LoadMoreListener {
	void onLoadMore();
}
