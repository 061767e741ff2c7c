/*
 * Represents a school grade with its classrooms, parsed from server JSON and stored in an ORMLite
 * table keyed by gradeId. parseFromJsonList stamps every grade with the given schoolId, and each
 * grade's classrooms are parsed with that grade's id. getGradeName reads a stored grade's name
 * back.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;
import com.ralsarex.base.log.Logger;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Grade {

	@DatabaseField(id = true)
	public String gradeId;
	@DatabaseField
	public String gradeName;
	@DatabaseField
	public String schoolId;

	/**
	 * Not a database column; only parseFromJson fills it.
	 */
	public List<ClassRoom> classroomList = new ArrayList<ClassRoom>();

	/**
	 * 获取年级名称
	 * 
	 * @param mDatabaseHelper
	 * @param gradeId
	 * @return
	 */
	public static String getGradeName(DatabaseHelper mDatabaseHelper,
			String gradeId) {
		// Returns null when no row matches or the query throws.
		String gradeName = null;
		List<Grade> list = null;
		try {
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("gradeId", gradeId);
			list = mDatabaseHelper.getGradeDao().queryForFieldValues(conditions);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (null != list && list.size() > 0) {
			gradeName = list.get(0).gradeName;
		}
		return gradeName;
	}

	public static Grade parseFromJson(JSONObject json, String schoolId) {
		Grade item = new Grade();
		// The JSON key is "gradeID", with a capital ID, unlike the field name.
		item.gradeId = json.optString("gradeID");
		item.gradeName = json.optString("gradeName");
		item.schoolId = schoolId;
		// A failure while parsing classrooms is logged and leaves classroomList as the empty list
		// from the field initializer, so the grade is still returned.
		try {
			item.classroomList = ClassRoom.parseFromJson(
					json.optJSONArray("classroomList"), item.gradeId);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return item;
	}

	public static List<Grade> parseFromJsonList(JSONArray json, String schoolId) {
		List<Grade> list = new ArrayList<Grade>();
		if (json != null && json.length() > 0) {
			Grade item;
			int length = json.length();
			for (int i = 0; i < length; i++) {
				item = Grade.parseFromJson(json.optJSONObject(i), schoolId);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

}
