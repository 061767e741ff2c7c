package com.ralsarex.mobile72.js.activity.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses only draw rows (getView), usually binding the row's
 * item through the cursor field.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> data = new ArrayList<T>();
	/** The item of the row being drawn. */
	protected T cursor;

	public void add(T item) {
		data.add(item);
	}

	public void addAll(List<T> items) {
		data.addAll(items);
	}

	public void clear() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
