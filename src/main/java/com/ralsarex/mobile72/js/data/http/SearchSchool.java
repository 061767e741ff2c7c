/*
 * Maps a school search result from JSON into a serializable bean with getters and setters. The
 * JSONArray overload turns each object element of a response array into one instance and skips the
 * other elements.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSchool implements Serializable {

	private static final long serialVersionUID = 1L;

	private long schoolId;
	private String schoolName;
	private String schoolAvatar;
	private String address;

	public static SearchSchool parseFromJson(JSONObject object) {
		SearchSchool bean = new SearchSchool();
		// optLong gives 0 when schoolId is absent or not numeric, so a 0 here can mean the key was
		// missing; the string fields fall back to empty strings.
		bean.setSchoolId(object.optLong("schoolId"));
		bean.setSchoolName(object.optString("schoolName"));
		bean.setSchoolAvatar(object.optString("schoolAvatar"));
		bean.setAddress(object.optString("address"));
		return bean;
	}

	/**
	 * Returns an empty list, never null, for a null or empty array; the kept elements stay in
	 * array order.
	 */
	public static List<SearchSchool> parseFromJson(JSONArray array) {
		List<SearchSchool> list = new ArrayList<SearchSchool>();
		if (array != null && array.length() > 0) {
			SearchSchool bean = null;
			int size = array.length();
			for (int i = 0; i < size; i++) {
				bean = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
				if (bean != null) {
					list.add(bean);
				}
			}
		}
		return list;
	}

	public String getAddress() {
		return address;
	}

	public String getSchoolAvatar() {
		return schoolAvatar;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSchoolAvatar(String schoolAvatar) {
		this.schoolAvatar = schoolAvatar;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

}
