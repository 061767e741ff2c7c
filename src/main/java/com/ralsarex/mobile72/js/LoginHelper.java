/*
 * Runs the app's two-step sign-in and then stores what the server returns. A first request, by
 * password or by a hashed code, reports the user type. For types 1 and 3, requestLoginInfo sends a
 * second request; its reply is parsed into an AccountData, saved with its children, ads, apps,
 * found items and contacts by saveAccountAndSync, and copied into TApplication settings, after
 * which the IM service starts. The caller learns of progress only through integer codes sent to
 * the given Handler, and the shared static loginDialogShown flag decides which spinner is shown
 * and later closed. The static rememberLogin, set while saving, later chooses the user id prefix
 * that insertWelcomeMessage writes.
 */
package com.ralsarex.mobile72.js;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.activity.LoginActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.data.AccountAdv;
import com.ralsarex.mobile72.js.data.AccountChild;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.App;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.Found;
import com.ralsarex.mobile72.js.data.SatisfactionInfo;
import com.ralsarex.mobile72.js.data.http.AppInterfaceInfoConfigurable;
import com.ralsarex.mobile72.js.data.http.ConfigurationData;
import com.ralsarex.mobile72.js.data.http.InviteData;
import com.ralsarex.mobile72.js.data.http.SidebarConfigData;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录辅助类
 */
public class LoginHelper {

    //欢迎导语
    public static void insertWelcomeMessage(Context context, ClassRoom conversation,
                                            String accountName) {
        // A task id of 0 means no welcome message is written at all.
        if (conversation.getTaskid() != 0) {
            // Only a 0 result leads to the insert. After inserting, setCurUserFirstLogin is called
            // with the same task id, and this check reads that value on later calls.
            long account_id = TApplication.getInstance().getCurUserFirstLogin(conversation.getTaskid());
            if (account_id == 0) {
                //欢迎导语
                String buddy_role_userid = "" + conversation.getTaskid();
                ContentValues values = new ContentValues();
                // The owner id is the current user id with a prefix chosen by rememberLogin. For
                // example, user 42 gives "10042" when the last saveAccountAndSync read the teacher
                // flag as true, and "30042" otherwise. rememberLogin is false until
                // saveAccountAndSync has run, so calls made before any login get the "300" prefix.
                values.put("user_id", (LoginHelper.rememberLogin ? "100" : "300") + TApplication.getInstance().getDefaultAccount().getUserId());
                values.put("buddy_id", conversation.getTaskid());
                values.put("buddy_name", conversation.getClassroomNickName());
                values.put("buddy_role_userid", buddy_role_userid);
                values.put("sender_id", TApplication.getInstance().getDefaultAccount().getUserId());
                // The body is the configured welcome text followed directly by the class name,
                // with no separator added here.
                values.put("body", ApiConfig.joinWelcomeText + conversation.getName());
                // is_inbound 0 with the current user as sender_id stores the message as one sent
                // by this user into the class group given by group_id.
                values.put("is_inbound", 0);
                values.put("type", 1);
                values.put("group_id", conversation.getId());

                // sent_time and received_time both get the same formatted timestamp, built with
                // the device's default locale.
                Date now = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                values.put("sent_time", df.format(now));
                values.put("received_time", df.format(now));
                values.put("account_name", accountName);
                values.put("chat_type", 1);
                // outbound_status is 0 when the chat service reports ready and -1 otherwise.
                int state = TApplication.getInstance().chatServiceReady() ? 0 : -1;
                values.put("outbound_status", state);
                // The row goes through the chat ContentProvider rather than DatabaseHelper, so it
                // lands in the message table that provider serves.
                context.getContentResolver().insert(ChatProvider.MessageTableMetaData.CONTENT_URI_MESSAGE, values);
                TApplication.getInstance().setCurUserFirstLogin(conversation.getTaskid());
            }
        }
    }

