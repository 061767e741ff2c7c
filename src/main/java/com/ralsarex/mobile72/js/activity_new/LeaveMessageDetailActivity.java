package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.activity.LeaveMessageListActivity;
import com.ralsarex.mobile72.js.data.model.User;

/**
 * A guestbook entry opened from the feed: shown on the guestbook of user, where it was left and
 * where it can be replied to.
 */
public class LeaveMessageDetailActivity extends LeaveMessageListActivity {

	public static void start(Context context, User user, long id) {
		Intent intent = new Intent(context, LeaveMessageDetailActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}
}
