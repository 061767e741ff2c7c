package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;

import com.ralsarex.mobile72.js.data.model.User;

/** Tap on the avatar of a list row, with the user it shows. */
public interface OnUserProfileImageClick {
	void onClick(View view, User user);
}
