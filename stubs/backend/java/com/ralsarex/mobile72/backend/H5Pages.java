// Stand-in for the app's backend: the H5 pages under /educloud2/ucenter/ that the app's web screens
// open (NewWebViewActivity, CommonWebViewActivity, WebView*Activity, SubscribeActivity). A page is
// asked for with one of the app's envelopes: the signed POST of ShareHelper.buildSignedParams
// (checked as Envelope checks API calls; the session token names the user), the "activitys" POST
// (extend = userId,userType,time,random DES-encrypted with the fixed key, sig by AltParamSigner's
// rule over extend and origin), or appToken=<session token>; the filter page is also served to a
// plain GET. A refused envelope gets 403, an unknown page 404. Each page shows the state it is
// computed from, and its script calls the app's bridge (injs.xxx(...)) as a page does.
// Short links of shareChannel (/s/<code>[/<channel>]) redirect to their URL. A class's QR code
// (/qrcode/classroom/<id>.png, its classroomQrCode) is a PNG of its invitation page's address.
package com.ralsarex.mobile72.backend;

import com.ralsarex.mobile72.js.utils.DesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class H5Pages {
	static final String UCENTER = "/educloud2/ucenter/";
	static final String SHORT = "/s/";
	static final String QR_CODE = "/qrcode/classroom/";
	private static final int QR_SIZE = 240;
	/** The fields of the envelope a page was asked for with, which its forms carry on to the next page. */
	private static final String[] ENVELOPE = { "extend", "origin", "commandtype", "secretVersion", "secretStr", "sig",
			"appToken", "userType" };
	/** The secret utils.AltParamSigner appends before hashing. */
	private static final String ALT_SIGN_SECRET = "ALT_SIGN_SECRET_PLACEHOLDER";

	private final State state;
	private final Envelope envelope = Envelope.fromSettings();
	private final Envelope fixedKey;

	private H5Pages(State state) throws Exception {
		this.state = state;
		fixedKey = new Envelope(System.getProperty(DesCipher.FIXED_KEY_PROPERTY, DesCipher.DEFAULT_FIXED_KEY));
	}

	static void register(HttpServer server, State state) {
		try {
			H5Pages pages = new H5Pages(state);
			server.createContext(UCENTER, pages::page);
			server.createContext(SHORT, pages::shortLink);
			server.createContext(QR_CODE, pages::qrCode);
		} catch (Exception e) {
			throw new IllegalStateException("fixed DES key unusable", e);
		}
	}

	private void page(HttpExchange exchange) throws IOException {
		int status = 200;
		String html;
		try {
			String path = exchange.getRequestURI().getPath().substring(UCENTER.length());
			boolean post = "POST".equals(exchange.getRequestMethod());
			Map<String, String> form = BackendServer.form(post ? new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
			JSONObject params = new JSONObject();
			JSONObject user = null;
			State.Session session = null;
			synchronized (state) {
				if (form.containsKey("secretStr")) {
					Call call = envelope.open(form);
					session = state.session(call.token);
					params = call.params;
				} else if ("activitys".equals(form.get("origin"))) {
					user = activitysUser(form);
				} else if (form.containsKey("appToken")) {
					session = state.session(form.get("appToken"));
				}
				user = session == null ? user : session.user;
				// the address's query (a scanned class code's classId) and a page form's own fields
				Map<String, String> plain = BackendServer.form(exchange.getRequestURI().getRawQuery());
				plain.putAll(form);
				for (Map.Entry<String, String> field : plain.entrySet()) {
					if (!params.has(field.getKey()) && !Arrays.asList(ENVELOPE).contains(field.getKey())) {
						params.put(field.getKey(), field.getValue());
					}
				}
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + UCENTER;
				html = user == null && !path.equals("H5resource/findResLable") ? null
						: render(path, user, session == null ? 0 : session.role, params, form, base);
			}
			if (user == null && html == null) {
				status = 403;
				html = page("无法访问", "<p>登录已失效，请重新登录</p>", "");
			} else if (html == null) {
				status = 404;
				html = page("页面不存在", "<p>" + esc(path) + "</p>", "");
			}
		} catch (Envelope.Refused refused) {
			status = 403;
			html = page("无法访问", "<p>" + esc(refused.getMessage()) + "</p>", "");
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			html = page("出错了", "<p>" + esc(String.valueOf(e)) + "</p>", "");
		}
		System.out.println("[backend] page " + exchange.getRequestURI().getPath() + " -> " + status);
		reply(exchange, status, html);
	}

	/** The user an "activitys" envelope names, or null when its signature or extend is wrong. */
	private JSONObject activitysUser(Map<String, String> form) throws Exception {
		String signed = URLEncoder.encode("extend=" + form.get("extend") + "origin=" + form.get("origin")
				+ ALT_SIGN_SECRET, StandardCharsets.UTF_8);
		if (!Envelope.md5(signed).toUpperCase().equals(form.get("sig"))) {
			throw new Envelope.Refused(-1, "签名校验失败");
		}
		return state.userById(Long.parseLong(fixedKey.decrypt(form.get("extend")).split(",")[0]));
	}

	/** The page at path for the user in a role (1 teacher, 3 parent; 0 unknown), asked for with form. */
	private String render(String path, JSONObject user, int role, JSONObject params, Map<String, String> form, String base)
			throws JSONException {
		String[] parts = path.split("/");
		String id = parts[parts.length - 1];
		if (path.equals("html5/friend/profile")) {
			return profile(params.optString("userid").isEmpty() ? user
					: state.userById(params.optLong("userid")), user, base);
		} else if (path.equals("homeSchoolH5/homeSchool") || path.equals("officeMsgH5/officeMsg")) {
			return messages(params.optString("messageId"), user, path.startsWith("office"));
		} else if (path.equals("homeSchoolH5/classCircle")) {
			return classCircle(params, base);
		} else if (path.equals("H5resource/findResLable")) {
			return labels();
		} else if (path.equals("H5resource/index")) {
			return resources();
		} else if (path.startsWith("activityZp/index/")) {
			return photoWall(id, user);
		} else if (path.equals("html5/feedback/index")) {
			return feedback(user);
		} else if (path.equals("H5app/index")) {
			return plugins();
		} else if (path.equals("sub/html5/index")) {
			return subscriptions(base);
		} else if (path.startsWith("sub/html5/index/")) {
			JSONObject sub = find("subscriptions", "id", id);
			return sub == null ? null : page(sub.optString("name"), "<p>" + esc(sub.optString("intro")) + "</p>",
					js("openFriendInf", sub.optString("ownerId")) + js("delSubscibe00", Long.parseLong(id)));
		} else if (path.equals("h5reg/toInvitation")) {
			return invitation(params.optLong("classId"), user, role, form, base);
		} else if (path.equals("html5/child/getChildList")) {
			return choices(params.optLong("classId"), "选择孩子", user.optJSONArray("children"), "id", "name", "childId",
					form, base);
		} else if (path.equals("h5reg/toSubjectPage")) {
			return choices(params.optLong("classid"), "选择任教科目", state.list("subjects"), "subjectId", "subjectName",
					"subjectId", form, base);
		} else if (path.equals("h5reg/applyJoin")) {
			return apply(params, user);
		} else if (path.equals("help/html5/toAppHelpIndex")) {
			return help();
		}
		return null;
	}

	/** A class's invitation address, which its QR code holds. */
	static String invitation(State state, long classroomId) {
		return state.address + UCENTER + "h5reg/toInvitation?classId=" + classroomId;
	}

	/**
	 * A class's invitation (search result, QR code, shared link): the class, and for one not in it
	 * yet the apply button, to the subject page (teacher) or the child list (parent).
	 */
	private String invitation(long classroomId, JSONObject user, int role, Map<String, String> form, String base) {
		JSONObject classroom = state.classroom(classroomId);
		if (classroom == null) {
			return null;
		}
		String body = "<p>" + esc(classroom.optString("classroomName")) + " " + esc(classroom.optString("schoolName"))
				+ " " + esc(classroom.optString("createPersonName")) + "</p>";
		if (state.classRole(classroomId, user.optLong("userId"), role) >= 0) {
			body += "<p>已加入</p>";
		} else if (role == 1) {
			body += form(base + "h5reg/toSubjectPage", hidden(form, "classid", classroomId), "申请加入");
		} else {
			body += form(base + "html5/child/getChildList", hidden(form, "classId", classroomId), "申请加入");
		}
		return page("班级信息", body, js("modifyH5Title", "班级信息", "0"));
	}

	/** What to apply to a class with: the user's children or the subjects to teach, one form each. */
	private String choices(long classroomId, String title, JSONArray items, String idKey, String nameKey, String field,
			Map<String, String> form, String base) {
		JSONObject classroom = state.classroom(classroomId);
		if (classroom == null) {
			return null;
		}
		StringBuilder body = new StringBuilder("<p>" + esc(classroom.optString("classroomName")) + "</p>");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			body.append(form(base + "h5reg/applyJoin", hidden(form, "classId", classroomId, field, item.optString(idKey)),
					item.optString(nameKey)));
		}
		return page(title, body.toString(), js("modifyH5Title", title, "0"));
	}

	/**
	 * Records an application to a class: a parent's with one of its children (childId), a teacher's
	 * with the subject it teaches (subjectId). While the class requires validation the member waits
	 * for the manager (getClassroomRemListByCId, approveJoinClassroom); the page then closes.
	 */
	private String apply(JSONObject params, JSONObject user) throws JSONException {
		long classroomId = params.optLong("classId");
		JSONObject classroom = state.classroom(classroomId);
		JSONObject child = params.has("childId") ? find(user.optJSONArray("children"), "id", params.optString("childId")) : null;
		JSONObject subject = params.has("subjectId") ? find(state.list("subjects"), "subjectId", params.optString("subjectId"))
				: null;
		if (classroom == null || (child == null) == (subject == null)) {
			return null;
		}
		long childId = child == null ? 0 : child.optLong("id");
		JSONArray members = state.list("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.optJSONObject(i);
			if (member.optLong("classroomId") == classroomId && member.optLong("userId") == user.optLong("userId")
					&& member.optLong("studentId") == childId && member.optInt("userRole") == (child == null ? 1 : 3)) {
				return page("申请加入班级", "<p>已申请过</p>", js("finishWebview"));
			}
		}
		JSONObject member = state.joinClassroom(classroomId, user, childId);
		if (subject != null) {
			member.put("subjectList", new JSONArray().put(subject));
		}
		String done = member.optInt("memberState") == 0 ? "已加入" : "已申请加入，等待班级管理员审核：";
		return page("申请加入班级", "<p>" + esc(done + classroom.optString("classroomName")) + "</p>",
				js("modifyH5Title", "申请加入班级", "0") + js("finishWebview"));
	}

	/** The help centre of the side menu: the helpTopics. */
	private String help() {
		StringBuilder body = new StringBuilder();
		JSONArray topics = state.list("helpTopics");
		for (int i = 0; i < topics.length(); i++) {
			body.append("<h2>").append(esc(topics.optJSONObject(i).optString("title"))).append("</h2><p>")
					.append(esc(topics.optJSONObject(i).optString("answer"))).append("</p>");
		}
		return page("帮助中心", body.toString(), js("modifyH5Title", "帮助中心", "0"));
	}

	/** A person's profile: its avatar, name and phone; on the user's own, a new avatar (uploadHtmlPic). */
	private String profile(JSONObject who, JSONObject user, String base) {
		if (who == null) {
			return null;
		}
		String id = who.optString("userId");
		String name = who.optString("userName");
		String phone = who.optString("account");
		String avatar = who.optString("avatar").isEmpty() ? "" : "<img src=\"" + esc(who.optString("avatar")) + "\"/>";
		return page(name, avatar + "<p>" + esc(name) + " " + esc(phone) + "</p>",
				js("modifyH5Title", name + "的资料", "0") + js("hideH5Title00", 1)
						+ (id.equals(user.optString("userId")) ? js("uploadHtmlPic", 0) : "")
						+ js("sendHtmlChat0", id, name, who.optString("userType"))
						+ js("callHtmlPhone", phone) + js("sendMessageH5", phone, "")
						+ js("HtmlDetailP00", base + "homeSchoolH5/classCircle") + js("viewFallBack0", 0)
						+ js("finishWebview"));
	}

	/**
	 * The user's office messages or class messages ("messages" of MessageCommands, the user's own copy
	 * of each that the user sent or that has reached the user), with their pictures, or the one with
	 * messageId, of either kind: its sender may edit it again, an office message's receiver answers the
	 * sender, another message's receiver chats with the sender.
	 */
	private String messages(String messageId, JSONObject user, boolean office) {
		long me = user.optLong("userId");
		String title = office ? "办公短信" : "通知";
		StringBuilder body = new StringBuilder();
		StringBuilder script = new StringBuilder(js("modifyH5Title", messageId.isEmpty() ? title : "消息详情", "0"));
		JSONArray messages = state.list("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.optJSONObject(i);
			boolean sent = m.optLong("senderId") == me;
			if (!MessageCommands.visible(m, me, sent) || (messageId.isEmpty()
					? office != MessageCommands.OFFICE.equals(m.optString("smsMessageType")) : !messageId.equals(m.optString("id")))) {
				continue;
			}
			body.append("<div>").append(esc(m.optString("senderName"))).append(": ")
					.append(esc(m.optString("messageContent"))).append(" ").append(esc(m.optString("showTime"))).append("</div>");
			for (String picture : m.optString("picUrls").split(",")) {
				body.append(picture.isEmpty() ? "" : "<img src=\"" + esc(picture) + "\">");
			}
			if (messageId.isEmpty()) {
				continue;
			} else if (sent) {
				script.append(js("editHtmlAgain", m.optString("id"), m.optString("recvTime"),
						m.optString("smsMessageType"), m.optString("showTime")));
			} else if ("1".equals(m.optString("smsMessageType"))) {
				// persons ticked one by one: the group the viewer was ticked in (userOrgIds is parallel to userIds)
				int ticked = Arrays.asList(m.optString("userIds").split(",")).indexOf(String.valueOf(me));
				script.append(js("replyOffice00", m.optString("senderName"), m.optString("orgIds").isEmpty()
						? m.optString("userOrgIds").split(",")[Math.max(ticked, 0)] : m.optString("orgIds").split(",")[0],
						m.optString("senderId")));
			} else {
				script.append(js("sendHtmlChat0", m.optString("senderId"), m.optString("senderName"), "1"));
			}
		}
		return !messageId.isEmpty() && body.length() == 0 ? null : page(title, body.toString(), script.toString());
	}

	/** The class circle: its posts (one with talkId, or those of classId), newest first. */
	private String classCircle(JSONObject params, String base) {
		StringBuilder body = new StringBuilder();
		StringBuilder script = new StringBuilder(js("shareToClassP", "班级圈", "来看看我们班的班级圈", "", "",
				base + "homeSchoolH5/classCircle", "2", "", "", "", "0"));
		JSONArray talks = state.list("talks");
		for (int i = talks.length() - 1; i >= 0; i--) {
			JSONObject talk = talks.optJSONObject(i);
			boolean inClass = params.optString("classId").isEmpty()
					|| talk.optJSONArray("classIds").toString().matches(".*\\b" + params.optLong("classId") + "\\b.*");
			if (!inClass || !(params.optString("talkId").isEmpty() || params.optString("talkId").equals(talk.optString("id")))) {
				continue;
			}
			body.append("<div>").append(esc(talk.optString("senderName"))).append(": ")
					.append(esc(talk.optString("content"))).append(" ").append(esc(talk.optString("time"))).append("</div>");
			script.append(js("ClassZone0002", talk.optString("id"), base + "homeSchoolH5/classCircle", "0"))
					.append(js("showPicture00", talk.optString("picurl"), talk.optString("senderName")));
		}
		return page("班级圈", body.toString(), script.toString());
	}

	/** The resource types to filter by, from the resources. */
	private String labels() {
		Set<String> types = new LinkedHashSet<String>();
		JSONArray resources = state.list("resources");
		for (int i = 0; i < resources.length(); i++) {
			types.add(resources.optJSONObject(i).optString("type"));
		}
		StringBuilder script = new StringBuilder(js("modifyH5Title", "筛选", ""));
		for (String type : types) {
			script.append(js("findResList00", type, "1", "0", type, ""));
		}
		return page("筛选", "<p>" + esc(String.join(" ", types)) + "</p>", script.toString());
	}

	private String resources() {
		StringBuilder body = new StringBuilder();
		StringBuilder script = new StringBuilder(js("modifyH5Title", "趣味资源", "1"));
		JSONArray resources = state.list("resources");
		for (int i = 0; i < resources.length(); i++) {
			JSONObject resource = resources.optJSONObject(i);
			body.append("<div>").append(esc(resource.optString("title"))).append("</div>");
			script.append(js("playHtmlVideo", resource.optString("videoUrl"), resource.optString("title")));
		}
		return page("趣味资源", body.toString(), script.toString());
	}

	/** A photo wall: its photos; the user may add as many as are left of PHOTO_LIMIT. */
	private String photoWall(String wallId, JSONObject user) {
		StringBuilder body = new StringBuilder();
		JSONArray photos = state.list("photoWall");
		for (int i = 0; i < photos.length(); i++) {
			JSONObject photo = photos.optJSONObject(i);
			if (wallId.equals(photo.optString("wallId"))) {
				body.append("<img id=\"zp").append(photo.optLong("zpId")).append("\" src=\"")
						.append(esc(photo.optString("picUrl"))).append("\"/>");
			}
		}
		long userId = user.optLong("userId");
		int left = WebCommands.PHOTO_LIMIT - WebCommands.photosOf(state, wallId, userId);
		return page("照片墙", body.toString(), js("upPhotoWall00", String.valueOf(userId), "{}", wallId, left)
				+ "function editPhoto(zpId){location.hash='zp'+zpId;}\n");
	}

	/** The feedback form: the pictures the user attached so far. */
	private String feedback(JSONObject user) {
		StringBuilder body = new StringBuilder();
		JSONArray uploads = state.list("h5Uploads");
		for (int i = 0; i < uploads.length(); i++) {
			JSONObject upload = uploads.optJSONObject(i);
			if (upload.optLong("userId") == user.optLong("userId")) {
				body.append("<img src=\"").append(esc(upload.optString("fileUrl"))).append("\"/>");
			}
		}
		return page("意见反馈", body.toString(), js("h5UploadFile0", "0", "0", "{\"field\":\"pic1\"}")
				+ js("h5GetFilePath") + "function refreshUploadMethod(url,json){}\nfunction callBackToH5FilePath(o){}\n");
	}

	private String plugins() {
		StringBuilder body = new StringBuilder();
		StringBuilder script = new StringBuilder();
		JSONArray plugins = state.list("plugins");
		for (int i = 0; i < plugins.length(); i++) {
			JSONObject plugin = plugins.optJSONObject(i);
			String name = plugin.optString("packageName");
			body.append("<div>").append(esc(name)).append(" v").append(esc(plugin.optString("packageVersion"))).append("</div>");
			script.append(js("OpenOtherAPK0", name, plugin.optString("downloadUrl"), name))
					.append(js("downloadApp00", "0", name, name + ".MainActivity", "", plugin.optString("downloadUrl"), "", "1"));
		}
		return page("应用", body.toString(), script.toString());
	}

	private String subscriptions(String base) {
		StringBuilder body = new StringBuilder();
		StringBuilder script = new StringBuilder();
		JSONArray subscriptions = state.list("subscriptions");
		for (int i = 0; i < subscriptions.length(); i++) {
			JSONObject sub = subscriptions.optJSONObject(i);
			String id = sub.optString("id");
			body.append("<div>").append(esc(sub.optString("name"))).append("</div>");
			script.append(js("mySubscibeClick", sub.optString("name"), base + "sub/html5/index/" + id,
					base + "sub/html5/index/" + id, id)).append(js("openFriendInf", sub.optString("ownerId")));
		}
		return page("订阅号", body.toString(), script.toString());
	}

	private void shortLink(HttpExchange exchange) throws IOException {
		String code = exchange.getRequestURI().getPath().substring(SHORT.length()).split("/")[0];
		JSONObject link = find("shareLinks", "code", code);
		if (link == null) {
			reply(exchange, 404, page("页面不存在", "", ""));
			return;
		}
		exchange.getResponseHeaders().set("Location", link.optString("url"));
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private JSONObject find(String list, String key, String value) {
		synchronized (state) {
			return find(state.list(list), key, value);
		}
	}

	private static JSONObject find(JSONArray items, String key, String value) {
		for (int i = 0; items != null && i < items.length(); i++) {
			if (value.equals(items.optJSONObject(i).optString(key))) {
				return items.optJSONObject(i);
			}
		}
		return null;
	}

	/** A class's QR code (classroomQrCode): its invitation address as a PNG. */
	private void qrCode(HttpExchange exchange) throws IOException {
		long id = Call.number(exchange.getRequestURI().getPath().substring(QR_CODE.length()).replace(".png", ""));
		if (find("classes", "classroomId", String.valueOf(id)) == null) {
			reply(exchange, 404, page("页面不存在", "", ""));
			return;
		}
		BitMatrix code;
		try {
			code = new QRCodeWriter().encode(invitation(state, id), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(exchange, 200, "image/png", png.toByteArray());
	}

	/** A form that posts its hidden fields to action, sent with a button showing label. */
	private static String form(String action, String fields, String label) {
		return "<form action=\"" + esc(action) + "\" method=\"post\">" + fields + "<button>" + esc(label) + "</button></form>";
	}

	/** Hidden fields: the envelope the page was asked for with, then the given name/value pairs. */
	private static String hidden(Map<String, String> form, Object... fields) {
		StringBuilder html = new StringBuilder();
		for (String key : ENVELOPE) {
			if (form.containsKey(key)) {
				html.append(input(key, form.get(key)));
			}
		}
		for (int i = 0; i < fields.length; i += 2) {
			html.append(input(String.valueOf(fields[i]), String.valueOf(fields[i + 1])));
		}
		return html.toString();
	}

	private static String input(String name, String value) {
		return "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\"/>";
	}

	/** A call of the bridge as a function of the page's script: function name(){injs.name(args);} */
	private static String js(String method, Object... args) {
		StringBuilder call = new StringBuilder("function ").append(method).append("(){injs.").append(method).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? "," : "").append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : args[i]);
		}
		return call.append(");}\n").toString();
	}

	private static String page(String title, String body, String script) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "<script>\n" + script + "</script></body></html>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String html) throws IOException {
		reply(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
