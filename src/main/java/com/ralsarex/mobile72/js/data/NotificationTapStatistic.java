/*
 * A serializable record of one notification tap, holding the type id, type, title, sender type and
 * tap time. Every value is a string behind a plain getter and setter, with no parsing or checks.
 */
package com.ralsarex.mobile72.js.data;

import java.io.Serializable;

/**
 * 通知点击统计
 */
public class NotificationTapStatistic implements Serializable {

	/** 类型ID */
	private String notTypeId;

	/** 类型 */
	private String notType;

	/** 标题 */
	private String notTitle;

	/** 发送人类型 */
	private String userType;

	/** 操作时间（毫秒数） */
	private String tapTime;

	public String getNotTitle() {
		return notTitle;
	}

	public String getNotType() {
		return notType;
	}

	public String getNotTypeId() {
		return notTypeId;
	}

	/**
	 * The tap time is a millisecond count held as text, so it must be parsed as a number before it
	 * is compared or used in arithmetic.
	 */
	public String getTapTime() {
		return tapTime;
	}

	public String getUserType() {
		return userType;
	}

	public void setNotTitle(String notTitle) {
		this.notTitle = notTitle;
	}

	public void setNotType(String notType) {
		this.notType = notType;
	}

	public void setNotTypeId(String notTypeId) {
		this.notTypeId = notTypeId;
	}

	public void setTapTime(String tapTime) {
		this.tapTime = tapTime;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

}
