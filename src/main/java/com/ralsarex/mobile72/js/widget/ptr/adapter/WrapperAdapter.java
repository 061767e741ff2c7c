package com.ralsarex.mobile72.js.widget.ptr.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralsarex.mobile72.js.widget.ptr.recycler.BaseRecyclerAdapter;

/**
 * What a refresh layout's RecyclerView is given in place of a BaseRecyclerAdapter: it shows the
 * wrapped adapter's rows and gives a GridLayoutManager the wrapped adapter's span sizes.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final BaseRecyclerAdapter adapter;

	public WrapperAdapter(BaseRecyclerAdapter adapter) {
		this.adapter = adapter;
	}

	/** Redraws the rows after the wrapped adapter's list has changed. */
	public void notifyDataChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			((GridLayoutManager) recyclerView.getLayoutManager())
					.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							return adapter.getSpanSize(position);
						}
					});
		}
	}

	@Override
	public int getItemCount() {
		return adapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		adapter.onBindViewHolder(holder, position);
	}
}
