package com.ralsarex.mobile72.js.activity.base;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: the id reported when it is tapped, its title and icon.
 */
public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
