package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * 通知消息 table row: one push message of the message centre, kept per account (userId and
 * userType as text). messageType is the push's chatid; jsonStr the push as received, online
 * (isOffline 0) or fetched as an offline message (isOffline 1); readFlag 1 once opened.
 */
public class PushMessage {
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String userType;
	@DatabaseField
	private int messageType;
	@DatabaseField
	private String content;
	@DatabaseField
	private String time;
	@DatabaseField
	private String jsonStr;
	@DatabaseField
	private int isOffline;
	@DatabaseField
	private int readFlag;

	public long getId() {
		return id;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public int getIsOffline() {
		return isOffline;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
}
