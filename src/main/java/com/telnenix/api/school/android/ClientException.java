package com.telnenix.api.school.android;

/**
 * 接口调用失败。statusCode 为 HTTP 状态码（400 令牌过期，401/404 认证失败），message 为服务端的回复内容；
 * 网络或解析失败时 statusCode 为 0。
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;

	public ClientException(String message) {
		super(message);
	}

	public ClientException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
