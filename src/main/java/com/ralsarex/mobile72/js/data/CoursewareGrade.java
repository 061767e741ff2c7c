/*
 * Maps grade entries from a JSON response onto the inherited id and name fields, reading the
 * gradeId and gradeName keys. parseFromJsonList applies parseFromJson to each array element.
 */
package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursewareGrade extends CoursewareBase{
	public static CoursewareGrade parseFromJson(JSONObject json){
		CoursewareGrade coursewareGrade = new CoursewareGrade();
		coursewareGrade.id=json.optString("gradeId");
		    coursewareGrade.name = json.optString("gradeName");
		    return coursewareGrade;
	}
	
	public static List<CoursewareGrade> parseFromJsonList(JSONArray jsonList){
		List<CoursewareGrade> coursewareGradeList = new ArrayList<CoursewareGrade>();
		// A null or empty array gives an empty list, and elements that are not objects are
		// skipped.
		if (jsonList != null && jsonList.length() > 0){
			CoursewareGrade c = null;
			for(int i=0; i<jsonList.length(); i++){
				c = jsonList.optJSONObject(i) == null ? null : parseFromJson(jsonList.optJSONObject(i));
				if (c != null)
					coursewareGradeList.add(c);
		}
		}
		return coursewareGradeList;
	}
}
