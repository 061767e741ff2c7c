/*
 * Result2 response whose data field is a list of MsgUnread entries.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

public class GetMessagePushCountRet extends Result2{

	private static final long serialVersionUID = 1L;
	public List<MsgUnread> data;
}
