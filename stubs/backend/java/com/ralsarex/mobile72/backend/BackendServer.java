// Stand-in for the app's backend (the server behind ApiConfig.baseUrl, which can't be had): a small
// HTTP server on the loopback interface that reads each request as request/JsonPostRequest and
// request/MultipartRequest build it, answers from its in-memory State and serves uploaded files.
// Started by `mvn -Pbackend` (README) or in-process by the tests and StartApp.
package com.ralsarex.mobile72.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BackendServer {
	/** Port used when the system property backend.port is not set. */
	public static final int DEFAULT_PORT = 18072;
	private static final String FILES_PATH = "/files/";
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private static BackendServer running;

	private final HttpServer server;
	private final State state;
	private final Envelope envelope = Envelope.fromSettings();
	private final Commands commands = new Commands();

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		state = new State("http://127.0.0.1:" + port, FILES_PATH);
		// one class per feature area registers its commandtypes
		AccountCommands.register(commands);
		AppCommands.register(commands);
		FriendCommands.register(commands);
		ContactCommands.register(commands);
		FindCommands.register(commands);
		SettingsCommands.register(commands);
		MessageCommands.register(commands);
		ClassCommands.register(commands);
		HomeCommands.register(commands);
		FamilyCommands.register(commands);
		WebCommands.register(commands);
		server.createContext("/", this::exchange);
		ImGateway.register(server, state);
		H5Pages.register(server, state);
		// outside servers of the small libraries, on their own paths
		com.ralsarex.mobile72.backend.feedback.FeedbackHandler.register(server);
		com.ralsarex.mobile72.backend.social.OAuthHandler.register(server);
		com.ralsarex.mobile72.backend.tutor.TutorBackend.register(server);
		server.start();
	}

	/** Starts the stand-in on the port of the system property backend.port, once per class loader. */
	public static synchronized BackendServer startOnce() throws IOException {
		if (running == null) {
			running = new BackendServer(Integer.getInteger("backend.port", DEFAULT_PORT));
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = startOnce();
		System.out.println("backend stand-in listening on http://127.0.0.1:" + backend.server.getAddress().getPort());
	}

	public State state() {
		return state;
	}

	private void exchange(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(FILES_PATH)) {
				byte[] file = state.file(path.substring(FILES_PATH.length()));
				String type = URLConnection.guessContentTypeFromName(path);
				reply(exchange, file == null ? 404 : 200, type == null ? "application/octet-stream" : type,
						file == null ? new byte[0] : file);
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> fields = new HashMap<String, String>();
			Map<String, String> fileUrls = new HashMap<String, String>();
			Matcher boundary = BOUNDARY.matcher(contentType);
			if (contentType.startsWith("multipart/form-data") && boundary.find()) {
				for (Multipart.Part part : Multipart.parse(body, boundary.group(1))) {
					if (part.fileName == null) {
						fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
					} else {
						fileUrls.put(part.name, state.storeFile(part.fileName, part.content));
					}
				}
			} else {
				fields.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			JSONObject answer;
			try {
				Call call = envelope.open(fields);
				if (call.commandtype.isEmpty()) {
					call.commandtype = path.substring(path.lastIndexOf('/') + 1);
				}
				call.state = state;
				call.fileUrls = fileUrls;
				answer = dispatch(call);
			} catch (Envelope.Refused refused) {
				answer = Call.error(refused.ret, refused.getMessage());
			}
			System.out.println("[backend] " + path + " -> ret " + answer.optInt("ret"));
			reply(exchange, 200, "text/plain; charset=utf-8",
					envelope.seal(answer.toString()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject dispatch(Call call) throws Exception {
		synchronized (state) {
			Commands.Command command = commands.get(call.commandtype);
			if (command == null) {
				return Call.error(-3, "未知的请求: " + call.commandtype);
			}
			if (commands.needsToken(call.commandtype)) {
				call.session = state.session(call.token);
				if (call.session == null) {
					return Call.error(-10000, "登录已失效，请重新登录");
				}
			}
			return command.run(call);
		}
	}

	/** A URL-encoded form (a request body or an address's query; null is empty): its names and values. */
	public static Map<String, String> form(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
