// Stand-in for the app's backend: friends and discussion groups, as far as MainActivity asks for
// them on start-up (getJoinedFriendList, discussionGroupsList) and loginInfo's address book.
// A "friends" entry {userId, friendId} makes the two users friends of each other; a "groups" entry
// is {id, name, avatar, creatorId, members: [userId...]}.
package com.ralsarex.mobile72.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendCommands {

	static void register(Commands commands) {
		commands.add("getJoinedFriendList", true,
				call -> Call.ok().put("data", friendsOf(call.state, call.session.user)));
		commands.add("discussionGroupsList", true, FriendCommands::discussionGroups);
	}

	/** The user's friends as the app's Contact reads them (usertype 2: friend). */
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
				contacts.put(contact(friend).put("usertype", 2));
			}
		}
		return contacts;
	}

	static JSONObject contact(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getLong("userId")).put("name", user.optString("userName"))
				.put("sortKey", user.optString("userName")).put("avatar", user.optString("avatar"))
				.put("phone", user.optString("account"));
	}

	private static JSONObject discussionGroups(Call call) throws JSONException {
		long userId = call.session.user.getLong("userId");
		JSONArray groups = call.state.list("groups");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			JSONArray members = group.getJSONArray("members");
			JSONArray contacts = new JSONArray();
			boolean member = false;
			for (int j = 0; j < members.length(); j++) {
				member |= members.getLong(j) == userId;
				JSONObject user = call.state.userById(members.getLong(j));
				if (user != null) {
					contacts.put(contact(user));
				}
			}
			if (member) {
				mine.put(new JSONObject().put("discussionGroupId", String.valueOf(group.getLong("id")))
						.put("discussionGroupName", group.optString("name"))
						.put("discussionGroupAvatar", group.optString("avatar"))
						.put("taskid", String.valueOf(group.getLong("id")))
						.put("creatPersonId", group.optLong("creatorId"))
						.put("discussionGroupMemberNum", String.valueOf(contacts.length()))
						.put("discussionGroupMemberList", contacts));
			}
		}
		return Call.ok().put("data", mine);
	}
}
