package com.ralsarex.mobile72.js.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row clicks for a RecyclerView: attachTo(view).setOnItemClickListener(l) makes a click on a row
 * report the row's adapter position. Each row gets the click listener when it is added to the
 * list.
 */
public class RecyclerItemClickHelper implements RecyclerView.OnChildAttachStateChangeListener,
		View.OnClickListener {

	private final RecyclerView recyclerView;
	private OnItemClickListener listener;

	private RecyclerItemClickHelper(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.addOnChildAttachStateChangeListener(this);
	}

	public static RecyclerItemClickHelper attachTo(RecyclerView recyclerView) {
		return new RecyclerItemClickHelper(recyclerView);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onChildViewAttachedToWindow(View view) {
		view.setOnClickListener(this);
	}

	@Override
	public void onChildViewDetachedFromWindow(View view) {
	}

	@Override
	public void onClick(View view) {
		int position = recyclerView.getChildAdapterPosition(view);
		if (listener != null && position != RecyclerView.NO_POSITION) {
			listener.onItemClick(recyclerView, view, position);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(RecyclerView recyclerView, View itemView, int position);
	}
}
