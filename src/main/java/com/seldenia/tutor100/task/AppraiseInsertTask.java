/*
 * Submits a rating and written comment about another user for a given ask, then reports the
 * outcome to the listener. request formats the AppraiseInsertParams into a form body, posts it,
 * and sets isSuccess, rspCode and rspDesc. The finally block then hands the task to onTaskResult.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

public class AppraiseInsertTask extends Task {

    public AppraiseInsertTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        request((AppraiseInsertParams)param);
    }


    private void request(AppraiseInsertParams param){
        try {

            // Only content is URL-encoded; the ids go in through %s as given and rank through %d,
            // so ids "7" and "31" with rank 5 yield
            // "regarded_user_id=7&content=...&rank=5&ask_id=31".
            String params = String.format("regarded_user_id=%s&content=%s&rank=%d&ask_id=%s",
                    param.regarded_user_id, URLEncoder.encode(param.content, "UTF-8"), param.rank, param.ask_id);

            HttpData data = HttpDataService.postRequest("/user_commont/appraiseInsert", params);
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
                        // Any non-zero state code is passed on as rspCode, with a readable text
                        // looked up from HttpData.StateCode.
                        this.isSuccess = false;
                        this.rspCode = data.getStateCode();
                        this.rspDesc = HttpData.StateCode.getDescription(rspCode);
                        break;
                }
            } else {
                this.isSuccess = false;
                // A missing HttpData is reported as rspCode 1, the same code used for an empty
                // body, so the listener cannot tell these two cases apart.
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

    public class AppraiseInsertParams {
        public String regarded_user_id;
        public String content;
        public int rank;
        public String ask_id;
    }
}
