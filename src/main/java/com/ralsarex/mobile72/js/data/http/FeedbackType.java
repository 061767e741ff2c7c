package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback category from getFeedbackTypeList; the settings screen hands the list to
 * OpinionActivity (extra "res"), which sends the chosen id as opinionId.
 */
public class FeedbackType implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	/** One entry per object of the array ("id", "name"); empty for a null array. */
	public static ArrayList<FeedbackType> parseFromJsonList(JSONArray array) {
		ArrayList<FeedbackType> types = new ArrayList<FeedbackType>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				FeedbackType type = new FeedbackType();
				type.id = object.optInt("id");
				type.name = object.optString("name");
				types.add(type);
			}
		}
		return types;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