    /**
     * Every request this class queues uses this one tag, so both login steps can be found in the
     * request queue under the same name.
     */
    private static String requestTag = LoginHelper.class.getSimpleName();
    /**
     * Holds the token from the last successful password-login reply. loginWithCode resets it to
     * empty.
     */
    public static String token = "";
    public static long lastSyncTime = 0;
    /**
     * Chooses the spinner. True means LoginActivity's loading tip is shown and dismissed; false
     * means DialogUtil's progress dialog. Only the quick-login branch of loginWithPassword sets it
     * true, and every way out of requestLoginInfo sets it back to false.
     */
    private static boolean loginDialogShown = false;
    /**
     * Keeps the server-returned password from a code login whose user type is 4. It is cleared at
     * the start of each successful code-login reply.
     */
    public static String pendingPassword = "";

    public static void loginWithPassword(final Context context, final String account, final String password, final Handler handler) {
        // A stored account whose last role was 1 or 3 skips the first request and goes straight to
        // requestLoginInfo with its saved token and doubleType. accountData cannot be null in that
        // branch, because userType stays 0 when no account is found.
        AccountData accountData = TApplication.getInstance().getAccountByLoginName(account);
        int userType = 0;
        if (accountData != null) {
            userType = accountData.lastLoginRole;
        }
        if (userType == 1 || userType == 3) {
            // 快捷登录
            loginDialogShown = true;
            requestLoginInfo(context, account, password, accountData.token, userType, handler, accountData.doubleType, 0);
        } else {
            // On the password path the activity tip is shown here, but loginDialogShown is not
            // set, so the later requestLoginInfo shows the DialogUtil progress dialog instead.
            LoginActivity.instance.showLoadingTip(false);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("commandtype", "login");
            params.put("account", account);
            params.put("password", password);

            JsonPostRequest request = new JsonPostRequest(
                    ApiConfig.loginUrl, 1, params, false,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            LoginActivity.instance.dismissLoading();
                            // Message 5 is sent for every reply, successful or not, before ret is
                            // examined.
                            handler.sendEmptyMessage(5);
                            if (response.optInt("ret") == 0) {
                                int userType = response.optJSONObject("data").optInt(
                                        "userType");
                                // The token goes into the static field and is passed on. User
                                // types other than 1, 3 and 4 end the flow after message 5, with
                                // no further code sent.
                                token = response.optJSONObject("data").optString("token");

                                switch (userType) {
                                    case 1:
                                    case 3:
                                        // doubleType and importOwnFontText are 0 here, so
                                        // saveAccountAndSync empties the ad, app and found tables
                                        // before refilling them.
                                        LoginHelper.requestLoginInfo(context, account, password, token, userType, handler, 0, 0);
                                        break;
                                    case 4:
                                        // Type 4 does not call requestLoginInfo; the handler
                                        // receives 4 and decides what happens next.
                                        handler.sendEmptyMessage(4);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                LoginActivity.instance.dismissLoading();
                                ErrorHandler.handleResponseError(response, context);
                                // Any non-zero ret sends -1. A ret of 2 also sends -2 right after,
                                // so a handler sees both codes in that order.
                                handler.sendEmptyMessage(-1);
                                if (response.optInt("ret") == 2) {
                                    //帐号被冻结
                                    handler.sendEmptyMessage(-2);
                                }
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A transport failure sends only -1, and the Volley error is passed to
                            // ErrorHandler afterwards.
                            LoginActivity.instance.dismissLoading();
                            handler.sendEmptyMessage(-1);
                            ErrorHandler.handleVolleyError(volleyError, context);
                        }
                    });
            TApplication.getInstance().addToRequestQueue(request, requestTag);
        }

    }

