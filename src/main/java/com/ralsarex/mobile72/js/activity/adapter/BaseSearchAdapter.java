package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the rows of another adapter that match a search. The listener computes the matches as a
 * map from position in the results (0..n-1) to position in the wrapped adapter.
 */
public class BaseSearchAdapter extends BaseAdapter {

	public interface OnSearchListener {
		Map<Integer, Integer> doSearch(String content);
	}

	private final BaseAdapter adapter;
	private OnSearchListener listener;
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	public BaseSearchAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	public void search(String content) {
		map = listener.doSearch(content);
		notifyDataSetChanged();
	}

	public void clear() {
		map = new HashMap<Integer, Integer>();
		notifyDataSetChanged();
	}

	public Map<Integer, Integer> getMap() {
		return map;
	}

	/** Position in the wrapped adapter of a result row. */
	public int getOriPosition(int position) {
		return map.get(position);
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(getOriPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(getOriPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(getOriPosition(position), convertView, parent);
	}
}
