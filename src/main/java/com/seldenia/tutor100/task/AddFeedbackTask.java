/*
 * Sends a feedback entry to the server, with an optional binary attachment, and tells the listener
 * whether it was stored. run passes the AddFeedbackParams from param to request. request builds a
 * URL-encoded form body, posts it, and records the result in isSuccess, rspCode and rspDesc.
 * onTaskResult is then called in the finally block.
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

public class AddFeedbackTask extends Task {

    public AddFeedbackTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        request((AddFeedbackParams)param);
    }


    private void request(AddFeedbackParams param){
        try {
            String params;
            // The bytes are sent only when content_type is not 1 and content_byte is non-null;
            // with content_type 1, any bytes present are dropped and only content goes out.
            if (param.content_type != 1 && null != param.content_byte) {
                // NO_WRAP keeps the Base64 text on one line. The text is URL-encoded next because
                // Base64 output can contain '+', '/' and '=', which would otherwise be misread in
                // a form body.
                String content_byte = Base64.encodeToString(param.content_byte, Base64.NO_WRAP);
                params = String.format("content_type=%d&content=%s&content_byte=%s",
                        param.content_type, URLEncoder.encode(String.valueOf(param.content), "UTF-8"),
                        URLEncoder.encode(content_byte, "UTF-8"));
            } else {
                // String.valueOf turns a null content into the four letters "null", so URLEncoder
                // always receives a string here.
                params = String.format("content_type=%d&content=%s",
                        param.content_type, URLEncoder.encode(String.valueOf(param.content), "UTF-8"));
            }

            HttpData data = HttpDataService.postRequest("/ask_feedback/addFeedback", params);
            if (null != data) {
                switch (data.getStateCode()) {
                    case 0:
                        if (null != data.getByteArray()) {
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
        } finally {
            this.listener.onTaskResult(this);
        }
    }

    public static class AddFeedbackParams{
        public int content_type;
        public String content;
        public byte[] content_byte;
    }
}
