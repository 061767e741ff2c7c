package com.telnenix.api.school.android;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** OAuth2 访问令牌（/oauth/token 的回复）。 */
public class Token implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("access_token")
	private String token;

	@SerializedName("refresh_token")
	private String refreshToken;

	@SerializedName("expires_in")
	private long expiresIn;

	public String getToken() {
		return token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
