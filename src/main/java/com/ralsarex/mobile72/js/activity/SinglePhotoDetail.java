package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.Intent;

import com.ralsarex.mobile72.js.activity_new.PhotoDetailActivity;
import com.ralsarex.mobile72.js.data.model.User;

/** One album photo opened from the picture viewer: the photo's detail screen. */
public class SinglePhotoDetail extends PhotoDetailActivity {

	public static void start(Activity activity, User user, long id) {
		Intent intent = new Intent(activity, SinglePhotoDetail.class);
		intent.putExtra("id", id);
		intent.putExtra("user", user);
		activity.startActivity(intent);
	}
}
