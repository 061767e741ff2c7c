/*
 * Fetches the full grade list from the server and hands it to the listener as a GradeList in
 * resData. request posts with no form body. On state code 0 with a body, parseHttpData turns the
 * JSON "data_list" array into Grade entries. Transport and JSON errors both end as rspCode -1, and
 * the finally block notifies the listener after each outcome.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.GradeList;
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

public class GetAllGradeTask extends Task {

    public GetAllGradeTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        request();
    }


    private void request(){
        try {
            // The call needs no parameters, so null is passed as the form body.
            HttpData data = HttpDataService.postRequest("/grade_subject/getGradeAll", null);
            if (null != data) {
                switch (data.getStateCode()) {
                    case 0:
                        if (null != data.getByteArray()) {
                            // resData is set before isSuccess. If parsing throws JSONException,
                            // resData keeps its earlier value and the catch below reports rspCode
                            // -1.
                            this.resData = parseHttpData(data);
                            this.isSuccess = true;
                            this.rspCode = 0;
                        } else {
                            this.isSuccess = false;
                            this.rspCode = 1;
                        }
                        break;
                    default:
                        this.isSuccess = false;
                        this.rspCode = data.getStateCode();
                        this.rspDesc = HttpData.StateCode.getDescription(rspCode);
                        break;
                }
            } else {
                this.isSuccess = false;
                this.rspCode = 1;
            }
        } catch (ClientProtocolException e) {
            this.isSuccess = false;
            this.rspCode = -1;
            e.printStackTrace();
        } catch (IOException e) {
            this.isSuccess = false;
            this.rspCode = -1;

            e.printStackTrace();
        } catch (NetWorkException e) {
            this.isSuccess = false;
            this.rspCode = -1;

            e.printStackTrace();
        } catch (JSONException e) {
            this.isSuccess = false;
            this.rspCode = -1;

            e.printStackTrace();
        } finally {
            this.listener.onTaskResult(this);
        }
    }

    private GradeList parseHttpData(HttpData data) throws JSONException {
        // 解析数据
        JSONObject jo = new JSONObject(new String(data.getByteArray()));
        GradeList gradeList = new GradeList();
        // optJSONArray gives null when "data_list" is absent or not an array; in that case an
        // empty GradeList is returned instead of an error.
        JSONArray grades = jo.optJSONArray("data_list");

        if ( null != grades ) {
            int count = grades.length();
            for ( int i = 0; i < count; i++ ) {
                JSONObject d = grades.getJSONObject(i);
                GradeList.Grade grade = gradeList.new Grade();
                // optInt and optString fall back to 0 and "" when a key is missing, so malformed
                // entries still produce a Grade.
                grade.id = d.optInt("id");
                grade.grade = d.optString("grade");
                // The list is created only when the first entry arrives. An empty "data_list"
                // therefore leaves gradeList.gradeList null rather than empty, and callers must
                // check for null.
                if ( null == gradeList.gradeList ) {
                    gradeList.gradeList = new ArrayList<GradeList.Grade>();
                }
                gradeList.gradeList.add(grade);
            }
            return gradeList;
        } else {
            return gradeList;
        }

    }
}
