/*
 * Loads one page of asks from the server and hands it to the listener as an AskAll in resData. run
 * passes the GetAskAllParams from param to request, which posts the paging values. On state code 0
 * with a body, parseHttpData reads "last_page" and the "data_list" array into Ask entries. Network
 * and JSON failures are reported as rspCode -1.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.AskAll;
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

public class GetAskAllTask extends Task {

    public GetAskAllTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        request((GetAskAllParams) param);
    }


    private void request(GetAskAllParams param){
        try {
            // For page_size 20 and offset 40 the body is "page_size=20&offset=40"; offset is sent
            // exactly as given, with no conversion from a page number.
            String params = String.format("page_size=%d&offset=%d",
                    param.page_size, param.offset);

            HttpData data = HttpDataService.postRequest("/user_ask/getAskAll", params);
            if (null != data) {
                switch (data.getStateCode()) {
                    case 0:
                        if (null != data.getByteArray()) {
                            // A JSONException thrown while parsing skips the two lines below and
                            // lands in the JSONException catch, so isSuccess stays false.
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

    private AskAll parseHttpData(HttpData data) throws JSONException {
        // 解析数据
        JSONObject jo = new JSONObject(new String(data.getByteArray()));
        AskAll fil = new AskAll();
        // optInt yields 0 when "last_page" is missing, so an absent flag reads the same as a 0
        // sent by the server.
        fil.last_page = jo.optInt("last_page");
        JSONArray asks = jo.optJSONArray("data_list");

        // A missing or non-array "data_list" still returns fil with last_page filled and no ask
        // list.
        if ( null != asks) {
            int count = asks.length();
            for ( int i = 0; i < count; i++ ) {
                JSONObject d = asks.getJSONObject(i);
                // Ask is an inner class, so each entry is created through fil.
                AskAll.Ask ask = fil.new Ask();
                // subject_id and grade_id are kept as strings while id and is_accept are ints; a
                // missing key gives "" for strings and 0 for ints.
                ask.subject_id = d.optString("subject_id");
                ask.content = d.optString("content");
                ask.content_type = d.optInt("content_type");
                ask.content_url = d.optString("content_url");
                ask.create_time = d.optString("create_time");
                ask.grade_id = d.optString("grade_id");
                ask.id = d.optInt("id");
                ask.is_accept = d.optInt("is_accept");
                ask.grade_name = d.optString("grade_name");
                ask.subject_name = d.optString("subject_name");
                // The list is created on the first entry, so an empty page leaves fil.askAll null
                // and callers must check for null before iterating.
                if ( null == fil.askAll ) {
                    fil.askAll = new ArrayList<AskAll.Ask>();
                }
                fil.askAll.add(ask);
            }
            return fil;
        } else {
            return fil;
        }

    }

    public static class GetAskAllParams {
        public int page_size;
        public int offset;

    }

}
