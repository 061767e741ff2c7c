// Stand-in for the QQ connect SDK (com.tencent.connect.UserInfo; names as the app's obfuscated build
// calls them): no jar on Maven Central. Reading the QQ profile needs the SDK's service, so it
// reports an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final String openId;

	public UserInfo(Context context, String openId) {
		this.openId = openId;
	}

	/** Reads the signed-in user's QQ profile. */
	public void a(IUiListener listener) {
		listener.onError(new UiError(-1, "QQ user info is not available", openId));
	}
}
