// Stand-in for the app's IM servers: the IM gateway im.do (request/ImJsonRequest: a plain form post, a
// plain JSON reply with response_code) on the backend's HTTP server, its XMPP push server (XmppServer) and
// its attachment socket server (AttachmentServer). act=login (userid: the IM id "100"/"300" + userId of
// the session's role, token: the session token) issues an IM token and replies with the IM configuration,
// the app's OLConfig fields; act=sendmsg (ChatMessageSender) keeps the message in "chats" and delivers it
// over XMPP to the receivers online: chatid "#"-joined IM ids (chattype 0), or a discussion group's or
// class's taskid (chattype 1: its members but the sender). A receiver offline gets it when it is online
// next. An unknown token gets response_code 403, an unknown group 404.
package com.ralsarex.mobile72.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImGateway {
	private final State state;
	private final int port;
	private final XmppServer xmpp;
	private final AttachmentServer attachments;

	private ImGateway(HttpServer server, State state) throws IOException {
		this.state = state;
		this.port = server.getAddress().getPort();
		this.xmpp = new XmppServer(state, this::deliverWaiting);
		this.attachments = new AttachmentServer(state, this::post);
		server.createContext("/im.do", this::exchange);
		System.out.println("[im] gateway /im.do, XMPP push server on 127.0.0.1:" + xmpp.port());
	}

	static void register(HttpServer server, State state) throws IOException {
		new ImGateway(server, state);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		Map<String, String> form = BackendServer.form(new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8));
		byte[] body;
		try {
			JSONObject reply;
			synchronized (state) {
				reply = "login".equals(form.get("act")) ? login(form)
						: "sendmsg".equals(form.get("act")) ? send(form) : code("400");
			}
			System.out.println("[im] " + form.get("act") + " -> " + reply.optString("response_code"));
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(body.length == 0 ? 500 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject code(String code) throws JSONException {
		return new JSONObject().put("response_code", code);
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		State.Session session = state.session(String.valueOf(form.get("token")));
		if (session == null || !imIds(session.user, session.role).contains(form.get("userid"))) {
			return code("403");
		}
		return code("200").put("ol_ip", "127.0.0.1").put("ol_port", port)
				.put("ol_token", state.openImSession(form.get("userid")))
				.put("ol_pushserver_ip", "127.0.0.1").put("ol_pushserver_port", xmpp.port())
				.put("ol_hostname", XmppServer.DOMAIN).put("ol_userName", form.get("userid"))
				.put("ol_socket_ip", "127.0.0.1").put("ol_socket_port", attachments.port());
	}

	/** The IM ids of a user in a role (1 teacher, 3 parent; 4 both: every role). */
	private static Set<String> imIds(JSONObject user, int role) {
		Set<String> ids = new LinkedHashSet<String>();
		long userId = user.optLong("userId");
		if (role == 1 || role == 4) {
			ids.add("100" + userId);
		}
		if (role == 3 || role == 4) {
			ids.add("300" + userId);
		}
		return ids;
	}

	private JSONObject send(Map<String, String> form) throws JSONException {
		String from = state.imSession(String.valueOf(form.get("token")));
		if (from == null) {
			return code("403");
		}
		return post(from, form);
	}

	/** Keeps a message from an IM id in "chats" and delivers it (sendmsg, or an attachment uploaded). */
	private JSONObject post(String from, Map<String, String> form) throws JSONException {
		Set<String> to = new LinkedHashSet<String>();
		String chatId = String.valueOf(form.get("chatid"));
		if ("1".equals(form.get("chattype"))) {
			if (!groupMembers(chatId, to)) {
				return code("404");
			}
			to.remove(from);
		} else {
			for (String id : chatId.split("#")) {
				to.add(id);
			}
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JSONObject message = new JSONObject().put("chatid", chatId).put("chattype", form.get("chattype"))
				.put("type", form.get("type")).put("fromuserid", from).put("fromusername", form.get("fromusername"))
				.put("sendcontents", form.get("sendcontents")).put("sendtime", form.get("sendtime"))
				.put("server_time", now).put("chatseq", form.get("chatseq"));
		JSONArray waiting = new JSONArray();
		for (String imId : to) {
			if (!xmpp.deliver(imId, from, message.optString("chatseq"), message.toString())) {
				waiting.put(imId);
			}
		}
		state.list("chats").put(message.put("to", new JSONArray(to)).put("undelivered", waiting));
		return code("200").put("server_time", now);
	}

	/** Adds the IM ids of the members of the group or class with that taskid; false if none has it. */
	private boolean groupMembers(String taskId, Set<String> ids) throws JSONException {
		JSONArray groups = state.list("groups");
		for (int i = 0; i < groups.length(); i++) {
			if (String.valueOf(groups.getJSONObject(i).getLong("id")).equals(taskId)) {
				JSONArray members = groups.getJSONObject(i).getJSONArray("members");
				for (int j = 0; j < members.length(); j++) {
					JSONObject user = state.userById(members.getLong(j));
					if (user != null) {
						ids.addAll(imIds(user, AccountCommands.identity(user)));
					}
				}
				return true;
			}
		}
		JSONArray classes = state.list("classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject classroom = classes.getJSONObject(i);
			if (classroom.optString("taskid").equals(taskId)) {
				JSONArray members = state.list("members");
				for (int j = 0; j < members.length(); j++) {
					JSONObject member = members.getJSONObject(j);
					if (member.optLong("classroomId") == classroom.optLong("classroomId")
							&& member.optInt("memberState") == 0) {
						ids.add((member.optInt("userRole") == 3 ? "300" : "100") + member.optLong("userId"));
					}
				}
				return true;
			}
		}
		return false;
	}

	/** Hands a client that has just come online the messages kept for it. */
	private void deliverWaiting(String imId) {
		synchronized (state) {
			JSONArray chats = state.list("chats");
			for (int i = 0; i < chats.length(); i++) {
				JSONObject message = chats.optJSONObject(i);
				JSONArray waiting = message.optJSONArray("undelivered");
				for (int j = waiting.length() - 1; j >= 0; j--) {
					if (imId.equals(waiting.optString(j)) && xmpp.deliver(imId, message.optString("fromuserid"),
							message.optString("chatseq"), body(message))) {
						waiting.remove(j);
					}
				}
			}
		}
	}

	/** The message as a receiver gets it: without the gateway's delivery bookkeeping. */
	private static String body(JSONObject message) {
		try {
			JSONObject body = new JSONObject(message.toString());
			body.remove("to");
			body.remove("undelivered");
			return body.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
