/*
 * Carries one editable record as plain public fields, filled from a JSON object by parseFromJson.
 * Each scalar key is copied as a string into the field of the same name, and the
 * coursewareTypeList array is handed to CoursewareType.parseFromJsonList. The JSONArray overload
 * runs the object parser on each element, so a whole response array becomes a list in one call.
 */
package com.ralsarex.mobile72.js.data.http;

import com.ralsarex.mobile72.js.data.CoursewareType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JXEditBean implements Serializable {
	/**
	 * Fixed version for Java serialization; changing it stops previously serialized instances from
	 * being read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 通知校园
	 */
	public String orgIds;
	public String orgNames;
	public String orgTypes;
	/**
	 * 通知个人
	 */
	public String userIds;
	public String userNames;
	public String userOrgIds;
	public String userOrgTypes;
	/**
	 * 图片
	 */
	public String picUrls;
	/**
	 * 语音
	 */
	public String voiceUrl;
	public String voicenum;
	/**
	 * 视频
	 */
	public String videoUrl;
	public String videoCover;
	/**
	 * 内容
	 */
	public String content;
	public String coursewareId;
	public String coursewareName;
	/**
	 * 科目
	 */
	public String hSubjectId;
	public String hSubjectName;
	/**
	 * 年级、科目和学期
	 */
	public String gradeId;
	public String gradeName;
	public String subjectId;
	public String subjectName;
	public String semesterId;
	public String semesterName;
	/**
	 * 课件的集合
	 */
	public List<CoursewareType> coursewareTypeList;

	/**
	 * optString yields an empty string, not null, for any absent key, so every String field is
	 * non-null after this call; the object itself must not be null.
	 */
	public static JXEditBean parseFromJson(JSONObject object) {
		JXEditBean bean = new JXEditBean();
		bean.orgIds = object.optString("orgIds");
		bean.orgNames = object.optString("orgNames");
		bean.orgTypes = object.optString("orgTypes");
		bean.userIds = object.optString("userIds");
		bean.userNames = object.optString("userNames");
		bean.userOrgIds = object.optString("userOrgIds");
		bean.userOrgTypes = object.optString("userOrgTypes");
		bean.hSubjectId = object.optString("hSubjectId");
		bean.hSubjectName = object.optString("hSubjectName");
		bean.picUrls = object.optString("picUrls");
		bean.voiceUrl = object.optString("voiceUrl");
		bean.voicenum = object.optString("voicenum");
		bean.videoUrl = object.optString("videoUrl");
		bean.videoCover = object.optString("videoCover");
		bean.gradeName=object.optString("gradeName");
		bean.gradeId=object.optString("gradeId");
		bean.subjectId=object.optString("subjectId");
		bean.subjectName=object.optString("subjectName");
		bean.semesterId=object.optString("semesterId");
		bean.semesterName=object.optString("semesterName");
		bean.coursewareId = object.optString("coursewareId");
		bean.coursewareName = object.optString("coursewareName");
		bean.content = object.optString("content");
		// optJSONArray gives null when the key is missing or is not an array, and that null is
		// passed straight to the courseware parser.
		bean.coursewareTypeList = CoursewareType.parseFromJsonList(object
				.optJSONArray("coursewareTypeList"));

		return bean;
	}

	/**
	 * Always returns a fresh list, empty for a null or empty array. Elements that are not JSON
	 * objects are skipped, so [{...}, 5, {...}] yields two beans.
	 */
	public static List<JXEditBean> parseFromJson(JSONArray array) {
		List<JXEditBean> list = new ArrayList<JXEditBean>();
		if (array != null && array.length() > 0) {
			JXEditBean bean = null;
			int size = array.length();
			for (int i = 0; i < size; i++) {
				bean = array.optJSONObject(i) == null ? null : parseFromJson(array.optJSONObject(i));
				if (bean != null) {
					list.add(bean);
				}
			}
		}
		return list;
	}
}