    /**
     * Second login step: it records a start time, shows a spinner, posts account and device
     * details to loginInfoUrl, and on ret 0 hands the parsed account to saveAccountAndSync before
     * copying display settings into TApplication. doubleType is copied onto the parsed account,
     * and importOwnFontText is passed on to control table clearing.
     */
    public static void requestLoginInfo(final Context context, final String account, final String password,
                                        final String token, final int userType, final Handler handler, final int doubleType, final int importOwnFontText) {

        final SharedPreferences menuPreferences = TApplication.getInstance().getApplication()
                .getSharedPreferences("pageLogInfo",
                        Context.MODE_PRIVATE);
        // commit() writes synchronously, so the start time is stored before the request leaves.
        // Both listeners read it back to compute the load time.
        final SharedPreferences.Editor pageInfoPrefEditor = menuPreferences.edit();
        pageInfoPrefEditor.putLong("loginTime", new Date().getTime());
        pageInfoPrefEditor.commit();
        try {
            if (loginDialogShown) {
                LoginActivity.instance.showLoadingTip(false);
            } else {
                DialogUtil.showProgress("认证中", context, false);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("commandtype", "loginInfo");
            params.put("user_type", userType + "");
            params.put("account", account);
            params.put("classroomMessageGetRange", "2");
            params.put("officeMessageGetRange", "2");
            params.put("password", password);
            params.put("isNewVersion", "1");

            String deviceId = CommonUtils.getDeviceId(context);
            // The device id falls back to Build.MODEL and then to an empty string, so
            // term_manufacturer is at least "android," and imei is never null.
            if (null == deviceId) {
                deviceId = Build.MODEL;
            }
            if (null == deviceId) {
                deviceId = "";
            }
            params.put("term_manufacturer", "android," + deviceId);
            params.put("model", CommonUtils.getModel());
            params.put("os",
                    "android" + CommonUtils.getOsRelease());
            params.put("version", CommonUtils.getAppVersionName(context));
            params.put("network",
                    CommonUtils.getNetworkTypeName(context));
            params.put("imei", deviceId);
            params.put("returnListData", "1");

            params.put("chatConfigurationData", "1");

            JsonPostRequest request = new JsonPostRequest(
                    ApiConfig.loginInfoUrl, 1, params, true,
                    "",
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Message 6 is sent first on every reply, before ret is checked.
                            handler.sendEmptyMessage(6);
                            Logger.e("logininfo:" + response.optInt("ret"));
                            long currentLoginTime = menuPreferences.getLong("loginTime", 0);
                            // loadTime is in elapsed milliseconds. A stored 1000 and a reply at
                            // 3500 give 2500, which is logged as a string together with the result
                            // flag "1" or "0".
                            long loadTime = new Date().getTime() - currentLoginTime;
                            if (response.optInt("ret") == 0) {
                                try {
                                    StatisticsLogger.getInstance(context).logClickWithLogin("LVDoLoginBtn", "登录", "1", "" + loadTime);

                                    // The teacher flag is true only for userType 1. It is
                                    // committed before saveAccountAndSync, which reads it back
                                    // into rememberLogin; if these steps were swapped,
                                    // rememberLogin would reflect the previous login.
                                    SharedPreferences useLogin = context.getSharedPreferences(ApiConfig.teacherFlagPrefKey, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor ed = useLogin.edit();
                                    if (userType == 1) {
                                        ed.putBoolean(ApiConfig.teacherFlagPrefKey, true);
                                    } else {
                                        ed.putBoolean(ApiConfig.teacherFlagPrefKey, false);
                                    }
                                    ed.commit();


                                    AccountData resultUser = AccountData.parseFromJson(response.optJSONObject("data"),
                                            account);

                                    // A missing account or an empty token ends the flow here. An
                                    // error is shown, -1 is sent and the spinner is closed
                                    // directly; the return skips the shared dismissal at the end
                                    // of the listener.
                                    if (resultUser == null || "".equalsIgnoreCase(resultUser.getToken())) {
                                        ErrorHandler.showError("登录失败：userInfo为空", context);
                                        handler.sendEmptyMessage(-1);
                                        if (loginDialogShown) {
                                            LoginActivity.instance.dismissLoading();
                                            loginDialogShown = false;
                                        } else {
                                            DialogUtil.dismissProgress();
                                        }
                                        return;
                                    }
                                    // The password and doubleType are set from the arguments
                                    // before saving, so they are stored with the account row.
                                    resultUser.loginpwd = password;
                                    resultUser.doubleType = doubleType;

                                    // saveAccountAndSync sends the handler message 1 or 2 when it
                                    // finishes, so that message arrives before the settings below
                                    // are copied into TApplication.
                                    saveAccountAndSync(context, resultUser, userType, handler, importOwnFontText);

                                    // This reads the default account after saveAccountAndSync has
                                    // marked this account as default, and resets its
                                    // "<loginname>_logout" value in the app preferences to 0.
                                    TApplication.getInstance().getSp().edit().putInt(TApplication.getInstance().getDefaultAccount().getLoginname() + "_logout", 0).commit();

                                    //处理满意度指标
                                    String satisfactionTitle = response.optJSONObject("data").optString(
                                            "satisfactionTitle");
                                    // Satisfaction info is replaced only when a non-blank title
                                    // arrives; otherwise TApplication keeps its previous value.
                                    if (!StringUtils.isBlank(satisfactionTitle)) {
                                        SatisfactionInfo satisfactionInfo = new SatisfactionInfo();
                                        satisfactionInfo.setSatisfactionTitle(satisfactionTitle);
                                        satisfactionInfo.setSatisfactionId(response.optJSONObject("data")
                                                .optString("satisfactionId"));
                                        TApplication.getInstance().setSatisfactionInfo(satisfactionInfo);
                                    }
                                    //侧边栏加载配置
                                    String sidesViewConfig = response.optJSONObject("data").optString("sidesViewConfig");
                                    TApplication.getInstance().setSidesViewConfig(sidesViewConfig);

                                    //是否订阅号加号
                                    int officeSmsMenu = response.optJSONObject("data").optInt("officeSmsMenu");
                                    TApplication.getInstance().setOfficeSmsMenu(officeSmsMenu);

                                    //版本升级请求间隔时间 单位秒,转毫秒
                                    long vzrsionReqInterval = response.optJSONObject("data").optLong("vzrsionReqInterval") * 1000;
                                    TApplication.getInstance().setVersionReqInterval(vzrsionReqInterval);

                                    //保存轮询间隔时间
                                    long loginReqInterval = response.optJSONObject("data").optLong("loginReqInterval");
                                    TApplication.getInstance().setLoginReqInterval(loginReqInterval);

                                    //保存广告轮询间隔时间
                                    long rollADReqInterval = response.optJSONObject("data").optLong("rollADReqInterval") * 1000;
                                    TApplication.getInstance().setRollADReqInterval(rollADReqInterval);

                                    //是否显示订阅号中的广告
                                    String isShowSubscribeInAdds = response.optJSONObject("data").optString("isShowSubscribeInAdds");
                                    TApplication.getInstance().setIsShowSubscribeInAdds(isShowSubscribeInAdds);


                                    //饼图聊天界面的跳转
                                    String configurationChatView = response.optJSONObject("data").optString("configurationChatView");
                                    TApplication.getInstance().setConfigurationChatView(configurationChatView);

                                    //饼图数据单独保存
                                    if (!StringUtils.isBlank(configurationChatView) && configurationChatView.equals("1")) {
                                        // The pie-chart list is rebuilt only when
                                        // configurationChatView is exactly "1" and
                                        // configurationDataNew is a non-empty array. A value of
                                        // another type under that key throws ClassCastException;
                                        // the outer catch logs it, and every later setting in this
                                        // block is skipped.
                                        JSONArray configArray = (JSONArray) response.optJSONObject("data").opt("configurationDataNew");
                                        if (configArray != null && configArray.length() > 0) {
                                            List<ConfigurationData> configDataList = new ArrayList<ConfigurationData>();
                                            for (int j = 0; j < configArray.length(); j++) {
                                                // Each element is cast to JSONObject, and every
                                                // field is copied as a string, with optString giving
                                                // "" for missing keys.
                                                JSONObject jsonObj = (JSONObject) configArray.opt(j);
                                                ConfigurationData configData = new ConfigurationData();
                                                configData.setConfigurationId(jsonObj.optString("configurationId"));
                                                configData.setConfigurationAddress(jsonObj.optString("configurationAddress"));
                                                configData.setConfigurationName(jsonObj.optString("configurationName"));
                                                configData.setConfigurationPic(jsonObj.optString("configurationPic"));
                                                configData.setConfigurationType(jsonObj.optString("configurationType"));
                                                configData.setConfmonitorParam(jsonObj.optString("confmonitorParam"));
                                                configData.setConfigIsShowRedDot(jsonObj.optString("configIsShowRedDot"));
                                                configDataList.add(configData);
                                            }

                                            // An empty or missing array leaves the previous list
                                            // in TApplication untouched.
                                            TApplication.getInstance().setConfigurationData(configDataList);
                                        }
                                    }

                                    //侧边栏跳转配置
                                    try {
                                        // This block has its own catch, so a malformed sidebar
                                        // array does not stop the tab titles and invite data
                                        // below. An empty array keeps the previous sidebar list.
                                        JSONArray configArray = (JSONArray) response.optJSONObject("data").opt("sidebarConfigData");
                                        if (configArray != null && configArray.length() > 0) {
                                            List<SidebarConfigData> configDataList = new ArrayList<SidebarConfigData>();
                                            for (int j = 0; j < configArray.length(); j++) {
                                                JSONObject jsonObj = (JSONObject) configArray.opt(j);
                                                SidebarConfigData configData = new SidebarConfigData();
                                                configData.setsIcon(jsonObj.optString("sIcon"));
                                                configData.setsName(jsonObj.optString("sName"));
                                                configData.setsH5Address(jsonObj.optString("sH5Address"));
                                                configData.setsType(jsonObj.optString("sType"));
                                                configDataList.add(configData);
                                            }

                                            TApplication.getInstance().setSidebarConfigData(configDataList);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    //接口单独做可配置的列表
                                    try {
                                        // If appInterfaceInfoConfigurable is absent, appConfig is
                                        // null and has() throws; the catch then leaves the
                                        // previous config in place. When it is present, only the
                                        // titles found in the JSON are set, and the rest keep the
                                        // defaults of a new object.
                                        JSONObject appConfig = response.optJSONObject("data").optJSONObject("appInterfaceInfoConfigurable");
                                        AppInterfaceInfoConfigurable appInterfaceInfoConfigurable = new AppInterfaceInfoConfigurable();

                                        if (appConfig.has("tabBarOneTitle")) {
                                            appInterfaceInfoConfigurable.setTabBarOneTitle(appConfig.optString("tabBarOneTitle"));
                                        }
                                        if (appConfig.has("tabBarTwoTitle")) {
                                            appInterfaceInfoConfigurable.setTabBarTwoTitle(appConfig.optString("tabBarTwoTitle"));
                                        }
                                        if (appConfig.has("tabBarThreeTitle")) {
                                            appInterfaceInfoConfigurable.setTabBarThreeTitle(appConfig.optString("tabBarThreeTitle"));
                                        }
                                        if (appConfig.has("tabBarFourTitle")) {
                                            appInterfaceInfoConfigurable.setTabBarFourTitle(appConfig.optString("tabBarFourTitle"));
                                        }


                                        TApplication.getInstance().setAppInterfaceInfoConfigurable(appInterfaceInfoConfigurable);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    //邀请他人字段接返回
                                    InviteData iData = new InviteData();
                                    // Invite info is replaced whenever this point is reached;
                                    // missing keys become empty strings through optString.
                                    iData.setInviteFInfo(response.optJSONObject("data").optString("inviteFInfo"));
                                    iData.setInviteFUrl(response.optJSONObject("data").optString("inviteFUrl"));
                                    TApplication.getInstance().setInviteData(iData);

                                } catch (Exception e) {
                                    // Any exception on the success path is only printed. The
                                    // spinner dismissal below still runs, because it is outside
                                    // this try.
                                    e.printStackTrace();
                                }

                            } else {
                                // On a failed ret the load time is logged with flag "0". Codes
                                // follow the same rule as the password step: -1, then -2 when ret
                                // is 2.
                                StatisticsLogger.getInstance(context).logClickWithLogin("LVDoLoginBtn", "登录", "0", "" + loadTime);
                                ErrorHandler.handleResponseError(response, context);
                                handler.sendEmptyMessage(-1);
                                if (response.optInt("ret") == 2) {
                                    //帐号被冻结
                                    handler.sendEmptyMessage(-2);
                                }
                            }
                            // Shared ending for success and server error: the spinner that matches
                            // loginDialogShown is closed, and the flag is reset so the next login
                            // starts with the dialog variant.
                            if (loginDialogShown) {
                                LoginActivity.instance.dismissLoading();
                                loginDialogShown = false;
                            } else {
                                DialogUtil.dismissProgress();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The load time is computed as in the reply listener and logged as a
                            // failure. Message 6 is sent before -1, mirroring the reply path.
                            long currentLoginTime = menuPreferences.getLong("loginTime", 0);
                            long loadTime = new Date().getTime() - currentLoginTime;
                            StatisticsLogger.getInstance(context).logClickWithLogin("LVDoLoginBtn", "登录", "0", "" + loadTime);
                            handler.sendEmptyMessage(6);
                            if (loginDialogShown) {
                                LoginActivity.instance.dismissLoading();
                                loginDialogShown = false;
                            } else {
                                DialogUtil.dismissProgress();
                            }
                            ErrorHandler.handleVolleyError(volleyError, context);
                            handler.sendEmptyMessage(-1);
                        }
                    });
            TApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
            // Only failures while building or queueing the request reach here. The flag is reset
            // so a later login does not assume the activity tip is showing.
            loginDialogShown = false;
            e.printStackTrace();
        }
    }


    // 保存数据及执行消息同步
    private static boolean rememberLogin;

    /**
     * Saves a successful login and starts messaging. The order matters: rememberLogin is read
     * first, then the account rows are updated, the child rows rewritten, the catalog tables
     * refreshed and the contacts replaced. Only then is TApplication told the account changed,
     * login set and the IM service started, and finally the handler gets 1 or 2 depending on the
     * loading image.
     */
    private static void saveAccountAndSync(Context context, AccountData account, int userType, Handler handler, int importOwnFontText) {
        List<AccountChild> childrenList = account.getStudentData();

        SharedPreferences pref = context.getSharedPreferences(ApiConfig.teacherFlagPrefKey, Context.MODE_PRIVATE);
        // Reads the teacher flag that requestLoginInfo committed just before. The value stays in
        // the static rememberLogin, where insertWelcomeMessage later uses it.
        rememberLogin = pref.getBoolean(ApiConfig.teacherFlagPrefKey, false);

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        try {


            // Both flags are first cleared on every row; this account is then saved with both set
            // to 1. Once createOrUpdate succeeds, this account is the only row marked default and
            // last logged in.
            dbHelper.getAccountDataDao().updateRaw("update AccountData set defaultUser = 0");
            dbHelper.getAccountDataDao().updateRaw("update AccountData set lastLoginUser = 0");

            account.setLoginname(account.loginname);
            account.setLoginpwd(account.loginpwd);
            account.setDefaultUser(1);
            account.lastLoginRole = userType;
            account.setLastLoginUser(1);
            account.setLoginDate(System.currentTimeMillis());

            dbHelper.getAccountDataDao().createOrUpdate(account);
            // all accounts share the class tables: the first class sync after a log-in rebuilds them
            context.getSharedPreferences(account.getUserId() + "", 0).edit().remove("classData").commit();

            // A non-empty child list replaces all children stored for this user id. The first
            // child is forced to id 1, the rest keep their parsed ids, and a child whose insert
            // fails is dropped without a log.
            if (childrenList != null
                    && childrenList.size() > 0) {
                DeleteBuilder<AccountChild, Integer> childDb = dbHelper
                        .getAccountChildDao().deleteBuilder();
                childDb.where().eq("userid", account.getUserId());
                childDb.delete();

                for (int i = 0; i < childrenList.size(); i++) {
                    AccountChild child = childrenList.get(i);
                    if (i == 0) {
                        child.id = 1;
                    }
                    child.userid = account.getUserId();
                    try {
                        dbHelper.getAccountChildDao().create(child);
                    } catch (Exception e) {
                    }
                }
            } else {
                //非教师账号且无孩子数据时，插入一个默认孩子信息
                if (!rememberLogin) {
                    DeleteBuilder<AccountChild, Integer> childDb = dbHelper
                            .getAccountChildDao().deleteBuilder();
                    childDb.where().eq("userid", account.getUserId());
                    childDb.delete();

                    AccountChild child = new AccountChild();
                    child.id = -100;
                    child.name = "家校互动";
                    child.xxt_type = 0;

                    child.defaultChild = 1;
                    child.userid = account.getUserId();
                    try {
                        dbHelper.getAccountChildDao().create(child);
                    } catch (Exception e) {
                    }
                }
            }


            try {
                // importOwnFontText 0, which is what every call in this class passes, empties the
                // ad table even when no new ads arrive. A non-empty ad list clears the table again
                // anyway, so stored ads are always fully replaced by a non-empty list.
                if (importOwnFontText == 0) {
                    dbHelper.getAccountAdvDao().deleteBuilder().delete();
                }

                List<AccountAdv> advertisingList = account.advertisingList;

                if (advertisingList != null && advertisingList.size() > 0) {
                    dbHelper.getAccountAdvDao().deleteBuilder().delete();
                    for (int i = 0; i < advertisingList.size(); ++i) {
                        AccountAdv advertising = advertisingList.get(i);

                        dbHelper.getAccountAdvDao().create(advertising);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Apps and found items are cleared only when importOwnFontText is 0. With any
                // other value, the new rows are added to those already stored.
                if (importOwnFontText == 0) {
                    dbHelper.getAppDao().deleteBuilder().delete();
                }
                List<App> applist = account.applist;

                if (applist != null && applist.size() > 0) {
                    for (int i = 0; i < applist.size(); ++i) {
                        App app = applist.get(i);

                        dbHelper.getAppDao().create(app);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (importOwnFontText == 0) {
                    dbHelper.getFoundDao().deleteBuilder().delete();
                }
                List<Found> foundList = account.foundList;

                if (foundList != null && foundList.size() > 0) {
                    for (int i = 0; i < foundList.size(); ++i) {
                        Found found = foundList.get(i);

                        dbHelper.getFoundDao().create(found);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Contacts of user types 1 and 2 are replaced only when the reply carries a
                // non-empty list; an empty list keeps the old contacts. Each insert has its own
                // try, so one failing contact does not stop the rest.
                List<Contact> contactList = account.addressBookList;
                if (contactList != null && contactList.size() > 0) {
                    DeleteBuilder<Contact, Integer> contactDb = dbHelper.getContactDao().deleteBuilder();
                    contactDb.where().eq("usertype", 1);
                    contactDb.delete();

                    DeleteBuilder<Contact, Integer> contactDbLeader = dbHelper.getContactDao().deleteBuilder();
                    contactDbLeader.where().eq("usertype", 2);
                    contactDbLeader.delete();

                    for (int i = 0; i < contactList.size(); ++i) {
                        try {
                            Contact contact = contactList.get(i);
                            dbHelper.getContactDao().create(contact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Listeners are told of the new account before the login flag is set and before the IM
            // service starts, so both see this account as the default.
            TApplication.getInstance().notifyAccountChanged();

            TApplication.getInstance().setLogin(true);
            // 启动消息同步服务
            TApplication.getInstance().startIMService();

            //读取启动图的本地及服务端记录
            String historyVersion = TApplication.getInstance().getSp().getString("loading_history_local" + account.getUserId(), "");
            // Both loading-image records are stored per user id in TApplication's preferences and
            // read as blank when they were never written.
            String historyVersionServer = TApplication.getInstance().getSp().getString("loading_history_server" + account.getUserId(), "");
            Logger.log("tag_historty----------------" + historyVersion);
            Logger.log("tag_histortyServer----------------" + historyVersionServer);
            String strDayFormat = "yyyyMMdd";
            SimpleDateFormat dateFormat = new SimpleDateFormat(strDayFormat);
            // todayVersion is the first eight characters of the current time formatted as
            // yyyyMMdd, followed by "_" and the user id. For example, day D and user 42 give
            // "D_42".
            String todayVersion = CommonUtils.formatNow(dateFormat).substring(0, 8) + "_" + account.getUserId();

            // With no loading image on the default account, the handler gets 1. Otherwise it gets
            // 2, with todayVersion as obj, when there is no local record, when the record's day
            // differs from today, or when the stored server value differs from the current loading
            // image. Only a same-day record with a matching image sends 1.
            if (StringUtils.isBlank(TApplication.getInstance().getDefaultAccount()
                    .getLoadingImg())) {
                handler.sendEmptyMessage(1);
            } else {
                if (StringUtils.isBlank(historyVersion)) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = todayVersion;
                    handler.sendMessage(message);
                } else {
                    // Only the day parts before the first underscore are compared; the user id
                    // suffix is ignored.
                    String old = historyVersion.split("_")[0];
                    String now = todayVersion.split("_")[0];
                    if (!old.equals(now)) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = todayVersion;
                        handler.sendMessage(message);
                    } else {
                        if (!historyVersionServer.equals(TApplication.getInstance().getDefaultAccount()
                                .getLoadingImg())) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = todayVersion;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                }
            }
        } catch (SQLException e) {
            // Both SQL exception types show the same message, and the handler gets no code in that
            // case. Exceptions of other types propagate to the catch inside requestLoginInfo's
            // reply listener.
            e.printStackTrace();
            ErrorHandler.showError("网络通讯异常", context);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            ErrorHandler.showError("网络通讯异常", context);
        }
    }

    // 通过code登录
    public static void loginWithCode(final Context context,
                                     final String account, final String code, final Handler handler) {
        // The code is sent as its MD5 hash, not as entered. Unlike loginWithPassword there is no
        // quick-login shortcut, and loginDialogShown is left as it is.
        LoginActivity.instance.showLoadingTip(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "codelogin");
        params.put("account", account);
        params.put("code", CommonUtils.md5(code));

        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.codeLoginUrl, 1, params, false,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LoginActivity.instance.dismissLoading();
                        handler.sendEmptyMessage(5);
                        if (response.optInt("ret") == 0) {
                            int userType = response.optJSONObject("data").optInt(
                                    "userType");

                            // pendingPassword is cleared first, so a value left from an earlier
                            // type-4 code login does not survive a new one.
                            pendingPassword = "";
                            // The reply's userPwd becomes the password for requestLoginInfo. The
                            // static token is cleared and an empty token is passed on, because
                            // this path receives none.
                            String password = response.optJSONObject("data").optString(
                                    "userPwd");
                            token = "";

                            switch (userType) {
                                case 1:
                                case 3:
                                    LoginHelper.requestLoginInfo(context, account, password, "",
                                            userType, handler, 0, 0);
                                    break;
                                case 4:
                                    // For user type 4 the returned password is kept in
                                    // pendingPassword before message 4 is sent, since this path
                                    // passes it nowhere else.
                                    pendingPassword = password;
                                    handler.sendEmptyMessage(4);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A server error sends only -1 here; unlike the password path, there
                            // is no extra -2 for ret 2.
                            LoginActivity.instance.dismissLoading();
                            ErrorHandler.handleResponseError(response, context);
                            handler.sendEmptyMessage(-1);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoginActivity.instance.dismissLoading();
                        handler.sendEmptyMessage(-1);
                        ErrorHandler.handleVolleyError(volleyError, context);
                    }
                });

        // The request is queued under the same tag as the other login requests.
        TApplication.getInstance().addToRequestQueue(request, requestTag);
    }

}
