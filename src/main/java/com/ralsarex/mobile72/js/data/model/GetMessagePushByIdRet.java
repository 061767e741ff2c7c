/*
 * Result2 response whose data field holds one PushMessageDetail.
 */
package com.ralsarex.mobile72.js.data.model;

public class GetMessagePushByIdRet extends Result2 {

	private static final long serialVersionUID = 1L;

	public PushMessageDetail data;
}
