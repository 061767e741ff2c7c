// Stand-in for the app's backend: classes. Creating and finding a class (ClassCreateActivity,
// ClassSearchActivity), its members (ClazzMemberFragment), its net disk (CloudDiskFragment,
// CloudDiskAdapter) and its settings (ClassSettingActivity, ClazzAvatarActivity, ChatSetClazzActivity).
// Classes and members live in State ("classes", "members", see State.classroom; joining is
// State.joinClassroom, applied for on H5Pages' join pages), the net disk files in "classDisk": {fileId, classroomId, ownerId, fileName,
// fileFix, fileSize, fileUrl, filePic, fileCreatTime}. Changing a class is its manager's (State.classRole
// 0). A class's members are its teachers and its students, each student with the parents who joined
// with it. UnDisturb, updateClassroomInfo and exitGroup take type 0 for a class, 1 for a discussion group.
package com.ralsarex.mobile72.backend;

import static com.ralsarex.mobile72.backend.Call.number;
import static com.ralsarex.mobile72.backend.Call.userId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClassCommands {
	private static final int PAGE_SIZE = 10;
	private static final String NO_CLASS = "班级不存在";
	private static final String NOT_MANAGER = "只有班级管理员可以操作";

	static void register(Commands commands) {
		commands.add("creatClassroom", true, ClassCommands::create);
		commands.add("searchClassroomInfo", true, ClassCommands::search);
		commands.add("getClassroomRemListByCId", true, ClassCommands::members);
		commands.add("approveJoinClassroom", true, ClassCommands::approve);
		commands.add("deleteStudent", true, ClassCommands::deleteStudent);
		commands.add("deleteParent", true, ClassCommands::deleteParent);
		commands.add("classroomNetDisk", true, ClassCommands::disk);
		commands.add("rClasenamesroomNetDiskFile", true, call -> changeFile(call, false));
		commands.add("deleteClassroomNetDiskFile", true, call -> changeFile(call, true));
		commands.add("UnDisturb", true, ClassCommands::unDisturb);
		commands.add("IMNoDisturb", true, call -> setFlag(call, "isProhibitIM", call.param("isProhibitIM")));
		commands.add("classroomIsRequireValidation", true,
				call -> setFlag(call, "validationState", call.param("validationState")));
		commands.add("updateClassroomInfo", true, ClassCommands::update);
		commands.add("exitGroup", true, ClassCommands::exit);
		commands.add("dissolutionClassroom", true, ClassCommands::dissolve);
	}

	private static boolean manages(Call call, long classroomId) {
		return call.state.classRole(classroomId, userId(call), call.session.role) == 0;
	}

	private static JSONObject create(Call call) throws JSONException {
		JSONObject user = call.session.user;
		long id = call.state.nextId("classes", "classroomId", 3001);
		JSONObject classroom = new JSONObject().put("classroomId", id)
				.put("classroomName", call.param("classroomName"))
				.put("classroomAvatar", call.param("classroomAvatar")).put("classroomType", 1)
				.put("schoolId", 0).put("schoolName", "").put("taskid", call.state.nextId("classes", "taskid", 8001))
				.put("createPersonID", String.valueOf(userId(call))).put("createPersonName", user.optString("userName"))
				.put("isProhibitIM", 0).put("validationState", call.params.optInt("auditRequirements"))
				.put("unDisturb", new JSONArray());
		call.state.list("classes").put(classroom);
		call.state.list("members").put(new JSONObject().put("classroomId", id).put("userId", userId(call))
				.put("userRole", 1).put("manager", true));
		return view(call, classroom);
	}

	/** The class's fields at the top level of the reply, as ClassRoom.parseJson(response) reads them. */
	private static JSONObject view(Call call, JSONObject classroom) throws JSONException {
		JSONObject reply = call.state.classroomView(classroom, userId(call), call.session.role);
		return reply.put("ret", 0).put("msg", "");
	}

	private static JSONObject search(Call call) throws JSONException {
		JSONObject classroom = call.state.classroom(number(call.param("classroomId")));
		return classroom == null ? Call.error(1, NO_CLASS) : view(call, classroom);
	}

	/** The entries of "members" of the class, in order. */
	private static List<JSONObject> entries(State state, long classroomId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray members = state.list("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optJSONObject(i).optLong("classroomId") == classroomId) {
				found.add(members.optJSONObject(i));
			}
		}
		return found;
	}

	/**
	 * The teachers, and the students with their parents, as Contact.parseFromJsonByClassMember reads
	 * them; a student waits (memberState 1) until one of its parents is approved.
	 */
	private static JSONObject members(Call call) throws JSONException {
		long id = number(call.param("classroomID"));
		JSONObject classroom = call.state.classroom(id);
		if (classroom == null) {
			return Call.error(1, NO_CLASS);
		}
		JSONArray list = new JSONArray();
		Map<Long, JSONObject> students = new LinkedHashMap<Long, JSONObject>();
		for (JSONObject member : entries(call.state, id)) {
			JSONObject user = call.state.userById(member.optLong("userId"));
			if (member.optInt("userRole") == 1) {
				list.put(contact(member.optLong("userId"), user.optString("userName"), member.optBoolean("manager") ? 1 : 2,
						member.optInt("memberState")).put("avatar", user.optString("avatar")).put("phone", user.optString("account"))
						.put("subjectList", member.optJSONArray("subjectList")));
				continue;
			}
			long studentId = member.optLong("studentId");
			if (!students.containsKey(studentId)) {
				students.put(studentId, contact(studentId, childName(user, studentId), 3, 1).put("parentList", new JSONArray()));
			}
			JSONObject student = students.get(studentId);
			if (member.optInt("memberState") == 0) {
				student.put("memberState", 0);
			}
			student.getJSONArray("parentList").put(new JSONObject().put("parentId", String.valueOf(member.optLong("userId")))
					.put("parentName", user.optString("userName")).put("parentAvatar", user.optString("avatar"))
					.put("parentPhone", user.optString("account")).put("showPhone", 1));
		}
		for (JSONObject student : students.values()) {
			list.put(student);
		}
		return Call.ok().put("memberList", list).put("taskId", classroom.optLong("taskid")).put("classId", id);
	}

	private static JSONObject contact(long id, String name, int memberRole, int memberState) throws JSONException {
		return new JSONObject().put("id", id).put("name", name).put("sortKey", name).put("memberRole", memberRole)
				.put("memberState", memberState).put("type", memberRole == 3 ? 3 : 1).put("showPhone", 1);
	}

	private static String childName(JSONObject parent, long childId) {
		JSONArray children = parent.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			if (children.optJSONObject(i).optLong("id") == childId) {
				return children.optJSONObject(i).optString("name");
			}
		}
		return "";
	}

	/** Whether the entry is the member with this id: a teacher by userId, a student by studentId. */
	private static boolean is(JSONObject member, long id) {
		return member.optInt("userRole") == 1 ? member.optLong("userId") == id : member.optLong("studentId") == id;
	}

	/** Removes the class's entries the filter picks; false when there were none. */
	private static boolean remove(State state, long classroomId, java.util.function.Predicate<JSONObject> filter) {
		JSONArray members = state.list("members");
		boolean removed = false;
		for (int i = members.length() - 1; i >= 0; i--) {
			if (members.optJSONObject(i).optLong("classroomId") == classroomId && filter.test(members.optJSONObject(i))) {
				members.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	/** isApprove 1 lets a waiting member in, 2 turns it away. */
	private static JSONObject approve(Call call) throws JSONException {
		long classroomId = number(call.param("classroomId"));
		long memberId = number(call.param("memberId"));
		if (!manages(call, classroomId)) {
			return Call.error(1, NOT_MANAGER);
		}
		boolean approved = "1".equals(call.param("isApprove"));
		boolean found = false;
		for (JSONObject member : entries(call.state, classroomId)) {
			if (is(member, memberId) && member.optInt("memberState") == 1) {
				member.put("memberState", approved ? 0 : -1);
				found = true;
			}
		}
		remove(call.state, classroomId, member -> member.optInt("memberState") == -1);
		return found ? Call.ok() : Call.error(1, "成员不存在");
	}

	/** Removes a student with its parents; the reply lists the members left. */
	private static JSONObject deleteStudent(Call call) throws JSONException {
		long classroomId = number(call.param("classroomId"));
		long studentId = number(call.param("studentId"));
		if (!manages(call, classroomId)) {
			return Call.error(1, NOT_MANAGER);
		}
		if (!remove(call.state, classroomId, member -> member.optInt("userRole") == 3 && is(member, studentId))) {
			return Call.error(1, "成员不存在");
		}
		call.params.put("classroomID", String.valueOf(classroomId));
		return members(call);
	}

	private static JSONObject deleteParent(Call call) throws JSONException {
		long classroomId = number(call.param("classroomId"));
		long studentId = number(call.param("studentId"));
		long parentId = number(call.param("parentId"));
		if (!manages(call, classroomId)) {
			return Call.error(1, NOT_MANAGER);
		}
		return remove(call.state, classroomId, member -> member.optInt("userRole") == 3 && is(member, studentId)
				&& member.optLong("userId") == parentId) ? Call.ok() : Call.error(1, "成员不存在");
	}

	/** The class's files whose name holds searchContent, newest first, page by page. */
	private static JSONObject disk(Call call) throws JSONException {
		long classroomId = number(call.param("classroomId"));
		JSONArray files = call.state.list("classDisk");
		JSONArray found = new JSONArray();
		for (int i = files.length() - 1; i >= 0; i--) {
			JSONObject file = files.getJSONObject(i);
			if (file.getLong("classroomId") == classroomId && file.optString("fileName").contains(call.param("searchContent"))) {
				found.put(new JSONObject(file.toString()).put("isOwner", file.optLong("ownerId") == userId(call) ? "1" : "0"));
			}
		}
		int page = Math.max(1, call.params.optInt("page", 1));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.length(), page * PAGE_SIZE); i++) {
			data.put(found.get(i));
		}
		return Call.ok().put("totalPage", (found.length() + PAGE_SIZE - 1) / PAGE_SIZE).put("data", data);
	}

	/** Renames or deletes a net disk file: its owner's or the class manager's. */
	private static JSONObject changeFile(Call call, boolean delete) throws JSONException {
		JSONArray files = call.state.list("classDisk");
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			if (file.optString("fileId").equals(call.param("fileId"))) {
				if (file.optLong("ownerId") != userId(call) && !manages(call, file.getLong("classroomId"))) {
					return Call.error(1, "无权操作该文件");
				}
				if (delete) {
					files.remove(i);
				} else {
					file.put("fileName", call.param("name"));
				}
				return Call.ok();
			}
		}
		return Call.error(1, "文件不存在");
	}

	/** The class (type 0) or discussion group (type 1) a setting is for, or null. */
	private static JSONObject target(Call call, String id, String type) {
		if ("0".equals(type)) {
			return call.state.classroom(number(id));
		}
		JSONArray groups = call.state.list("groups");
		for (int i = 0; "1".equals(type) && i < groups.length(); i++) {
			if (groups.optJSONObject(i).optLong("id") == number(id)) {
				return groups.optJSONObject(i);
			}
		}
		return null;
	}

	/** Mutes (UnDisturbState 1) or unmutes a class or group (or, type 2, a friend) for the signed-in user. */
	private static JSONObject unDisturb(Call call) throws JSONException {
		if ("2".equals(call.param("type"))) {
			return ContactCommands.unDisturbFriend(call);
		}
		JSONObject target = target(call, call.param("classId"), call.param("type"));
		if (target == null) {
			return Call.error(1, NO_CLASS);
		}
		JSONArray muted = target.optJSONArray("unDisturb");
		JSONArray kept = new JSONArray();
		for (int i = 0; muted != null && i < muted.length(); i++) {
			if (muted.getLong(i) != userId(call)) {
				kept.put(muted.getLong(i));
			}
		}
		if ("1".equals(call.param("UnDisturbState"))) {
			kept.put(userId(call));
		}
		target.put("unDisturb", kept);
		return Call.ok();
	}

	/** A class-wide flag (IM ban, join validation) the manager sets to 0 or 1. */
	private static JSONObject setFlag(Call call, String key, String value) throws JSONException {
		long classroomId = number(call.param("classId"));
		if (call.state.classroom(classroomId) == null) {
			return Call.error(1, NO_CLASS);
		}
		if (!manages(call, classroomId)) {
			return Call.error(1, NOT_MANAGER);
		}
		call.state.classroom(classroomId).put(key, "1".equals(value) ? 1 : 0);
		return Call.ok();
	}

	/**
	 * Renames a class or group and sets its avatar: (id, name, avatar, type), or as a multipart
	 * upload (classroomId, classroomName, fileupload) for a class.
	 */
	private static JSONObject update(Call call) throws JSONException {
		boolean upload = call.fileUrls.containsKey("fileupload");
		JSONObject target = upload ? call.state.classroom(number(call.param("classroomId")))
				: target(call, call.param("id"), call.param("type"));
		if (target == null) {
			return Call.error(1, NO_CLASS);
		}
		boolean group = target.has("members");
		if (group ? target.optLong("creatorId") != userId(call) : !manages(call, target.getLong("classroomId"))) {
			return Call.error(1, NOT_MANAGER);
		}
		String name = upload ? call.param("classroomName") : call.param("name");
		String avatar = upload ? call.fileUrls.get("fileupload") : call.param("avatar");
		target.put(group ? "name" : "classroomName", name).put(group ? "avatar" : "classroomAvatar", avatar);
		return Call.ok();
	}

	/** Leaves a class (type 0) in the session's role, or a discussion group (type 1). */
	private static JSONObject exit(Call call) throws JSONException {
		JSONObject target = target(call, call.param("id"), call.param("type"));
		if (target == null) {
			return Call.error(1, NO_CLASS);
		}
		long userId = userId(call);
		if (target.has("members")) {
			JSONArray ids = target.getJSONArray("members");
			for (int i = ids.length() - 1; i >= 0; i--) {
				if (ids.getLong(i) == userId) {
					ids.remove(i);
				}
			}
			return Call.ok();
		}
		remove(call.state, target.getLong("classroomId"),
				member -> member.optLong("userId") == userId && member.optInt("userRole") == call.session.role);
		return Call.ok();
	}

	/** Dissolves a class with its members and files: its creator's. */
	private static JSONObject dissolve(Call call) throws JSONException {
		JSONObject classroom = call.state.classroom(number(call.param("id")));
		if (classroom == null) {
			return Call.error(1, NO_CLASS);
		}
		if (!classroom.optString("createPersonID").equals(String.valueOf(userId(call)))) {
			return Call.error(1, "只有班级创建者可以解散班级");
		}
		long id = classroom.getLong("classroomId");
		for (String list : new String[] { "classes", "members", "classDisk" }) {
			JSONArray items = call.state.list(list);
			for (int i = items.length() - 1; i >= 0; i--) {
				if (items.getJSONObject(i).getLong("classroomId") == id) {
					items.remove(i);
				}
			}
		}
		return Call.ok();
	}
}
