/*
 * Holds one message record as Gson binds it: its titles and content, who created it and who
 * receives it, delivery counters and status codes, and timing fields. Each annotated name matches
 * its field name, and platform and timed, which have no annotation, bind by field name too.
 * Renaming a field without keeping its annotation therefore changes the JSON key it reads.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XxzxMsg implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public long id;
	@SerializedName("createdBy")
	public long   createdBy;
	@SerializedName("errorCode")
	public int    errorCode;
	@SerializedName("errorMsg")
	public String errorMsg;
	@SerializedName("messageSource")
	public int    messageSource;
	@SerializedName("messageType")
	public int    messageType;
	@SerializedName("msgTitle")
	public String msgTitle;
	
	@SerializedName("msgContent")
	public String msgContent;
	
	@SerializedName("msgType")
	public int msgType;
	
	@SerializedName("receiverType")
	public int receiverType;
	@SerializedName("receiverValue")
	public String  receiverValue;
	
	@SerializedName("sendCount")
	public int sendCount;
	@SerializedName("sendDescription")
	public String  sendDescription;
	public String  platform;
	
	@SerializedName("sendFlag")
	public int sendFlag;
	@SerializedName("timeToLive")
	public int timeToLive;
	@SerializedName("totalUser")
	public int totalUser;
	@SerializedName("sendTime")
	public String sendTime;
	public String timed;
	
}
