// Stand-in for the app's backend: the address book and the discussion group list (MainActivity on
// start-up, ContactsFriendFragment, DiscussCreateActivity, DiscussMyActivity; loginInfo's address
// book). A "friends" entry {userId, friendId, unDisturb: [userId...]} makes the two users friends of
// each other (unDisturb: those of the two who muted the other). A "groups" entry is {id, name, avatar,
// creatorId, members: [userId...], unDisturb: [userId...]}; its IM chat id (taskid) is its id. The
// school address book of a teacher is made of the other teachers of the classes of the schools the
// teacher teaches at ("classes", "members"), and of a school-level account's school ("schoolId").
package com.ralsarex.mobile72.backend;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendCommands {

	static void register(Commands commands) {
		commands.add("getJoinedFriendList", true,
				call -> Call.ok().put("data", friendsOf(call.state, call.session.user)));
		commands.add("discussionGroupsList", true, FriendCommands::discussionGroups);
	}

	/**
	 * The user's address book as the app's Contact reads it: friends (usertype 1) and the school
	 * address book (usertype 2, with schoolId and schoolName).
	 */
	static JSONArray friendsOf(State state, JSONObject user) throws JSONException {
		long userId = user.getLong("userId");
		JSONArray friends = state.list("friends");
		JSONArray contacts = new JSONArray();
		for (int i = 0; i < friends.length(); i++) {
			JSONObject pair = friends.getJSONObject(i);
			long other = pair.getLong("userId") == userId ? pair.getLong("friendId")
					: pair.getLong("friendId") == userId ? pair.getLong("userId") : -1;
			JSONObject friend = state.userById(other);
			if (friend != null) {
				contacts.put(contact(friend).put("usertype", 1)
						.put("UnDisturb", contains(pair.optJSONArray("unDisturb"), userId) ? 1 : 0));
			}
		}
		JSONArray members = state.list("members");
		Set<Long> schools = new HashSet<Long>();
		if (user.has("schoolId")) {
			schools.add(user.getLong("schoolId"));
		}
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.getJSONObject(i);
			JSONObject classroom = state.classroom(member.optLong("classroomId"));
			if (member.optLong("userId") == userId && member.optInt("userRole") == 1 && classroom != null) {
				schools.add(classroom.optLong("schoolId"));
			}
		}
		Set<String> listed = new HashSet<String>();
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.getJSONObject(i);
			JSONObject classroom = state.classroom(member.optLong("classroomId"));
			JSONObject teacher = state.userById(member.optLong("userId"));
			if (member.optInt("userRole") == 1 && teacher != null && classroom != null
					&& schools.contains(classroom.optLong("schoolId")) && member.optLong("userId") != userId
					&& listed.add(classroom.optLong("schoolId") + "/" + member.optLong("userId"))) {
				contacts.put(contact(teacher).put("usertype", 2).put("schoolId", classroom.optString("schoolId"))
						.put("schoolName", classroom.optString("schoolName")));
			}
		}
		return contacts;
	}

	static JSONObject contact(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getLong("userId")).put("name", user.optString("userName"))
				.put("sortKey", user.optString("userName")).put("avatar", user.optString("avatar"))
				.put("phone", user.optString("account")).put("type", user.optInt("userType"));
	}

	static boolean contains(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** The "friends" entry of the two users, or null. */
	static JSONObject friendship(State state, long a, long b) throws JSONException {
		JSONArray friends = state.list("friends");
		for (int i = 0; i < friends.length(); i++) {
			JSONObject pair = friends.getJSONObject(i);
			if (pair.getLong("userId") == a && pair.getLong("friendId") == b
					|| pair.getLong("userId") == b && pair.getLong("friendId") == a) {
				return pair;
			}
		}
		return null;
	}

	/** The group with this id that the user is a member of, or null. */
	static JSONObject groupOf(State state, long groupId, long userId) throws JSONException {
		JSONArray groups = state.list("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			if (group.getLong("id") == groupId && contains(group.getJSONArray("members"), userId)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * A group as the app's DiscussionData reads it, for one of its members. A member the viewer
	 * is friends with comes as a friend (usertype 1), the others as usertype 0, so that storing
	 * the group does not put them among the viewer's friends.
	 */
	static JSONObject groupView(State state, JSONObject group, long viewerId) throws JSONException {
		JSONArray members = group.getJSONArray("members");
		JSONArray contacts = new JSONArray();
		for (int j = 0; j < members.length(); j++) {
			JSONObject user = state.userById(members.getLong(j));
			if (user != null) {
				contacts.put(contact(user).put("usertype",
						friendship(state, viewerId, members.getLong(j)) != null ? 1 : 0));
			}
		}
		return new JSONObject().put("discussionGroupId", String.valueOf(group.getLong("id")))
				.put("discussionGroupName", group.optString("name"))
				.put("discussionGroupAvatar", group.optString("avatar"))
				.put("taskid", String.valueOf(group.getLong("id")))
				.put("creatPersonId", group.optLong("creatorId"))
				.put("UnDisturb", contains(group.optJSONArray("unDisturb"), viewerId) ? "1" : "0")
				.put("discussionGroupMemberNum", String.valueOf(contacts.length()))
				.put("discussionGroupMemberList", contacts);
	}

	private static JSONObject discussionGroups(Call call) throws JSONException {
		long userId = call.session.user.getLong("userId");
		JSONArray groups = call.state.list("groups");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			if (contains(group.getJSONArray("members"), userId)) {
				mine.put(groupView(call.state, group, userId));
			}
		}
		return Call.ok().put("data", mine);
	}
}
