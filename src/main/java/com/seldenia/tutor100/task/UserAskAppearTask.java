/*
 * Sends a user's question to the server and reports the outcome to the task's listener. run casts
 * the inherited param to UserAskAppearParams and hands it to request, which builds a URL-encoded
 * form body and posts it to /user_ask/userAskAppear through HttpDataService.postRequest2. The
 * reply is mapped into the inherited isSuccess, rspCode, rspDesc and resData fields. A zero state
 * code with a body is parsed by parseHttpData into a FeeInfo. onTaskResult is called from a
 * finally block, so the listener hears back after a success, a failure or any of the caught
 * exceptions.
 */
package com.seldenia.tutor100.task;

import android.util.Base64;

import com.seldenia.tutor100.bean.FeeInfo;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAskAppearTask extends Task {

	public UserAskAppearTask(TaskListener listener) {
		super(listener);
	}
	
	/**
	 * Input for one request, to be placed in param before run. Content type 1 sends text only;
	 * other types also attach content_byte when it is non-null.
	 */
	public static class UserAskAppearParams {
		public int grade_id;
		public int subject_id;
		public int content_type;
		public String content;//提问内容
		public byte[] content_byte;
		public String pay_order;//支付订单
		public int pay_price;//支付金额
		public int pay_way;//支付类型
	}

	@Override
	public void run() {
		// param must hold a UserAskAppearParams, or this cast throws before request starts and the
		// listener is never called.
		UserAskAppearParams params = (UserAskAppearParams)param;
		request(params);
	}

	private void request(UserAskAppearParams params) {
		try {
			
			String paramStr = null;
			// Text-only body when the type is 1 or no bytes were given. Otherwise the bytes are
			// Base64-encoded and then URL-encoded, so the +, / and = characters and the line
			// breaks that Base64.DEFAULT inserts survive inside the form body.
			if(params.content_type == 1 || params.content_byte == null){
				paramStr = String.format("grade_id=%d&subject_id=%d&content_type=%d&content=%s",
						params.grade_id, params.subject_id, params.content_type, URLEncoder.encode(params.content, "UTF-8"));
			}else{
				String image = Base64.encodeToString( params.content_byte, Base64.DEFAULT) ;	
				image = URLEncoder.encode(image);
				paramStr = String.format("grade_id=%d&subject_id=%d&content_type=%d&content=%s&content_byte=%s",
						params.grade_id, params.subject_id, params.content_type, URLEncoder.encode(params.content, "UTF-8"), image);		
			}

			HttpData httpData = HttpDataService.postRequest2("/user_ask/userAskAppear", paramStr);
			
			if (httpData != null) {
				int stateCode = httpData.getStateCode();
				switch (stateCode) {
				// State code 0 counts as success only when a body came back. A 0 with no body is
				// reported as rspCode 1, the same as a null HttpData.
				case 0:
					if(httpData.getByteArray() != null) {
						resData = parseHttpData(httpData);
						isSuccess = true;
						rspCode = 0;//0 表示返回成功
					} else {
						isSuccess = false;
						rspCode = 1;//1 表示返回失败
					}
					break;
				// Any other state code is passed through unchanged as rspCode, with its text
				// looked up in HttpData.StateCode.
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
			
		} catch (ClientProtocolException e) {
			isSuccess = false;
			rspCode = -1;//-1 表示任务执行异常
			e.printStackTrace();
		} catch (IOException e) {
			isSuccess = false;
			rspCode = -1;
			e.printStackTrace();
		} catch (NetWorkException e) {
			isSuccess = false;
			rspCode = -1;
			e.printStackTrace();
		} catch (JSONException e) {
			// Reached when parseHttpData gets a body that is not a JSON object.
			isSuccess = false;
			rspCode = -1;
			e.printStackTrace();
		}finally{
			listener.onTaskResult(this);
		}
	}
	/**
	 * Decodes the body with the platform default charset and fills four FeeInfo counters. optInt
	 * gives 0 for a missing or non-numeric key, so a partial reply still yields a FeeInfo.
	 */
	private FeeInfo parseHttpData(HttpData httpData) throws JSONException {

		JSONObject jObj = new JSONObject(new String(httpData.getByteArray()));
		FeeInfo feeInfo = new FeeInfo();

		feeInfo.vip_ask_num = jObj.optInt("vip_ask_num");
		feeInfo.sys_ask_num = jObj.optInt("sys_ask_num");
		feeInfo.is_package = jObj.optInt("is_package");
		feeInfo.ask_id = jObj.optInt("ask_id");
		return feeInfo;
		
	}

}
