package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭称谓（爸爸、妈妈……），from familyAppellationList.
 */
public class FamilyRelation {

	private long id;
	private String name;

	/**
	 * Reads "id" and "name" of each entry. Entries that are not objects are skipped; a null array
	 * gives an empty list.
	 */
	public static List<FamilyRelation> parseFromJsonArray(JSONArray array) {
		List<FamilyRelation> list = new ArrayList<FamilyRelation>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					FamilyRelation relation = new FamilyRelation();
					relation.id = json.optLong("id");
					relation.name = json.optString("name");
					list.add(relation);
				}
			}
		}
		return list;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
