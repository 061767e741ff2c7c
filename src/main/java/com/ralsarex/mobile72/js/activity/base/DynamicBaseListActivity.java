package com.ralsarex.mobile72.js.activity.base;

import android.os.Handler;

import com.ralsarex.mobile72.js.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.DynamicViewHolder;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.util.Chmobileutil;

/**
 * List of dynamics (feed items): subclasses give the first page and further pages; a tap opens the
 * item's detail screen.
 */
public abstract class DynamicBaseListActivity extends BaseListActivity<Dynamic, DynamicViewHolder> {

	@Override
	public AbstractStreamAdapter<Dynamic, DynamicViewHolder> getAdapter() {
		// The adapter's comment messages have no receiver on these screens.
		return new DynamicListAdapter(this, new Handler(), true);
	}

	@Override
	public void onListItemClick(Dynamic item) {
		Chmobileutil.launchActivity(this, item);
	}

	@Override
	public void onListItemLongClick(Dynamic item, int position) {
	}

	@Override
	public String getSuffix() {
		return "动态";
	}
}
