/*
 * Unread count entry for one push type, with its creation time and context text, read from JSON.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MsgUnread implements  Serializable{

	private static final long serialVersionUID = 1L;
	
	@SerializedName("pushType")
	public int pushType;
	
	public int count;
	
	@SerializedName("createTime")
	public String createTime;
	
	public String context ;
}
