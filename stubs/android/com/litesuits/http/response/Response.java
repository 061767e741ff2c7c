// Stand-in for LiteHttp's response (com.litesuits.http.response.Response): HTTP status and body text.
package com.litesuits.http.response;

public class Response {

	public static class HttpStatus {
		private final int code;

		public HttpStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private final HttpStatus status;
	private final String body;

	public Response(HttpStatus status, String body) {
		this.status = status;
		this.body = body;
	}

	/** Null when the request failed before a status arrived. */
	public HttpStatus getHttpStatus() {
		return status;
	}

	public String getString() {
		return body;
	}
}
