/*
 * Fetches one ask and its answer from the server and hands them to the listener as an AskDetails
 * in resData. run passes the GetAskDetailsParams from param to request, which posts the ask id. On
 * state code 0 with a body, parseHttpData fills the questioner and respondent from two JSON
 * objects of the same shape. Network and JSON failures become rspCode -1.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.AskDetails;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAskDetailsTask extends Task {
    public GetAskDetailsTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        request((GetAskDetailsParams)param);
    }


    private void request(GetAskDetailsParams param){
        try {

            // An ask_id of 58 gives the body "ask_id=58".
            String params = String.format("ask_id=%d",
                    param.ask_id);

            HttpData data = HttpDataService.postRequest("/user_ask/userAskDetails", params);
            if (null != data) {
                switch (data.getStateCode()) {
                    case 0:
                        if (null != data.getByteArray()) {
                            // resData is filled before isSuccess, so a parsing failure leaves
                            // isSuccess false and goes to the JSONException catch.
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

    private AskDetails parseHttpData(HttpData data) throws JSONException {
        // 解析数据
        JSONObject jo = new JSONObject(new String(data.getByteArray()));
        AskDetails ad = new AskDetails();
        // optJSONObject gives null when "questioner" is missing or not an object; questioner is
        // then not assigned here, and parsing carries on with the respondent.
        JSONObject q = jo.optJSONObject("questioner");
        if ( null != q ) {
            ad.questioner = ad.new AskContent();
            // is_ask is not read from the JSON here; it is fixed by position, 1 for the questioner
            // object.
            ad.questioner.is_ask = 1;
            ad.questioner.content = q.optString("content");
            ad.questioner.content_type = q.optInt("content_type");
            ad.questioner.content_url = q.optString("content_url");
            ad.questioner.create_time = q.optString("create_time");
            ad.questioner.id = q.optInt("id");
            ad.questioner.is_accept = q.optInt("is_accept");
            ad.questioner.user_id = q.optInt("user_id");
            ad.questioner.user_name = q.optString("user_name");
            // The grade and subject fields take the display names "grade_name" and "subject_name",
            // not ids.
            ad.questioner.grade = q.optString("grade_name");
            ad.questioner.subject = q.optString("subject_name");

        }
        JSONObject p = jo.optJSONObject("respondent");
        if ( null != p ) {
            ad.respondent = ad.new AskContent();
            // The respondent is marked with is_ask 2, so the entry matches the numbering used
            // where is_ask does come from the server.
            ad.respondent.is_ask = 2;
            ad.respondent.content = p.optString("content");
            ad.respondent.content_type = p.optInt("content_type");
            ad.respondent.content_url = p.optString("content_url");
            ad.respondent.create_time = p.optString("create_time");
            ad.respondent.id = p.optInt("id");
            ad.respondent.is_accept = p.optInt("is_accept");
            ad.respondent.user_id = p.optInt("user_id");
            ad.respondent.user_name = p.optString("user_name");
            ad.respondent.grade = p.optString("grade_name");
            ad.respondent.subject = p.optString("subject_name");
        }
        // ad is returned even when both objects are missing, so success does not guarantee that
        // either side was filled.
        return ad;
    }

    public static class GetAskDetailsParams {
        public int ask_id;

    }
}
