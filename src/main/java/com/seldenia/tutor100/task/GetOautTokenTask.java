/*
 * Exchanges an access token, client id, grant type and signature for a service token at
 * "/oauth/token" through HttpDataService.getToken. The token and user id are stored in a TokenInfo
 * as resData. run casts the inherited param to GetTokenParams before request, so a param of the
 * wrong type fails in run before the listener can be reached.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.TokenInfo;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取重要信息
 * 
 */
public class GetOautTokenTask extends Task {
	public static class GetTokenParams {
		public String access_token;
		public String client_id;
		public String grant_type;
		public String sig;

		public String channel_id;
	}

	public GetOautTokenTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		request((GetTokenParams) param);
	}

	private void request(GetTokenParams params) {
		try {
			// The values are inserted as given, and a null field appears as the text "null".
			// Example: grant_type "password" yields "grant_type=password" in that slot.
			String mParams = String.format("access_token=%s&client_id=%s&grant_type=%s&sig=%s", params.access_token,
					params.client_id, params.grant_type, params.sig);
			HttpData httpData = HttpDataService.getToken("/oauth/token", mParams);
			if (httpData != null) {
				int stateCode = httpData.getStateCode();
				switch (stateCode) {
				case 0:
					if (null != httpData.getByteArray()) {
						this.resData = parseHttpData(httpData);
						isSuccess = true;
						rspCode = 0;
					} else {
						isSuccess = false;
						rspCode = 1;
					}
					break;
				default:
					isSuccess = false;
					rspCode = stateCode;
					rspDesc = HttpData.StateCode.getDescription(stateCode);
					break;
				}
			} else {
				isSuccess = false;
				rspCode = 1;
			}
		} catch (ClientProtocolException clientE) {
			isSuccess = false;
			rspCode = -1;
			clientE.printStackTrace();
		} catch (IOException ioE) {
			isSuccess = false;
			rspCode = -1;
			ioE.printStackTrace();
		} catch (NetWorkException netE) {
			isSuccess = false;
			rspCode = -1;
			netE.printStackTrace();
		} catch (JSONException jsonE) {
			isSuccess = false;
			rspCode = -1;
			jsonE.printStackTrace();
		} catch (Exception e) {
			isSuccess = false;
			rspCode = -1;
			e.printStackTrace();
		} finally {
			listener.onTaskResult(this);
		}
	}

	/**
	 * optString yields an empty string for a missing token or user_id, so a successful result does
	 * not guarantee a non-empty token.
	 */
	private TokenInfo parseHttpData(HttpData httpData) throws JSONException {
		JSONObject result = new JSONObject(new String(httpData.getByteArray()));
		TokenInfo info = new TokenInfo();
		info.token = result.optString("token");
		info.userId = result.optString("user_id");
		return info;
	}
}
