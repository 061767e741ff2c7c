// Stand-in for the app's backend: what the H5 pages' native side sends. h5AndNativeUploadFile
// (NewWebViewActivity: a picture attached to a page's form) keeps {userId, fileUrl, fileType,
// jsonString} in "h5Uploads" and hands the page's jsonString back; joinPhotoWall (SendToPhotoWallActivity)
// adds {zpId, wallId, studentId, userId, picUrl, content} to "photoWall", at most PHOTO_LIMIT photos
// a user a wall; shareChannel (ShareHelper) gives a short link /s/<code> for a URL ("shareLinks",
// followed by H5Pages); shareToClass and sendTalk (SharetoClassActivity) post to the class circle,
// "talks" {id, classIds, senderId, senderName, title, content, picurl, url, type, time}; shareLog
// keeps the share records in "shareLogs". H5Pages lists what these store.
package com.ralsarex.mobile72.backend;

import static com.ralsarex.mobile72.backend.Call.userId;

import java.net.URI;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WebCommands {
	static final int PHOTO_LIMIT = 3;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void register(Commands commands) {
		commands.add("h5AndNativeUploadFile", true, WebCommands::upload);
		commands.add("joinPhotoWall", true, WebCommands::joinPhotoWall);
		commands.add("shareChannel", true, WebCommands::shareChannel);
		commands.add("shareToClass", true, call -> talk(call, call.param("classIds"), call.param("title"), "分享成功"));
		commands.add("sendTalk", true, call -> talk(call, call.param("classids"), "", "发表成功"));
		commands.add("shareLog", true, call -> {
			call.state.list("shareLogs").put(new JSONObject().put("userId", userId(call))
					.put("shareTypeId", call.param("shareTypeId")).put("shareType", call.param("shareType"))
					.put("shareToName", call.param("shareToName")));
			return Call.ok();
		});
	}

	/** The photos a user put on a wall. */
	static int photosOf(State state, String wallId, long userId) {
		JSONArray photos = state.list("photoWall");
		int count = 0;
		for (int i = 0; i < photos.length(); i++) {
			JSONObject photo = photos.optJSONObject(i);
			count += wallId.equals(photo.optString("wallId")) && photo.optLong("userId") == userId ? 1 : 0;
		}
		return count;
	}

	private static JSONObject upload(Call call) throws JSONException {
		String fileUrl = call.fileUrls.get("fileupload");
		if (fileUrl == null) {
			return Call.error(1, "未收到文件");
		}
		call.state.list("h5Uploads").put(new JSONObject().put("userId", userId(call)).put("fileUrl", fileUrl)
				.put("fileType", call.param("fileType")).put("jsonString", call.param("jsonString")));
		return Call.ok().put("fileUrl", fileUrl).put("jsonString", call.param("jsonString"));
	}

	private static JSONObject joinPhotoWall(Call call) throws JSONException {
		String wallId = call.param("shareid");
		if (call.param("picUrl").isEmpty() || wallId.isEmpty()) {
			return Call.error(1, "请先上传照片");
		}
		if (photosOf(call.state, wallId, userId(call)) >= PHOTO_LIMIT) {
			return Call.error(2, "每人最多上传" + PHOTO_LIMIT + "张照片");
		}
		JSONArray photos = call.state.list("photoWall");
		long zpId = photos.length() == 0 ? 1 : photos.optJSONObject(photos.length() - 1).optLong("zpId") + 1;
		photos.put(new JSONObject().put("zpId", zpId).put("wallId", wallId).put("studentId", call.param("studentId"))
				.put("userId", userId(call)).put("picUrl", call.param("picUrl")).put("content", call.param("content")));
		return Call.ok().put("zp_id", String.valueOf(zpId));
	}

	private static JSONObject shareChannel(Call call) throws JSONException {
		URI url;
		try {
			url = new URI(call.param("url"));
		} catch (java.net.URISyntaxException e) {
			url = null;
		}
		if (url == null || url.getScheme() == null || url.getRawAuthority() == null) {
			return Call.error(1, "无法分享该地址");
		}
		JSONArray links = call.state.list("shareLinks");
		int code = links.length() + 1;
		links.put(new JSONObject().put("code", code).put("url", url.toString()));
		return Call.ok().put("data", url.getScheme() + "://" + url.getRawAuthority() + H5Pages.SHORT + code);
	}

	/** A post to the class circle of each of the comma-separated classes. */
	private static JSONObject talk(Call call, String classIds, String title, String done) throws JSONException {
		if (classIds.isEmpty()) {
			return Call.error(1, "请选择班级");
		}
		JSONArray talks = call.state.list("talks");
		JSONArray classes = new JSONArray();
		for (String id : classIds.split(",")) {
			classes.put(Long.parseLong(id.trim()));
		}
		talks.put(new JSONObject().put("id", talks.length() + 1).put("classIds", classes)
				.put("senderId", userId(call)).put("senderName", call.session.user.optString("userName"))
				.put("title", title).put("content", call.param("content")).put("picurl", call.param("picurl"))
				.put("url", call.param("url")).put("type", call.param("type"))
				.put("time", LocalDateTime.now().format(TIME)));
		return Call.ok().put("msg", done);
	}
}
