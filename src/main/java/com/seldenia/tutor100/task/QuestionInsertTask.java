/*
 * Posts a question or follow-up to "/ask_dialog/questionInsert" through
 * HttpDataService.postRequest2, optionally with binary content. Success depends only on a
 * non-empty reply body; nothing is parsed and resData is left untouched. run casts the inherited
 * param to QuestionInsertParams before calling request.
 */
package com.seldenia.tutor100.task;

import android.util.Base64;

import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

/**
 * 提问提追问
 * 
 */
public class QuestionInsertTask extends Task {
	public static class QuestionInsertParams {
		public int use_ask_id;
		public int content_type;
		public String content;
		public byte[] content_byte;
	}

	public QuestionInsertTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		request((QuestionInsertParams) param);
	}

	private void request(QuestionInsertParams params) {
		try {
			String mParams;
			// content_type 1 never sends bytes, and any other type sends them only when
			// content_byte is non-null. Base64 DEFAULT output can contain '+', '/', '=' and line
			// breaks, so it is URL-encoded before going into the form string.
			if (params.content_type != 1 && params.content_byte != null) {
				String byteStr = Base64.encodeToString(params.content_byte, Base64.DEFAULT);
				byteStr = URLEncoder.encode(byteStr);
				// content must be non-null. URLEncoder.encode throws NullPointerException on null,
				// which none of these catches handle, although finally still notifies the
				// listener.
				mParams = String.format("use_ask_id=%d&content_type=%d&content=%s&content_byte=%s", params.use_ask_id,
						params.content_type, URLEncoder.encode(params.content, "UTF-8"), byteStr);
			} else {
				mParams = String.format("use_ask_id=%d&content_type=%d&content=%s", params.use_ask_id,
						params.content_type, URLEncoder.encode(params.content, "UTF-8"));
			}
			HttpData httpData = HttpDataService.postRequest2("/ask_dialog/questionInsert", mParams);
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
