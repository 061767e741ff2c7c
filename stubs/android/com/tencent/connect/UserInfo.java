// Stand-in for the QQ connect SDK (com.tencent.connect.UserInfo): no jar on Maven Central. Only the
// profile of the account the QQ app is signed in with (Tencent.setSignedInAccountForTest) can be
// read; any other reports an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final String openId;

	public UserInfo(Context context, String openId) {
		this.openId = openId;
	}

	/** Reads the signed-in user's QQ profile. */
	public void getUserInfo(IUiListener listener) {
		String[] account = Tencent.signedInAccount();
		if (account == null || !account[0].equals(openId)) {
			listener.onError(new UiError(-1, "QQ user info is not available", openId));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("nickname", account[1]).put("figureurl_qq_2", account[2]));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), openId));
		}
	}
}
