// Stand-in for the app's backend: the settings screens (SetActivity and the screens it opens).
// updatePassword (PasswordEditActivity) checks the old password as the app sends it (MD5);
// getFeedbackTypeList / sendMachineRecordNew (OpinionActivity) list the state's "feedbackTypes" and
// keep each feedback in "feedbackRecords"; uploadFileData takes one uploaded file ("fileupload") and
// answers the URL it is served under; getReceiveFlag / settingsReceiveFlag (SetOTTPullActitvity)
// answer the "receiveFlagDefaults" (smsmessagetype to flag) overlaid with the user's own settings,
// kept in "receiveFlags" under the user id.
package com.ralsarex.mobile72.backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingsCommands {

	static void register(Commands commands) {
		commands.add("updatePassword", true, SettingsCommands::updatePassword);
		commands.add("getFeedbackTypeList", true,
				call -> Call.ok().put("feedbackTypeList", call.state.list("feedbackTypes")));
		commands.add("sendMachineRecordNew", true, SettingsCommands::feedback);
		commands.add("uploadFileData", true, call -> call.fileUrls.containsKey("fileupload")
				? Call.ok().put("fileUrl", call.fileUrls.get("fileupload")) : Call.error(1, "未收到文件"));
		commands.add("getReceiveFlag", true,
				call -> Call.ok().put("acceptList", receiveFlags(call.state, call.session.user)));
		commands.add("settingsReceiveFlag", true, SettingsCommands::setReceiveFlag);
	}

	private static JSONObject updatePassword(Call call) throws JSONException {
		JSONObject user = call.session.user;
		if (!user.optString("password").equals(call.param("oldPassword"))) {
			return Call.error(1, "原密码错误");
		}
		user.put("password", call.param("newPassword"));
		return Call.ok();
	}

	private static JSONObject feedback(Call call) throws JSONException {
		JSONObject record = new JSONObject(call.params.toString())
				.put("userId", call.session.user.getLong("userId"))
				.put("time", System.currentTimeMillis());
		record.remove("commandtype");
		call.state.list("feedbackRecords").put(record);
		return Call.ok();
	}

	/** The user's own settings: smsmessagetype to flag. */
	private static JSONObject ownFlags(State state, JSONObject user) throws JSONException {
		String userId = String.valueOf(user.getLong("userId"));
		JSONObject all = state.object("receiveFlags");
		if (!all.has(userId)) {
			all.put(userId, new JSONObject());
		}
		return all.getJSONObject(userId);
	}

	private static JSONArray receiveFlags(State state, JSONObject user) throws JSONException {
		JSONObject defaults = state.object("receiveFlagDefaults");
		JSONObject own = ownFlags(state, user);
		JSONArray flags = new JSONArray();
		for (Iterator<String> types = defaults.keys(); types.hasNext();) {
			String type = types.next();
			flags.put(new JSONObject().put("smsmessagetype", Integer.parseInt(type))
					.put("flag", own.optInt(type, defaults.getInt(type))));
		}
		return flags;
	}

	private static JSONObject setReceiveFlag(Call call) throws JSONException {
		String type = call.param("smsmessagetype");
		if (!call.state.object("receiveFlagDefaults").has(type)) {
			return Call.error(1, "没有该设置项");
		}
		ownFlags(call.state, call.session.user).put(type, call.params.optInt("flag"));
		return Call.ok();
	}
}
