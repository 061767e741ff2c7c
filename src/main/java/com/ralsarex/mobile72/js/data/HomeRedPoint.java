/*
 * Stores a per-user read flag for an item, keyed by a string id, with type taking one of the TYPE_
 * constants.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

public class HomeRedPoint {
	/**
	 * These are the values stored in the type field.
	 */
	public  static int TYPE_OFFICESMS = 1;//官方公告
	public  static int TYPE_JXHD = 2;//家校互动
    
	/**
	 * String primary key, so the table holds at most one row per id.
	 */
	@DatabaseField(id =true)
	public String id;
	
	@DatabaseField
	public String userId;
	
	@DatabaseField
	public int type;
	
	@DatabaseField
	public int role;
	
	@DatabaseField
	public int chatId;
	
	@DatabaseField
	public boolean isRead;

	public int getChatId() {
		return chatId;
	}

	public String getId() {
		return id;
	}

	public int getRole() {
		return role;
	}

	public int getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	
    
	
}
