// Stand-in for the app's backend: log-in, SMS codes, registration, password reset and third-party
// binding (LoginHelper, LoginActivity, RegisterActivity, ForgotPasswordActivity, BindAccountActivity).
// Passwords are kept and compared as the app sends them (MD5). SMS codes are issued per account and
// smsType: 1 code log-in, 2 register, 3 reset password, 7 bind a third-party account.
// A school-level account (userType 5, with its "schoolId") signs in as a teacher (identity 1);
// loginInfo gives the app its userType 5.
package com.ralsarex.mobile72.backend;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountCommands {
	private static final String WRONG_PASSWORD = "账号或密码错误";
	private static final String UNKNOWN_ACCOUNT = "该手机号尚未注册";
	private static final String TAKEN_ACCOUNT = "该手机号已注册";
	private static final String WRONG_CODE = "验证码错误";

	static void register(Commands commands) {
		commands.add("login", false, AccountCommands::login);
		commands.add("loginInfo", false, AccountCommands::loginInfo);
		commands.add("codelogin", false, AccountCommands::codeLogin);
		commands.add("sendSMSCode", false, AccountCommands::sendSmsCode);
		commands.add("register", false, AccountCommands::registerAccount);
		commands.add("resetPassword", false, AccountCommands::resetPassword);
		commands.add("thirdPartyLogin", false, AccountCommands::thirdPartyLogin);
		commands.add("thirdAppLoginBind", false, AccountCommands::bind);
	}

	/** The identity one signs in with (1 teacher, 3 parent, 4 both): a school-level account's is 1. */
	static int identity(JSONObject user) {
		return user.optInt("userType") > 4 ? 1 : user.optInt("userType");
	}

	/** The user whose account and password match, or null. */
	private static JSONObject signIn(Call call) {
		JSONObject user = call.state.user(call.param("account"));
		return user != null && user.optString("password").equals(call.param("password")) ? user : null;
	}

	private static JSONObject login(Call call) throws JSONException {
		JSONObject user = signIn(call);
		if (user == null) {
			return Call.error(1, WRONG_PASSWORD);
		}
		if (user.optBoolean("frozen")) {
			return Call.error(2, "账号已被冻结");
		}
		int userType = identity(user);
		return Call.ok().put("data", new JSONObject().put("userType", userType)
				.put("token", call.state.openSession(user, userType)));
	}

	/** The account for the role asked for (user_type), with a new session token and its lists. */
	private static JSONObject loginInfo(Call call) throws JSONException {
		JSONObject user = signIn(call);
		if (user == null) {
			return Call.error(1, WRONG_PASSWORD);
		}
		if (user.optBoolean("frozen")) {
			return Call.error(2, "账号已被冻结");
		}
		int role = call.params.optInt("user_type");
		int userType = user.getInt("userType");
		if (role != identity(user) && !(userType == 4 && (role == 1 || role == 3))) {
			return Call.error(3, "账号没有该身份");
		}
		JSONObject data = new JSONObject(call.state.object("loginConfig").toString());
		data.put("token", call.state.openSession(user, role))
				.put("userId", user.getLong("userId"))
				.put("userName", user.optString("userName"))
				.put("userType", userType > 4 ? userType : role)
				.put("avatar", user.optString("avatar"))
				.put("studentData", role == 3 ? user.getJSONArray("children") : new JSONArray())
				.put("advertisingList", call.state.list("ads"))
				.put("applist", call.state.list("apps"))
				.put("foundList", call.state.list("found"))
				.put("addressBookList", FriendCommands.friendsOf(call.state, user));
		return Call.ok().put("data", data);
	}

	private static JSONObject codeLogin(Call call) throws JSONException {
		JSONObject user = call.state.user(call.param("account"));
		if (user == null) {
			return Call.error(1, UNKNOWN_ACCOUNT);
		}
		if (!call.state.takeSmsCode(call.param("account"), "1", call.param("code"), true)) {
			return Call.error(1, WRONG_CODE);
		}
		return Call.ok().put("data", new JSONObject().put("userType", identity(user))
				.put("userPwd", user.optString("password")));
	}

	private static JSONObject sendSmsCode(Call call) {
		String account = call.param("account");
		String smsType = call.param("smsType");
		boolean known = call.state.user(account) != null;
		if ("2".equals(smsType) && known) {
			return Call.error(1, TAKEN_ACCOUNT);
		}
		if (!"2".equals(smsType) && !known) {
			// binding asks for registration first when it hears ret 2
			return Call.error("7".equals(smsType) ? 2 : 1, UNKNOWN_ACCOUNT);
		}
		call.state.issueSmsCode(account, smsType);
		return Call.ok();
	}

	/**
	 * With an SMS code (RegisterActivity) the account gets the password sent. Without one
	 * (BindAccountActivity) it gets an unknown password: it is reached through the third-party
	 * account it is then bound to, which thirdAppLoginBind checks with its own code.
	 */
	private static JSONObject registerAccount(Call call) throws JSONException {
		String account = call.param("account");
		if (call.state.user(account) != null) {
			return Call.error(1, TAKEN_ACCOUNT);
		}
		boolean withCode = call.params.has("smsCode");
		if (withCode && !call.state.takeSmsCode(account, "2", call.param("smsCode"), false)) {
			return Call.error(1, WRONG_CODE);
		}
		call.state.addUser(account, withCode ? call.param("password") : Envelope.md5(UUID.randomUUID().toString()),
				call.params.optInt("user_type", 3), call.param("userName"));
		return Call.ok();
	}

	private static JSONObject resetPassword(Call call) throws JSONException {
		JSONObject user = call.state.user(call.param("account"));
		if (user == null) {
			return Call.error(1, UNKNOWN_ACCOUNT);
		}
		if (!call.state.takeSmsCode(call.param("account"), "3", call.param("smsCode"), false)) {
			return Call.error(1, WRONG_CODE);
		}
		user.put("password", call.param("password"));
		return Call.ok();
	}

	private static JSONObject thirdPartyLogin(Call call) throws JSONException {
		String account = call.state.object("thirdPartyBindings").optString(call.param("platform") + ":" + call.param("uid"));
		JSONObject user = call.state.user(account);
		if (user == null) {
			return Call.error(2, "该账号尚未绑定手机号");
		}
		return Call.ok().put("data", new JSONObject().put("userType", identity(user))
				.put("userPwd", user.optString("password")).put("account", account));
	}

	private static JSONObject bind(Call call) throws JSONException {
		String account = call.param("account");
		if (call.state.user(account) == null) {
			return Call.error(1, UNKNOWN_ACCOUNT);
		}
		if (!call.state.takeSmsCode(account, "7", call.param("code"), false)) {
			return Call.error(1, WRONG_CODE);
		}
		call.state.object("thirdPartyBindings").put(call.param("platform") + ":" + call.param("uid"), account);
		return Call.ok();
	}
}
