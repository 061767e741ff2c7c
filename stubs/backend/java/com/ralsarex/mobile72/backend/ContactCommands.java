// Stand-in for the app's backend: finding and adding friends (AddFriendsActivity, ApplyFriendAdapter),
// answering friend applications (NewFriendsActivity, NewFriendAdapter), a friend's chat settings
// (ChatSetFriendActivity) and making and leaving discussion groups (DiscussCreateActivity,
// ChatSetClazzActivity). An application is an "applications" entry {userId (who asks), friendId
// (who is asked), applyReason}; friends and groups are FriendCommands'.
package com.ralsarex.mobile72.backend;

import static com.ralsarex.mobile72.backend.Call.number;
import static com.ralsarex.mobile72.backend.Call.userId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactCommands {
	private static final String NO_USER = "该用户不存在";
	private static final String NO_APPLICATION = "好友申请不存在";
	private static final String NO_GROUP = "讨论组不存在";

	static void register(Commands commands) {
		commands.add("findFriend", true, ContactCommands::find);
		commands.add("addFriend", true, ContactCommands::apply);
		commands.add("getWaitApproveFriendList", true, ContactCommands::applications);
		commands.add("approveFriendInvitation", true, ContactCommands::approve);
		commands.add("deleteApply", true, call -> takeApplication(call) == null
				? Call.error(1, NO_APPLICATION) : Call.ok());
		commands.add("deleteFriend", true, ContactCommands::deleteFriend);
		commands.add("creatdiscussionGroup", true, ContactCommands::createGroup);
		commands.add("inviteFriendTodiscussGroup", true, ContactCommands::invite);
		commands.add("discussionGroupsDetail", true, ContactCommands::detail);
		commands.add("dissolutionDiscussionGroup", true, ContactCommands::dissolve);
	}

	/** The user with that phone number: type 1 a friend, 2 asked by the signed-in user, else 0. */
	private static JSONObject find(Call call) throws JSONException {
		JSONObject user = call.state.user(call.param("phone").trim());
		if (user == null) {
			return Call.error(1, NO_USER);
		}
		long other = user.getLong("userId");
		if (other == userId(call)) {
			return Call.error(1, "不能添加自己为好友");
		}
		int type = FriendCommands.friendship(call.state, userId(call), other) != null ? 1
				: application(call.state, userId(call), other) != null ? 2 : 0;
		return Call.ok().put("data", new JSONObject().put("userId", other)
				.put("avatar", user.optString("avatar")).put("type", type));
	}

	/** The application of asker to asked, or null. */
	private static JSONObject application(State state, long asker, long asked) throws JSONException {
		JSONArray applications = state.list("applications");
		for (int i = 0; i < applications.length(); i++) {
			JSONObject application = applications.getJSONObject(i);
			if (application.getLong("userId") == asker && application.getLong("friendId") == asked) {
				return application;
			}
		}
		return null;
	}

	private static JSONObject apply(Call call) throws JSONException {
		long other = number(call.param("friendId"));
		if (call.state.userById(other) == null || other == userId(call)) {
			return Call.error(1, NO_USER);
		}
		if (FriendCommands.friendship(call.state, userId(call), other) != null) {
			return Call.error(1, "对方已经是您的好友");
		}
		if (application(call.state, userId(call), other) == null) {
			call.state.list("applications").put(new JSONObject().put("userId", userId(call))
					.put("friendId", other).put("applyReason", call.param("applyReason")));
		}
		return Call.ok();
	}

	/** The applications waiting for the signed-in user, as the app's NewFriend reads them. */
	private static JSONObject applications(Call call) throws JSONException {
		JSONArray applications = call.state.list("applications");
		JSONArray waiting = new JSONArray();
		for (int i = 0; i < applications.length(); i++) {
			JSONObject application = applications.getJSONObject(i);
			JSONObject asker = call.state.userById(application.getLong("userId"));
			if (application.getLong("friendId") == userId(call) && asker != null) {
				waiting.put(new JSONObject().put("userId", asker.getLong("userId"))
						.put("userName", asker.optString("userName")).put("userAvatar", asker.optString("avatar"))
						.put("userType", asker.optInt("userType"))
						.put("applyReason", application.optString("applyReason")));
			}
		}
		return Call.ok().put("data", waiting);
	}

	/** Removes and returns the application of friendId to the signed-in user, or null. */
	private static JSONObject takeApplication(Call call) throws JSONException {
		JSONObject application = application(call.state, number(call.param("friendId")), userId(call));
		JSONArray applications = call.state.list("applications");
		for (int i = applications.length() - 1; i >= 0 && application != null; i--) {
			if (applications.get(i) == application) {
				applications.remove(i);
			}
		}
		return application;
	}

	/** isApprove 1 accepts (the two become friends), 2 rejects; either way the application goes. */
	private static JSONObject approve(Call call) throws JSONException {
		JSONObject application = takeApplication(call);
		if (application == null) {
			return Call.error(1, NO_APPLICATION);
		}
		if ("1".equals(call.param("isApprove"))
				&& FriendCommands.friendship(call.state, userId(call), application.getLong("userId")) == null) {
			call.state.list("friends").put(new JSONObject().put("userId", application.getLong("userId"))
					.put("friendId", userId(call)));
		}
		return Call.ok();
	}

	private static JSONObject deleteFriend(Call call) throws JSONException {
		JSONObject pair = FriendCommands.friendship(call.state, userId(call), number(call.param("friendId")));
		if (pair == null) {
			return Call.error(1, "对方不是您的好友");
		}
		JSONArray friends = call.state.list("friends");
		for (int i = friends.length() - 1; i >= 0; i--) {
			if (friends.get(i) == pair) {
				friends.remove(i);
			}
		}
		return Call.ok();
	}

	/**
	 * Mutes (UnDisturbState 1) or unmutes a friend's chat for the signed-in user: UnDisturb's type 2
	 * (classId is the friend's id). Types 0 and 1 (class, group) are ClassCommands'.
	 */
	static JSONObject unDisturbFriend(Call call) throws JSONException {
		JSONObject pair = FriendCommands.friendship(call.state, userId(call), number(call.param("classId")));
		if (pair == null) {
			return Call.error(1, "对方不是您的好友");
		}
		JSONArray kept = new JSONArray();
		JSONArray muted = pair.optJSONArray("unDisturb");
		for (int i = 0; muted != null && i < muted.length(); i++) {
			if (muted.getLong(i) != userId(call)) {
				kept.put(muted.getLong(i));
			}
		}
		if ("1".equals(call.param("UnDisturbState"))) {
			kept.put(userId(call));
		}
		pair.put("unDisturb", kept);
		return Call.ok();
	}

	/** Adds the users of the comma list intrantId that exist and are not members yet. */
	private static void addMembers(Call call, JSONArray members) throws JSONException {
		for (String id : call.param("intrantId").split(",")) {
			long member = number(id);
			if (call.state.userById(member) != null && !FriendCommands.contains(members, member)) {
				members.put(member);
			}
		}
	}

	/** The group detail as a reply: the group's fields beside ret. */
	private static JSONObject reply(Call call, JSONObject group) throws JSONException {
		JSONObject reply = FriendCommands.groupView(call.state, group, userId(call));
		return reply.put("ret", 0).put("msg", "");
	}

	/** A group of the listed users and the signed-in user, named after its members. */
	private static JSONObject createGroup(Call call) throws JSONException {
		JSONArray members = new JSONArray().put(userId(call));
		addMembers(call, members);
		if (members.length() < 3) {
			return Call.error(1, "请至少选择两位好友");
		}
		JSONArray groups = call.state.list("groups");
		long id = 5000;
		for (int i = 0; i < groups.length(); i++) {
			id = Math.max(id, groups.getJSONObject(i).getLong("id"));
		}
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < members.length(); i++) {
			name.append(i > 0 ? "、" : "").append(call.state.userById(members.getLong(i)).optString("userName"));
		}
		JSONObject group = new JSONObject().put("id", id + 1).put("name", name.toString()).put("avatar", "")
				.put("creatorId", userId(call)).put("members", members);
		groups.put(group);
		return reply(call, group);
	}

	private static JSONObject invite(Call call) throws JSONException {
		JSONObject group = FriendCommands.groupOf(call.state, number(call.param("groupid")), userId(call));
		if (group == null) {
			return Call.error(1, NO_GROUP);
		}
		addMembers(call, group.getJSONArray("members"));
		return reply(call, group);
	}

	private static JSONObject detail(Call call) throws JSONException {
		JSONObject group = FriendCommands.groupOf(call.state, number(call.param("discussionGroupsId")),
				userId(call));
		return group == null ? Call.error(1, NO_GROUP) : reply(call, group);
	}

	/** Dissolving a group is its creator's. */
	private static JSONObject dissolve(Call call) throws JSONException {
		JSONObject group = FriendCommands.groupOf(call.state, number(call.param("id")), userId(call));
		if (group == null) {
			return Call.error(1, NO_GROUP);
		}
		if (group.optLong("creatorId") != userId(call)) {
			return Call.error(1, "只有创建者可以解散讨论组");
		}
		JSONArray groups = call.state.list("groups");
		for (int i = groups.length() - 1; i >= 0; i--) {
			if (groups.get(i) == group) {
				groups.remove(i);
			}
		}
		return Call.ok();
	}
}
