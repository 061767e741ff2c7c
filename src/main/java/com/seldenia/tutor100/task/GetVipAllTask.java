/*
 * Fetches the list of VIP options from "/user_vip/getVipAll" with no request body and parses each
 * entry into a VipAll.Vip inside a VipAll kept in resData. No params object is read, so the task
 * can run without setting param. The outcome codes follow request's mapping: 0 for success, 1 for
 * no response or no body, the server code otherwise, and -1 on exceptions.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.VipAll;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVipAllTask extends Task {

	public GetVipAllTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		request();
	}

	private void request() {
		try {
			HttpData httpData = HttpDataService.postRequest("/user_vip/getVipAll", null);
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
			listener.onTaskResult(this);
		}
	}

	private VipAll parseHttpData(HttpData httpData) throws JSONException {
		JSONObject result = new JSONObject(new String(httpData.getByteArray()));
		VipAll vip = new VipAll();
		JSONArray sArray = result.optJSONArray("data_list");
		if (sArray != null) {
			int mlength = sArray.length();
			for (int i = 0; i < mlength; ++i) {
				JSONObject temp = sArray.getJSONObject(i);
				// Vip is an inner class, so each entry is built through the VipAll instance it
				// belongs to.
				VipAll.Vip mSub = vip.new Vip();
				mSub.id = temp.optInt("id");
				mSub.money_num = temp.optInt("money_num");
				mSub.ask_num = temp.optInt("ask_num");
				// optBoolean gives false when is_vip is missing, and the optInt fields default to
				// 0.
				mSub.is_vip = temp.optBoolean("is_vip");
				// vipAll is created on the first entry only, so it remains null for an empty or
				// absent data_list.
				if (vip.vipAll == null) {
					vip.vipAll = new ArrayList<VipAll.Vip>();
				}
				vip.vipAll.add(mSub);
			}
		}
		return vip;
	}
}
