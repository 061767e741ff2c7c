/*
 * Loads the subjects offered for one grade from "/grade_subject/getSubjectByGradeId" and parses
 * them into a SubjectList kept in resData. run casts the inherited param to
 * GetSubjectByGradeIdParams, so that field must hold this type before the task runs. Results reach
 * the caller only through the fields the task sets and the listener call in request's finally
 * block.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.SubjectList;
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

public class GetSubjectTask extends Task {

	/**
	 * 按年级获取科目
	 * 
	 */
	static public class GetSubjectByGradeIdParams {
		public int grade_id;
	}

	public GetSubjectTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		request((GetSubjectByGradeIdParams) param);
	}

	private void request(GetSubjectByGradeIdParams params) {
		try {
			// Only the grade id is sent; for example, grade_id 7 gives "grade_id=7".
			String mParams = String.format("grade_id=%d", params.grade_id);
			HttpData httpData = HttpDataService.postRequest("/grade_subject/getSubjectByGradeId", mParams);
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

	private SubjectList parseHttpData(HttpData httpData) throws JSONException {
		JSONObject result = new JSONObject(new String(httpData.getByteArray()));
		SubjectList ls = new SubjectList();

		JSONArray sArray = result.optJSONArray("data_list");
		if (sArray != null) {
			int mlength = sArray.length();
			for (int i = 0; i < mlength; ++i) {
				JSONObject temp = sArray.getJSONObject(i);
				SubjectList.Subject mSub = ls.new Subject();
				mSub.id = temp.optInt("id");
				mSub.subject = temp.optString("subject");
				// Unlike the opt getters, getInt throws JSONException when "state" is missing or
				// not numeric. request catches it, so one bad entry fails the whole call with
				// rspCode -1 and no resData.
				mSub.state = temp.getInt("state");
				// The list is created lazily, so subjectList stays null when data_list is absent
				// or empty.
				if (ls.subjectList == null) {
					ls.subjectList = new ArrayList<SubjectList.Subject>();
				}
				ls.subjectList.add(mSub);
			}
		}
		return ls;
	}
}
