package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.data.model.User;

/**
 * The album screen of this version: the album's photo grid (activity.AlbumDetailActivity), loaded
 * again when it comes back after hasChanged was set (a photo was added or deleted).
 */
public class AlbumDetailActivity extends com.ralsarex.mobile72.js.activity.AlbumDetailActivity {

	public static boolean hasChanged = false;

	public static void start(Context context, long aid, User owner) {
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		intent.putExtra(EXTRAS_AID, aid);
		intent.putExtra(EXTRAS_OWNER, owner);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasChanged) {
			hasChanged = false;
			doRetrieve();
		}
	}
}
