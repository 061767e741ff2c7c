/*
 * Public entry points for sending feedback text, an NPS value or an SFN value. Each returns false
 * for a null or empty payload and otherwise passes every argument to the matching CommFeedBack
 * sender, which posts asynchronously and reports through the Handler. true only means the payload
 * passed this check, not that the send succeeded.
 */
package cmcc.js.rdc.libuserrequest;

import android.content.Context;
import android.os.Handler;

public class CMCCFeedBack {
    /*
     * - THE - - FUNCTIONS - - MAYBE - - CALLED - - FROM - - APPLICATIONS -
     */
    //msg-用户反馈 SDK-版本默认
    //缺少参数时返回false；Handler消息what-0表示成功，1表示网络错误，2表示服务器返回失败
    public static boolean asyncSendWithHandler(Context con, String appkey,
                                               String phone, String uname, String appname,
                                               String appvern, String msg_type1, String msg_type2,
                                               String msg_type3, String msg, Handler hComplete) {
        // Only the payload is checked; other null arguments are later replaced with "N/A" when the
        // package is built.
        if (msg == null)
            return false;
        if (msg.length() < 1)
            return false;

        // The argument order changes here: CommFeedBack takes the app name and version before the
        // phone and user name.
        CommFeedBack.sendPack_Feedback(con, appkey, appname, appvern, phone,
                uname, msg_type1, msg_type2, msg_type3, msg, hComplete);
        return true;
    }

    //nps-用户反馈 SDK-版本默认
    //缺少参数时返回false；Handler消息what-0表示成功，1表示网络错误，2表示服务器返回失败
    public static boolean asyncSendNPSWithHandler(Context con, String appkey,
                                                  String phone, String uname, String appname,
                                                  String appvern, String nps, Handler hComplete) {
        if (nps == null)
            return false;
        if (nps.length() < 1)
            return false;

        // Same reordering as in asyncSendWithHandler, with the NPS value as the payload.
        CommFeedBack.sendPack_NPS(con, appkey, appname, appvern, phone, uname,
                nps, hComplete);
        return true;
    }

    //sfn-用户反馈 SDK-版本默认
    //缺少参数时返回false；Handler消息what-0表示成功，1表示网络错误，2表示服务器返回失败
    public static boolean asyncSendSFNWithHandler(Context con, String appkey,
                                                  String phone, String uname, String appname,
                                                  String appvern, String sfn, Handler hComplete) {
        if (sfn == null)
            return false;
        if (sfn.length() < 1)
            return false;

        // Same reordering, with the SFN value as the payload.
        CommFeedBack.sendPack_SFN(con, appkey, appname, appvern, phone, uname,
                sfn, hComplete);
        return true;
    }
}
