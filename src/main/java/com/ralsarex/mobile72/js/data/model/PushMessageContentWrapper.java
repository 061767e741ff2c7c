/*
 * Holds the title, sender name, body and numeric type of a push message. Gson binds messageType by
 * annotation and the rest by field name.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessageContentWrapper implements Serializable{

	private static final long serialVersionUID = 1L;
	public long id;
	public String title;
	public String name;
	public String content;
	@SerializedName("messageType")
	public int messageType;
}
