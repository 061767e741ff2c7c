/*
 * Submits a paid question with grade, subject, content and payment details to
 * "/user_ask/singleAppear". It reports only whether a non-empty reply arrived; the body is not
 * parsed and resData is not set. run casts the inherited param to SingleAppearParams, which must
 * be set to that type first. Failures map to rspCode 1, the server code or -1 before the listener
 * is called.
 */
package com.seldenia.tutor100.task;

import android.util.Base64;

import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

public class SingleAppearTask extends Task {

	/**
	 * 提问
	 * 
	 */
	public class SingleAppearParams {
		public int grade_id;
		public int subject_id;
		public int content_type;
		public String content;
		public byte[] content_byte;

		public int pay_price;
		public int pay_way;
		public String pay_order;
	}

	public SingleAppearTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		request((SingleAppearParams) param);
	}

	/**
	 * Encodes as UTF-8 URL form but passes null through unchanged. String.format then prints a
	 * null argument as the text "null".
	 */
	private static String enc(String s) throws UnsupportedEncodingException {
		return s == null ? null : URLEncoder.encode(s, "UTF-8");
	}

	private void request(SingleAppearParams params) {
		try {
			String mParams;
			// Bytes are attached only when content_type is not 1 and content_byte is non-null;
			// otherwise the content_byte key is left out of the form entirely.
			if (params.content_type != 1 && params.content_byte != null) {
				String byteStr = enc(Base64.encodeToString(params.content_byte, Base64.DEFAULT));
				mParams = String.format(
						"grade_id=%d&subject_id=%d&content_type=%d&content=%s&content_byte=%s" + "&pay_price=%d&"
								+ "pay_way=%d&pay_order=%s", params.grade_id, params.subject_id, params.content_type,
						enc(params.content), byteStr, params.pay_price, params.pay_way, params.pay_order);
			} else {
				// Example: grade_id 3, subject_id 2, content_type 1, content "a b", pay_price 10,
				// pay_way 1 and pay_order "X1" give
				// "grade_id=3&subject_id=2&content_type=1&content=a+b&pay_price=10&pay_way=1&pay_order=X1".
				// pay_order is inserted without encoding.
				mParams = String
						.format("grade_id=%d&subject_id=%d&content_type=%d&content=%s" + "&pay_price=%d&"
								+ "pay_way=%d&pay_order=%s", params.grade_id, params.subject_id, params.content_type,
								enc(params.content), params.pay_price, params.pay_way, params.pay_order);
			}
			HttpData httpData = HttpDataService.postRequest("/user_ask/singleAppear", mParams);
			if (httpData != null) {
				int stateCode = httpData.getStateCode();
				switch (stateCode) {
				case 0:
					if (null != httpData.getByteArray()) {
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
		} finally {
			listener.onTaskResult(this);
		}
	}
}
