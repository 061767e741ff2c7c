package com.ralsarex.mobile72.js.data.model;

/** Reply of the ranking call; result 1 is success, desc says why not. */
public class KsRankRet {
	public int result;
	public String desc;
	public KsRankBean data;
}
