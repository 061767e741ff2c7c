// Stand-in for the tutor100 question-and-answer backend (com.seldenia.tutor100.net.HttpDataService, base
// URL from the system property tutor100.baseUrl), which can't be had. Served by the backend stand-in under
// /tutor100: it reads the forms the module's tasks post and answers from its in-memory state, a copy of
// tutor100-seed.json (grades, subjects, accounts with their question quota and questions). The host's
// access token names the account; a token not in the seed gets a new account. A refused request gets an
// HTTP status and no body: 400 bad request, 401 unknown token, 403 no questions left, 404 no such question.
package com.ralsarex.mobile72.backend.tutor;

import com.ralsarex.mobile72.backend.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorBackend implements HttpHandler {
	public static final String PATH = "/tutor100";
	private static final String FILES = PATH + "/files/";
	private static final String SEED = "/tutor100-seed.json";

	private static TutorBackend running;

	private JSONObject data;
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** A request turned down with this HTTP status. */
	private static class Refused extends Exception {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}

	public static void register(HttpServer server) {
		running = new TutorBackend();
		server.createContext(PATH, running);
	}

	/** The instance registered with the backend stand-in. */
	public static TutorBackend get() {
		return running;
	}

	private TutorBackend() {
		reset();
	}

	/** Back to the seed: drops every change, token and picture. */
	public synchronized void reset() {
		try (InputStream in = TutorBackend.class.getResourceAsStream(SEED)) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("seed " + SEED + " unreadable", e);
		}
		sessions.clear();
		files.clear();
	}

	/** The account of the host's access token, or null (read by tests). */
	public synchronized JSONObject account(String accessToken) {
		JSONArray accounts = data.optJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accessToken.equals(accounts.optJSONObject(i).optString("access_token"))) {
				return accounts.optJSONObject(i);
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		if (path.startsWith(FILES)) {
			synchronized (this) {
				body = files.get(path.substring(FILES.length()));
			}
			status = body == null ? 404 : 200;
		} else {
			try {
				Map<String, String> form = form(exchange.getRequestBody().readAllBytes());
				String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
				synchronized (this) {
					body = answer(path.substring(PATH.length()), form, host).toString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (Refused refused) {
				status = refused.status;
				body = null;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		System.out.println("[tutor100] " + path + " -> " + status);
		exchange.getResponseHeaders().set("Content-Type", path.startsWith(FILES) ? "image/jpeg" : "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private JSONObject answer(String path, Map<String, String> form, String host) throws Refused, JSONException {
		if (path.equals("/sdk_register/getToken")) {
			return getToken(form);
		}
		JSONObject account = sessions.get(form.get("token"));
		if (account == null) {
			throw new Refused(401);
		}
		switch (path) {
		case "/user_num/getAskNum":
			return quota(account);
		case "/grade_subject/getGradeAll":
			JSONArray grades = new JSONArray();
			for (JSONObject grade : list(data, "grades")) {
				grades.put(new JSONObject().put("id", grade.getInt("id")).put("grade", grade.getString("grade")));
			}
			return new JSONObject().put("data_list", grades);
		case "/grade_subject/getSubjectByGradeId":
			JSONArray subjects = new JSONArray();
			for (int id : subjectIds(grade(number(form, "grade_id")))) {
				subjects.put(byId(list(data, "subjects"), id));
			}
			return new JSONObject().put("data_list", subjects);
		case "/user_ask/userAskAppear":
			return ask(account, form, host);
		case "/user_ask/getAskAll":
			return myQuestions(account, form);
		case "/user_ask/userAskDetails":
			return details(account, question(account, number(form, "ask_id")));
		case "/ask_dialog/AskDialogLook":
			return dialog(account, question(account, number(form, "use_ask_id")), form);
		case "/ask_dialog/questionInsert":
			return followUp(account, question(account, number(form, "use_ask_id")), form, host);
		case "/user_ask/accept":
			return accept(question(account, number(form, "user_ask_id")), number(form, "is_accept"));
		case "/user_commont/appraiseInsert":
			return appraise(question(account, number(form, "ask_id")), form);
		default:
			throw new Refused(404);
		}
	}

	/** The host's access token (and channel) for a token of this backend; a new token each time. */
	private JSONObject getToken(Map<String, String> form) throws Refused, JSONException {
		String accessToken = form.getOrDefault("access_token", "");
		if (accessToken.isEmpty() || form.getOrDefault("channel_id", "").isEmpty()) {
			throw new Refused(400);
		}
		JSONObject account = account(accessToken);
		if (account == null) {
			int userId = data.getInt("next_user_id");
			data.put("next_user_id", userId + 1);
			account = new JSONObject(data.getJSONObject("new_account").toString()).put("access_token", accessToken)
					.put("user_id", userId).put("user_name", "用户" + userId).put("questions", new JSONArray());
			data.getJSONArray("accounts").put(account);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, account);
		return new JSONObject().put("token", token).put("user_id", account.getString("user_id"));
	}

	private static JSONObject quota(JSONObject account) throws JSONException {
		return new JSONObject().put("vip_ask_num", account.getInt("vip_ask_num"))
				.put("sys_ask_num", account.getInt("sys_ask_num")).put("is_package", account.getInt("is_package"));
	}

	/** A new question; it uses up one of the month's package first, then one of the gifts. */
	private JSONObject ask(JSONObject account, Map<String, String> form, String host) throws Refused, JSONException {
		JSONObject grade = grade(number(form, "grade_id"));
		int subjectId = number(form, "subject_id");
		if (!subjectIds(grade).contains(subjectId)) {
			throw new Refused(400);
		}
		String counter = account.getInt("vip_ask_num") > 0 ? "vip_ask_num" : "sys_ask_num";
		if (account.getInt(counter) == 0) {
			throw new Refused(403);
		}
		JSONObject question = content(form, host).put("grade_id", grade.getInt("id")).put("subject_id", subjectId)
				.put("is_accept", 0).put("dialog", new JSONArray());
		account.put(counter, account.getInt(counter) - 1);
		account.getJSONArray("questions").put(question);
		return quota(account).put("ask_id", question.getInt("id"));
	}

	/** The user's questions, newest first, page_size of them after the question offset (0: from the start). */
	private JSONObject myQuestions(JSONObject account, Map<String, String> form) throws Refused, JSONException {
		List<JSONObject> questions = list(account, "questions");
		questions.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		int offset = number(form, "offset");
		List<JSONObject> rest = new ArrayList<JSONObject>();
		for (JSONObject question : questions) {
			if (offset == 0 || question.getInt("id") < offset) {
				rest.add(question);
			}
		}
		JSONArray page = new JSONArray();
		for (JSONObject question : page(rest, form)) {
			page.put(names(new JSONObject().put("id", question.getInt("id")).put("content_type", question.getInt("content_type"))
					.put("is_accept", question.getInt("is_accept")).put("subject_id", question.getString("subject_id"))
					.put("grade_id", question.getString("grade_id")).put("content", question.getString("content"))
					.put("content_url", question.getString("content_url")).put("create_time", question.getString("create_time")),
					question));
		}
		return new JSONObject().put("last_page", page.length() < rest.size() ? 0 : 1).put("data_list", page);
	}

	private JSONObject details(JSONObject account, JSONObject question) throws JSONException {
		JSONObject reply = new JSONObject().put("questioner", entry(question, account, question));
		JSONObject answer = question.optJSONObject("answer");
		if (answer != null) {
			reply.put("respondent", entry(answer, answer, question));
		}
		return reply;
	}

	/** The follow-ups of a question in the order they were written, page_size after the entry offset. */
	private JSONObject dialog(JSONObject account, JSONObject question, Map<String, String> form) throws Refused, JSONException {
		int offset = number(form, "offset");
		List<JSONObject> rest = new ArrayList<JSONObject>();
		for (JSONObject entry : list(question, "dialog")) {
			if (entry.getInt("id") > offset) {
				rest.add(entry);
			}
		}
		JSONArray page = new JSONArray();
		for (JSONObject entry : page(rest, form)) {
			JSONObject writer = entry.getInt("is_ask") == 1 ? account : question.getJSONObject("answer");
			page.put(entry(entry, writer, question).put("is_ask", entry.getInt("is_ask")));
		}
		return new JSONObject().put("last_page", page.length() < rest.size() ? 0 : 1).put("data_list", page);
	}

	/** A follow-up of the asker, while the answer is neither accepted nor turned down. */
	private JSONObject followUp(JSONObject account, JSONObject question, Map<String, String> form, String host)
			throws Refused, JSONException {
		if (question.getInt("is_accept") >= 2) {
			throw new Refused(400);
		}
		JSONObject entry = content(form, host).put("is_ask", 1);
		question.getJSONArray("dialog").put(entry);
		return new JSONObject().put("id", entry.getInt("id"));
	}

	/** Accepts (2) or turns down (3) the answer of a question that has one and is not yet settled. */
	private JSONObject accept(JSONObject question, int isAccept) throws Refused, JSONException {
		if ((isAccept != 2 && isAccept != 3) || question.getInt("is_accept") != 1) {
			throw new Refused(400);
		}
		question.put("is_accept", isAccept);
		return new JSONObject().put("is_accept", isAccept);
	}

	/** Rates the teacher who answered an accepted question, once, with 1 to 5 stars. */
	private JSONObject appraise(JSONObject question, Map<String, String> form) throws Refused, JSONException {
		int rank = number(form, "rank");
		JSONObject answer = question.optJSONObject("answer");
		if (question.getInt("is_accept") != 2 || question.has("appraise") || rank < 1 || rank > 5
				|| number(form, "regarded_user_id") != answer.getInt("user_id")) {
			throw new Refused(400);
		}
		question.put("appraise", new JSONObject().put("rank", rank).put("content", form.getOrDefault("content", "")));
		return new JSONObject().put("ask_id", question.getInt("id"));
	}

	/** Text (content_type 1) or a picture (2, Base64 in content_byte) with a new id and the time now. */
	private JSONObject content(Map<String, String> form, String host) throws Refused, JSONException {
		int type = number(form, "content_type");
		String text = form.getOrDefault("content", "");
		String url = "";
		if (type == 2 && form.containsKey("content_byte")) {
			String name = (files.size() + 1) + ".jpg";
			files.put(name, Base64.getMimeDecoder().decode(form.get("content_byte")));
			url = host + FILES + name;
		} else if (type != 1 || text.isEmpty()) {
			throw new Refused(400);
		}
		int id = data.getInt("next_id");
		data.put("next_id", id + 1);
		return new JSONObject().put("id", id).put("content_type", type).put("content", text).put("content_url", url)
				.put("create_time", String.valueOf(System.currentTimeMillis()));
	}

	/** A question, answer or follow-up as the module reads it, written by the given user. */
	private JSONObject entry(JSONObject entry, JSONObject writer, JSONObject question) throws JSONException {
		return names(new JSONObject().put("id", entry.getInt("id")).put("content", entry.getString("content"))
				.put("content_type", entry.getInt("content_type")).put("content_url", entry.getString("content_url"))
				.put("create_time", entry.getString("create_time")).put("is_accept", question.getInt("is_accept"))
				.put("user_id", writer.getInt("user_id")).put("user_name", writer.getString("user_name")), question);
	}

	private JSONObject names(JSONObject reply, JSONObject question) throws JSONException {
		return reply.put("grade_name", byId(list(data, "grades"), question.getInt("grade_id")).getString("grade"))
				.put("subject_name", byId(list(data, "subjects"), question.getInt("subject_id")).getString("subject"));
	}

	private static JSONObject question(JSONObject account, int id) throws Refused {
		JSONObject question = byId(list(account, "questions"), id);
		if (question == null) {
			throw new Refused(404);
		}
		return question;
	}

	private JSONObject grade(int id) throws Refused {
		JSONObject grade = byId(list(data, "grades"), id);
		if (grade == null) {
			throw new Refused(400);
		}
		return grade;
	}

	private static JSONObject byId(List<JSONObject> items, int id) {
		for (JSONObject item : items) {
			if (item.optInt("id") == id) {
				return item;
			}
		}
		return null;
	}

	private static List<Integer> subjectIds(JSONObject grade) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray array = grade.getJSONArray("subjects");
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getInt(i));
		}
		return ids;
	}

	private static List<JSONObject> page(List<JSONObject> items, Map<String, String> form) throws Refused {
		return items.subList(0, Math.min(items.size(), number(form, "page_size")));
	}

	private static List<JSONObject> list(JSONObject owner, String name) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = owner.optJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	private static int number(Map<String, String> form, String key) throws Refused {
		try {
			return Integer.parseInt(form.getOrDefault(key, ""));
		} catch (NumberFormatException e) {
			throw new Refused(400);
		}
	}

	/** The form as the module posts it: values are mostly not URL-encoded, so one that does not decode is refused. */
	private static Map<String, String> form(byte[] body) throws Refused {
		try {
			return BackendServer.form(new String(body, StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			throw new Refused(400);
		}
	}
}
