package com.ralsarex.mobile72.js.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

/**
 * Refreshes the old API client's access token with its refresh token and saves the new one to
 * files/token, as the old screens do on resume. Bound by ChmobileApplication.dorefreshtoken.
 */
public class RefreshTokenService extends Service {

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public RefreshTokenService getService() {
			return RefreshTokenService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Refreshes on a worker thread; does nothing while the client has no token. */
	public void dorefresh() {
		new Thread() {
			@Override
			public void run() {
				Token token = ChmobileApplication.client.getAccessToken();
				if (token == null) {
					return;
				}
				try {
					Token newToken = ChmobileApplication.client.refreshOAuth2AccessToken(RefreshTokenService.this,
							token.getRefreshToken());
					FileUtil.saveToken(newToken, getFilesDir() + "/token");
				} catch (ClientException e) {
					LogUtil.e("RefreshTokenService", e.getMessage());
				}
			}
		}.start();
	}
}
