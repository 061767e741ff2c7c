package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.User;

/** A talk opened from the text of a feed row: the talk's detail screen. */
public class ShuoShuoDetail extends ShuoShuoDetailNew {

	public static void start(Context context, User user, long id) {
		context.startActivity(intent(context, ShuoShuoDetail.class, user, id));
	}
}
