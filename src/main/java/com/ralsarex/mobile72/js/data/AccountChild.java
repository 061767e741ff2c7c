package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户子账号（孩子）
 * Rows are tied to their account through userid. id is the child's id and is not unique across
 * accounts, so rows get a generated _id.
 */
public class AccountChild {

	@DatabaseField(generatedId = true)
	public long _id;

	@DatabaseField
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public int xxt_type;// 校讯通类型

	@DatabaseField
	public int defaultChild;// 1 为默认孩子

	@DatabaseField
	public long userid;// 所属账号的userId

	public int showType;// 加入班级时的列表行：1 已有孩子，2 新填孩子（不存库）

	/**
	 * Reads the keys "id", "name", "xxt_type" and "defaultChild"; userid is set by the caller
	 * when the child is saved.
	 */
	public static AccountChild parseFromJson(JSONObject json) {
		AccountChild child = new AccountChild();
		child.id = json.optInt("id");
		child.name = json.optString("name");
		child.xxt_type = json.optInt("xxt_type");
		child.defaultChild = json.optInt("defaultChild");
		return child;
	}

	/**
	 * A null or empty array gives an empty list; entries that are not objects are skipped.
	 */
	public static List<AccountChild> parseFromJsonList(JSONArray array) {
		List<AccountChild> list = new ArrayList<AccountChild>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					list.add(parseFromJson(json));
				}
			}
		}
		return list;
	}
}
