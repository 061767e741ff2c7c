// Stand-in for the app's backend: home-school messages (smsMessageType 2 notice, 14 homework, 16
// courseware) and office messages between teachers (1): the receiver tree, subjects and courseware
// to choose from, uploads, sending, the class and office message lists, edit again and delete.
// State: "classes" and "members" as State describes them (a class's "gradeId" picks its default
// courseware); "officeGroups" {id, name, members [userId]}; "subjects" {subjectId, subjectName};
// "courseware" {gradeList, semesterList, coursewareList [{coursewareId, coursewareName, gradeId,
// subjectId, semesterId, coursewareTypeList [{typeId, typeName, typePic, variety}]}]}.
// A sent message is kept in "messages" once for its sender and once for each receiver, each copy
// with its own id and ownerId (whose box it is in): the parameters as the app sent them (office
// names mapped to the home-school ones) plus senderId, senderName, classIds, receivers (user ids),
// recvTime, showTime (the timing, else the minute it was sent; receivers see it from then on) and
// readFlag. Deleting takes the copy out. Pictures and voice clips go up through SettingsCommands'
// uploadFileData.
package com.ralsarex.mobile72.backend;

import static com.ralsarex.mobile72.backend.Call.userId;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCommands {
	static final String OFFICE = "1";
	private static final String[] RECEIVER_KEYS = { "orgIds", "orgNames", "orgTypes", "userIds", "userNames",
			"userOrgIds", "userOrgTypes" };
	private static final String[] OFFICE_KEYS = { "groupIds", "groupNames", "groupTypes", "userIds", "userNames",
			"userGroupIds", "userGroupTypes" };
	private static final String[] CONTENT_KEYS = { "smsMessageType", "subjectId", "subjectName", "messageContent",
			"picUrls", "voiceUrl", "voicenum", "videoUrl", "videoCover", "coursewareIds", "variety", "timing" };
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void register(Commands commands) {
		commands.add("getHomeSchoolGroupInfo", true, MessageCommands::groupInfo);
		commands.add("getSubjectList", true, call -> Call.ok().put("data", call.state.list("subjects")));
		commands.add("coursewareDefaultList", true, MessageCommands::coursewareDefaults);
		commands.add("coursewareTypeList", true, call -> page(call, "coursewareTypeList",
				types(coursewares(call, "gradeId", "subjectId", "semesterId", "coursewareId"))));
		commands.add("coursewareList", true, call -> page(call, "coursewareList",
				coursewares(call, "gradeId", "subjectId", "semesterId")));
		commands.add("sendClassChatAttachment", true, call -> call.fileUrls.containsKey("fileupload")
				? Call.ok().put("data", new JSONObject().put("url", call.fileUrls.get("fileupload")))
				: Call.error(1, "未收到文件"));
		commands.add("sendMessage", true, call -> send(call, RECEIVER_KEYS));
		commands.add("sendOfficeMessage", true, call -> send(call, OFFICE_KEYS));
		commands.add("homeAndSchoolEditAgin", true, MessageCommands::editAgain);
		commands.add("officeMessageEditAgin", true, MessageCommands::editAgain);
		commands.add("deleteMessage", true, MessageCommands::delete);
		commands.add("batchDeleteMessage", true, MessageCommands::delete);
		commands.add("getOfficeMessageList", true, MessageCommands::officeMessages);
		commands.add("classroomMessage", true, MessageCommands::classMessages);
	}

	/** The approved members of a class (State's "members") in a role: 1 teachers, 3 parents. */
	private static List<JSONObject> members(State state, long classroomId, int role) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray members = state.list("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.optJSONObject(i);
			if (member.optLong("classroomId") == classroomId && member.optInt("userRole") == role
					&& member.optInt("memberState") == 0) {
				found.add(member);
			}
		}
		return found;
	}

	private static boolean teaches(State state, long userId, long classroomId) {
		return state.classRole(classroomId, userId, 1) >= 0;
	}

	/** The name of a parent member's child (studentId). */
	private static String childName(State state, JSONObject parent) {
		JSONArray children = state.userById(parent.optLong("userId")).optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			if (children.optJSONObject(i).optLong("id") == parent.optLong("studentId")) {
				return children.optJSONObject(i).optString("name");
			}
		}
		return "";
	}

	private static JSONObject officeGroup(State state, long id, long userId) {
		JSONArray groups = state.list("officeGroups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			if (group.optLong("id") == id && contains(group.optJSONArray("members"), userId)) {
				return group;
			}
		}
		return null;
	}

	private static boolean contains(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** Whether the class is of the school of a school-level sender (its "schoolId") who does not teach it. */
	private static boolean ofSchool(Call call, long classroomId) {
		JSONObject room = call.state.classroom(classroomId);
		return room != null && room.optLong("schoolId") == call.session.user.optLong("schoolId", -1)
				&& !teaches(call.state, userId(call), classroomId);
	}

	/**
	 * The sender's classes with their students, the office groups the sender belongs to, and for a
	 * school-level account its school's grades and classes with their teachers (schoolList).
	 */
	private static JSONObject groupInfo(Call call) throws JSONException {
		JSONArray classes = new JSONArray();
		JSONArray schools = new JSONArray();
		JSONArray list = call.state.list("classes");
		for (int i = 0; i < list.length(); i++) {
			JSONObject room = list.getJSONObject(i);
			long id = room.getLong("classroomId");
			if (ofSchool(call, id)) {
				JSONArray teachers = new JSONArray();
				for (JSONObject teacher : members(call.state, id, 1)) {
					teachers.put(new JSONObject().put("id", teacher.optLong("userId")).put("name",
							call.state.userById(teacher.optLong("userId")).optString("userName")).put("sex", 1));
				}
				JSONObject school = HomeCommands.entry(schools, "schoolId", room.optLong("schoolId"), "gradeList")
						.put("schoolName", room.optString("schoolName"));
				HomeCommands.entry(school.getJSONArray("gradeList"), "gradeID", room.optString("gradeId"), "orgList")
						.put("gradeName", HomeCommands.gradeName(call.state, room.optString("gradeId")))
						.getJSONArray("orgList").put(new JSONObject().put("orgId", String.valueOf(id))
								.put("orgName", room.optString("classroomName")).put("orgMembers", teachers));
			}
			if (teaches(call.state, userId(call), id)) {
				JSONArray students = new JSONArray();
				for (JSONObject parent : members(call.state, id, 3)) {
					students.put(new JSONObject().put("id", parent.optLong("studentId"))
							.put("name", childName(call.state, parent)).put("sex", 1));
				}
				classes.put(new JSONObject().put("orgId", String.valueOf(id))
						.put("orgName", room.optString("classroomName")).put("orgMembers", students));
			}
		}
		JSONArray groups = new JSONArray();
		list = call.state.list("officeGroups");
		for (int i = 0; i < list.length(); i++) {
			JSONObject group = list.getJSONObject(i);
			if (officeGroup(call.state, group.getLong("id"), userId(call)) != null) {
				JSONArray teachers = new JSONArray();
				JSONArray ids = group.getJSONArray("members");
				for (int j = 0; j < ids.length(); j++) {
					teachers.put(new JSONObject().put("id", ids.getLong(j))
							.put("name", call.state.userById(ids.getLong(j)).optString("userName")));
				}
				groups.put(new JSONObject().put("orgId", String.valueOf(group.getLong("id")))
						.put("orgName", group.optString("name")).put("orgMembers", teachers));
			}
		}
		return Call.ok().put("InternetClassList", classes).put("groupList", groups).put("schoolList", schools);
	}

	/** The courseware entries matching every filter given (empty filters match all). */
	private static List<JSONObject> coursewares(Call call, String... filters) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray list = call.state.object("courseware").optJSONArray("coursewareList");
		next: for (int i = 0; i < list.length(); i++) {
			for (String filter : filters) {
				if (!call.param(filter).isEmpty() && !call.param(filter).equals(list.optJSONObject(i).optString(filter))) {
					continue next;
				}
			}
			found.add(list.optJSONObject(i));
		}
		return found;
	}

	private static List<JSONObject> types(List<JSONObject> coursewares) {
		List<JSONObject> types = new ArrayList<JSONObject>();
		for (JSONObject courseware : coursewares) {
			JSONArray list = courseware.optJSONArray("coursewareTypeList");
			for (int i = 0; i < list.length(); i++) {
				types.add(list.optJSONObject(i));
			}
		}
		return types;
	}

	/**
	 * Page "page" (pages of 10, 0 and 1 both the first) of the items; totalCount is the number of
	 * pages, as both callers (JxhdSelectKejianActivity, JxhdSendKejianFragment) read it.
	 */
	private static JSONObject page(Call call, String key, List<JSONObject> items) throws JSONException {
		int first = Math.max(call.params.optInt("page", 1) - 1, 0) * 10;
		return Call.ok().put(key, new JSONArray(items.subList(Math.min(first, items.size()),
				Math.min(first + 10, items.size())))).put("totalCount", (items.size() + 9) / 10);
	}

	/** The choices and, for each of the sender's classes, the first courseware of its grade. */
	private static JSONObject coursewareDefaults(Call call) throws JSONException {
		JSONObject courseware = call.state.object("courseware");
		JSONArray all = courseware.getJSONArray("coursewareList");
		JSONArray defaults = new JSONArray();
		JSONObject first = null;
		JSONArray classes = call.state.list("classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject room = classes.getJSONObject(i);
			if (teaches(call.state, userId(call), room.getLong("classroomId"))) {
				JSONObject chosen = all.getJSONObject(0);
				for (int j = all.length() - 1; j >= 0; j--) {
					if (all.getJSONObject(j).optString("gradeId").equals(room.optString("gradeId"))) {
						chosen = all.getJSONObject(j);
					}
				}
				first = first == null ? chosen : first;
				defaults.put(new JSONObject(chosen, new String[] { "gradeId", "subjectId", "semesterId",
						"coursewareId", "coursewareName" }).put("classId", String.valueOf(room.getLong("classroomId"))));
			}
		}
		return Call.ok().put("gradeList", courseware.getJSONArray("gradeList"))
				.put("subjectList", call.state.list("subjects"))
				.put("semesterList", courseware.getJSONArray("semesterList"))
				.put("coursewareTypeList", first == null ? new JSONArray() : first.getJSONArray("coursewareTypeList"))
				.put("defaultDataList", defaults);
	}

	private static String[] split(String list) {
		return list.isEmpty() ? new String[0] : list.split(",");
	}

	/**
	 * Who a message goes to: a class (type 0) means its students' parents (office messages: its
	 * other teachers), an office group (type 1) its other members, a person in a class the parents
	 * of that student (in an office message from one of its teachers, as a reply sends it, also a
	 * teacher of the class or its school's school-level account: that person), a person in a group
	 * that member. Only the sender's own classes and groups count,
	 * and a school-level sender's school classes, whose persons are teachers; null if anything named
	 * is not among them.
	 */
	private static Set<Long> receivers(Call call, JSONObject message, boolean office, List<Long> classIds) {
		Set<Long> users = new LinkedHashSet<Long>();
		long sender = userId(call);
		String[] orgs = split(message.optString("orgIds"));
		String[] orgTypes = split(message.optString("orgTypes"));
		String[] persons = split(message.optString("userIds"));
		String[] personOrgs = split(message.optString("userOrgIds"));
		String[] personTypes = split(message.optString("userOrgTypes"));
		for (int i = 0; i < orgs.length + persons.length; i++) {
			boolean person = i >= orgs.length;
			long org = Long.parseLong(person ? personOrgs[i - orgs.length] : orgs[i]);
			String type = person ? personTypes[i - orgs.length] : orgTypes[i];
			long wanted = person ? Long.parseLong(persons[i - orgs.length]) : 0;
			boolean school = !"1".equals(type) && ofSchool(call, org);
			boolean reached = false;
			JSONObject group = officeGroup(call.state, org, sender);
			if ("1".equals(type) || group != null) { // a reply sends its group as type 0
				JSONArray ids = group == null ? new JSONArray() : group.optJSONArray("members");
				for (int j = 0; j < ids.length(); j++) {
					if (ids.optLong(j) != sender && (!person || ids.optLong(j) == wanted)) {
						users.add(ids.optLong(j));
						reached = true;
					}
				}
			} else if (teaches(call.state, sender, org) || school) {
				classIds.add(org);
				for (JSONObject member : members(call.state, org, (person ? school : office) ? 1 : 3)) {
					if (member.optLong("userId") != sender
							&& (!person || member.optLong(school ? "userId" : "studentId") == wanted)) {
						users.add(member.optLong("userId"));
						reached = true;
					}
				}
				JSONObject named = call.state.userById(wanted);
				if (person && office && !school && !reached && wanted != sender && (teaches(call.state, wanted, org)
						|| named != null && named.optLong("schoolId", -1) == call.state.classroom(org).optLong("schoolId"))) {
					users.add(wanted);
					reached = true;
				}
			}
			if (!reached) {
				return null;
			}
		}
		return users;
	}

	private static JSONObject send(Call call, String[] receiverKeys) throws JSONException {
		JSONObject message = new JSONObject();
		for (int i = 0; i < receiverKeys.length; i++) {
			message.put(RECEIVER_KEYS[i], call.param(receiverKeys[i]));
		}
		for (String key : CONTENT_KEYS) {
			message.put(key, call.param(key));
		}
		boolean office = receiverKeys == OFFICE_KEYS;
		message.put("smsMessageType", office ? OFFICE : call.param("smsMessageType"));
		List<Long> classIds = new ArrayList<Long>();
		Set<Long> receivers = receivers(call, message, office, classIds);
		if (receivers == null || receivers.isEmpty()) {
			return Call.error(2, "接收人已变更，请重新选择接收人");
		}
		if (message.optString("messageContent").trim().isEmpty()) {
			return Call.error(1, "请填写消息内容");
		}
		LocalDateTime now = LocalDateTime.now();
		String timing = message.optString("timing");
		if (!timing.isEmpty() && timing.compareTo(now.format(MINUTE)) < 0) {
			return Call.error(1, "发送时间不能小于当前时间");
		}
		message.put("senderId", userId(call)).put("senderName", call.session.user.optString("userName"))
				.put("classIds", new JSONArray(new LinkedHashSet<Long>(classIds)))
				.put("receivers", new JSONArray(receivers)).put("recvTime", now.format(SECOND))
				.put("showTime", timing.isEmpty() ? now.format(MINUTE) : timing);
		long id = call.state.nextId("messages", "id", 5001);
		List<Long> owners = new ArrayList<Long>(receivers);
		owners.add(0, userId(call));
		for (long owner : owners) {
			call.state.list("messages").put(new JSONObject(message.toString()).put("id", id++).put("ownerId", owner)
					.put("readFlag", owner == userId(call) ? 1 : 0));
		}
		return Call.ok().put("msg", timing.isEmpty() ? "发送成功" : "已定时于" + timing + "发送");
	}

	/** The user's copy with that id of a message the user sent (outbox) or one that has reached the user. */
	private static JSONObject find(Call call, String id, boolean sent) {
		JSONArray messages = call.state.list("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			if (id.equals(message.optString("id")) && visible(message, userId(call), sent)) {
				return message;
			}
		}
		return null;
	}

	static boolean visible(JSONObject message, long userId, boolean sent) {
		return message.optLong("ownerId") == userId && sent == (message.optLong("senderId") == userId)
				&& (sent || message.optString("showTime").compareTo(LocalDateTime.now().format(MINUTE)) <= 0);
	}

	/** A sent message as its sender composed it (office: also a received one, to pass it on). */
	private static JSONObject editAgain(Call call) throws JSONException {
		boolean office = "officeMessageEditAgin".equals(call.commandtype);
		JSONObject message = find(call, call.param("id"), !office || !"1".equals(call.param("receiveType")));
		if (message == null || office != OFFICE.equals(message.optString("smsMessageType"))) {
			return Call.error(1, "信息不存在或已删除");
		}
		JSONObject reply = Call.ok().put("content", message.optString("messageContent"))
				.put("hSubjectId", message.optString("subjectId")).put("hSubjectName", message.optString("subjectName"));
		for (String key : RECEIVER_KEYS) {
			reply.put(key, message.optString(key));
		}
		for (String key : new String[] { "picUrls", "voiceUrl", "voicenum", "videoUrl", "videoCover" }) {
			reply.put(key, message.optString(key));
		}
		// courseware: the lesson types sent, checked, within the courseware and filters they belong to
		List<String> typeIds = Arrays.asList(split(message.optString("coursewareIds")));
		JSONArray list = call.state.object("courseware").getJSONArray("coursewareList");
		for (int i = 0; i < list.length() && !typeIds.isEmpty(); i++) {
			JSONObject courseware = list.getJSONObject(i);
			JSONArray types = new JSONArray(courseware.getJSONArray("coursewareTypeList").toString());
			boolean sent = false;
			for (int j = 0; j < types.length(); j++) {
				boolean chosen = typeIds.contains(types.getJSONObject(j).optString("typeId"));
				types.getJSONObject(j).put("isSelect", chosen ? "1" : "0");
				sent |= chosen;
			}
			if (sent) {
				reply.put("gradeId", courseware.optString("gradeId")).put("subjectId", courseware.optString("subjectId"))
						.put("semesterId", courseware.optString("semesterId"))
						.put("gradeName", name(call.state.object("courseware").getJSONArray("gradeList"), "grade",
								courseware.optString("gradeId")))
						.put("subjectName", name(call.state.list("subjects"), "subject", courseware.optString("subjectId")))
						.put("semesterName", name(call.state.object("courseware").getJSONArray("semesterList"),
								"semester", courseware.optString("semesterId")))
						.put("coursewareId", courseware.optString("coursewareId"))
						.put("coursewareName", courseware.optString("coursewareName")).put("coursewareTypeList", types);
				break;
			}
		}
		return reply;
	}

	private static String name(JSONArray list, String kind, String id) {
		for (int i = 0; i < list.length(); i++) {
			if (id.equals(list.optJSONObject(i).optString(kind + "Id"))) {
				return list.optJSONObject(i).optString(kind + "Name");
			}
		}
		return "";
	}

	/** Deletes from the user's outbox (type 0) or inbox (1); batch: comma lists, all or none. */
	private static JSONObject delete(Call call) throws JSONException {
		String[] ids = call.param("id").split(",");
		String[] types = call.param("type").split(",");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length; i++) {
			JSONObject message = find(call, ids[i], "0".equals(types[Math.min(i, types.length - 1)]));
			if (message == null) {
				return Call.error(1, "信息不存在或已删除");
			}
			found.add(message);
		}
		JSONArray messages = call.state.list("messages");
		for (int i = messages.length() - 1; i >= 0; i--) {
			if (found.contains(messages.get(i))) {
				messages.remove(i);
			}
		}
		return Call.ok();
	}

	/** A message as the lists give it (JXBean): messageState 0 sent, 1 received. */
	public static JSONObject row(JSONObject message, String classroomId, String messageState) throws JSONException {
		boolean sent = message.optLong("senderId") == message.optLong("ownerId");
		String names = (message.optString("orgNames") + "," + message.optString("userNames")).replaceAll("^,|,$", "");
		return new JSONObject().put("id", message.getLong("id")).put("classroomId", classroomId)
				.put("smsMessageType", message.optString("smsMessageType")).put("messageState", messageState)
				.put("messageContent", message.optString("messageContent"))
				.put("subjectName", message.optString("subjectName"))
				.put("recvuserid", sent ? message.optString("userIds") : message.optString("ownerId"))
				.put("recvUserName", sent ? names : message.optString("senderName"))
				.put("recvTime", message.optString("recvTime")).put("showTime", message.optString("showTime"))
				.put("readFlag", message.optInt("readFlag"));
	}

	/** Whether the message was sent after newestMsgTime and within queryRange (1 this month, 2 two months). */
	private static boolean inRange(Call call, JSONObject message) {
		String from = LocalDate.now().withDayOfMonth(1).minusMonths(call.params.optInt("queryRange", 2) > 1 ? 1 : 0)
				.toString();
		String time = message.optString("recvTime");
		return time.compareTo(from) >= 0 && time.compareTo(call.param("newestMsgTime")) > 0;
	}

	/** The office inbox (receiveType 1) or outbox (2), newest first. */
	private static JSONObject officeMessages(Call call) throws JSONException {
		boolean sent = "2".equals(call.param("receiveType"));
		JSONArray messages = call.state.list("messages");
		JSONArray rows = new JSONArray();
		for (int i = messages.length() - 1; i >= 0; i--) {
			JSONObject message = messages.getJSONObject(i);
			if (OFFICE.equals(message.optString("smsMessageType")) && visible(message, userId(call), sent)
					&& inRange(call, message)) {
				rows.put(row(message, "", sent ? "0" : "1"));
			}
		}
		return Call.ok().put("data", rows);
	}

	/**
	 * A class's home-school messages the user sent or received, newest first. messageState is "0"
	 * for the sender's own copy (what the class screens, ClazzJxhdInfoFragment and
	 * SearchJxhdInfoActivity, list for a teacher) and "1" for a received one (what they list for a
	 * parent).
	 */
	private static JSONObject classMessages(Call call) throws JSONException {
		long classroomId = call.params.optLong("classroomId");
		JSONArray messages = call.state.list("messages");
		JSONArray rows = new JSONArray();
		for (int i = messages.length() - 1; i >= 0; i--) {
			JSONObject message = messages.getJSONObject(i);
			if (!OFFICE.equals(message.optString("smsMessageType"))
					&& contains(message.optJSONArray("classIds"), classroomId) && inRange(call, message)
					&& (visible(message, userId(call), true) || visible(message, userId(call), false))) {
				rows.put(row(message, String.valueOf(classroomId), visible(message, userId(call), true) ? "0" : "1"));
			}
		}
		return Call.ok().put("data", rows);
	}
}
