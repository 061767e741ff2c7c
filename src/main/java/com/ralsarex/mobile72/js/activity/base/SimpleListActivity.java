package com.ralsarex.mobile72.js.activity.base;

import com.ralsarex.mobile72.js.activity.adapter.CommonListAdapter;

/**
 * List screen whose rows use the common row layout (CommonListAdapter): subclasses give the
 * adapter that binds T to that row.
 */
public abstract class SimpleListActivity<T> extends BaseListActivity<T, CommonListAdapter.CommonViewHolder> {

	@Override
	public abstract CommonListAdapter<T> getAdapter();
}
