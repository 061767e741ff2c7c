// Stand-in for the OAuth token service that com.telnenix.school.social's AuthTask signs in against
// (auth.AuthHelper posts a form), which can't be had. A plain sign-in stand-in: it holds no accounts,
// checks no secrets and keeps nothing; any client that names itself and a grant type gets a new bearer
// token, any other request the OAuth error invalid_request (HTTP 400).
package com.ralsarex.mobile72.backend.social;

import com.ralsarex.mobile72.backend.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthHandler implements HttpHandler {
	public static final String PATH = "/social/oauth/token";
	private static final int EXPIRES_IN = 7200;

	public static void register(HttpServer server) {
		server.createContext(PATH, new OAuthHandler());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = BackendServer.form(new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8));
		String client = form.getOrDefault("client_id", "");
		int status;
		JSONObject reply = new JSONObject();
		try {
			if (!"POST".equals(exchange.getRequestMethod()) || client.isEmpty()
					|| form.getOrDefault("grant_type", "").isEmpty()) {
				status = 400;
				reply.put("error", "invalid_request");
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				status = 200;
				reply.put("access_token", token).put("token_type", "bearer").put("expires_in", EXPIRES_IN);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
