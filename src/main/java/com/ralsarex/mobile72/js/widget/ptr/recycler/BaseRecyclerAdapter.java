package com.ralsarex.mobile72.js.widget.ptr.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter shown in a refresh layout's RecyclerView through a WrapperAdapter; it also tells how
 * many grid columns each row takes.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** Columns of a GridLayoutManager the row at position takes. */
	public abstract int getSpanSize(int position);
}
