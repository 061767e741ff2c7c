/*
 * Carries one push message record. Gson fills createTime by its annotation and the other fields by
 * their own field names.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessage implements Serializable{

	private static final long serialVersionUID = 1L;
	public long id;
	@SerializedName("createTime")
	public String createTime;
	public int isread;
	public String context;
	
}
