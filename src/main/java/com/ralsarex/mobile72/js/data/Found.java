/*
 * Uses the same JSON mapping as FindData, except that foundType is read as an int and id is a
 * plain column rather than the table's key. parseFromJsonList turns an array into a list, skipping
 * elements that are not objects.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Found {
	@DatabaseField
	public String id;

	@DatabaseField
	public int foundType;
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
	public static Found parseFromJson(JSONObject data) {
		Found item = new Found();
		item.id = data.optString("id");
		// optInt gives 0 when foundType is missing or cannot be read as a number, so "abc" becomes
		// 0 while "3" becomes 3.
		item.foundType = data.optInt("foundType");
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
	public static List<Found> parseFromJsonList(JSONArray data) {
		// A null or empty array returns an empty list, never null.
		List<Found> list = new ArrayList<Found>();
		if (null != data && data.length() > 0) {
			Found item;
			for (int i = 0; i < data.length(); i++) {
				item = data.optJSONObject(i) == null ? null : Found.parseFromJson(data.optJSONObject(i));
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

}
