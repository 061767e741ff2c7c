/*
 * Maps courseware entries from JSON onto the inherited id and name fields using the coursewareId
 * and coursewareName keys, and turns an array of them into a list.
 */
package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareModel extends CoursewareBase{
	public static CoursewareModel parseFromJson(JSONObject json){
		CoursewareModel coursewareModel  = new CoursewareModel();
		// Missing keys become empty strings through optString.
		coursewareModel.id=json.optString("coursewareId");
		coursewareModel.name = json.optString("coursewareName");
	    return coursewareModel;
}
public static List<CoursewareModel> parseFromJsonList(JSONArray jsonList){
	List<CoursewareModel> coursewareModelList = new ArrayList<CoursewareModel>();
	// Returns an empty list for a null or empty array and drops elements that are not objects.
	if (jsonList != null && jsonList.length() > 0){
		CoursewareModel c = null;
			for(int i=0; i<jsonList.length(); i++){
				c = jsonList.optJSONObject(i) == null ? null : parseFromJson(jsonList.optJSONObject(i));
				if (c != null)
					coursewareModelList.add(c);
		}
	}
	return coursewareModelList;
}
}
