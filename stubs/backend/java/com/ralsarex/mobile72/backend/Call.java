// Stand-in for the app's backend: one decrypted request and the state it is answered from.
package com.ralsarex.mobile72.backend;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {
	public String commandtype;
	/** First field of extend: the session token, empty when the app attached none. */
	public final String token;
	/** The parameters from secretStr. */
	public final JSONObject params;
	public State state;
	/** The signed-in session, for commandtypes that need a token. */
	public State.Session session;
	/** Uploaded file parts (multipart): part name to the URL the file is served under. */
	public Map<String, String> fileUrls;

	Call(String commandtype, String token, JSONObject params) {
		this.commandtype = commandtype;
		this.token = token;
		this.params = params;
	}

	public String param(String key) {
		return params.optString(key);
	}

	/** The signed-in user's id. */
	static long userId(Call call) {
		return call.session.user.optLong("userId");
	}

	/** A number the app sent as text, or -1 when it is none. */
	static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static JSONObject ok() {
		return error(0, "");
	}

	public static JSONObject error(int ret, String msg) {
		try {
			return new JSONObject().put("ret", ret).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
