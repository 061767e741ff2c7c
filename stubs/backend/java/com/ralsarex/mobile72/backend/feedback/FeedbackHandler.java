// Stand-in for the feedback and NPS servers of the cmcc feedback library (cmcc.js.rdc.libuserrequest,
// hosts CommPackage.SERVER_ADDR and SERVER_ADDR2), which can't be had. It reads the requests as
// CommFeedBack builds them and keeps, per device, the reports and scores it was sent.
package com.ralsarex.mobile72.backend.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHandler implements HttpHandler {
	/** Feedback report: form body msg=JSON; reply {flag: 1 accepted / 0 refused, msg}. */
	public static final String REPORT_PATH = "/feedback/report";
	/** NPS score (satisfaction score with ?satisfaction=1): JSON body; reply {result: 0 ok / 1 refused, message}. */
	public static final String NPS_PATH = "/advice/nps";

	private final Map<String, Integer> reports = new HashMap<String, Integer>();
	private final Map<String, List<Integer>> scores = new HashMap<String, List<Integer>>();

	public static void register(HttpServer server) {
		FeedbackHandler handler = new FeedbackHandler();
		server.createContext(REPORT_PATH, handler);
		server.createContext(NPS_PATH, handler);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject reply;
		try {
			synchronized (this) {
				if (exchange.getRequestURI().getPath().startsWith(REPORT_PATH)) {
					reply = report(body);
				} else {
					String query = exchange.getRequestURI().getQuery();
					reply = score(body, query != null && query.contains("satisfaction=1") ? "sfn" : "nps");
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject report(String body) throws JSONException {
		// The library sends "msg=" and the JSON as it is, not URL-encoded.
		JSONObject pack = parse(body.startsWith("msg=") ? body.substring(4) : "");
		String content = pack.optJSONObject("fbinfo") == null ? "" : pack.getJSONObject("fbinfo").optString("content");
		if (pack.optString("check").isEmpty() || content.isEmpty()) {
			return new JSONObject().put("flag", 0).put("msg", "反馈内容为空");
		}
		String device = device(pack);
		int count = reports.getOrDefault(device, 0) + 1;
		reports.put(device, count);
		return new JSONObject().put("flag", 1).put("msg", "已收到第" + count + "条反馈");
	}

	/** Scores are whole numbers 0..10; the reply gives the device's average of the kind. */
	private JSONObject score(String body, String kind) throws JSONException {
		JSONObject pack = parse(body);
		JSONObject info = pack.optJSONObject("fbinfo");
		int value;
		try {
			value = Integer.parseInt(info == null ? "" : info.optString(kind));
		} catch (NumberFormatException e) {
			value = -1;
		}
		if (pack.optString("check").isEmpty() || value < 0 || value > 10) {
			return new JSONObject().put("result", 1).put("message", "评分无效");
		}
		List<Integer> list = scores.computeIfAbsent(kind + ":" + device(pack), k -> new ArrayList<Integer>());
		list.add(value);
		double average = list.stream().mapToInt(Integer::intValue).average().orElse(0);
		return new JSONObject().put("result", 0)
				.put("message", String.format("评分%d已记录，平均%.1f", value, average));
	}

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static String device(JSONObject pack) {
		JSONObject device = pack.optJSONObject("deviceinfo");
		JSONObject user = pack.optJSONObject("userinfo");
		return (device == null ? "" : device.optString("deviceid")) + "/" + (user == null ? "" : user.optString("phone"));
	}
}
