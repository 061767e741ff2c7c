package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭组成员
 * 
 */
public class Folk {
	/**
	 * No field is id = true, so ORMLite has no id for updates or deletes on these rows. isEdit,
	 * isChecked and isLast are not stored and start at 0.
	 */
	@DatabaseField
	private long id;

	@DatabaseField
	private long userId;

	@DatabaseField
	private long familyId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String head;

	@DatabaseField
	private String phone;

	@DatabaseField
	private String relation;

	@DatabaseField
	private String relationId;

	private int isEdit;

	private int isChecked;

	private int isLast;

	public static List<Folk> parseFromJsonArray(JSONArray jsonArray,
			long userId, long familyId) {
		// Null or empty input gives null rather than an empty list. A non-object element adds a
		// null entry.
		List<Folk> list = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			list = new ArrayList<Folk>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				list.add(Folk.pasrseFromJson(jsonArray.optJSONObject(i), userId,
						familyId));
			}
		}
		return list;
	}

	public static Folk pasrseFromJson(JSONObject json, long userId,
			long familyId) {
		Folk item = null;
		if (json != null) {
			item = new Folk();
			// JSON keys differ from field names: head reads "avatar", relation reads "appellation"
			// and phone reads "phonrNumber". Missing keys give 0 or an empty string.
			item.setId(json.optLong("id", 0));
			// userId and familyId are taken from the caller, not from the member object.
			item.setUserId(userId);
			item.setFamilyId(familyId);
			item.setName(json.optString("name", ""));
			item.setHead(json.optString("avatar", ""));
			item.setRelation(json.optString("appellation", ""));
			item.setRelationId(json.optString("", ""));
			item.setPhone(json.optString("phonrNumber", ""));
		}
		return item;
	}

	/**
	 * @return the familyId
	 */
	public long getFamilyId() {
		return familyId;
	}

	/**
	 * @return the head
	 */
	public String getHead() {
		return head;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the isChecked
	 */
	public int getIsChecked() {
		return isChecked;
	}

	/**
	 * @return the isEdit
	 */
	public int getIsEdit() {
		return isEdit;
	}

	/**
	 * @return the isLast
	 */
	public int getIsLast() {
		return isLast;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @return the relation
	 */
	public String getRelation() {
		return relation;
	}

	/**
	 * @return the relationId
	 */
	public String getRelationId() {
		return relationId;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param familyId
	 *            the familyId to set
	 */
	public void setFamilyId(long familyId) {
		this.familyId = familyId;
	}

	/**
	 * @param head
	 *            the head to set
	 */
	public void setHead(String head) {
		this.head = head;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param isChecked
	 *            the isChecked to set
	 */
	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * @param isEdit
	 *            the isEdit to set
	 */
	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * @param isLast
	 *            the isLast to set
	 */
	public void setIsLast(int isLast) {
		this.isLast = isLast;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param relation
	 *            the relation to set
	 */
	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * @param relationId
	 *            the relationId to set
	 */
	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

}
