// Stand-in for the app's backend: the home screen's class tab and side menu (TabClassFragment,
// MenuFragment). getJoinedClassroomList lists the user's classes ("classes" and "members", see
// State.classroom) for the session's role; the class and office message lists are MessageCommands'.
// uploadMyAvatar (个人资料's page, BanjiquanFragment) makes the uploaded file ("fileupload") the user's
// avatar and answers its address in data.
// "ads" {id, radsType, picUrl, actionUrl, title, monitorParam, subid} are also loginInfo's
// advertisingList; "teacherRecommends" {recomID, recomUrl, recomPic, recomContent, recomViewNum,
// recomClassNum, recomType, variety, ...}.
package com.ralsarex.mobile72.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeCommands {

	static void register(Commands commands) {
		commands.add("getJoinedClassroomList", true, HomeCommands::joinedClasses);
		commands.add("greatestTacherRec", true, HomeCommands::teacherRecommends);
		commands.add("getRollAds", true, HomeCommands::rollAds);
		commands.add("applyDoubleIdentify", true, HomeCommands::applyIdentity);
		commands.add("uploadMyAvatar", true, call -> {
			String avatar = call.fileUrls.get("fileupload");
			if (avatar == null) {
				return Call.error(1, "未收到文件");
			}
			call.session.user.put("avatar", avatar);
			return Call.ok().put("msg", "头像已更新").put("data", avatar);
		});
	}

	/**
	 * The classes the user has a place in for the session's role (a school-level account: all of
	 * its school's), as schools holding grades holding classes (grade names from the courseware grades).
	 */
	private static JSONObject joinedClasses(Call call) throws JSONException {
		long userId = call.session.user.getLong("userId");
		JSONArray schools = new JSONArray();
		for (JSONObject classroom : call.state.classroomsOf(call.session.user, call.session.role)) {
			JSONObject school = entry(schools, "schoolId", classroom.optLong("schoolId"), "gradeList")
					.put("schoolName", classroom.optString("schoolName"));
			String gradeId = classroom.optString("gradeId");
			JSONObject grade = entry(school.getJSONArray("gradeList"), "gradeID", gradeId, "classroomList")
					.put("gradeName", gradeName(call.state, gradeId));
			grade.getJSONArray("classroomList").put(call.state.classroomView(classroom, userId, call.session.role));
		}
		return Call.ok().put("data", schools);
	}

	/** The entry of list whose key holds value, added with an empty list under listKey when missing. */
	static JSONObject entry(JSONArray list, String key, Object value, String listKey) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (String.valueOf(value).equals(list.getJSONObject(i).optString(key))) {
				return list.getJSONObject(i);
			}
		}
		JSONObject entry = new JSONObject().put(key, value).put(listKey, new JSONArray());
		list.put(entry);
		return entry;
	}

	static String gradeName(State state, String gradeId) {
		JSONArray grades = state.object("courseware").optJSONArray("gradeList");
		for (int i = 0; grades != null && i < grades.length(); i++) {
			if (gradeId.equals(grades.optJSONObject(i).optString("gradeId"))) {
				return grades.optJSONObject(i).optString("gradeName");
			}
		}
		return "";
	}

	/** The recommendations, most viewed first. */
	private static JSONObject teacherRecommends(Call call) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = call.state.list("teacherRecommends");
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		list.sort((a, b) -> Long.compare(b.optLong("recomViewNum"), a.optLong("recomViewNum")));
		return Call.ok().put("teacherRecommendList", new JSONArray(list));
	}

	/** The ads of the place asked for (radsType). */
	private static JSONObject rollAds(Call call) throws JSONException {
		JSONArray ads = call.state.list("ads");
		JSONArray place = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).optString("radsType").equals(call.param("radsType"))) {
				place.put(ads.getJSONObject(i));
			}
		}
		return Call.ok().put("advertisingList", place);
	}

	/** Gives the user the other identity (0 teacher, 1 parent): user type 4 holds both. */
	private static JSONObject applyIdentity(Call call) throws JSONException {
		JSONObject user = call.session.user;
		int asked = "0".equals(call.param("identity")) ? 1 : "1".equals(call.param("identity")) ? 3 : 0;
		int userType = user.getInt("userType");
		if (asked == 0) {
			return Call.error(1, "身份参数错误");
		}
		if (userType == asked || userType == 4) {
			return Call.error(2, "您已拥有该身份");
		}
		user.put("userType", 4);
		return Call.ok().put("msg", "申请成功");
	}
}
