/*
 * Gson maps the createTime, fromUserId, fromUserName, persons and type keys of a JSON object onto
 * same-named string fields. Every value stays a string and is exposed through plain getters and
 * setters.
 */
package com.ralsarex.mobile72.js.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OffLineIMGroup implements Serializable {

	/**
	 * Fixes the Java serialization stream version, so it is not derived from the class's current
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("createTime")
	public String createTime;

	@SerializedName("fromUserId")
	public String fromUserId;

	@SerializedName("fromUserName")
	public String fromUserName;

	@SerializedName("persons")
	public String persons;

	@SerializedName("type")
	public String type;
	
	/**
	 * Has no SerializedName and is private. Gson still reads and writes it under its field name,
	 * "_id", by default, and the class sets it only through set_id.
	 */
	private int _id;

	public String getCreateTime() {
		return createTime;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getPersons() {
		return persons;
	}

	public String getType() {
		return type;
	}

	public int get_id() {
		return _id;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public void setPersons(String persons) {
		this.persons = persons;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void set_id(int id) {
		this._id = id;
	}
	
}
