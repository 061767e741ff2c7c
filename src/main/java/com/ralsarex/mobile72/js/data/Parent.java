/*
 * ORMLite-mapped parent of a family, built from JSON; the family id is supplied by the caller
 * rather than read from the JSON, so every parent parsed in one call is tied to the same memId.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长
 * 
 */
public class Parent {

	@DatabaseField(generatedId = true)
	public long _id;// 主键

	@DatabaseField
	public String parentId;// 家长id

	@DatabaseField
	public String parentName;// 家长姓名

	@DatabaseField
	public String parentAvatar;// 家长头像

	@DatabaseField
	public String parentPhone;// 家长手机号

	@DatabaseField
	public int showPhone;// 是否显示家长手机
	
	@DatabaseField
	public String memId;// 家庭Id

	/**
	 * Missing string keys become "" and a missing showPhone becomes 0; _id stays 0 so ORMLite
	 * generates it on insert.
	 */
	public static Parent parseFromJson(JSONObject jobj,String memId) {
		Parent parent = new Parent();
		parent.parentId = jobj.optString("parentId");
		parent.parentName = jobj.optString("parentName");
		parent.parentAvatar = jobj.optString("parentAvatar");
		parent.parentPhone = jobj.optString("parentPhone");
		parent.showPhone = jobj.optInt("showPhone");
		parent.memId = memId;
		return parent;
	}

	/**
	 * Returns an empty list, never null, for a null or empty array.
	 */
	public static List<Parent> parseFromJsonList(JSONArray jarray,String memId) {
		List<Parent> parents = new ArrayList<Parent>();
		Parent parent = null;
		JSONObject jobj = null;
		if (jarray != null && jarray.length() > 0) {
			for (int i = 0; i < jarray.length(); i++) {
				jobj = jarray.optJSONObject(i);
				parent = parseFromJson(jobj,memId);
				if (parent != null) {
					parents.add(parent);
				}
			}
		}
		return parents;
	}

}
