package com.seldenia.tutor100.net;

import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.base.Network;
import com.seldenia.tutor100.exception.NetWorkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the module's forms (k=v&k=v) to the tutor backend. Its base URL is the system property
 * tutor100.baseUrl (default: the backend stand-in on this machine). Every request but getToken also
 * carries the backend's token as the form field "token".
 */
public class HttpDataService {
	public static final String BASE_URL_PROPERTY = "tutor100.baseUrl";
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18072/tutor100";
	private static final int TIMEOUT = 15 * 1000;
	/** postRequest2 carries pictures (Base64 in the form), so it waits longer. */
	private static final int UPLOAD_TIMEOUT = 60 * 1000;

	/** Exchanges the host's access token for the backend's token; sent without a token. */
	public static HttpData getToken(String path, String params) throws IOException, NetWorkException {
		return post(path, params, false, TIMEOUT);
	}

	public static HttpData postRequest(String path, String params) throws IOException, NetWorkException {
		return post(path, params, true, TIMEOUT);
	}

	public static HttpData postRequest2(String path, String params) throws IOException, NetWorkException {
		return post(path, params, true, UPLOAD_TIMEOUT);
	}

	private static HttpData post(String path, String params, boolean withToken, int timeout)
			throws IOException, NetWorkException {
		if (!Network.isConnected(Constant.context)) {
			throw new NetWorkException("no network connection");
		}
		String body = params == null ? "" : params;
		if (withToken) {
			body = "token=" + Constant.TOKEN + (body.isEmpty() ? "" : "&" + body);
		}
		URL url = new URL(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return new HttpData(status, null);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					reply.write(buffer, 0, n);
				}
			}
			return new HttpData(HttpData.StateCode.OK, reply.size() == 0 ? null : reply.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
