// Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent): no jar on Maven Central. The QQ app
// on the phone is signed in with no account unless a test sets one (setSignedInAccountForTest):
// until then sign-in reports an error, and the session is valid only once a caller has set a token
// and an open id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	/** Request code of the QQ app's sign-in, as the caller's onActivityResult expects it. */
	private static final int REQUEST_LOGIN = 11101;

	/** The account the QQ app is signed in with: open id, nickname, avatar URL; null: none. */
	private static String[] signedInAccount;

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
	public boolean isSupportSSOLogin(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether a signed-in session is held: token and open id set and the token not expired. */
	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	/** A test's own call: the QQ app is now signed in with this account (null open id: none). */
	public static void setSignedInAccountForTest(String openId, String nickname, String avatar) {
		signedInAccount = openId == null ? null : new String[] { openId, nickname, avatar };
	}

	/** The signed-in account ({open id, nickname, avatar}), or null. */
	public static String[] signedInAccount() {
		return signedInAccount;
	}

	/**
	 * Signs in through the QQ app: opens it for a result with the sign-in request code, which the
	 * caller hands back to onActivityResultData. Without a signed-in account: an error.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (signedInAccount == null) {
			listener.onError(new UiError(-1, "QQ sign-in is not available", appId));
			return;
		}
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW).setPackage(QQ_PACKAGE)
				.putExtra("client_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
	}

	/** Signs out: drops the session. */
	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	/** Sets the session's access token, valid for expiresIn seconds from now. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** The signed-in user's open id, which the API calls (UserInfo) are made for. */
	public String getOpenId() {
		return openId;
	}

	/**
	 * Hands a QQ sign-in activity result to the listener: for an accepted sign-in of the signed-in
	 * account a new token for it (access_token, expires_in in seconds, openid), else cancelled.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN || resultCode != Activity.RESULT_OK || signedInAccount == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("access_token", UUID.randomUUID().toString())
					.put("expires_in", "7776000").put("openid", signedInAccount[0]));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}
}
