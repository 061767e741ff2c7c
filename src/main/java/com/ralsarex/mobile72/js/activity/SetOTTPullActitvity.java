/*
 * Shows the user's notification receive settings and lets the user change them. At startup it
 * paints each toggle from stored OTTPullData rows, then asks the server for the current flags and
 * repaints from the reply. Every row, whether from storage, the server or a successful change,
 * goes through applyPullData, which redraws the toggle, remembers its type and flag, writes the
 * row back to the local table and copies some flags into the account. A tap sends the inverted
 * flag to the server, and isnetbusy allows one such request at a time. Sound and vibration
 * switches live only in per-user SharedPreferences and are announced by a broadcast.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.OTTPullData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受设置信息
 */
public class SetOTTPullActitvity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // 返回
    private ImageView backImg;
    /**
     * These TextViews act as toggles: state is shown by swapping the background between on and off
     * drawables, not by any checked property.
     */
    private TextView smsSwitch;
    private TextView jxhdSwitch;
    private TextView sysMsgSwitch;
    private TextView chatSwitch;
    private TextView openDnSwitch;

    private TextView apnsSwitch;
    /**
     * Message type code last applied for each toggle, sent back as smsmessagetype when that toggle
     * is tapped; it stays 0 until a row for that toggle has been applied.
     */
    private int smsSwitchType,
            openDnType,
            jxhdType,
            chatType,
            sysMsgType,
            apnsType;
    /**
     * Last applied flag for each toggle, 1 meaning on; a tap sends its inverse, so 0 becomes 1 and
     * any other value becomes 0.
     */
    private int smsSwitchFlag,
            openDnFlag,
            jxhdFlag,
            chatFlag,
            sysMsgFlag,
            apnsFlag;
    /** 震动启用开关 */
    private CheckBox vibrateSwitch;
    /** 声音启用开关 */
    private CheckBox noiceSwitch;
    /**
     * 是否开启声音 true 开启
     */
    private static final String IS_OPENNOICE = "isOpenNoice";
    /**
     * 是否开启震动 true 开启
     */
    private static final String IS_OPENVIBRATE = "isOpenVibrate";

    /** 接受设置信信息 */
    private TextView smsInfo;

    /**
     * Named after account.userId, so each user keeps separate sound and vibration choices; set in
     * initSettings before the checkbox listeners that write to it are attached.
     */
    private SharedPreferences prefs;
    private List<OTTPullData> pullDataList = new ArrayList<>();
    /**
     * Changed in place by applyPullData and saved after every row, so it must be loaded before any
     * row is applied.
     */
    private AccountData account = null;

    /** 没有进行中的设置请求时为 true */
    private boolean isnetbusy = true;

    /** 聊天是否可点击 （true可点击false不可点击） */
    private boolean chatFlg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before initSettings, because applying stored rows draws on the toggle
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setott_pull);
        setTitleText("消息通知");
        setSubtitle("AcceptSettingViewController");
        bindViews();
        initSettings();
    }

    @Override
    protected void onDestroy() {
        // Drops requests queued under this screen's tag, the same tag both requests use, so their
        // listeners do not run against a screen that is gone.
        TApplication.getInstance().cancelPendingRequests("SetOTTPullActitvity");
        super.onDestroy();
    }

    /**
     * Checkbox listeners are not attached here; initSettings adds them after setting the saved
     * state, so restoring that state does not fire onCheckedChanged, log clicks or send a
     * broadcast.
     */
    private void bindViews() {
        backImg = (ImageView) findViewById(R.id.back);
        backImg.setOnClickListener(this);
        smsSwitch = (TextView) findViewById(R.id.recvImg_jxhd_sms);
        smsSwitch.setOnClickListener(this);
        openDnSwitch = (TextView) findViewById(R.id.recvImg_openDN);
        // 显示隐藏手机号码
        openDnSwitch.setOnClickListener(this);

        jxhdSwitch = (TextView) findViewById(R.id.recvImg_jxhd);
        jxhdSwitch.setOnClickListener(this);
        chatSwitch = (TextView) findViewById(R.id.recvImg_chat);
        chatSwitch.setOnClickListener(this);
        sysMsgSwitch = (TextView) findViewById(R.id.recvImg_sysMsg);
        sysMsgSwitch.setOnClickListener(this);
        apnsSwitch = (TextView) findViewById(R.id.recvImg_recvImAPNS);
        apnsSwitch.setOnClickListener(this);
        smsInfo = (TextView) findViewById(R.id.tvInfo_jxhd_sms);
        vibrateSwitch = (CheckBox) findViewById(R.id.recvImg_set_vibrate);
        noiceSwitch = (CheckBox) findViewById(R.id.recvImg_set_noise);
    }

    /**
     * sp中推送信息的查询
     */
    private void initSettings() {
        account = getDefaultAccount();
        try {
            // Stored rows are painted first so the screen shows the last known state while the
            // server request runs; a SQLException skips both that painting and the server fetch,
            // but the sound and vibration switches still load.
            pullDataList = app.mHelper.getOTTPullDataDao().queryForAll();
            for (int i = 0; i < pullDataList.size(); i++) {
                applyPullData(pullDataList.get(i));
            }
            fetchReceiveFlags();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        prefs = TApplication.getInstance().getApplication()
                .getSharedPreferences(account.userId + "", Activity.MODE_PRIVATE);
        // 获取声音启用开关 true 表示开启
        boolean isOpenNoice = prefs.getBoolean(IS_OPENNOICE, true);
        noiceSwitch.setChecked(isOpenNoice);
        // 获取震动启用开关
        boolean isOpenVibrate = prefs.getBoolean(IS_OPENVIBRATE, true);
        vibrateSwitch.setChecked(isOpenVibrate);
        vibrateSwitch.setOnCheckedChangeListener(this);
        noiceSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * 获取接受设置信息
     */
    private void fetchReceiveFlags() {
        Map<String, String> params = new HashMap<>();
        params.put("commandtype", "getReceiveFlag");

        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.receiveFlagUrl,
                Request.Method.POST,
                params,
                true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt yields 0 when "ret" is absent, so such a reply is also handled as
                        // success; any other code goes to ErrorHandler.
                        if (response.optInt("ret") == 0) {
                            try {
                                // getJSONArray throws when "acceptList" is missing, and then no
                                // row is applied; otherwise each server row is also saved locally,
                                // so the table mirrors the last reply.
                                pullDataList = OTTPullData
                                        .parseFromJsonList(response.getJSONArray("acceptList"));
                                if (pullDataList.size() > 0) {
                                    for (int i = 0; i < pullDataList.size(); i++) {
                                        applyPullData(pullDataList.get(i));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ErrorHandler.handle(response, SetOTTPullActitvity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handle(error, SetOTTPullActitvity.this);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, "SetOTTPullActitvity");
    }

    /**
     * Whether system messages (type 90) are on; together with chatFlg it decides whether the
     * offline push toggle is usable. It starts true, so the push toggle counts as usable until a
     * type 90 row says otherwise.
     */
    private boolean sysMsgFlg = true;

    /**
     * 设置推送开关信息
     */
    private void applyPullData(OTTPullData data) {
        // Type codes map to toggles: 6 or 7 to the reminder toggle, 9 to the phone number toggle,
        // 91, 90, 92 and 93 to the others; an unknown code changes no view but is still saved. A
        // flag of 1 draws on, any other value draws off.
        if (data.smsmessagetype == 6 || data.smsmessagetype == 7) {
            if (data.flag == 1) {
                smsSwitch.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                smsSwitch.setBackgroundResource(R.drawable.checkbox_off);
            }
            smsSwitchType = data.smsmessagetype;
            smsSwitchFlag = data.flag;
        } else if (data.smsmessagetype == 9) {
            if (data.flag == 1) {
                openDnSwitch.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                openDnSwitch.setBackgroundResource(R.drawable.checkbox_off);
            }
            openDnType = data.smsmessagetype;
            openDnFlag = data.flag;
        } else if (data.smsmessagetype == 91) {
            if (data.flag == 1) {
                jxhdSwitch.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                jxhdSwitch.setBackgroundResource(R.drawable.checkbox_off);
            }
            jxhdType = data.smsmessagetype;
            jxhdFlag = data.flag;
        } else if (data.smsmessagetype == 90) {
            if (data.flag == 1) {
                sysMsgSwitch.setBackgroundResource(R.drawable.checkbox_on);
                sysMsgFlg = true;
            } else {
                sysMsgSwitch.setBackgroundResource(R.drawable.checkbox_off);
                sysMsgFlg = false;
            }
            sysMsgType = data.smsmessagetype;
            sysMsgFlag = data.flag;
            // The push toggle is redrawn whenever system messages change, using the stored
            // apnsFlag; for example apnsFlag 1 with system messages turned off gives
            // checkbox_on_unenlable.
            initApsnControl(apnsFlag, sysMsgFlg, chatFlg);
        } else if (data.smsmessagetype == 92) {
            if (data.flag == 1) {
                chatFlg = true;
                chatSwitch.setBackgroundResource(R.drawable.checkbox_on);
            } else {
                chatSwitch.setBackgroundResource(R.drawable.checkbox_off);
                chatFlg = false;
            }
            chatType = data.smsmessagetype;
            chatFlag = data.flag;
            initApsnControl(apnsFlag, sysMsgFlg, chatFlg);
        } else if (data.smsmessagetype == 93) {
            // Uses the incoming flag because apnsFlag still holds the old value until the next
            // lines.
            initApsnControl(data.flag, sysMsgFlg, chatFlg);
            apnsType = data.smsmessagetype;
            apnsFlag = data.flag;
        }
        try {
            // Rows read from the table are written back too, so startup rewrites every stored row
            // once.
            app.mHelper.getOTTPullDataDao().createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 缓存操作
        if (data.smsmessagetype == 91) {
            account.receive_jxhd = data.flag;
        } else if (data.smsmessagetype == 92) {
            account.receive_chat = data.flag;
        } else if (data.smsmessagetype == 90) {
            account.receive_ott = data.flag;
        } else if (data.smsmessagetype == 93) {
            account.recvImAPNS = data.flag;
        }

        try {
            // The account is saved after each row; a failure is only printed and the toggle keeps
            // its new drawing.
            AccountData.updateAccountSet(app.mHelper, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据apnsFlag/sysMsgFlag/chatFlg变化进行展示
     *
     * @param apnsFlag
     * @param sysMsgFlag
     * @param chatFlg
     */
    private void initApsnControl(int apnsFlag, boolean sysMsgFlag,
                                 boolean chatFlg) {
        // The four branches cover every case where apnsFlag is 0 or 1; any other flag value leaves
        // the background as it was. Example: apnsFlag 0, system messages on, chat off gives
        // checkbox_off_unenlable.
        if (apnsFlag == 1 && sysMsgFlag && chatFlg) {
            // 打开状态
            apnsSwitch.setBackgroundResource(R.drawable.checkbox_on);
        } else if (apnsFlag == 0 && sysMsgFlag && chatFlg) {
            // 关闭状态
            apnsSwitch.setBackgroundResource(R.drawable.checkbox_off);
        } else if (apnsFlag == 1 && (!sysMsgFlag || !chatFlg)) {
            // 打开未选中--只有图
            apnsSwitch.setBackgroundResource(R.drawable.checkbox_on_unenlable);
        } else if (apnsFlag == 0 && (!sysMsgFlag || !chatFlg)) {
            // 关闭未选中--只有图
            apnsSwitch.setBackgroundResource(R.drawable.checkbox_off_unenlable);
        }
    }

    /** 震动选择，声音选择 处理 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes share this handler and are told apart by view id; nothing goes to the
        // server, the choice is only stored locally.
        SharedPreferences.Editor editor = prefs.edit();
        if (buttonView.getId() == R.id.recvImg_set_noise) {
            StatisticsLogger.getInstance(this).logClick("ASVNoticeNoiseSwitchBtn", "", "", "", "");
            editor.putBoolean(IS_OPENNOICE, isChecked);
        } else if (buttonView.getId() == R.id.recvImg_set_vibrate) {
            StatisticsLogger.getInstance(this).logClick("ASVNoticeVibrateSwitchBtn", "", "", "", "");
            editor.putBoolean(IS_OPENVIBRATE, isChecked);
        }
        // commit writes synchronously, so the new value is saved before the broadcast below goes
        // out.
        editor.commit();
        // The toast only reflects isChecked, not which switch changed.
        Toast.makeText(SetOTTPullActitvity.this, isChecked ? "开启" : "关闭", Toast.LENGTH_SHORT)
                .show();
        // 发送广播通知
        Intent intent = new Intent();
        // The intent carries no extras, so receivers must read the preferences again to learn the
        // new values.
        intent.setAction("broadcast_notification_config");
        SetOTTPullActitvity.this.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Toggles are not redrawn here; the view changes only when the server accepts the change.
        // Taps while a request is pending are dropped without feedback.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.recvImg_jxhd_sms:// 提醒开关
                StatisticsLogger.getInstance(this).logClick("ASVJxhdSwitchBtnd", "", "", "", "");
                if (isnetbusy) {
                    isnetbusy = false;
                    // Example: smsSwitchFlag 1 sends 0, and smsSwitchFlag 0 sends 1, using the
                    // type code applied last (6 or 7).
                    int recvFlag = smsSwitchFlag == 0 ? 1 : 0;
                    sendReceiveFlag(smsSwitchType, recvFlag);
                }
                break;
            case R.id.recvImg_openDN:// 显示隐藏自己的手机号
                StatisticsLogger.getInstance(this).logClick("ASVShowPhoneSwitchBtn", "", "", "", "");
                if (isnetbusy) {
                    isnetbusy = false;
                    int recvFlag = openDnFlag == 0 ? 1 : 0;
                    sendReceiveFlag(openDnType, recvFlag);
                }
                break;
            case R.id.recvImg_jxhd:// 进校互动开关
                // Unlike the other toggles, this branch logs no click.
                if (isnetbusy) {
                    isnetbusy = false;
                    int recvFlag = jxhdFlag == 0 ? 1 : 0;
                    sendReceiveFlag(jxhdType, recvFlag);
                }
                break;

            case R.id.recvImg_sysMsg:// 系统消息开关
                StatisticsLogger.getInstance(this).logClick("ASVMyNoticeSwitchBtn", "", "", "", "");
                if (isnetbusy) {
                    isnetbusy = false;
                    int recvFlag = sysMsgFlag == 0 ? 1 : 0;
                    sendReceiveFlag(sysMsgType, recvFlag);
                }
                break;

            case R.id.recvImg_chat: // 开启聊天
                StatisticsLogger.getInstance(this).logClick("ASVOpenChatSwitchBtn", "", "", "", "");
                if (isnetbusy) {
                    isnetbusy = false;
                    int recvFlag = chatFlag == 0 ? 1 : 0;
                    sendReceiveFlag(chatType, recvFlag);
                }
                break;

            case R.id.recvImg_recvImAPNS: // 离线推送
                StatisticsLogger.getInstance(this).logClick("ASVChatNoticeSwitchBtn", "", "", "", "");
                // The push toggle also requires chat and system messages to be on, matching its
                // disabled drawing in initApsnControl; otherwise the tap is ignored and isnetbusy
                // stays true.
                if (isnetbusy && chatFlg && sysMsgFlg) {
                    isnetbusy = false;
                    int recvFlag = apnsFlag == 0 ? 1 : 0;
                    sendReceiveFlag(apnsType, recvFlag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送设置信息
     */
    private void sendReceiveFlag(final int smsmessagetype, final int flag) {
        // The server gets the type code and the wanted flag as strings under the
        // "settingsReceiveFlag" command.
        Map<String, String> params = new HashMap<>();
        params.put("commandtype", "settingsReceiveFlag");
        params.put("smsmessagetype", String.valueOf(smsmessagetype));
        params.put("flag", String.valueOf(flag));

        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.settingsReceiveFlagUrl,
                Request.Method.POST,
                params,
                true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // isnetbusy is reset first in both listeners, so the next tap works
                        // whatever the reply was.
                        isnetbusy = true;
                        if (response.optInt("ret") == 0) {
                            // The applied row is built from the values that were sent, not from
                            // the reply, and goes through applyPullData for redraw, storage and
                            // account update.
                            OTTPullData data = new OTTPullData();
                            data.smsmessagetype = smsmessagetype;
                            data.flag = flag;
                            applyPullData(data);
                            if (flag == 0)
                                ToastHelper.showToast(SetOTTPullActitvity.this, "关闭");
                            else
                                ToastHelper.showToast(SetOTTPullActitvity.this, "开启");
                        } else {
                            ErrorHandler.handle(response, SetOTTPullActitvity.this);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no toggle changes, so the view keeps showing the old state.
                isnetbusy = true;
                ErrorHandler.handle(error, SetOTTPullActitvity.this);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, "SetOTTPullActitvity");
    }

    @Override
    protected void loadData() {
        if (pageLog == null)
            pageLog = new PageLog();
        // "G" when logged in, "R" otherwise.
        pageLog.userType = isLoggedIn() ? "G" : "R";
        // The source page comes from the keyPageUrl and keyPageTitle extras when the caller passed
        // a URL, and from the page stack's current entry otherwise.
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getCurrentUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getCurrentTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        // Same page name that onCreate passes to setSubtitle.
        pageLog.pageUrl = "AcceptSettingViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.now();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    @Override
    protected void releaseResources() {
        if (pageLog != null) {
            // Completes the entry begun in loadData by stamping its leave time; nothing is logged
            // if no entry was created.
            pageLog.leaveTime = TimeUtils.now();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }
}
