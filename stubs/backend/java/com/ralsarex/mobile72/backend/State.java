// Stand-in for the app's backend: everything it knows, in memory. Starts as a copy of the seed file
// backend-seed.json (users, third-party bindings, friends, groups, classes, members, messages,
// families, plugins, app version, log-in configuration, and the lists of the other commands:
// courseware, class disk, photo wall, feeds, experts, help topics, feedback) and
// adds the sessions (and the IM gateway's), the SMS codes issued and the uploaded files.
package com.ralsarex.mobile72.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State {
	private static final String SEED = "/backend-seed.json";

	/** A signed-in user and the role (user type 1 teacher, 3 parent) the session was opened for. */
	public static class Session {
		public final JSONObject user;
		public final int role;

		Session(JSONObject user, int role) {
			this.user = user;
			this.role = role;
		}
	}

	/** The server's own address (http://127.0.0.1:port); "${server}" in the seed stands for it. */
	public final String address;
	private final String fileUrlPrefix;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** IM token -> IM id ("100"/"300" + userId), issued by the IM gateway (ImGateway). */
	private final Map<String, String> imSessions = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private JSONObject data;

	State(String address, String filesPath) {
		this.address = address;
		this.fileUrlPrefix = address + filesPath;
		reset();
	}

	/** Back to the seed: drops every change, session, SMS code and file. */
	public synchronized void reset() {
		try (InputStream in = State.class.getResourceAsStream(SEED)) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${server}", address));
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("seed " + SEED + " unreadable", e);
		}
		sessions.clear();
		imSessions.clear();
		smsCodes.clear();
		files.clear();
	}

	/** A list of the seed (e.g. "users", "friends", "groups"), changed in place. */
	public JSONArray list(String name) {
		return data.optJSONArray(name);
	}

	/** An object of the seed (e.g. "thirdPartyBindings", "loginConfig"), or null. */
	public JSONObject object(String name) {
		return data.optJSONObject(name);
	}

	public synchronized JSONObject user(String account) {
		return find("account", account);
	}

	public JSONObject userById(long userId) {
		return find("userId", userId);
	}

	private JSONObject find(String key, Object value) {
		JSONArray users = list("users");
		for (int i = 0; i < users.length(); i++) {
			if (String.valueOf(value).equals(users.optJSONObject(i).optString(key))) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	public JSONObject addUser(String account, String password, int userType, String userName) throws JSONException {
		JSONArray users = list("users");
		long userId = 1;
		for (int i = 0; i < users.length(); i++) {
			userId = Math.max(userId, users.optJSONObject(i).optLong("userId") + 1);
		}
		JSONObject user = new JSONObject().put("account", account).put("password", password)
				.put("userType", userType).put("userId", userId).put("userName", userName)
				.put("children", new JSONArray());
		users.put(user);
		return user;
	}

	public String openSession(JSONObject user, int role) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new Session(user, role));
		return token;
	}

	/** A new IM token for the IM id; an IM id has one at a time, so its earlier token stops working. */
	public synchronized String openImSession(String imId) {
		imSessions.values().remove(imId);
		String token = UUID.randomUUID().toString().replace("-", "");
		imSessions.put(token, imId);
		return token;
	}

	/** The IM id an IM token was issued for, or null. */
	public synchronized String imSession(String token) {
		return imSessions.get(token);
	}

	public synchronized Session session(String token) {
		return sessions.get(token);
	}

	/** Issues a new six-digit code for the account and SMS type; it "goes out" on standard output. */
	public String issueSmsCode(String account, String smsType) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(account + "/" + smsType, code);
		System.out.println("[backend] SMS to " + account + " (smsType " + smsType + "): " + code);
		return code;
	}

	/** The code last issued for the account and SMS type and not used yet, or null. */
	public synchronized String smsCode(String account, String smsType) {
		return smsCodes.get(account + "/" + smsType);
	}

	/** Whether the given code (its MD5 when hashed) is the one issued; a matching code is used up. */
	public boolean takeSmsCode(String account, String smsType, String given, boolean hashed) {
		String issued = smsCodes.get(account + "/" + smsType);
		if (issued == null || !(hashed ? Envelope.md5(issued) : issued).equals(given)) {
			return false;
		}
		smsCodes.remove(account + "/" + smsType);
		return true;
	}

	/**
	 * A class of "classes" ({classroomId, classroomName, gradeId; a class made in the app also
	 * classroomAvatar, classroomType, schoolId, schoolName, taskid, createPersonID, createPersonName,
	 * isProhibitIM, validationState, unDisturb: [userId...]}), or null. Its "members" entries are
	 * {classroomId, userId, userRole 1 teacher / 3 parent, studentId (a parent's child in the class),
	 * manager: true for the class's manager, memberState 1 while waiting for the manager's approval}.
	 */
	public JSONObject classroom(long classroomId) {
		JSONArray classes = list("classes");
		for (int i = 0; i < classes.length(); i++) {
			if (classes.optJSONObject(i).optLong("classroomId") == classroomId) {
				return classes.optJSONObject(i);
			}
		}
		return null;
	}

	/** One more than the largest value of key in the list, at least first. */
	public long nextId(String list, String key, long first) {
		JSONArray items = list(list);
		long next = first;
		for (int i = 0; i < items.length(); i++) {
			next = Math.max(next, items.optJSONObject(i).optLong(key) + 1);
		}
		return next;
	}

	/**
	 * The user's place in a class in a role (1 teacher, 3 parent) as the app's ClassRoom.userRole
	 * reads it: 0 its manager, 1 a teacher, 2 a parent; -1 none (or still waiting for approval).
	 */
	public int classRole(long classroomId, long userId, int role) {
		JSONArray members = list("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.optJSONObject(i);
			if (member.optLong("classroomId") == classroomId && member.optLong("userId") == userId
					&& member.optInt("userRole") == role && member.optInt("memberState") == 0) {
				return role == 3 ? 2 : member.optBoolean("manager") ? 0 : 1;
			}
		}
		return -1;
	}

	/**
	 * The classes the user has a place in, in a role (1 teacher, 3 parent); for a school-level
	 * account (its "schoolId") every class of its school as well.
	 */
	public java.util.List<JSONObject> classroomsOf(JSONObject user, int role) {
		java.util.List<JSONObject> mine = new java.util.ArrayList<JSONObject>();
		JSONArray classes = list("classes");
		for (int i = 0; i < classes.length(); i++) {
			if (classRole(classes.optJSONObject(i).optLong("classroomId"), user.optLong("userId"), role) >= 0
					|| classes.optJSONObject(i).optLong("schoolId") == user.optLong("schoolId", -1)) {
				mine.add(classes.optJSONObject(i));
			}
		}
		return mine;
	}

	/**
	 * A user asks to join a class: a teacher (childId 0) or a parent with a child. While the class
	 * requires validation the member waits (memberState 1) for its manager's approval.
	 */
	public JSONObject joinClassroom(long classroomId, JSONObject user, long childId) throws JSONException {
		JSONObject member = new JSONObject().put("classroomId", classroomId).put("userId", user.getLong("userId"))
				.put("userRole", childId == 0 ? 1 : 3)
				.put("memberState", classroom(classroomId).optInt("validationState") == 0 ? 0 : 1);
		if (childId != 0) {
			member.put("studentId", childId);
		}
		list("members").put(member);
		return member;
	}

	/** A class as the app's ClassRoom.parseJson reads it, for the user in a role (1 teacher, 3 parent). */
	public JSONObject classroomView(JSONObject classroom, long userId, int role) throws JSONException {
		JSONObject view = new JSONObject(classroom.toString());
		view.remove("unDisturb");
		int place = classRole(classroom.optLong("classroomId"), userId, role);
		JSONArray unDisturb = classroom.optJSONArray("unDisturb");
		boolean muted = false;
		for (int i = 0; unDisturb != null && i < unDisturb.length(); i++) {
			muted |= unDisturb.optLong(i) == userId;
		}
		return view.put("classroomNickName", classroom.optString("classroomName")).put("userRole", place)
				.put("isJoined", place >= 0 ? 1 : 0).put("isFamilyMember", place == 2 ? 1 : 0)
				.put("UnDisturb", muted ? 1 : 0)
				.put("classroomQrCode", address + H5Pages.QR_CODE + classroom.optLong("classroomId") + ".png");
	}

	/** Keeps an uploaded file and returns the URL it is served under. */
	public synchronized String storeFile(String name, byte[] content) {
		String key = (files.size() + 1) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(key, content);
		return fileUrlPrefix + key;
	}

	synchronized byte[] file(String key) {
		return files.get(key);
	}
}
