/*
 * Loads one page of the messages exchanged on an ask and hands them to the listener as an
 * AskDialogLook in resData. run passes the GetAskDialogLookParams from param to request, which
 * posts the paging values and the ask id. parseHttpData wraps each "data_list" message in its own
 * AskDetails, filling the questioner or respondent side according to the message's is_ask value.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.AskDetails;
import com.seldenia.tutor100.bean.AskDialogLook;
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

public class GetAskDialogLookTask extends Task {

    public GetAskDialogLookTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        request((GetAskDialogLookParams)param);
    }


    private void request(GetAskDialogLookParams param){
        try {

            // For page_size 10, offset 0 and use_ask_id 58 the body is
            // "page_size=10&offset=0&use_ask_id=58".
            String params = String.format("page_size=%d&offset=%d&use_ask_id=%d",
                    param.page_size, param.offset, param.use_ask_id);

            HttpData data = HttpDataService.postRequest("/ask_dialog/AskDialogLook", params);
            if (null != data) {
                switch (data.getStateCode()) {
                    case 0:
                        if (null != data.getByteArray()) {
                            // A JSONException from parsing skips the success flags and is reported
                            // through the JSONException catch as rspCode -1.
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

    private AskDialogLook parseHttpData(HttpData data) throws JSONException {
        // 解析数据
        JSONObject jo = new JSONObject(new String(data.getByteArray()));
        AskDialogLook fil = new AskDialogLook();
        // optInt gives 0 when "last_page" is missing.
        fil.last_page = jo.optInt("last_page");
        JSONArray asks = jo.optJSONArray("data_list");

        if ( null != asks) {
            int count = asks.length();
            for ( int i = 0; i < count; i++ ) {
                JSONObject d = asks.getJSONObject(i);
                // Each message gets a fresh AskDetails, so one list element holds one message,
                // never a question and its answer together.
                AskDetails ad = new AskDetails();
                AskDetails.AskContent ask = ad.new AskContent();
                ask.content = d.optString("content");
                ask.content_type = d.optInt("content_type");
                ask.content_url = d.optString("content_url");
                ask.create_time = d.optString("create_time");
                ask.id = d.optInt("id");
                ask.is_accept = d.optInt("is_accept");
                // Unlike the details task, is_ask here comes from the server and decides which
                // side of ad the message fills.
                ask.is_ask = d.optInt("is_ask");
                ask.user_id = d.optInt("user_id");
                ask.user_name = d.optString("user_name");
                // is_respondent is set to 2 for every message, whatever its is_ask value.
                ask.is_respondent = 2;
                // 1 = questioner, 2 = respondent
                if (ask.is_ask == 1) {
                    ad.questioner = ask;
                } else if ( ask.is_ask == 2) {
                    ad.respondent = ask;
                }
                // A message whose is_ask is neither 1 nor 2 is still added, without questioner or
                // respondent assigned here. The list itself is created on the first message, so an
                // empty page leaves fil.askList null.
                if ( null == fil.askList ) {
                    fil.askList = new ArrayList<AskDetails>();
                }
                fil.askList.add(ad);
            }
            return fil;
        } else {
            return fil;
        }

    }

    public static class GetAskDialogLookParams {
        public int page_size;
        public int offset;
        public int use_ask_id;

    }
}
