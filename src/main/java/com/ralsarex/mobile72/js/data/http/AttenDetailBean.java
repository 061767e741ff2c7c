/*
 * Holds one student's attendance or leave record from an HTTP response and builds it from JSON.
 * parseFromJson(JSONArray) passes each object element to parseFromJson(JSONObject), which copies
 * named keys into the public fields through the setters. The checked flag is never read from JSON,
 * so every parsed bean starts unchecked.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttenDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Selection flag set only by callers; no JSON key fills it, and since it is not transient it
	 * is kept in serialized copies.
	 */
	private boolean isChecked = false;

	/**
	 * A missing "isConfirm" key parses to 0, the same value as LEAVE_STS_WTCONFIRM.
	 */
	public static final int LEAVE_STS_WTCONFIRM = 0;
	public static final int LEAVE_STS_CONFIRMED = 1;

	public String name;
	public String signTime;
	public String studentPic;
	public String studentId;
	public String reason;
	public int state;
	public String leaveTime;
	public String applyTime;
	public String applyId;
	public int isConfirm;

	public String getApplyId() {
		return applyId;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public int getIsConfirm() {
		return isConfirm;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public String getName() {
		return name;
	}

	public String getReason() {
		return reason;
	}

	public String getSignTime() {
		return signTime;
	}

	public int getState() {
		return state;
	}

	public String getStudentAcatar() {
		return studentPic;
	}

	public String getStudentId() {
		return studentId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setIsConfirm(int isConfirm) {
		this.isConfirm = isConfirm;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStudentAcatar(String studentPic) {
		this.studentPic = studentPic;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * optInt gives 0 instead of throwing when a numeric key is missing or not a number. The name
	 * field is filled from the "studentName" key, and the picture from "studentPic" through
	 * setStudentAcatar.
	 */
	public static AttenDetailBean parseFromJson(JSONObject json) {
		AttenDetailBean bean = new AttenDetailBean();
		bean.setName(json.optString("studentName"));
		bean.setReason(json.optString("reason"));
		bean.setSignTime(json.optString("signTime"));
		bean.setState(json.optInt("state"));
		bean.setStudentAcatar(json.optString("studentPic"));
		bean.setStudentId(json.optString("studentId"));
		bean.setLeaveTime(json.optString("leaveTime"));
		bean.setApplyTime(json.optString("applyTime"));
		bean.setApplyId(json.optString("applyId"));
		bean.setIsConfirm(json.optInt("isConfirm"));
		return bean;
	}
		
	/**
	 * Returns an empty list, never null, for a null or empty array. Elements that are not JSON
	 * objects are dropped, so list positions can fall behind array positions: [obj, 5, obj] gives
	 * two beans.
	 */
	public static List<AttenDetailBean> parseFromJson(JSONArray array) {
		List<AttenDetailBean> list = new ArrayList<AttenDetailBean>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				AttenDetailBean b = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
				if (b != null) {
					list.add(b);
				}
			}
		}
		return list;
	}
}
