package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for a stream of items (T) shown with a view holder (H): subclasses give the row
 * layout, make the holder from a new row and bind an item to it.
 */
public abstract class AbstractStreamAdapter<T, H> extends BaseAdapter {

	protected Activity mCtx;
	private final List<T> mItems = new ArrayList<T>();
	protected OnUserProfileImageClick mUserImageClkListener;

	public AbstractStreamAdapter(Activity ctx) {
		mCtx = ctx;
	}

	public abstract int getItemLayoutId();

	public abstract H createHolder(View view);

	public abstract void bindView(int position, H holder, T item);

	/** Replaces the items with the first page. */
	public void addNew(List<T> items) {
		mItems.clear();
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	/** Appends a further page. */
	public void addMore(List<T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	/** Takes out the item at position; the caller refreshes the list. */
	public void removeItem(int position) {
		mItems.remove(position);
	}

	/** Empties the list. */
	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/** Called when a row's avatar is tapped (may be null). */
	public void setOnUserImageClickListener(OnUserProfileImageClick listener) {
		mUserImageClkListener = listener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			convertView = mCtx.getLayoutInflater().inflate(getItemLayoutId(), parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}
		bindView(position, holder, getItem(position));
		return convertView;
	}
}
