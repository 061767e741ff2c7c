package com.ralsarex.mobile72.js.fragment;

import android.os.AsyncTask;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AppListImpl;
import com.ralsarex.mobile72.js.data.model.ClientConfig;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.Mobile72Client;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the client configuration (Server.URL_GET_CLIENT_CONFIG, JSON) and replaces the stored
 * AppList rows with its app_list: the per-app traffic notices that the message tab reads through
 * AppListImpl.getAppListToDb. A failed fetch leaves the stored rows as they are.
 */
public class GetClientConfigTask extends AsyncTask<Void, Void, ClientConfig> {

	@Override
	protected ClientConfig doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					Mobile72Client.getSERVER().URL_GET_CLIENT_CONFIG).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			try {
				return Mobile72Client.gson.fromJson(in, ClientConfig.class);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e("GetClientConfigTask", e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(ClientConfig result) {
		if (result == null || result.app_list == null) {
			return;
		}
		AppListImpl dao = new AppListImpl(ChmobileApplication.mContext);
		dao.deleteAll();
		for (ClientConfig.AppList app : result.app_list) {
			dao.insert(app);
		}
	}
}
