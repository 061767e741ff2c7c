/*
 * Posts a user's accept-or-decline choice for an ask to the server and reports the outcome to the
 * listener. run unpacks the AcceptParams held in param. request builds the form body, posts it,
 * and maps the reply onto isSuccess, rspCode and rspDesc. The listener then reads those fields
 * from this task.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class AcceptTask extends Task {

    public AcceptTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        // param must hold an AcceptParams before run is called; any other type fails this cast
        // before request is entered, so the listener is not notified.
        request((AcceptParams)param);
    }


    private void request(AcceptParams param){
        try {

            // Both values are formatted with %d, so use_ask_id 12 and is_accept 1 give
            // "user_ask_id=12&is_accept=1".
            String params = String.format("user_ask_id=%d&is_accept=%d",
                    param.use_ask_id,param.is_accept);

            HttpData data = HttpDataService.postRequest("/user_ask/accept", params);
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
            // ClientProtocolException is a subclass of IOException, so it has to be caught before
            // the IOException clause or the code will not compile.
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

    public class AcceptParams {
        public int use_ask_id;
        public int is_accept;

    }
}
