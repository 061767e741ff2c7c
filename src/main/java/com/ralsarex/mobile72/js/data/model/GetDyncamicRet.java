package com.ralsarex.mobile72.js.data.model;

import java.util.List;

/** A page of class dynamics. */
public class GetDyncamicRet extends Result2 {
	public List<Dynamic> data;
}
