// Stand-in for the LiteHttp client (com.litesuits.http), which no Maven Central jar provides:
// executes a Request with HttpURLConnection and returns its Response.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LiteHttpClient {

	public static LiteHttpClient newApacheHttpClient(Context context) {
		return new LiteHttpClient();
	}

	/** Never throws: a failed request gives a Response without status. */
	public Response execute(Request request) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getFullUrl()).openConnection();
			conn.setRequestMethod(request.getMethod() == HttpMethod.Post ? "POST" : "GET");
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			return new Response(new Response.HttpStatus(code), body.toString("UTF-8"));
		} catch (Exception e) {
			return new Response(null, null);
		}
	}
}
