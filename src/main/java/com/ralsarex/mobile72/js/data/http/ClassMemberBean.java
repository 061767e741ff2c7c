/*
 * Models one class member from an HTTP response and builds it from JSON: parseFromJson(JSONArray)
 * feeds each object element to parseFromJson(JSONObject), which copies six keys into private
 * fields through the setters.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMemberBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String phone;
	/**
	 * These boxed fields stay null on a bean made with new and never parsed. Unboxing such a null
	 * getter result into a primitive throws NullPointerException.
	 */
	private Integer userRole;
	private Long userId;
	private String nickName;
	private String avatar;
	private Integer ruf_auditStatus;

	public String getAvatar() {
		return avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhone() {
		return phone;
	}

	public Integer getRuf_auditStatus() {
		return ruf_auditStatus;
	}

	public Long getUserId() {
		return userId;
	}

	public Integer getUserRole() {
		return userRole;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRuf_auditStatus(Integer ruf_auditStatus) {
		this.ruf_auditStatus = ruf_auditStatus;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setUserRole(Integer userRole) {
		this.userRole = userRole;
	}
	
	/**
	 * optLong and optInt return primitives that are autoboxed, so after parsing no numeric field
	 * is null; a missing "userId" or "userRole" becomes 0.
	 */
	public static ClassMemberBean parseFromJson(JSONObject json) {
		ClassMemberBean bean = new ClassMemberBean();
		bean.setUserId(json.optLong("userId"));
		bean.setPhone(json.optString("phone"));
		bean.setNickName(json.optString("nickName"));
		bean.setAvatar(json.optString("avatar"));
		bean.setUserRole(json.optInt("userRole"));
		bean.setRuf_auditStatus(json.optInt("ruf_auditStatus"));
		return bean;
	}
		
	/**
	 * A null or empty array gives an empty list, and elements that are not JSON objects are
	 * skipped rather than added as null.
	 */
	public static List<ClassMemberBean> parseFromJson(JSONArray array) {
		List<ClassMemberBean> list = new ArrayList<ClassMemberBean>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				ClassMemberBean b = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
				if (b != null) {
					list.add(b);
				}
			}
		}
		return list;
	}

	
}
