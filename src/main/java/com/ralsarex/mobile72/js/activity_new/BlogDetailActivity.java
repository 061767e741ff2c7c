package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.GetDynamicDetailRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.ClientException;

/** Detail of a blog (日志), shown like a talk with the blog's title above its text. */
public class BlogDetailActivity extends ShuoShuoDetailNew {

	public static void start(Context context, User user, long id) {
		context.startActivity(intent(context, BlogDetailActivity.class, user, id));
	}

	@Override
	protected void initParmas() {
		super.initParmas();
		appId = 1010;
	}

	@Override
	protected String getDetailHeadName() {
		return "日志";
	}

	@Override
	protected GetDynamicDetailRet load() throws ClientException {
		return getApi().getBlogDetailV2(context, streamId);
	}
}
