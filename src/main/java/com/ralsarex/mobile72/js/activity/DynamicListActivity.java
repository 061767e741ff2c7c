/*
 * Shows a paged list of dynamics for one user, with the fetching, paging and list display driven
 * by BaseListActivity through the overridden hooks. getList loads the first page and getMore the
 * next, both from the server API for mUser.id, and DynamicListAdapter renders the items.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.DynamicViewHolder;
import com.ralsarex.mobile72.js.activity.base.BaseListActivity;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.dynamic.DynamicGetDynamicRequestParam;

import java.util.List;

/**
 * 动态Activity
 * 
 */
public class DynamicListActivity extends BaseListActivity<Dynamic, DynamicViewHolder> {
    /**
     * Puts the user in the intent under the key "user", so User must be a type Intent.putExtra
     * accepts, such as Serializable or Parcelable.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, DynamicListActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

	@Override
	public AbstractStreamAdapter<Dynamic, DynamicViewHolder> getAdapter() {
		return new DynamicListAdapter(this, new android.os.Handler(), true);
	}
	
	@Override
	public List<Dynamic> getList() throws ClientException {
		// With no page argument, the request asks for the first page of this user's dynamics.
		DynamicGetDynamicRequestParam param = new DynamicGetDynamicRequestParam(mUser.id);
		return getApi().getDynamic(this, param.getParams());
	}
	
	@Override
	public List<Dynamic> getMore() throws ClientException {
		// Asks for the page after the current one: with mCurrentPage at 2 the request is for page
		// 3.
		DynamicGetDynamicRequestParam param = new DynamicGetDynamicRequestParam(mUser.id, mCurrentPage + 1);
		return getApi().getDynamic(this, param.getParams());
	}
	
	@Override
	public void onListItemLongClick(final Dynamic item, final int index) {
	// TODO 删除未实现
	}

	@Override
	public void onListItemClick(Dynamic item) {
		// A tap hands the whole item to Chmobileutil.launchActivity, which picks the screen to
		// open.
		Chmobileutil.launchActivity(this, item);
	}

	// 不要在文件中间出现常量，如果出现应该在文件前面或者资源文件中，方便修改
	@Override
	public String getSuffix() {
		return "动态";
	}
	
}
