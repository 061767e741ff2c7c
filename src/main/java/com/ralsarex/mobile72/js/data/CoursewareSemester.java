/*
 * Maps semester entries from JSON onto the inherited id and name fields using the semesterId and
 * semesterName keys. parseFromJsonList runs parseFromJson on each array element.
 */
package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareSemester extends CoursewareBase{
	public static CoursewareSemester parseFromJson(JSONObject json){
		CoursewareSemester coursewareSemester = new CoursewareSemester();
		coursewareSemester.id=json.optString("semesterId");
		coursewareSemester.name = json.optString("semesterName");
		    return coursewareSemester;
	}
	
	public static List<CoursewareSemester> parseFromJsonList(JSONArray jsonList){
		List<CoursewareSemester> coursewareSemesterList = new ArrayList<CoursewareSemester>();
		// Null or empty input returns an empty list. Only elements that are JSON objects are
		// parsed and added, and they keep their array order.
		if (jsonList != null && jsonList.length() > 0){
			CoursewareSemester c = null;
			for(int i=0; i<jsonList.length(); i++){
				c = jsonList.optJSONObject(i) == null ? null : parseFromJson(jsonList.optJSONObject(i));
				if (c != null)
					coursewareSemesterList.add(c);
		}
		}
		return coursewareSemesterList;
	}
}
