/*
 * Fetches the user's ask counts from "/user_num/getAskNum" with no request body. It turns the JSON
 * reply into a FeeInfo stored in resData, then reports the outcome through the inherited
 * isSuccess, rspCode and rspDesc before notifying the listener. run only delegates to request,
 * which does the call, the status mapping and the parse in one pass.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.FeeInfo;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAskNumTask extends Task {

	public static class GetAllGradeParams {
		public int id;
		public String grade;
	}

	public GetAskNumTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		request();
	}

	/**
	 * rspCode ends as 0 on success and 1 when no HttpData or no body came back. It takes the
	 * server's state code for any other status, and -1 when the call or the parse threw.
	 */
	private void request() {
		try {
			HttpData httpData = HttpDataService.postRequest("/user_num/getAskNum", null);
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
		} finally {
			// This runs on every path, including an uncaught exception, so the listener always
			// hears about the run.
			listener.onTaskResult(this);
		}
	}

	/**
	 * optInt fills any missing key with 0, so a reply lacking a count still parses and succeeds.
	 */
	private FeeInfo parseHttpData(HttpData httpData) throws JSONException {
		JSONObject result = new JSONObject(new String(httpData.getByteArray()));
		FeeInfo mFeeInfo = new FeeInfo();
		mFeeInfo.vip_ask_num = result.optInt("vip_ask_num");
		mFeeInfo.sys_ask_num = result.optInt("sys_ask_num");
		mFeeInfo.is_package = result.optInt("is_package");
		return mFeeInfo;
	}
}
