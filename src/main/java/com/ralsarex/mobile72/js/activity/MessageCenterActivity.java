/*
 * Shows the default account's stored push messages as a searchable, paged list and opens the
 * screen each message points to. onCreate sets up the views and adapter, runs a first load and
 * registers a broadcast receiver. Every load goes through reloadMessages, which cancels the
 * running LoadMessagesTask and starts a new one. That task queries the local push-message table by
 * message type, account and an optional keyword. The paging state (startRow, maxRows, hasMore) and
 * keyword are shared between the UI listeners and the task, and startRow is set to 0 before any
 * reload that should replace the list rather than append to it. Tapping a row marks it read and
 * passes its stored JSON to buildIntent, and a null result deletes the row; long-press and the
 * clear button delete one row or all listed types.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.PushMessageAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.PushMessage;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshScrollView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//消息中心
public class MessageCenterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Pull-to-refresh wrapper around the list. The header (pull down) reloads from the first page
     * and the footer (pull up) loads the next page.
     */
    private PullToRefreshScrollView refreshView;
    /**
     * Search text used as a LIKE filter on the content column; blank or null means no filter. It
     * is set both by the search/enter action and on every text change.
     */
    private String keyword;

    private Dialog menuDialog;
    private ListView listView;
    private LinearLayout emptyView;
    private PushMessageAdapter adapter;
    /**
     * Backing list handed to PushMessageAdapter by reference, so each change here needs
     * notifyDataSetChanged to show. Positions in this list are the positions the click and
     * long-click handlers receive.
     */
    private List<PushMessage> messages = new ArrayList<PushMessage>();

    /**
     * Row offset of the next page. It is set to 0 before a replacing reload, grows by maxRows
     * after each non-empty page and drops by one on a single delete. After two pages of 20 it is
     * 40, so the next footer pull asks for rows 40 to 59.
     */
    private long startRow = 0;
    private long maxRows = 20;
    /**
     * Set from whether the last query came back empty. A final page shorter than maxRows still
     * leaves it true, so one more footer pull runs an empty query, which turns it false; after
     * that, footer pulls only close the spinner.
     */
    private boolean hasMore = true;

    private EditText searchEdit;
    private TextView clearButton;

    /**
     * Most recent load task, kept so that reloadMessages and onDestroy can cancel it through
     * CommonUtils.cancelTask.
     */
    private LoadMessagesTask loadTask;

    /**
     * 跳转到此Activity
     *
     * @param ctx
     */
    public static void start(Context ctx) {
        // The cast after startActivity requires ctx to be an Activity. Any other Context would
        // throw ClassCastException after the launch has already been requested.
        Intent i = new Intent(ctx, MessageCenterActivity.class);
        ctx.startActivity(i);
        ((Activity) ctx).overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }


    //构建intent
    private Intent buildIntent(String str, boolean isOffline) {
        // Maps a stored message's JSON to the Intent that opens its detail screen, or returns
        // null. Online messages carry the type in a top-level chatid and the payload as a JSON
        // string in ImMessage.sendContents. Offline messages carry chatid and a payload object
        // lastmsg, either at top level or under message. A chatid with no branch returns the bare
        // empty Intent created here. Any exception returns null, which the click handler treats as
        // a stale message to delete.
        Intent intent = new Intent();
        JSONObject jsonObject;
        try {
            // getJSONObject throws when ImMessage is missing, which sends such online messages to
            // the catch and a null result.
            jsonObject = new JSONObject(str);
            if (!isOffline) {
                JSONObject obj = jsonObject.getJSONObject("ImMessage");
                // getString throws when sendContents is absent, so an online message without it
                // returns null whatever its chatid. Later branches reuse this string or read it
                // again with optString.
                String sendContens = obj.getString("sendContents");
                // optInt yields 0 when chatid is missing, and 0 matches no branch, leaving the
                // empty Intent.
                int type = jsonObject.optInt("chatid");
                if (type == 10002) {//精彩活动
                    // sendContents is itself JSON text, so it is parsed a second time to read the
                    // inner id and reserve1 fields.
                    JSONObject payload = new JSONObject(obj
                            .optString("sendContents"));
                    String url = "";
                    //reserve1 决定跳转页面
                    if (payload.optInt("reserve1", 0) == 0) {
                        // reserve1 selects the base URL and the payload id is appended. For
                        // example, reserve1 1 with id 35 gives activityMsUrl + "35". With reserve1
                        // 4, the url comes from the outer object rather than the payload, and any
                        // other value leaves url empty.
                        url = ApiConfig.activityBmUrl
                                + payload.optString("id", "0");
                    } else if (payload.optInt("reserve1", 0) == 1) {
                        url = ApiConfig.activityMsUrl
                                + payload.optString("id", "0");
                    } else if (payload.optInt("reserve1", 0) == 2) {
                        url = ApiConfig.activityZpUrl
                                + payload.optString("id", "0");
                    } else if (payload.optInt("reserve1", 0) == 3) {
                        url = ApiConfig.activityCardUrl
                                + payload.optString("id", "0");
                    } else if (payload.optInt("reserve1", 0) == 4) {//跳网页活动
                        url = jsonObject.optString("url", "");
                    }
                    // Each web target goes through NewWebViewActivity.newIntent with a title, URL,
                    // params and a fresh WebAppBridge. The forWhat and id extras are then added to
                    // the returned intent.
                    intent = NewWebViewActivity.newIntent(context,
                            "精彩活动", url, true, ShareHelper.emptyParams(),
                            new WebAppBridge(), "");
                    intent.putExtra("forWhat", 10002);
                    intent.putExtra("id", payload.optString("id", "0"));
                } else if (type == 10001) { //today talk
                    JSONObject payload = new JSONObject(obj
                            .optString("sendContents"));
                    intent = NewWebViewActivity.newIntent(context,
                            "今日话题", ApiConfig.topicsDetailUrl
                                    + payload.optString("id", "0"), true,
                            ShareHelper.emptyParams(), new WebAppBridge(), "");
                    intent.putExtra("forWhat", 10001);

                } else if (type == 10017) {//专家工作室

                    JSONObject payload = new JSONObject(obj
                            .optString("sendContents"));
                    intent = NewWebViewActivity.newIntent(context,
                            "专家工作室", ApiConfig.expertDetailUrl
                                    + payload.optString("id", "0"), true,
                            ShareHelper.emptyParams(), new WebAppBridge(), "");
                    intent.putExtra("forWhat", 10017);
                } else if (type == 10016) {//品牌教育

                    JSONObject payload = new JSONObject(obj
                            .optString("sendContents"));
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("brandEduId", payload.optString("id", "0"));


                    intent = NewWebViewActivity.newIntent(context,
                            "品牌教育", ApiConfig.brandEduDetailUrl
                                    + payload.optString("id", "0"), true,
                            ShareHelper.emptyParams(), new WebAppBridge(), "");
                    intent.putExtra("forWhat", 10016);
                } else if (type == 10012) {//微论坛
                    // 在线消息不处理
                } else if (type == 10004) {//作业
                    // Homework, and the result, comment, courseware and notice branches below, all
                    // open homeSchoolUrl. They differ only in smsMessageType, the window title and
                    // the last newIntent argument. time is taken from reserve1 and studentId from
                    // sub_id, with "0" when sub_id is absent.
                    JSONObject payload = new JSONObject(obj.optString("sendContents"));
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("messageId", payload.optString("id", "0"));
                    m.put("smsMessageType", "14");
                    m.put("type", "1");
                    m.put("time", payload.optString("reserve1"));
                    m.put("studentId", payload.optString("sub_id", "0"));
                    m.put("classId", "");

                    // wrapParams hands the map to the web page, unlike the emptyParams used where
                    // the id is already in the URL.
                    intent = NewWebViewActivity.newIntent(context, "作业详情", ApiConfig.homeSchoolUrl, true,
                            ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHHomework");
                    intent.putExtra("forWhat", 10004);
                    intent.putExtra("id", payload.optString("id", "0"));

                } else if (type == 10018) {//成绩
                    JSONObject payload = new JSONObject(obj.optString("sendContents"));
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("messageId", payload.optString("id", "0"));
                    m.put("smsMessageType", "4");
                    m.put("type", "1");
                    m.put("time", payload.optString("reserve1"));
                    m.put("studentId", payload.optString("sub_id", "0"));
                    m.put("classId", "");

                    intent = NewWebViewActivity.newIntent(context, "成绩详情", ApiConfig.homeSchoolUrl, true,
                            ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHHomework");
                    // Results, comments, courseware and notices carry forWhat 10004, the same tag
                    // as homework, rather than their own chatid.
                    intent.putExtra("forWhat", 10004);
                    intent.putExtra("id", payload.optString("id", "0"));
                    Logger.debug("id1=" + payload.optString("id", "0"));

                } else if (type == 10005) {//评论
                    JSONObject payload = new JSONObject(obj.optString("sendContents"));
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("messageId", payload.optString("id", "0"));
                    m.put("smsMessageType", "3");
                    m.put("type", "1");
                    m.put("time", payload.optString("reserve1"));
                    m.put("studentId", payload.optString("sub_id", "0"));
                    m.put("classId", "");

                    intent = NewWebViewActivity.newIntent(context, "评论详情", ApiConfig.homeSchoolUrl, true,
                            ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHResult");
                    intent.putExtra("forWhat", 10004);
                    intent.putExtra("id", payload.optString("id", "0"));

                } else if (type == 10014) {//课件
                    JSONObject payload = new JSONObject(obj.optString("sendContents"));
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("messageId", payload.optString("id", "0"));
                    m.put("smsMessageType", "16");
                    m.put("type", "1");
                    m.put("time", payload.optString("reserve1"));
                    m.put("studentId", payload.optString("sub_id", "0"));

                    intent = NewWebViewActivity.newIntent(context, "课件详情", ApiConfig.homeSchoolUrl, true,
                            ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHCourseware");
                    intent.putExtra("forWhat", 10004);
                    intent.putExtra("id", payload.optString("id", "0"));

                } else if (type == 10006) {//通知
                    JSONObject payload = new JSONObject(obj.optString("sendContents"));
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("messageId", payload.optString("id", "0"));
                    m.put("smsMessageType", "2");
                    m.put("type", "1");
                    m.put("time", payload.optString("reserve1"));
                    m.put("studentId", payload.optString("sub_id", "0"));
                    intent = NewWebViewActivity.newIntent(context, "通知详情", ApiConfig.homeSchoolUrl, true,
                            ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHNotification");
                    intent.putExtra("forWhat", 10004);
                    intent.putExtra("id", payload.optString("id", "0"));
                } else if (type == 10013) {//办公短信
                    // The office-SMS and class-circle branches parse the sendContens string read
                    // above. That string holds the same text the other branches fetch with
                    // optString.
                    JSONObject payload = new JSONObject(sendContens);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("messageId", payload.optString("id", "0"));
                    map.put("smsMessageType", "1");
                    map.put("type", "1");
                    map.put("time", payload.optString("reserve1"));
                    intent = NewWebViewActivity.newIntent(context, "办公短信详情", ApiConfig.officeMsgUrl, true,
                            ShareHelper.wrapParams(map), new WebAppBridge(), "OfficeMessageDetail");
                    intent.putExtra("forWhat", 10013);
                    intent.putExtra("id", payload.optString("id", "0"));
                } else if (type == 10015) {//班级圈公聊
                    JSONObject payload = new JSONObject(sendContens);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("talkId", payload.optString("id", "0"));
                    // Public and private class-circle messages open the same classCircleUrl with
                    // the payload id as talkId. They differ in forWhat and in the id extra, which
                    // only the public branch adds.
                    intent = NewWebViewActivity.newIntent(context, "班级圈详情", ApiConfig.classCircleUrl, true,
                            ShareHelper.wrapParams(map), new WebAppBridge(), "OfficeMessageDetail");
                    intent.putExtra("forWhat", 10015);
                    // Here the id extra is reserve1 read as a long, not the payload id used for
                    // talkId. The offline branch puts the same field as a String extra.
                    intent.putExtra("id", payload.optLong("reserve1", 0));
                } else if (type == 10011) {//班级圈私聊
                    JSONObject payload = new JSONObject(sendContens);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("talkId", payload.optString("id", "0"));
                    intent = NewWebViewActivity.newIntent(context, "班级圈详情", ApiConfig.classCircleUrl, true,
                            ShareHelper.wrapParams(map), new WebAppBridge(), "OfficeMessageDetail");
                    intent.putExtra("forWhat", 10011);
                } else if (type == 10010) {//进校明息
                    JSONObject payload = new JSONObject(sendContens);
                    // School-entry messages supply their own title and url inside the payload. No
                    // forWhat or id extra is added.
                    intent = NewWebViewActivity.newIntent(context, payload.optString("title"), payload.optString("url"), true,
                            ShareHelper.emptyParams(), new WebAppBridge(), "");

                } else if (type == 10023) {//我班学生
                    JSONObject payload = new JSONObject(sendContens);

                    // The class page intent is built first and then set to null when no local
                    // ClassRoom row has the payload id, so the caller deletes the message. If the
                    // lookup throws, the error is only printed and the intent is kept.
                    intent = ClassContainActivity.createIntent(context,
                            payload.optLong("id", 0), 2);

                    intent.putExtra("keyPageUrl", "MessageCenterViewController");
                    intent.putExtra("keyPageTitle", "消息中心");

                    try {
                        List<ClassRoom> list = getDbManager().getClassRoomDao().queryBuilder().where().eq("id", payload.optLong("id", 0)).query();
                        if (list == null || list.size() == 0) {
                            intent = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (type == 10022) {//我班家长
                    JSONObject payload = new JSONObject(sendContens);

                    // Same class lookup as the branch above. A missing local class turns the
                    // result into null.
                    intent = ClassContainActivity.createIntent(context, payload.optLong("id", 0), 2);

                    intent.putExtra("keyPageUrl", "MessageCenterViewController");
                    intent.putExtra("keyPageTitle", "消息中心");
                    try {
                        List<ClassRoom> list = getDbManager().getClassRoomDao().queryBuilder().where().eq("id", payload.optLong("id", 0)).query();
                        if (list == null || list.size() == 0) {
                            intent = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type == 10007) {
                    // New-friend messages point the empty Intent from the top at
                    // NewFriendsActivity, with no extras.
                    intent.setClass(context, NewFriendsActivity.class);
                    JSONObject payload = new JSONObject(sendContens);
                } else if (jsonObject.optInt("chatid") == 10020) {//训练
                    JSONObject payload = new JSONObject(sendContens);
                    // reserve1 2 or 3 opens the survey URL with an empty title and no extras. Any
                    // other value opens TRAINING_URL plus "/" plus the id; for example, id 8 gives
                    // TRAINING_URL + "/8", with forWhat 10020 and id "8" as extras.
                    if (payload.optInt("reserve1") == 2 || payload.optInt("reserve1") == 3) {//封测问卷
                        intent = NewWebViewActivity.newIntent(context, "", ApiConfig.SURVEY_URL, true,
                                ShareHelper.emptyParams(), new WebAppBridge(), "");
                    } else {

                        String title = payload.optString("title");
                        String id = payload.optString("id");
                        String url = ApiConfig.TRAINING_URL + "/" + id;
                        intent = NewWebViewActivity.newIntent(context, title, url, true,
                                ShareHelper.emptyParams(), new WebAppBridge(), "");
                        intent.putExtra("forWhat", 10020);
                        intent.putExtra("id", id);
                    }
                } else if (jsonObject.optInt("chatid") == 10027) { //我的成员

                    // Member messages open MyFamilyActivity without extras.
                    intent = new Intent(context, MyFamilyActivity.class);

                }

            } else {
                {
                    //离线消息类型与在线的不同，故在这里处理
                    JSONObject message;

                    // Offline rows may wrap their data in a message object or hold it at top
                    // level. Both shapes are read the same way after this point.
                    if (jsonObject.has("message")) {
                        message = jsonObject.getJSONObject("message");
                    } else {
                        message = jsonObject;
                    }

                    // optJSONObject returns null when lastmsg is missing. Every branch below that
                    // reads payload would then throw into the catch and return null.
                    JSONObject payload = message.optJSONObject("lastmsg");

                    int type = message.optInt("chatid");

                    // Same reserve1 URL choice as the online activity branch. The reserve1 4 case
                    // also reads url from the outer object, not from lastmsg.
                    if (type == 10002) {//今日精彩活动
                        String url = "";
                        //reserve1 决定跳转页面
                        if (payload.optInt("reserve1", 0) == 0) {
                            url = ApiConfig.activityBmUrl
                                    + payload.optString("id", "0");
                        } else if (payload.optInt("reserve1", 0) == 1) {
                            url = ApiConfig.activityMsUrl
                                    + payload.optString("id", "0");
                        } else if (payload.optInt("reserve1", 0) == 2) {
                            url = ApiConfig.activityZpUrl
                                    + payload.optString("id", "0");
                        } else if (payload.optInt("reserve1", 0) == 3) {
                            url = ApiConfig.activityCardUrl
                                    + payload.optString("id", "0");
                        } else if (payload.optInt("reserve1", 0) == 4) {//跳网页活动
                            url = jsonObject.optString("url", "");
                        }
                        intent = NewWebViewActivity.newIntent(context,
                                "精彩活动", url, true, ShareHelper.emptyParams(),
                                new WebAppBridge(), "");
                        intent.putExtra("forWhat", 10002);
                        intent.putExtra("id", payload.optString("id", "0"));
                    } else if (type == 10001) {
                        // Offline ids are read with optLong, so a missing or non-numeric id puts 0
                        // into the URL. The online branches instead append the id text, or "0"
                        // when it is missing.
                        intent = NewWebViewActivity.newIntent(context,
                                "今日话题", ApiConfig.topicsDetailUrl
                                        + payload.optLong("id"), true,
                                ShareHelper.emptyParams(), new WebAppBridge(), "");
                        intent.putExtra("forWhat", 10001);

                    } else if (type == 10017) {//专家工作室

                        intent = NewWebViewActivity.newIntent(context,
                                "专家工作室", ApiConfig.expertDetailUrl
                                        + payload.optLong("id"), true,
                                ShareHelper.emptyParams(), new WebAppBridge(), "");
                        intent.putExtra("forWhat", 10017);
                    } else if (type == 10016) {//品牌教育

                        intent = NewWebViewActivity.newIntent(context,
                                "品牌教育", ApiConfig.brandEduDetailUrl
                                        + payload.optLong("id"), true,
                                ShareHelper.emptyParams(), new WebAppBridge(), "");
                        intent.putExtra("forWhat", 10016);
                    } else if (type == 10012) {//微论坛

                        // Forum messages open the payload's own url and pass the id in a plain map
                        // rather than through wrapParams. Online 10012 messages get the bare empty
                        // Intent instead.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", payload.optLong("id") + "");
                        intent = NewWebViewActivity.newIntent(context,
                                "", payload.optString("url"), true,
                                map, new WebAppBridge(), "");
                    } else if (type == 10011) {//班级圈私聊
                        // Same class-circle target as the online private-chat branch, with talkId
                        // taken from lastmsg.id.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("talkId", payload.optString("id", "0"));
                        intent = NewWebViewActivity.newIntent(context, "班级圈详情", ApiConfig.classCircleUrl, true,
                                ShareHelper.wrapParams(map), new WebAppBridge(), "OfficeMessageDetail");
                        intent.putExtra("forWhat", 10011);
                    } else if (type == 10004) {//作业
                        HashMap<String, String> m = new HashMap<String, String>();
                        m.put("messageId", payload.optString("id", "0"));
                        m.put("smsMessageType", "14");
                        m.put("type", "1");
                        m.put("time", payload.optString("reserve1"));
                        m.put("studentId", payload.optString("sub_id", "0"));

                        intent = NewWebViewActivity.newIntent(context, "作业详情", ApiConfig.homeSchoolUrl, true,
                                ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHHomework");
                        intent.putExtra("forWhat", 10004);
                        intent.putExtra("id", payload.optString("id", "0"));
                    } else if (type == 10018) {//成绩
                        HashMap<String, String> m = new HashMap<String, String>();
                        m.put("messageId", payload.optString("id", "0"));
                        m.put("smsMessageType", "4");
                        m.put("type", "1");
                        m.put("time", payload.optString("reserve1"));
                        m.put("studentId", payload.optString("sub_id", "0"));

                        intent = NewWebViewActivity.newIntent(context, "成绩详情", ApiConfig.homeSchoolUrl, true,
                                ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHHomework");
                        intent.putExtra("forWhat", 10004);
                        intent.putExtra("id", payload.optString("id", "0"));
                    } else if (type == 10005) {//评论
                        HashMap<String, String> m = new HashMap<String, String>();

                        m.put("messageId", payload.optString("id", "0"));
                        m.put("smsMessageType", "3");
                        m.put("type", "1");
                        m.put("time", payload.optString("reserve1"));
                        m.put("studentId", payload.optString("sub_id", "0"));

                        intent = NewWebViewActivity.newIntent(context, "评论详情", ApiConfig.homeSchoolUrl, true,
                                ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHResult");
                        intent.putExtra("forWhat", 10004);
                        intent.putExtra("id", payload.optString("id", "0"));
                    } else if (type == 10014) {//课件
                        HashMap<String, String> m = new HashMap<String, String>();
                        m.put("messageId", payload.optString("id", "0"));
                        m.put("smsMessageType", "16");
                        m.put("type", "1");
                        m.put("time", payload.optString("reserve1"));
                        m.put("studentId", payload.optString("sub_id", "0"));

                        intent = NewWebViewActivity.newIntent(context, "课件详情", ApiConfig.homeSchoolUrl, true,
                                ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHCourseware");
                        intent.putExtra("forWhat", 10004);
                        intent.putExtra("id", payload.optString("id", "0"));
                    } else if (type == 10006) {//通知
                        HashMap<String, String> m = new HashMap<String, String>();
                        m.put("messageId", payload.optString("id", "0"));
                        m.put("smsMessageType", "2");
                        m.put("type", "1");
                        m.put("time", payload.optString("reserve1"));
                        m.put("studentId", payload.optString("sub_id", "0"));

                        intent = NewWebViewActivity.newIntent(context, "通知详情", ApiConfig.homeSchoolUrl, true,
                                ShareHelper.wrapParams(m), new WebAppBridge(), "HomeSHNotification");
                        intent.putExtra("forWhat", 10004);
                        intent.putExtra("id", payload.optString("id", "0"));
                    } else if (type == 10013) {//办公短信
                        // The office-SMS map matches the online branch: smsMessageType "1", time
                        // from reserve1, and no studentId.
                        Logger.debug("办公短信1");
                        HashMap<String, String> m = new HashMap<String, String>();
                        m.put("messageId", payload.optString("id", "0"));
                        m.put("smsMessageType", "1");
                        m.put("type", "1");
                        m.put("time", payload.optString("reserve1"));
                        intent = NewWebViewActivity.newIntent(context, "办公短信详情", ApiConfig.officeMsgUrl, true,
                                ShareHelper.wrapParams(m), new WebAppBridge(), "OfficeMessageDetail");
                        intent.putExtra("forWhat", 10013);
                        intent.putExtra("id", payload.optString("id", "0"));
                    } else if (type == 10015) {//班级圈公聊
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("talkId", payload.optString("id", "0"));
                        intent = NewWebViewActivity.newIntent(context, "班级圈详情", ApiConfig.classCircleUrl, true,
                                ShareHelper.wrapParams(map), new WebAppBridge(), "OfficeMessageDetail");
                        intent.putExtra("forWhat", 10015);
                        // The id extra here is reserve1 as a String, defaulting to "0".
                        intent.putExtra("id", payload.optString("reserve1", "0"));
                    } else if (type == 10023) {//我班学生
                        // Unlike the online branch, a missing local class returns null at once,
                        // before any intent is built. A failing lookup is printed and the class
                        // intent is still built.
                        long classId = payload.optLong("id", 0);
                        try {
                            // 班级已不存在时视为过期消息
                            if (getDbManager().getClassRoomDao().queryBuilder().where().eq("id", classId).queryForFirst() == null) {
                                return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent = ClassContainActivity.createIntent(context, classId, 2);
                        intent.putExtra("keyPageUrl", "MessageCenterViewController");
                        intent.putExtra("keyPageTitle", "消息中心");
                    } else if (type == 10010) {//进校明息

                        // Builds a JXBean from lastmsg.id with smsMessageType "10" and attaches it
                        // to the empty Intent. getLong throws when id is missing or non-numeric,
                        // which makes the result null.
                        JXBean jb = new JXBean();
                        jb.setId(payload.getLong("id"));
                        String jxstyle = 10 + "";
                        jb.setSmsMessageType(jxstyle);
                        intent.putExtra("jxbean", jb);
                    } else if (type == 10007) {
                        // Offline new-friend messages target NewFriendsActivity and ignore the
                        // payload.
                        intent.setClass(context, NewFriendsActivity.class);

                    } else if (type == 10020) {//训练
                        // Same survey/training split as the online branch, reading reserve1, title
                        // and id from lastmsg.
                        if (payload.optInt("reserve1") == 2 || payload.optInt("reserve1") == 3) {//封测问卷
                            intent = NewWebViewActivity.newIntent(context, "", ApiConfig.SURVEY_URL, true,
                                    ShareHelper.emptyParams(), new WebAppBridge(), "");
                        } else {
                            String title = payload.optString("title");
                            String id = payload.optString("id");
                            String url = ApiConfig.TRAINING_URL + "/" + id;
                            intent = NewWebViewActivity.newIntent(context, title, url, true,
                                    ShareHelper.emptyParams(), new WebAppBridge(), "");
                            intent.putExtra("forWhat", 10020);
                            intent.putExtra("id", id);
                        }
                    } else if (type == 10022) {//我班家长
                        // Builds the class intent and sets it to null when no local ClassRoom
                        // matches, as online does. Unlike the other class branches, it adds no
                        // keyPageUrl or keyPageTitle extras.
                        intent = ClassContainActivity.createIntent(context, payload.optLong("id", 0), 2);


                        try {
                            List<ClassRoom> list = getDbManager().getClassRoomDao().queryBuilder().where().eq("id", payload.optLong("id", 0)).query();
                            if (list == null || list.size() == 0) {
                                intent = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type == 10027) { //我的成员

                        intent = new Intent(context, MyFamilyActivity.class);

                    }

                }
            }
        } catch (Exception e) {
            // JSON errors, including a missing field read with get* or a null payload, end here.
            // The null return makes the click handler delete the row.
            e.printStackTrace();
            intent = null;
        }

        return intent;
    }

    private void initViews() {
        // Mode BOTH enables pulling from the top and the bottom. The listener tells them apart by
        // which indicator is showing.
        refreshView = (PullToRefreshScrollView) findViewById(R.id.refresh_root);
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        // A header pull restarts at row 0. A footer pull loads from the current
                        // startRow, or only closes the spinner when the previous query was empty.
                        if (MessageCenterActivity.this.refreshView
                                .isHeaderShown()) {
                            // 重置startRow
                            startRow = 0;
                            reloadMessages();
                        } else {
                            if (MessageCenterActivity.this.refreshView
                                    .isFooterShown()) {
                                if (hasMore) {
                                    reloadMessages();
                                } else {
                                    MessageCenterActivity.this.refreshView
                                            .onRefreshComplete();
                                }
                            }
                        }

                    }
                });

        emptyView = (LinearLayout) findViewById(R.id.llNoneData);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The position is used directly as an index into messages, the same list the
                    // adapter displays.
                    PushMessage message = messages.get(position);

                    // An unread row is marked read in memory first so it redraws immediately. Then
                    // the readFlag column is updated in the database for the row with this id.
                    if (message.getReadFlag() == 0) {

                        //保存 已读 状态
                        message.setReadFlag(1);
                        adapter.notifyDataSetChanged();

                        UpdateBuilder<PushMessage, Integer> updateBuilder = getDbManager()
                                .getPushMessageDao().updateBuilder();
                        updateBuilder.where().eq("id", message.getId());
                        updateBuilder.updateColumnValue("readFlag", 1);
                        updateBuilder.update();

                    }

                    String json = message.getJsonStr();
                    Logger.debug("2222json:" + json);


                    //是否是离线
                    boolean isOffline = (message.getIsOffline() == 1);

                    // Offline rows store a differently shaped JSON, so this flag selects which
                    // half of buildIntent parses it.
                    Intent intent = buildIntent(json, isOffline);

                    // null means the target no longer exists or the JSON could not be read. The
                    // row is deleted and the list reloaded from row 0 so positions line up with
                    // the table again.
                    if (intent == null) {
                        Toast.makeText(context, "此消息已过时", Toast.LENGTH_SHORT).show();

                        //在这里是过期消息，作为无效消息被删除
                        DeleteBuilder<PushMessage, Integer> deleteBuilder = getDbManager()
                                .getPushMessageDao().deleteBuilder();
                        deleteBuilder.where().eq("id", message.getId());
                        deleteBuilder.delete();

                        startRow = 0;
                        reloadMessages();
                    } else {
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // Any failure here, including the read-flag update or the delete, shows the
                    // same stale-message toast.
                    Toast.makeText(context, "此消息已过时", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // showItemMenu acts on position. Returning true consumes the long press, so no
                // item click follows it.
                showItemMenu(id, position);
                return true;
            }
        });
        findViewById(R.id.back).setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.class_info_et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // 点击搜索键或回车键时触发
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The search action or Enter reloads from the first page with the current
                    // text. Returning true consumes the event, so the keyboard action does nothing
                    // else.
                    keyword = searchEdit.getText().toString();
                    // 重置startRow
                    startRow = 0;
                    reloadMessages();
                }
                return true;
            }

        });
        // 实时搜索
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reloads from row 0. Because reloadMessages cancels the previous task
                // first, fast typing starts one new query per change.
                keyword = s.toString();
                // 重置startRow
                startRow = 0;
                reloadMessages();
            }
        });
        //清空
        clearButton = (TextView) findViewById(R.id.tvSet);
        // The title bar's tvSet view becomes the clear-all button. Its clicks reach onClick under
        // R.id.tvSet.
        clearButton.setText("清空");
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(this);

    }

    /**
     * Must run after initViews, because it attaches the adapter to listView. The adapter receives
     * the messages list itself rather than a copy made here.
     */
    private void initAdapter() {
        setTitleText("消息中心");
        adapter = new PushMessageAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    /**
     * A broadcast with the reload action refreshes from the first page, so messages stored while
     * this screen is open appear without a manual pull.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 重置startRow
            startRow = 0;
            reloadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The views must exist before the adapter is attached, and both before
        // the first reloadMessages, whose onPostExecute uses refreshView, adapter, listView and
        // emptyView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initViews();
        initAdapter();
        reloadMessages();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(pushReceiver, new IntentFilter("receiver_pushmessage_reload"));
    }

    @Override
    protected void onDestroy() {
        // Cancels any running load before the views go away, then unregisters the receiver that
        // could start a new one.
        CommonUtils.cancelTask(loadTask);
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    /**
     * The single entry point for loading. Callers set startRow, and keyword where needed, before
     * calling, because the task reads both while it runs.
     */
    private void reloadMessages() {
        CommonUtils.cancelTask(loadTask);
        loadTask = new LoadMessagesTask();
        loadTask.execute();
    }

    /**
     * Runs the paged query off the UI thread and merges the page into messages in onPostExecute.
     * result stays null when the query throws SQLException, and onPostExecute handles that like an
     * empty page.
     */
    private class LoadMessagesTask extends AsyncTask<Void, Void, Void> {

        List<PushMessage> result;

        @Override
        protected Void doInBackground(Void... params) {

            DatabaseHelper db = getDbManager();
            try {
                // Only these chatid values are listed on this screen. The clear-all delete in
                // onClick names the same sixteen values, so the two lists must change together.
                // buildIntent also handles chatids that never appear here.
                Object[] messageTypes = new Object[]{
                        //新朋友
                        10007,

                        //大考中心
                        10020,
                        //精彩活动
                        10002,
                        //今日话题
                        10001,
                        //品牌教育
                        10016,
                        //专家工作室
                        10017,
                        //作业
                        10004,
                        //通知
                        10006,
                        //课件

                        10014,
                        //成绩
                        10018,
                        //办公短信
                        10013,
                        //班级圈私聊
                        10011,
                        //班级圈公聊
                        10015,
                        //我班学生
                        10023,
                        //我班家长
                        10022,

                        //多成员
                        10027

                };
                // Rows are limited to the default account by userId and userType, both compared as
                // strings.
                AccountData accountData = TApplication.getInstance()
                        .getDefaultAccount();

                String userId = accountData.getUserId() + "";
                String userType = accountData.getUserType() + "";

                QueryBuilder<PushMessage, Integer> qb = db.getPushMessageDao()
                        .queryBuilder();
                // With a keyword, content must contain it anywhere. For example, keyword "exam"
                // becomes LIKE '%exam%'; a % or _ typed by the user acts as a wildcard.
                if (!StringUtils.isBlank(keyword)) {
                    qb.where().in("messageType", messageTypes).and()
                            .like("content", "%" + keyword + "%").and()
                            .eq("userId", userId)
                            .and().eq("userType", userType);
                } else {
                    qb.where().in("messageType", messageTypes).and().eq("userId", userId).and().eq("userType", userType);
                }

                Logger.debug("2222startRow:" + startRow + "**maxRows:" + maxRows);
                // Orders newest first by time, then takes maxRows rows starting at startRow. For
                // example, startRow 20 with maxRows 20 returns the 21st to 40th newest matches.
                qb.orderBy("time", false);
                qb.offset(startRow).limit(maxRows);

                result = qb.query();
                // hasMore reflects only whether this page was empty, not whether the page was
                // full.
                if (result == null || result.size() == 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops the refresh spinner whether or not rows came back.
            refreshView.onRefreshComplete();
            // A replacing load (startRow 0) clears the list before anything is added, so old rows
            // never stay above new results.
            if (startRow == 0) {
                messages.clear();
            }
            adapter.notifyDataSetChanged();
            if (this.result != null && this.result.size() > 0) {

                if (startRow == 0) {
                    messages.clear();
                }
                // startRow advances only when rows arrived, so an empty footer pull does not skip
                // ahead. For example, a first page of 20 leaves startRow at 20 for the next pull.
                startRow += maxRows;
                messages.addAll(this.result);
                adapter.notifyDataSetChanged();
                // Called after each non-empty page, since the list sits inside the pull-to-refresh
                // ScrollView.
                CommonUtils.setTreeViewHeight(listView);
            } else {
                if (startRow == 0) {
                    messages.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            // The placeholder and the list swap visibility on the adapter's count, so a search
            // with no matches shows the placeholder.
            if (adapter.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The dialog is created on first use and reused afterwards. Each call rebinds the delete
     * listener to the new position.
     */
    public void showItemMenu(final long id, final int position) {
        if (menuDialog == null) {
            menuDialog = new Dialog(context, R.style.NoFrameDialogStyle);
            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            menuDialog.setContentView(R.layout.dialog_member_op);
            menuDialog.setCanceledOnTouchOutside(true);
            Window w = menuDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            w.setGravity(Gravity.CENTER);
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);

        }

        // Views are looked up on every call because the listener set below must capture the
        // current position.
        TextView tvDel = (TextView) menuDialog.getWindow().findViewById(R.id.tvDel);
        TextView tvSend = (TextView) menuDialog.getWindow().findViewById(R.id.tvSend);
        TextView tvEdit = (TextView) menuDialog.getWindow().findViewById(R.id.tvEdit);
        tvDel.setText("删除");
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs a second confirmation. The negative button closes both the
                // confirmation and the menu without touching data.
                final CommonDialog dialog = new CommonDialog(context, "提示消息", "您确定删除该条消息？", "取消", "确定");
                dialog.setCancelable(true);
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                    }
                });
                dialog.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The delete runs only while the confirmation is still showing, so a
                        // second tap after dismissal deletes nothing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            try {
                                DeleteBuilder<PushMessage, Integer> deleteBuilder = getDbManager()
                                        .getPushMessageDao().deleteBuilder();
                                // The row is deleted in the table by its database id, then removed
                                // from messages at the same position.
                                deleteBuilder.where().eq("id", messages.get(position).getId());
                                deleteBuilder.delete();
                                messages.remove(position);
                                // With one row fewer in the table, later rows move up by one, so
                                // startRow drops by one to keep the next page from skipping a row.
                                // For example, after a page of 20, deleting one makes the next
                                // footer pull start at 19.
                                startRow--;
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                    }

                });
                dialog.show();
            }
        });
        // 只保留删除项
        tvEdit.setVisibility(View.GONE);

        tvSend.setVisibility(View.GONE);

        // A call while the menu is open closes it instead of showing it again.
        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        } else {
            menuDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Leaves with the reverse of the slide animation used in start().
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.tvSet:
                try {
                    DeleteBuilder<PushMessage, Integer> deleteBuilder = getDbManager()
                            .getPushMessageDao().deleteBuilder();
                    // Deletes only the default account's rows of the types listed on this screen.
                    AccountData accountData = TApplication.getInstance().getDefaultAccount();
                    deleteBuilder.where().in("messageType", 10007, 10020, 10002, 10001, 10016, 10017, 10004, 10006,
                            10014, 10018, 10013, 10011, 10015, 10023, 10022, 10027)
                            .and().eq("userId", accountData.getUserId() + "")
                            .and().eq("userType", accountData.getUserType() + "");
                    deleteBuilder.delete();
                    // adapter.clear empties the shown rows at once. reloadMessages then queries
                    // with the current startRow, which is not reset here; since the matching rows
                    // are gone, that query comes back empty.
                    adapter.clear();
                    reloadMessages();
                } catch (Exception e) {
                    // If the delete throws, the list is left as it was and nothing is reloaded.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
