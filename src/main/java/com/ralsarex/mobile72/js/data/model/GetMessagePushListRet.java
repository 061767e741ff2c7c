/*
 * Result2 response whose data field is a list of PushMessage entries.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

public class GetMessagePushListRet extends Result2 {

	private static final long serialVersionUID = 1L;

	public List<PushMessage> data;
}
