package com.ralsarex.mobile72.js.data.model;

/** The "new" mark image shown on a home menu item. */
public class ItemNewTag {
	public long menuId;
	public String markImageURL;
}
