/*
 * Builds and sends the three kinds of feedback request. Each getPack_* method collects the OS
 * version, device model, IMEI and IMSI, replaces null fields with "N/A" (or "0" for the NPS and
 * SFN values), computes a check value over key fields and a millisecond timestamp, and nests
 * everything in JSON. Each sendPack_* method wraps that JSON in a POST InputParam and runs a new
 * HttpAsyncTask. On completion it posts a Message to the caller's Handler: what 0 for success, 1
 * for a network error, 2 for a server-reported failure. Plain feedback is posted with a "msg="
 * prefix and its reply is read through flag and msg; NPS and SFN are posted as JSON and read
 * through result and message.
 */
package cmcc.js.rdc.libuserrequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cmcc.js.rdc.common.cipher.IMEI;
import cmcc.js.rdc.common.cipher.IMSI;
import cmcc.js.rdc.common.communication.HttpAsyncTask;
import cmcc.js.rdc.common.communication.InputParam;
import cmcc.js.rdc.common.communication.OutputParam;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommFeedBack {
    private static String getIMEI(Context context) {
        return IMEI.getValue(context);
    }

    private static String getIMSI(Context context) {
        return IMSI.getValue(context);
    }

    /**
     * Reads the "msg" field of the reply; malformed JSON, a missing key or a null reply all yield
     * a fixed failure text instead of throwing.
     */
    public static String getMSG(String result) {
        String resp = null;
        try {
            JSONObject jsobj = new JSONObject(result);
            resp = jsobj.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            resp = "返回消息解析失败";
        }


        return resp;
    }

    /**
     * Same as getMSG but reads the "message" field used by the NPS and SFN replies.
     */
    public static String getMSG2(String result) {
        String resp = null;
        try {
            JSONObject jsobj = new JSONObject(result);
            resp = jsobj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            resp = "返回消息解析失败";
        }


        return resp;
    }

    public static String getPack_Feedback(Context con, String appkey,
                                          String appname, String appver, String user_phone,
                                          String user_name, String msg_type1, String msg_type2,
                                          String msg_type3, String msg) throws JSONException {
        String os = "";
        // Sent as sdkver in appinfo.
        String SDKver = "1";
        String timestamp = "";
        String self_checksum = "";
        // The form key the JSON text is appended to.
        String objPairs = "msg=";
        //
        os = String.valueOf(android.os.Build.VERSION.SDK_INT) + ","
                + android.os.Build.VERSION.RELEASE;
        String devname = android.os.Build.MODEL;
        String devid = getIMEI(con);
        String simid = getIMSI(con);
        // Nulls become "N/A" because org.json's put with a null value removes the key rather than
        // storing it, which would drop the field from the package.
        if (devid == null)
            devid = "N/A";
        if (simid == null)
            simid = "N/A";

        //
        if (user_phone == null)
            user_phone = "N/A";
        if (user_name == null)
            user_name = "N/A";
        if (appname == null)
            appname = "N/A";
        if (appver == null)
            appver = "N/A";
        if (msg_type1 == null)
            msg_type1 = "N/A";
        if (msg_type2 == null)
            msg_type2 = "N/A";
        if (msg_type3 == null)
            msg_type3 = "N/A";
        //
        if (msg == null)
            msg = "N/A";

        //
        timestamp = String.valueOf(new Date().getTime());

        //计算校验值
        self_checksum = CommPackage.getChecksum(con, appkey, devid, user_phone,
                appname, appver, msg, timestamp);
        //
        JSONObject objParam = new JSONObject();
        // The check value above was computed over appkey, device id, phone, app name, version,
        // message and this same timestamp, so the timestamp placed in fbinfo must be that value
        // and not a fresh one.
        objParam.put("check", self_checksum);
        //
        JSONObject objDeviceInfo = new JSONObject();
        objDeviceInfo.put("ostype", "Android");
        objDeviceInfo.put("osver", os);
        objDeviceInfo.put("deviceid", devid);
        objDeviceInfo.put("simid", simid);
        objDeviceInfo.put("devicename", devname);
        // deviceinfo, userinfo, appinfo and fbinfo are nested objects under one top-level object,
        // next to check.
        objParam.put("deviceinfo", objDeviceInfo);
        //
        JSONObject objUserInfo = new JSONObject();
        objUserInfo.put("phone", user_phone);
        objUserInfo.put("username", user_name);
        objParam.put("userinfo", objUserInfo);
        //
        JSONObject objAppInfo = new JSONObject();
        // appkey is not defaulted, so a null appkey leaves this key out of appinfo.
        objAppInfo.put("appkey", appkey);
        objAppInfo.put("appname", appname);
        objAppInfo.put("appver", appver);
        objAppInfo.put("sdkver", SDKver);
        objParam.put("appinfo", objAppInfo);
        //
        JSONObject objFBInfo = new JSONObject();
        objFBInfo.put("type1", msg_type1);
        objFBInfo.put("type2", msg_type2);
        objFBInfo.put("type3", msg_type3);
        // The feedback text, with its three type fields alongside it.
        objFBInfo.put("content", msg);
        objFBInfo.put("timestamp", timestamp);
        objParam.put("fbinfo", objFBInfo);
        //
        objPairs += objParam.toString();

        // Returns msg= followed by the JSON text, for example
        // msg={"check":"…","deviceinfo":{…},…}; sendPack_Feedback posts it with InputParam's
        // default form content type.
        return objPairs;
    }

    /**
     * Builds the same device, user and app sections as getPack_Feedback, with only the NPS value
     * and timestamp in fbinfo and no "msg=" prefix, because it is posted as a JSON body.
     */
    public static String getPack_NPS(Context con, String appkey,
                                     String appname, String appver, String user_phone,
                                     String user_name, String nps_value) throws JSONException {
        String os = "";
        String SDKver = "1";
        String timestamp = "";
        String self_checksum = "";
        //
        os = String.valueOf(android.os.Build.VERSION.SDK_INT) + ","
                + android.os.Build.VERSION.RELEASE;
        String devname = android.os.Build.MODEL;
        String devid = getIMEI(con);
        String simid = getIMSI(con);
        if (devid == null)
            devid = "N/A";
        if (simid == null)
            simid = "N/A";

        //
        if (user_phone == null)
            user_phone = "N/A";
        if (user_name == null)
            user_name = "N/A";
        if (appname == null)
            appname = "N/A";
        if (appver == null)
            appver = "N/A";
        // A null NPS value becomes "0", and that "0" is what enters both the check value and
        // fbinfo.
        if (nps_value == null)
            nps_value = "0";
        //

        //
        timestamp = String.valueOf(new Date().getTime());

        //计算校验值
        self_checksum = CommPackage.getChecksum(con, appkey, devid, user_phone,
                appname, appver, nps_value, timestamp);
        //
        JSONObject objParam = new JSONObject();
        // The check value covers the NPS value in place of a message text.
        objParam.put("check", self_checksum);
        //
        JSONObject objDeviceInfo = new JSONObject();
        objDeviceInfo.put("ostype", "Android");
        objDeviceInfo.put("osver", os);
        objDeviceInfo.put("deviceid", devid);
        objDeviceInfo.put("simid", simid);
        objDeviceInfo.put("devicename", devname);
        objParam.put("deviceinfo", objDeviceInfo);
        //
        JSONObject objUserInfo = new JSONObject();
        objUserInfo.put("phone", user_phone);
        objUserInfo.put("username", user_name);
        objParam.put("userinfo", objUserInfo);
        //
        JSONObject objAppInfo = new JSONObject();
        objAppInfo.put("appkey", appkey);
        objAppInfo.put("appname", appname);
        objAppInfo.put("appver", appver);
        objAppInfo.put("sdkver", SDKver);
        objParam.put("appinfo", objAppInfo);
        //
        JSONObject objFBInfo = new JSONObject();
        // The NPS value is sent as a string, not as a number.
        objFBInfo.put("nps", nps_value);
        objFBInfo.put("timestamp", timestamp);
        objParam.put("fbinfo", objFBInfo);
        //

        return objParam.toString();
    }

    /**
     * Identical to getPack_NPS except that the value is stored under "sfn".
     */
    public static String getPack_SFN(Context con, String appkey,
                                     String appname, String appver, String user_phone,
                                     String user_name, String sfn_value) throws JSONException {
        String os = "";
        String SDKver = "1";
        String timestamp = "";
        String self_checksum = "";
        //
        os = String.valueOf(android.os.Build.VERSION.SDK_INT) + ","
                + android.os.Build.VERSION.RELEASE;
        String devname = android.os.Build.MODEL;
        String devid = getIMEI(con);
        String simid = getIMSI(con);
        if (devid == null)
            devid = "N/A";
        if (simid == null)
            simid = "N/A";

        //
        if (user_phone == null)
            user_phone = "N/A";
        if (user_name == null)
            user_name = "N/A";
        if (appname == null)
            appname = "N/A";
        if (appver == null)
            appver = "N/A";
        // A null SFN value becomes "0" in both the check value and fbinfo.
        if (sfn_value == null)
            sfn_value = "0";
        //

        //
        timestamp = String.valueOf(new Date().getTime());

        //计算校验值
        self_checksum = CommPackage.getChecksum(con, appkey, devid, user_phone,
                appname, appver, sfn_value, timestamp);
        //
        JSONObject objParam = new JSONObject();
        objParam.put("check", self_checksum);
        //
        JSONObject objDeviceInfo = new JSONObject();
        objDeviceInfo.put("ostype", "Android");
        objDeviceInfo.put("osver", os);
        objDeviceInfo.put("deviceid", devid);
        objDeviceInfo.put("simid", simid);
        objDeviceInfo.put("devicename", devname);
        objParam.put("deviceinfo", objDeviceInfo);
        //
        JSONObject objUserInfo = new JSONObject();
        objUserInfo.put("phone", user_phone);
        objUserInfo.put("username", user_name);
        objParam.put("userinfo", objUserInfo);
        //
        JSONObject objAppInfo = new JSONObject();
        objAppInfo.put("appkey", appkey);
        objAppInfo.put("appname", appname);
        objAppInfo.put("appver", appver);
        objAppInfo.put("sdkver", SDKver);
        objParam.put("appinfo", objAppInfo);
        //
        JSONObject objFBInfo = new JSONObject();
        // The SFN value is sent as a string, under the key "sfn".
        objFBInfo.put("sfn", sfn_value);
        objFBInfo.put("timestamp", timestamp);
        objParam.put("fbinfo", objFBInfo);
        //

        return objParam.toString();
    }

    /**
     * Reads the integer "flag"; any parse failure gives 0, which sendPack_Feedback treats as a
     * server failure because only 1 counts as success.
     */
    public static int getSTA(String result) {
        int resp = 0;
        try {
            JSONObject jsobj = new JSONObject(result);
            resp = jsobj.getInt("flag");
        } catch (Exception e) {
            e.printStackTrace();
            resp = 0;
        }

        return resp;
    }

    /**
     * Reads the integer "result"; any parse failure gives 1, which the NPS and SFN senders treat
     * as a server failure because only 0 counts as success.
     */
    public static int getSTA2(String result) {
        int resp = 1;
        try {
            JSONObject jsobj = new JSONObject(result);
            resp = jsobj.getInt("result");
        } catch (Exception e) {
            e.printStackTrace();
            resp = 1;
        }


        return resp;
    }

    /**
     * Sends plain feedback; the outcome reaches hComplete only as a Message, never as a return
     * value.
     */
    public static void sendPack_Feedback(Context con, String appkey,
                                         String appname, String appver, String user_phone,
                                         String user_name, String msg_type1, String msg_type2,
                                         String msg_type3, String msg, Handler hComplete) {
        InputParam in = null;
        // A new task for each call, because an AsyncTask instance can be executed only once.
        HttpAsyncTask dwTask = new HttpAsyncTask();
        //
        dwTask.setLoadComplete(new HttpAsyncTask.ICompleteListener() {
            @Override
            public void LoadComplete(OutputParam output) {
                // Runs on the UI thread through onPostExecute, so the Handler receives the Message
                // from there.
                Message m = new Message();
                // A null str_error means the server answered 200 and the body was read as a UTF-8
                // string.
                if (output.str_error == null) {
                    // For example a reply {"flag":1,"msg":"ok"} gives what 0 and obj "ok", and
                    // {"flag":0,…} gives what 2.
                    if (CommFeedBack.getSTA(output.result_string) == 1)
                        m.what = 0;
                    else
                        m.what = 2;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    m.obj = CommFeedBack.getMSG(output.result_string);
                } else {
                    m.what = 1;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    // On a network error obj carries the error text, such as "Network error",
                    // instead of a server message.
                    m.obj = output.str_error;
                }
                // hComplete is used without a null check.
                hComplete.sendMessage(m);
            }
        });
        //
        try {
            in = new InputParam("POST",
                    CommPackage.SERVER_REQPAGE, "String",
                    getPack_Feedback(con, appkey, appname, appver, user_phone,
                            user_name, msg_type1, msg_type2, msg_type3, msg)
                            .getBytes(), null);
            // If building the package throws, the exception is printed and no task runs, so the
            // Handler receives no message at all.
            dwTask.execute(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an NPS value as a JSON body to the NPS page, with the same Message codes as
     * sendPack_Feedback.
     */
    public static void sendPack_NPS(Context con, String appkey, String appname,
                                    String appver, String user_phone, String user_name,
                                    String nps_value, Handler hComplete) {
        InputParam in = null;
        HttpAsyncTask dwTask = new HttpAsyncTask();
        //
        dwTask.setLoadComplete(new HttpAsyncTask.ICompleteListener() {
            @Override
            public void LoadComplete(OutputParam output) {
                Message m = new Message();
                if (output.str_error == null) {
                    // For example a reply {"result":0,"message":"ok"} gives what 0 and obj "ok";
                    // any other result gives what 2.
                    if (CommFeedBack.getSTA2(output.result_string) == 0)
                        m.what = 0;
                    else
                        m.what = 2;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    m.obj = CommFeedBack.getMSG2(output.result_string);
                } else {
                    m.what = 1;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    m.obj = output.str_error;
                }
                hComplete.sendMessage(m);
            }
        });
        //
        try {
            in = new InputParam(
                    "POST",
                    CommPackage.SERVER_NPS_PAGE,
                    "String",
                    getPack_NPS(con, appkey, appname, appver, user_phone,
                            user_name, nps_value).getBytes(), null,
                    "application/json;charset=utf-8");
            // As in sendPack_Feedback, a failure while building the package means no request and
            // no Handler message.
            dwTask.execute(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an SFN value the same way as sendPack_NPS, but to the SFN page.
     */
    public static void sendPack_SFN(Context con, String appkey, String appname,
                                    String appver, String user_phone, String user_name,
                                    String sfn_value, Handler hComplete) {
        InputParam in = null;
        HttpAsyncTask dwTask = new HttpAsyncTask();
        //
        dwTask.setLoadComplete(new HttpAsyncTask.ICompleteListener() {
            @Override
            public void LoadComplete(OutputParam output) {
                Message m = new Message();
                if (output.str_error == null) {
                    // Success is result 0 here as well, read through getSTA2.
                    if (CommFeedBack.getSTA2(output.result_string) == 0)
                        m.what = 0;
                    else
                        m.what = 2;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    m.obj = CommFeedBack.getMSG2(output.result_string);
                } else {
                    m.what = 1;
                    m.arg1 = 0;
                    m.arg2 = 0;
                    m.obj = output.str_error;
                }
                hComplete.sendMessage(m);
            }
        });
        //
        try {
            in = new InputParam(
                    "POST",
                    CommPackage.SERVER_SFN_PAGE,
                    "String",
                    getPack_SFN(con, appkey, appname, appver, user_phone,
                            user_name, sfn_value).getBytes(), null,
                    "application/json;charset=utf-8");
            // As in the other senders, a failure while building the package leaves the Handler
            // without a message.
            dwTask.execute(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
