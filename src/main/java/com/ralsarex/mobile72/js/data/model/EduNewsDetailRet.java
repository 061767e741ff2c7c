package com.ralsarex.mobile72.js.data.model;

/** Reply of the news detail call; result 1 is success. */
public class EduNewsDetailRet {
	public int result;
	public EduNewsData push_content;
}
