package com.seldenia.tutor100.bean;

public class TokenInfo {
	public String token;
	public String userId;
	public String ret;
	public String refresh_token;
	public String expires_in;
	public String msg;
}
