package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭
 * 
 */
public class Family {
	/**
	 * No field is marked id = true, so ORMLite cannot update, delete or query these rows by id.
	 * isOpen, isEdit and folks are not stored.
	 */
	@DatabaseField
	private long id;

	@DatabaseField
	private long userId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String headUrl;

	@DatabaseField
	private int isManager;

	// 默认是1
	private int isOpen;

	// 默认是0
	private int isEdit;

	private List<Folk> folks;

	public Family() {
		super();
		isOpen = 1;
	}

	/**
	 * 解析json数组
	 * 
	 * @param jsonArray
	 */
	public static List<Family> parseFromJsonArray(JSONArray jsonArray,
			long userId) {
		List<Family> list = null;
		// Returns null, not an empty list, for a null or empty array. A non-object element adds a
		// null entry, because parseFromJson returns null for null input.
		if (jsonArray != null && jsonArray.length() > 0) {
			list = new ArrayList<Family>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				list.add(parseFromJson(jsonArray.optJSONObject(i), userId));
			}
		}
		return list;
	}

	public static Family parseFromJson(JSONObject json, long userId) {
		Family item = null;
		if (json != null) {
			item = new Family();
			// Missing keys fall back to 0 or an empty string. userId comes from the caller, not
			// the JSON. The avatar key is "familyavatar" in lower case.
			item.setId(json.optLong("familyId", 0));
			item.setUserId(userId);
			item.setName(json.optString("familyName", ""));
			item.setHeadUrl(json.optString("familyavatar", ""));
			item.setIsManager(json.optInt("isManager", 0));
		}
		return item;
	}

	/**
	 * @return the folks
	 */
	public List<Folk> getFolks() {
		return folks;
	}

	/**
	 * @return the headUrl
	 */
	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the isEdit
	 */
	public int getIsEdit() {
		return isEdit;
	}

	/**
	 * @return the isManager
	 */
	public int getIsManager() {
		return isManager;
	}

	/**
	 * @return the isOpen
	 */
	public int getIsOpen() {
		return isOpen;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param folks
	 *            the folks to set
	 */
	public void setFolks(List<Folk> folks) {
		this.folks = folks;
	}

	/**
	 * @param headUrl
	 *            the headUrl to set
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param isEdit
	 *            the isEdit to set
	 */
	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * @param isManager
	 *            the isManager to set
	 */
	public void setIsManager(int isManager) {
		this.isManager = isManager;
	}

	/**
	 * @param isOpen
	 *            the isOpen to set
	 */
	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

}
