// Stand-in for the app's backend: the home screen's class tab and side menu (TabClassFragment,
// MenuFragment). State used: "classes" {id, name, nickName, avatar, schoolId, schoolName, gradeId,
// gradeName, classroomType, taskid, creatorId}; "members" {classId, userId, identity (1 teacher,
// 3 parent), userRole (0 head teacher, 1 teacher, 2 member)}; "messages" {id, classroomId (0: an
// office message), senderId, receivers: [userId...], content, subjectName, smsMessageType, time
// "yyyy-MM-dd HH:mm:ss"}; "ads" {id, radsType, picUrl, actionUrl, title, monitorParam, subid};
// "teacherRecommends" {recomID, recomUrl, recomPic, recomContent, recomViewNum, ...}.
// The message lists leave queryRange (months to look back) aside: the seed's messages keep their dates.
package com.ralsarex.mobile72.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeCommands {

	static void register(Commands commands) {
		commands.add("getJoinedClassroomList", true, HomeCommands::joinedClasses);
		commands.add("classroomMessage", true, HomeCommands::classMessages);
		commands.add("getOfficeMessageList", true, HomeCommands::officeMessages);
		commands.add("greatestTacherRec", true, HomeCommands::teacherRecommends);
		commands.add("getRollAds", true, HomeCommands::rollAds);
		commands.add("applyDoubleIdentify", true, HomeCommands::applyIdentity);
	}

	/** The session user's membership of the class in the session's role, or null. */
	private static JSONObject membership(Call call, long classId) {
		JSONArray members = call.state.list("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.optJSONObject(i);
			if (m.optLong("classId") == classId && m.optLong("userId") == call.session.user.optLong("userId")
					&& m.optInt("identity") == call.session.role) {
				return m;
			}
		}
		return null;
	}

	/** The classes the user belongs to in the session's role, as schools holding grades holding classes. */
	private static JSONObject joinedClasses(Call call) throws JSONException {
		JSONArray classes = call.state.list("classes");
		JSONArray schools = new JSONArray();
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			JSONObject member = membership(call, c.getLong("id"));
			if (member == null) {
				continue;
			}
			JSONObject school = child(schools, "schoolId", c.optLong("schoolId"), "gradeList");
			school.put("schoolName", c.optString("schoolName"));
			JSONObject grade = child(school.getJSONArray("gradeList"), "gradeID", c.optString("gradeId"), "classroomList");
			grade.put("gradeName", c.optString("gradeName"));
			JSONObject creator = call.state.userById(c.optLong("creatorId"));
			grade.getJSONArray("classroomList").put(new JSONObject().put("classroomId", c.getLong("id"))
					.put("classroomName", c.optString("name")).put("classroomNickName", c.optString("nickName"))
					.put("classroomAvatar", c.optString("avatar")).put("schoolId", c.optLong("schoolId"))
					.put("schoolName", c.optString("schoolName")).put("taskid", c.optLong("taskid"))
					.put("classroomType", c.optInt("classroomType")).put("userRole", member.optInt("userRole"))
					.put("isFamilyMember", member.optInt("identity") == 3 ? 1 : 0)
					.put("classNumber", membersOf(call.state, c.getLong("id")).size())
					.put("createPersonID", String.valueOf(c.optLong("creatorId")))
					.put("createPersonName", creator == null ? "" : creator.optString("userName")));
		}
		return Call.ok().put("data", schools);
	}

	/** The entry of list whose key holds value, added (with an empty list under listKey) when missing. */
	private static JSONObject child(JSONArray list, String key, Object value, String listKey) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (String.valueOf(value).equals(list.getJSONObject(i).optString(key))) {
				return list.getJSONObject(i);
			}
		}
		JSONObject entry = new JSONObject().put(key, value).put(listKey, new JSONArray());
		list.put(entry);
		return entry;
	}

	private static List<Long> membersOf(State state, long classId) {
		List<Long> ids = new ArrayList<Long>();
		JSONArray members = state.list("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optJSONObject(i).optLong("classId") == classId) {
				ids.add(members.optJSONObject(i).optLong("userId"));
			}
		}
		return ids;
	}

	private static JSONObject classMessages(Call call) throws JSONException {
		long classId = call.params.optLong("classroomId");
		if (membership(call, classId) == null) {
			return Call.error(1, "您不是该班级成员");
		}
		return Call.ok().put("data", messages(call, classId, -1));
	}

	private static JSONObject officeMessages(Call call) throws JSONException {
		return Call.ok().put("data", messages(call, 0, "0".equals(call.param("receiveType")) ? 0 : 1));
	}

	/**
	 * The messages of the class (0: office messages) the user sent or received, newer than
	 * newestMsgTime when given, newest first; only those received (state 1) or sent (0) if asked.
	 */
	private static JSONArray messages(Call call, long classId, int state) throws JSONException {
		long userId = call.session.user.getLong("userId");
		String newer = call.param("newestMsgTime");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray messages = call.state.list("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			boolean sent = m.optLong("senderId") == userId;
			boolean received = false;
			for (int j = 0; j < m.getJSONArray("receivers").length(); j++) {
				received |= m.getJSONArray("receivers").getLong(j) == userId;
			}
			int messageState = sent ? 0 : 1;
			if (m.optLong("classroomId") == classId && (sent || received) && (state < 0 || state == messageState)
					&& m.optString("time").compareTo(newer) > 0) {
				found.add(message(call.state, m, messageState));
			}
		}
		found.sort((a, b) -> b.optString("recvTime").compareTo(a.optString("recvTime")));
		return new JSONArray(found);
	}

	private static JSONObject message(State state, JSONObject m, int messageState) throws JSONException {
		JSONArray receivers = m.getJSONArray("receivers");
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < receivers.length(); i++) {
			JSONObject user = state.userById(receivers.getLong(i));
			ids.append(i > 0 ? "," : "").append(receivers.getLong(i));
			names.append(i > 0 ? "," : "").append(user == null ? "" : user.optString("userName"));
		}
		return new JSONObject().put("id", m.getLong("id")).put("classroomId", String.valueOf(m.optLong("classroomId")))
				.put("smsMessageType", m.optString("smsMessageType")).put("messageState", String.valueOf(messageState))
				.put("messageContent", m.optString("content")).put("subjectName", m.optString("subjectName"))
				.put("recvuserid", ids.toString()).put("recvUserName", names.toString())
				.put("recvTime", m.optString("time")).put("showTime", m.optString("time"));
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
		return Call.error(0, "申请成功");
	}
}
