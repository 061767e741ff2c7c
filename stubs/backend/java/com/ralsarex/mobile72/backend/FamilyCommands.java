// Stand-in for the app's backend: my family (MyFamilyActivity, AddFamilyFolkActivity) and the
// notification tap statistics (receiver.NotificationClickReceiver).
// A "families" entry is {familyId, familyName, familyavatar, managerId, members: [{userId, title}]},
// title being the id of one of "familyAppellations" {id, name} (0: none chosen). Only the manager
// renames the family, changes its picture and appellations, invites and removes members; the others
// may leave. A tap report is kept in "notificationTaps" as the fields it came with, plus the userId
// when the token is a session's.
package com.ralsarex.mobile72.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FamilyCommands {
	private static final String NOT_ALLOWED = "没有权限";

	static void register(Commands commands) {
		commands.add("myFamilyList", true, FamilyCommands::myFamilyList);
		commands.add("myFamilyAppellationList", true,
				call -> Call.ok().put("familyAppellationList", call.state.list("familyAppellations")));
		commands.add("modifyFamilyName", true, call -> set(managed(call), "familyName", call.param("name")));
		commands.add("modifyFamilyAvatar", true,
				call -> set(managed(call), "familyavatar", call.fileUrls.get("fileupload")));
		// the app sends this commandtype spelt so
		commands.add("modifyMemberTitile", true,
				call -> set(member(managed(call), call.params.optLong("id")), "title", call.params.optLong("title")));
		commands.add("kickOutMember", true, call -> {
			JSONObject family = managed(call);
			long memberId = call.params.optLong("memberId");
			return family == null || memberId == call.session.user.getLong("userId") || !remove(family, memberId)
					? Call.error(1, NOT_ALLOWED) : Call.ok();
		});
		commands.add("logoutFamily", true, call -> {
			JSONObject family = family(call.state, call.params.optLong("familyId"));
			long userId = call.session.user.getLong("userId");
			return family == null || family.getLong("managerId") == userId || !remove(family, userId)
					? Call.error(1, NOT_ALLOWED) : Call.ok();
		});
		commands.add("inviteMember", true, FamilyCommands::invite);
		commands.add("notificationTapStatistics", false, call -> {
			JSONObject tap = new JSONObject(call.params.toString());
			State.Session session = call.state.session(call.token);
			call.state.list("notificationTaps").put(session == null ? tap : tap.put("userId", session.user.get("userId")));
			return Call.ok();
		});
	}

	/** Sets key of the entry (a family or a member) the user may change. */
	private static JSONObject set(JSONObject entry, String key, Object value) throws JSONException {
		if (entry == null || value == null) {
			return Call.error(1, NOT_ALLOWED);
		}
		entry.put(key, value);
		return Call.ok();
	}

	static JSONObject family(State state, long familyId) {
		JSONArray families = state.list("families");
		for (int i = 0; i < families.length(); i++) {
			if (families.optJSONObject(i).optLong("familyId") == familyId) {
				return families.optJSONObject(i);
			}
		}
		return null;
	}

	/** The family of the request's familyId when the signed-in user manages it, else null. */
	private static JSONObject managed(Call call) throws JSONException {
		JSONObject family = family(call.state, call.params.optLong("familyId"));
		return family != null && family.getLong("managerId") == call.session.user.getLong("userId") ? family : null;
	}

	private static JSONObject member(JSONObject family, long userId) {
		JSONArray members = family == null ? new JSONArray() : family.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optJSONObject(i).optLong("userId") == userId) {
				return members.optJSONObject(i);
			}
		}
		return null;
	}

	private static boolean remove(JSONObject family, long userId) {
		JSONArray members = family.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optJSONObject(i).optLong("userId") == userId) {
				members.remove(i);
				return true;
			}
		}
		return false;
	}

	/** The families the user belongs to, as Family.parseFromJson and Folk.pasrseFromJson read them. */
	private static JSONObject myFamilyList(Call call) throws JSONException {
		long userId = call.session.user.getLong("userId");
		JSONArray families = call.state.list("families");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < families.length(); i++) {
			JSONObject family = families.getJSONObject(i);
			if (member(family, userId) == null) {
				continue;
			}
			JSONArray folks = new JSONArray();
			JSONArray members = family.getJSONArray("members");
			for (int j = 0; j < members.length(); j++) {
				JSONObject user = call.state.userById(members.getJSONObject(j).getLong("userId"));
				folks.put(new JSONObject().put("id", user.getLong("userId")).put("name", user.optString("userName"))
						.put("avatar", user.optString("avatar"))
						.put("appellation", appellation(call.state, members.getJSONObject(j).optLong("title")))
						.put("phonrNumber", user.optString("account")));
			}
			mine.put(new JSONObject().put("familyId", family.getLong("familyId"))
					.put("familyName", family.optString("familyName"))
					.put("familyavatar", family.optString("familyavatar"))
					.put("isManager", family.getLong("managerId") == userId ? 1 : 0).put("familyMemberList", folks));
		}
		return Call.ok().put("familyList", mine);
	}

	private static String appellation(State state, long title) {
		JSONArray appellations = state.list("familyAppellations");
		for (int i = 0; i < appellations.length(); i++) {
			if (appellations.optJSONObject(i).optLong("id") == title) {
				return appellations.optJSONObject(i).optString("name");
			}
		}
		return "";
	}

	/**
	 * Adds a registered user to the family (familyId), or without a familyId to a new family the
	 * inviter manages, made only when the invite is not refused.
	 */
	private static JSONObject invite(Call call) throws JSONException {
		JSONObject invitee = call.state.user(call.param("phoneNumber"));
		if (invitee == null) {
			return Call.error(1, "该手机号尚未注册");
		}
		JSONObject inviter = call.session.user;
		JSONObject family;
		if (call.param("familyId").isEmpty()) {
			family = new JSONObject().put("familyId", call.state.nextId("families", "familyId", 3001))
					.put("familyName", inviter.optString("userName") + "的家庭").put("familyavatar", "")
					.put("managerId", inviter.getLong("userId"))
					.put("members", new JSONArray().put(new JSONObject().put("userId", inviter.getLong("userId"))
							.put("title", 0)));
		} else {
			family = managed(call);
			if (family == null) {
				return Call.error(1, NOT_ALLOWED);
			}
		}
		if (member(family, invitee.getLong("userId")) != null) {
			return Call.error(1, "已是家庭成员");
		}
		if (call.param("familyId").isEmpty()) {
			call.state.list("families").put(family); // the new family, only once the invite is good
		}
		family.getJSONArray("members").put(new JSONObject().put("userId", invitee.getLong("userId"))
				.put("title", call.params.optLong("title")));
		return Call.ok().put("msg", "邀请成功");
	}
}
