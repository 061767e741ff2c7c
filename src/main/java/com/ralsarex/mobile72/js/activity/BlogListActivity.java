package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.activity.base.DynamicBaseListActivity;
import com.ralsarex.mobile72.js.activity_new.BlogDetailActivity;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

/** A user's blogs (日志): a tap opens the blog. Extra "user". */
public class BlogListActivity extends DynamicBaseListActivity {

	public static void start(Context context, User user) {
		Intent intent = new Intent(context, BlogListActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	public List<Dynamic> getList() throws ClientException {
		return getApi().getBlogs(this, mUser.id, 1);
	}

	@Override
	public List<Dynamic> getMore() throws ClientException {
		return getApi().getBlogs(this, mUser.id, mCurrentPage + 1);
	}

	@Override
	public void onListItemClick(Dynamic item) {
		BlogDetailActivity.start(this, mUser, item.source_id);
	}

	@Override
	public String getSuffix() {
		return "日志";
	}
}
