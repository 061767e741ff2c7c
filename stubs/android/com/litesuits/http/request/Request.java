// Stand-in for LiteHttp's request (com.litesuits.http.request.Request): an address, a method and
// parameters that are appended to the address, URL-encoded.
package com.litesuits.http.request;

import com.litesuits.http.request.param.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Request {

	private final StringBuilder url;
	private HttpMethod method = HttpMethod.Get;

	public Request(String url) {
		this.url = new StringBuilder(url);
	}

	public Request setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public Request addUrlParam(String key, String value) {
		try {
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public String getFullUrl() {
		return url.toString();
	}
}
