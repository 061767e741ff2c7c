/*
 * Maps subject entries from JSON onto the inherited id and name fields using the subjectId and
 * subjectName keys. parseFromJsonList applies parseFromJson to every array element.
 */
package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareSubject extends CoursewareBase{
	public static CoursewareSubject parseFromJson(JSONObject json){
		CoursewareSubject coursewareSubject = new CoursewareSubject();
		coursewareSubject.id=json.optString("subjectId");
            coursewareSubject.name= json.optString("subjectName");
		    return coursewareSubject;
	}
	
	public static List<CoursewareSubject> parseFromJsonList(JSONArray jsonList){
		List<CoursewareSubject> coursewareSubjectList = new ArrayList<CoursewareSubject>();
		// Null or empty input returns an empty list rather than null. Non-object elements are
		// skipped, and the rest keep their array order.
		if (jsonList != null && jsonList.length() > 0){
			CoursewareSubject c = null;
			for(int i=0; i<jsonList.length(); i++){
				c = jsonList.optJSONObject(i) == null ? null : parseFromJson(jsonList.optJSONObject(i));
				if (c != null)
					coursewareSubjectList.add(c);
		}
		}
		return coursewareSubjectList;
	}
}
