/*
 * Holds one entry of a server-supplied list, stored in an ORMLite table keyed by the string id.
 * parseFromJson copies each JSON field as a string, and parseFromJsonList applies it to every
 * object element of an array.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindData implements Serializable {
	
	private static final long serialVersionUID = 100125L;

	@DatabaseField(id = true)
	public String id;

	@DatabaseField
	public String foundType;
	@DatabaseField
	public String foundName;
	@DatabaseField
	public String time;
	@DatabaseField
	public String picUrl;
	@DatabaseField
	public String detailUrl;
	@DatabaseField
	public String commentsUrl;
	@DatabaseField
	public String myCommentUrl;
	
	
	
	/**
	 * 解析单条信息
	 * 
	 * @param data
	 * @return
	 */
	public static FindData parseFromJson(JSONObject data) {
		// Missing keys become empty strings through optString; a null argument throws
		// NullPointerException.
		FindData item = new FindData();
		item.id = data.optString("id");
		item.foundType = data.optString("foundType");
		item.foundName = data.optString("foundName");
		item.time = data.optString("time");
		item.picUrl = data.optString("picUrl");
		item.detailUrl = data.optString("detailUrl");
		item.commentsUrl = data.optString("commentsUrl");
		item.myCommentUrl = data.optString("myCommentUrl");
		
		return item;
	}

	/**
	 * 解析多条信息
	 * 
	 * @param data
	 * @return
	 */
	public static List<FindData> parseFromJsonList(JSONArray data) {
		// Never returns null: a null or empty array yields an empty list, and elements that are
		// not objects are skipped.
		List<FindData> list = new ArrayList<FindData>();
		if (null != data && data.length() > 0) {
			FindData item;
			for (int i = 0; i < data.length(); i++) {
				item = data.optJSONObject(i) == null ? null : FindData.parseFromJson(data.optJSONObject(i));
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

}
