/*
 * Records a VIP purchase on the server, using the payment method and order reference the caller
 * supplies. It then tells the listener whether the server accepted it. run passes the BuyVipParams
 * from param to request, which posts the form and fills isSuccess, rspCode and rspDesc.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class BuyVipTask extends Task {

    public BuyVipTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        request((BuyVipParams)param);
    }


    private void request(BuyVipParams param){
        try {
            // pay_order is written through %s without URL encoding, so vip_id 3, pay_way 2 and
            // order "A12" give "vip_id=3&pay_way=2&pay_order=A12"; a null pay_order becomes the
            // text "null".
            String params = String.format("vip_id=%d&pay_way=%d&pay_order=%s",
                    param.vip_id, param.pay_way, param.pay_order);

            HttpData data = HttpDataService.postRequest("/user_ask/buyVip", params);
            if (null != data) {
                switch (data.getStateCode()) {
                    case 0:
                        // Success needs both state code 0 and a non-null body; the body's content
                        // is not read.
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

    public static class BuyVipParams {
        public int vip_id;
        public int pay_way;
        public String pay_order;

    }
}
