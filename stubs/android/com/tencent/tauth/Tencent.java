// Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent; names as the app's obfuscated build
// calls them): no jar on Maven Central. Nothing can be signed in through QQ here: sign-in reports
// an error, and the session is valid only once a caller has set a token and an open id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String appId;
	private String accessToken;
	private long expiresAt;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Whether the QQ app is installed to sign in through. */
	public boolean a(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether a signed-in session is held: token and open id set and the token not expired. */
	public boolean a() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	/** Signs in through the QQ app; the SDK that talks to it is absent, so this reports an error. */
	public void a(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ sign-in is not available", appId));
	}

	/** Signs out: drops the session. */
	public void a(Context context) {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	/** Sets the session's access token, valid for expiresIn seconds from now. */
	public void a(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public void a(String openId) {
		this.openId = openId;
	}

	/** The signed-in user's open id, which the API calls (UserInfo) are made for. */
	public String c() {
		return openId;
	}

	/** Hands a QQ sign-in activity result to the listener; no QQ app answers here: cancelled. */
	public static void a(int requestCode, int resultCode, Intent data, IUiListener listener) {
		listener.onCancel();
	}
}
