package com.ralsarex.mobile72.js.data.model;

/** The user's flag the home screen saves. */
public class V2UserTlag {
	public String flag;
}
