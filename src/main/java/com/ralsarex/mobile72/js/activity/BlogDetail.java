package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.activity_new.WebViewActivity;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.Server;

/**
 * A blog of a user's space, opened from the education news: shown as its page on the old site,
 * the address form the news links use (space/&lt;user id&gt;/blog/&lt;blog id&gt;).
 */
public class BlogDetail {

	public static void start(Context context, User user, long blogId) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("uriPath", Server.URL_SERVER + "/space/" + user.id + "/blog/" + blogId);
		intent.putExtra("UrlTitle", User.getName(user) + "的日志");
		context.startActivity(intent);
	}
}
