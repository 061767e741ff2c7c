package com.ralsarex.mobile72.js.data.model;

/** One feed item (a talk or a blog) with its details. */
public class GetDynamicDetailRet extends Result2 {
	public Dynamic data;
}
