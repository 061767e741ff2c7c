/*
 * Describes one push message with its creation time as text, its body, a push type and a separate
 * numeric timeLine. Gson maps createTime, pushType and timeLine by annotation.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessageDetail implements Serializable{

	private static final long serialVersionUID = 1L;
	public long id;
	@SerializedName("createTime")
	public String createTime;
	public String context;
	@SerializedName("pushType")
	public int pushType;
	@SerializedName("timeLine")
	public long timeLine;
}
