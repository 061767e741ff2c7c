package com.seldenia.tutor100.net;

/**
 * A reply of the tutor backend: state code 0 with the body when the server answered HTTP 200,
 * otherwise the HTTP status as the state code and no body.
 */
public class HttpData {
	private final int stateCode;
	private final byte[] byteArray;

	public HttpData(int stateCode, byte[] byteArray) {
		this.stateCode = stateCode;
		this.byteArray = byteArray;
	}

	public int getStateCode() {
		return stateCode;
	}

	/** The reply body, or null when there is none. */
	public byte[] getByteArray() {
		return byteArray;
	}

	public static class StateCode {
		public static final int OK = 0;

		public static String getDescription(int stateCode) {
			switch (stateCode) {
			case 400:
				return "请求参数有误";
			case 401:
				return "登录已失效，请重新进入答疑";
			case 403:
				return "当前可提问次数为0";
			case 404:
				return "问题不存在";
			case 500:
				return "服务器出错了，请稍后再试";
			default:
				return "请求失败(" + stateCode + ")";
			}
		}
	}
}
