package com.ralsarex.mobile72.js.data.model;

/** The number of unread messages of the message centre (消息中心). */
public class XxzxMsgNum {
	public int unread_count;
}
