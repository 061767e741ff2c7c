/*
 * Stores one flag per smsmessagetype value, parsed from a JSON object or array and saved through
 * ORMLite.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTTPullData implements Serializable {
	private static final long serialVersionUID = 100125L;

	/**
	 * As the ORMLite id column, this allows only one stored row per smsmessagetype value.
	 */
	@DatabaseField(id = true)
	public int smsmessagetype;

	@DatabaseField
	public int flag;

	/**
	 * The object must be non-null; absent keys give 0 for both fields.
	 */
	public static OTTPullData parseFromJson(JSONObject object) {
		OTTPullData pullData = new OTTPullData();
		pullData.flag = object.optInt("flag");
		pullData.smsmessagetype = object.optInt("smsmessagetype");
		return pullData;
	}

	public static List<OTTPullData> parseFromJsonList(JSONArray array) {
		List<OTTPullData> pullDatas = new ArrayList<OTTPullData>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				// Unlike the Hot parsers, this skips elements that are not objects, so
				// [{"flag":1}, "x"] yields a one-element list.
				OTTPullData pullData = array.optJSONObject(i) == null ? null
						: OTTPullData.parseFromJson(array.optJSONObject(i));
				if (pullData != null) {
					pullDatas.add(pullData);
				}
			}
		}
		return pullDatas;
	}
}
