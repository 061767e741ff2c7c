package com.ralsarex.mobile72.js.data.http;

import org.json.JSONObject;

/**
 * A user found by phone number (findFriend). type: 1 already a friend, 2 waiting for the other
 * side to confirm, anything else can be added.
 */
public class ApplyFriendBean {

	private long userId;
	private String avater;
	private String phone;
	private int type;
	private String userName;
	private String school;

	/**
	 * Reads "userId", "avatar" and "type". data must not be null.
	 */
	public static ApplyFriendBean parseFromJson(JSONObject data) {
		ApplyFriendBean bean = new ApplyFriendBean();
		bean.userId = data.optLong("userId");
		bean.avater = data.optString("avatar");
		bean.type = data.optInt("type");
		return bean;
	}

	public long getUserId() {
		return userId;
	}

	public String getAvater() {
		return avater;
	}

	public String getUserName() {
		return userName;
	}

	public String getSchool() {
		return school;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
