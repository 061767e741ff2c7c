package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学校数据表. schContact holds the school's contacts while a screen shows them; it is not stored.
 */
public class SchoolData {

	@DatabaseField(id = true)
	public long schoolId;
	@DatabaseField
	public String schoolName;

	/** The school's grades with their classes, as parsed; not stored. */
	public List<Grade> gradeList = new ArrayList<Grade>();

	private List<Contact> schContact;

	/**
	 * One entry per array element, in order (callers index the array and the list alike); an
	 * element that is not an object gives an entry with id 0. Keys: "schoolId", "schoolName",
	 * "gradeList".
	 */
	public static List<SchoolData> parseFromJsonList(JSONArray array) {
		List<SchoolData> list = new ArrayList<SchoolData>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				SchoolData item = new SchoolData();
				if (json != null) {
					item.schoolId = json.optLong("schoolId");
					item.schoolName = json.optString("schoolName");
					item.gradeList = Grade.parseFromJsonList(json.optJSONArray("gradeList"), item.schoolId + "");
				}
				list.add(item);
			}
		}
		return list;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public List<Contact> getSchContact() {
		return schContact;
	}

	public void setSchContact(List<Contact> schContact) {
		this.schContact = schContact;
	}
}
