/*
 * Lets a user view and change the settings of one class, loaded from the local database by the id
 * given in the launching intent. onCreate loads the ClassRoom row. initViews then fills the views
 * and uses class type, user role and creator to decide which controls appear and whether the
 * bottom button exits or dissolves the class. Each of the three check boxes changes the shared
 * classRoom first and then posts a request; a failure puts both the object and the box back, while
 * success writes classRoom to the database. A new avatar goes through capture or pick, then crop,
 * then upload, and the uploaded path reaches uploadClassInfo through messageHandler.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.base.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.im.provider.ChatProvider;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.utils.ImagePathUtil;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.EditTextDialog;
import com.ralsarex.ui.widget.CustomDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClassSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "classid" intent extra in onCreate. It is sent as the class id in every
     * request and is used to clear the chat data after an exit or a dissolve.
     */
    private long classId;
    private RelativeLayout operationRowOne;
    private RelativeLayout operationRowTwo;
    private Button okButton;
    private CheckBox disturbCheckBox;
    private CheckBox prohibitImCheckBox;
    private CheckBox validationCheckBox;
    private TextView idText;
    private TextView nameText;
    private LinearLayout nameLayout;
    private TextView tipText;
    private ImageView qrCodeImage;
    private RelativeLayout updatePicLayout;
    private CircularImage groupIcon;
    private CustomDialog picSelectDialog;
    private EditTextDialog nameInputDialog;
    private CommonDialog confirmDialog;
    /**
     * Every request of this screen is queued under this tag, and it prefixes some log lines.
     */
    private String tag = ClassSettingActivity.class.getSimpleName();
    /**
     * Loaded once in onCreate and shared by all handlers. Toggles and edits change it in memory
     * before the server answers, and only success branches write it to the database.
     */
    private ClassRoom classRoom = null;
    private boolean canExitClass = true;//true-退出班级，false-解散班级
    /**
     * File path of the crop output, set in cropImage and read when the crop result (request 1007)
     * arrives, to choose the file to upload.
     */
    private String cropImagePath = "";
    /**
     * Output target handed to the crop activity, and decoded into the icon preview when the crop
     * finishes.
     */
    Uri cropUri;
    /**
     * Avatar path returned by the upload through messageHandler. While it is empty,
     * uploadClassInfo keeps the avatar already in classRoom.
     */
    private String newAvatarPath = "";

    /**
     * 清空当前班级的未读消息、以及删除聊天中的班级消息（包含推送消息）。
     *
     * @param classId 班级id
     */
    private void clearChatMessages(String classId) {
        // 清空未读消息
        ContentValues cv = new ContentValues();
        // Zeroes the unread count only on rows of the current account whose buddy_id is the class
        // id, with chat_type "0" and msg_type 1, 2 or 3.
        cv.put("unread_count", 0);
        // All three statements are scoped to the default account's login name and the class id.
        // The update matches the class as buddy_id, while both deletes match it as group_id, and
        // the last delete has no chat_type filter.
        context.getContentResolver().update(
                ChatProvider.ChatMessages.CONTENT_URI,
                cv,
                "account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
                new String[]{
                        TApplication.getInstance().getDefaultAccount().getLoginname(),
                        String.valueOf(classId), "0"});

        // 删除未读消息数
        context.getContentResolver().delete(ChatProvider.MessageTable.CONTENT_URI,
                "account_name=? AND group_id=? AND chat_type=?",
                new String[]{TApplication.getInstance().getDefaultAccount().getLoginname(),
                        String.valueOf(classId), "0"});

        // 删除群消息
        context.getContentResolver().delete(
                ChatProvider.ChatMessages.CONTENT_URI,
                "account_name=? AND group_id=? AND msg_type in "
                        + "(1,3,2)",
                new String[]{TApplication.getInstance().getDefaultAccount().getLoginname(),
                        String.valueOf(classId)});
    }

    /**
     * 请求免打扰接口
     */
    private void sendUnDisturbRequest(String classId, String unDisturbState,
                                      final boolean flag) {

        // flag is the new checked state of the box, and unDisturbState is its string form ("1" on,
        // "0" off) as built by the listener. taskId is read from the shared classRoom, so
        // classRoom must already be loaded.
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "UnDisturb");
        params.put("classId", classId);
        params.put("taskId", classRoom.getTaskid() + "");
        params.put("type", "0");
        params.put("UnDisturbState", unDisturbState);

        JsonPostRequest request = new JsonPostRequest(ApiConfig.unDisturbUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // ret 0 is success. Any other ret is handled like a transport error: it is
                        // reported and the change is rolled back.
                        if (response.optInt("ret") == 0) {
                            if (flag) {
                                Toast.makeText(context, "已开启", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "已关闭", Toast.LENGTH_SHORT).show();
                            }
                            try {
                                // Only here does the already-changed classRoom reach the database,
                                // so the stored value follows what the server accepted.
                                getDbManager().getClassRoomDao().createOrUpdate(classRoom);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ErrorHandler.handleResponseError(response, context);
                            // Rollback: the listener stored 1 for flag true, so 0 is restored, and
                            // the reverse for flag false. This happens before setChecked, so the
                            // change listener sees a matching value and sends no second request.
                            classRoom.setUnDisturb(flag ? 0 : 1);
                            disturbCheckBox.setChecked(!flag);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleVolleyError(error, context);
                // Same rollback on a network failure. For example, flag true leaves unDisturb 0
                // and the box unchecked.
                classRoom.setUnDisturb(flag ? 0 : 1);
                disturbCheckBox.setChecked(!flag);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * 请求禁言接口
     */
    private void sendImNoDisturbRequest(String classId, String isProhibitIM,
                                        final boolean flag) {

        // For this setting the box is inverted. A checked box means isProhibitIM 0, so the
        // listener sends "0" when checked and "1" when unchecked, while flag still carries the
        // checked state.
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "IMNoDisturb");
        params.put("classId", classId);
        params.put("taskId", classRoom.getTaskid() + "");
        params.put("isProhibitIM", isProhibitIM);
        JsonPostRequest request = new JsonPostRequest(ApiConfig.imNoDisturbUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("ret") == 0) {
                            if (flag) {
                                Toast.makeText(context, "已开启", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "已关闭", Toast.LENGTH_SHORT).show();
                            }
                            try {
                                getDbManager().getClassRoomDao().createOrUpdate(classRoom);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // Unlike the other two toggles, success here also sets RESULT_OK, so a
                            // caller that started this screen for a result receives it.
                            ClassSettingActivity.this.setResult(RESULT_OK);
                        } else {
                            ErrorHandler.handleResponseError(response, context);
                            // Rollback uses the inverted mapping: flag true (box checked) had
                            // stored 0, so 1 is restored. Setting the box to !flag then matches
                            // classRoom, and the listener returns early.
                            classRoom.setIsProhibitIM(flag ? 1 : 0);
                            prohibitImCheckBox.setChecked(!flag);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleVolleyError(error, context);
                // A network failure takes the same rollback as a non-zero ret.
                classRoom.setIsProhibitIM(flag ? 1 : 0);
                prohibitImCheckBox.setChecked(!flag);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Must run after classRoom is loaded, because nearly every step reads it. The initial check
     * states are set before any change listener is attached, so filling the screen sends no
     * requests.
     */
    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        operationRowOne = (RelativeLayout) findViewById(R.id.rlck2);
        operationRowTwo = (RelativeLayout) findViewById(R.id.rlck3);
        okButton = (Button) findViewById(R.id.btnOk);
        disturbCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        prohibitImCheckBox = (CheckBox) findViewById(R.id.checkBox2);
        validationCheckBox = (CheckBox) findViewById(R.id.checkBox3);
        idText = (TextView) findViewById(R.id.tvId);
        nameText = (TextView) findViewById(R.id.tvName);
        nameLayout = (LinearLayout) findViewById(R.id.rlName);
        qrCodeImage = (ImageView) findViewById(R.id.ivQc);
        qrCodeImage.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.tvTip);
        updatePicLayout = (RelativeLayout) findViewById(R.id.reUpdatePic);
        groupIcon = (CircularImage) findViewById(R.id.ivGroupIcon);
        imageLoader.displayImage(classRoom.getAvatar(), groupIcon, BitmapUtils.buildClassIconOptions(classRoom.getClassroomType()));
        idText.setText("班级ID：" + classRoom.getId());
        // When the stored name is empty the placeholder "未设置" is shown, and uploadClassInfo checks
        // for this same text so the placeholder is never sent as a name. Otherwise the nickname is
        // shown, not the name.
        String name = classRoom.getName().equals("") ? "未设置" : classRoom.getClassroomNickName();
        nameText.setText(name);
        nameText.setOnClickListener(this);
        // unDisturb and validationState mean checked when non-zero, while isProhibitIM is inverted
        // so that 0 means checked. The change listeners below compare against these same
        // expressions.
        disturbCheckBox.setChecked(classRoom.getUnDisturb() != 0);
        prohibitImCheckBox.setChecked(classRoom.getIsProhibitIM() == 0);
        validationCheckBox.setChecked(classRoom.getValidationState() != 0);
        imageLoader.displayImage(classRoom.getClassroomQrCode(), qrCodeImage, TApplication.getInstance().defaultOptionsPhoto);
        // Hidden by default, and only the owner branches below reveal it. For a classroomType
        // other than 0 or 1 it stays hidden and the avatar row gets no listener from this method.
        nameLayout.setVisibility(View.GONE);
        if (classRoom.getClassroomType() == 0) {
            // Type 0 with role 0 allows name and avatar editing but hides the bottom button, so
            // canExitClass stays true without being reachable there.
            if (classRoom.getUserRole() == 0) {
                okButton.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                updatePicLayout.setOnClickListener(this);
            } else {
                nameLayout.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                updatePicLayout.setOnClickListener(null);
            }
        } else if (classRoom.getClassroomType() == 1) {
            // Compares the creator id string with the account's numeric user id turned into a
            // string; for example "1024" equals 1024 + "". Only this branch switches the button to
            // dissolving.
            if (classRoom.getCreatePersonID().equals(getDefaultAccount().getUserId() + "") && isLoggedIn()) {// 创建者可修改班级信息并解散班级
                canExitClass = false;
                nameLayout.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                updatePicLayout.setOnClickListener(this);
            } else {
                nameLayout.setVisibility(View.GONE);
                updatePicLayout.setOnClickListener(null);
            }
        }
        // The two operation rows depend only on the role, whatever the classroom type.
        if (classRoom.getUserRole() == 0) {
            operationRowOne.setVisibility(View.VISIBLE);
            operationRowTwo.setVisibility(View.VISIBLE);
        } else {
            operationRowOne.setVisibility(View.GONE);
            operationRowTwo.setVisibility(View.GONE);
        }
        // canExitClass changes only in the creator branch above, so the label set here always
        // agrees with the action onClick chooses.
        if (canExitClass) {// true-退出班级，false-解散班级
            okButton.setText("退出班级");
        } else {
            okButton.setText("解散班级");
        }
        okButton.setOnClickListener(this);
        disturbCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // A change matching classRoom comes from a failed request putting the box back, so
                // no request is sent.
                if (isChecked == (classRoom.getUnDisturb() != 0)) {
                    return;
                }
                StatisticsLogger.getInstance(context).logClick("CSDisturbBtn", "", "", "", "");
                // The new value is stored before the request so that a later revert through
                // setChecked meets the guard above.
                classRoom.setUnDisturb(isChecked ? 1 : 0);
                sendUnDisturbRequest(classId + "", isChecked ? "1" : "0", isChecked);
            }
        });
        prohibitImCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The guard uses the inverted mapping: a checked box corresponds to isProhibitIM
                // 0.
                if (isChecked == (classRoom.getIsProhibitIM() == 0)) {
                    return;
                }
                StatisticsLogger.getInstance(context).logClick("CSProhibitBtn", "", "", "", "");
                // The in-memory value changes before the request is sent. It reaches the database
                // only in the success branch of sendImNoDisturbRequest. On failure the object and
                // the box are put back.
                classRoom.setIsProhibitIM(isChecked ? 0 : 1);
                sendImNoDisturbRequest(classId + "", isChecked ? "0" : "1", isChecked);
            }
        });
        validationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == (classRoom.getValidationState() != 0)) {
                    return;
                }
                // Same sequence as the do-not-disturb box: guard, update classRoom, then request.
                // No click statistic is logged for this box.
                classRoom.setValidationState(isChecked ? 1 : 0);
                sendValidationRequest(classId + "", isChecked ? "1" : "0", isChecked);
            }
        });
    }

    /**
     * 请求班级验证模式
     */
    private void sendValidationRequest(String classId, String validationState,
                                       final boolean flag) {

        // Unlike the other toggles, no taskId is sent. validationState is "1" for a checked box
        // and "0" otherwise.
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "classroomIsRequireValidation");
        params.put("classId", classId);
        params.put("validationState", validationState);
        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.classroomRequireValidationUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("ret") == 0) {
                            if (flag) {
                                Toast.makeText(context, "已开启", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "已关闭", Toast.LENGTH_SHORT).show();
                            }
                            try {
                                getDbManager().getClassRoomDao().createOrUpdate(classRoom);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ErrorHandler.handleResponseError(response, context);
                            // Rollback restores the previous state. For example, flag false had
                            // stored 0, so 1 returns and the box goes back to checked.
                            classRoom.setValidationState(flag ? 0 : 1);
                            validationCheckBox.setChecked(!flag);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleVolleyError(error, context);
                classRoom.setValidationState(flag ? 0 : 1);
                validationCheckBox.setChecked(!flag);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Builds a new dialog on every call and anchors it full width at the bottom. Each option
     * dismisses the dialog before launching, using request codes 1005 (camera) and 1006 (gallery),
     * which onActivityResult switches on.
     */
    private void showPhotoPickDialog() {
        picSelectDialog = new CustomDialog(context, true);
        picSelectDialog.setCustomView(R.layout.pic_select_dlg);
        android.view.Window window = picSelectDialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout dialog_layout = (LinearLayout) picSelectDialog.findViewById(R.id.dialog_layout);
        // Zeroing the padding lets the dialog content reach the edges of the window.
        dialog_layout.setPadding(0, 0, 0, 0);
        Button tpBtn = (Button) picSelectDialog.findViewById(R.id.btnTakePhoto);
        Button photoBtn = (Button) picSelectDialog.findViewById(R.id.btnAlbum);
        Button btnCancel = (Button) picSelectDialog.findViewById(R.id.btnCancel);
        tpBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick("CSPhotoBtn", "拍照", "", "", "");
                picSelectDialog.dismiss();
                CameraLauncher.takePhoto(ClassSettingActivity.this, 1005);
            }
        });
        photoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick("CSPhotoLibraryBtn", "相册", "", "", "");
                picSelectDialog.dismiss();
                CameraLauncher.pickPhoto(ClassSettingActivity.this, 1006);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsLogger.getInstance(context).logClick("CSCancelBtn", "取消", "", "", "");
                picSelectDialog.dismiss();
            }
        });
        picSelectDialog.setCancelable(true);
        picSelectDialog.show();
    }

    /**
     * Sends the name and avatar held in classRoom, so both screen edits meet here: the name comes
     * from nameText, the avatar from newAvatarPath. Each call posts both fields, and the unchanged
     * one carries its current value.
     */
    private void uploadClassInfo() {

        String name = nameText.getText().toString();
        // Skips the name when the label is empty or still shows the placeholder for an unnamed
        // class. For example, name "" with label "未设置" leaves the nickname as it is.
        if (!TextUtils.isEmpty(name)
                && !(classRoom.getName().equals("") && name.equals("未设置"))) {
            classRoom.setClassroomNickName(name);
        }
        if (!TextUtils.isEmpty(newAvatarPath)) {
            classRoom.setAvatar(newAvatarPath);
        }
        // Both callbacks dismiss this progress dialog.
        DialogUtil.showProgress("", context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "updateClassroomInfo");
        params.put("id", classId + "");
        params.put("name", classRoom.getClassroomNickName());
        params.put("avatar", classRoom.getAvatar());
        params.put("type", "0");
        JsonPostRequest request = new JsonPostRequest(
                ApiConfig.updateClassroomInfoAltUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        Logger.debug(tag + " response=" + response);
                        if (response.optInt("ret") == 0) {
                            Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                            try {
                                // classRoom was changed above, but it is stored only once the
                                // server accepts. On failure the in-memory changes stay and are
                                // not stored.
                                getDbManager().getClassRoomDao().createOrUpdate(classRoom);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Chat rows hold their own copy of the class name in buddy_name and
                            // reserve7. They are matched by buddy_id equal to the task id, not the
                            // class id, so both tables are rewritten here.
                            ContentValues cvMsg = new ContentValues();
                            cvMsg.put(
                                    "buddy_name",
                                    classRoom.getClassroomNickName()
                            );
                            cvMsg.put(
                                    "reserve7",
                                    classRoom.getClassroomNickName()
                            );
                            getContentResolver().update(
                                    ChatProvider.MessageTable.CONTENT_URI,
                                    cvMsg,
                                    "buddy_id =?",
                                    new String[]{classRoom.getTaskid() + ""}
                            );
                            ContentValues cvChat = new ContentValues();
                            cvChat.put(
                                    "buddy_name",
                                    classRoom.getClassroomNickName()
                            );
                            cvChat.put(
                                    "reserve7",
                                    classRoom.getClassroomNickName()
                            );
                            getContentResolver().update(
                                    ChatProvider.ChatMessages.CONTENT_URI,
                                    cvChat,
                                    "buddy_id =?",
                                    new String[]{classRoom.getTaskid() + ""}
                            );
                            // Announces the change with the same action and isJxhdSms extra that
                            // are sent after an exit or a dissolve.
                            Intent intentMessageActivity = new Intent("broadcast_action_push_class_sms");
                            intentMessageActivity.putExtra("isJxhdSms", true);
                            sendBroadcast(intentMessageActivity);
                        } else {
                            ErrorHandler.handleResponseError(response, context);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleVolleyError(error, context);
                DialogUtil.dismissProgress();
            }
        });
        TApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Reached only from the OK button of the confirm dialog. On success the local row is kept but
     * marked with user role -1, then chat data is cleared and the screen closes with RESULT_OK.
     */
    private void exitClass() {
        DialogUtil.showProgress("", this, true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "exitGroup");
        params.put("id", classId + "");
        params.put("type", "0");
        JsonPostRequest request = new JsonPostRequest(ApiConfig.exitGroupUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        if (response.optInt("ret") == 0) {
                            Toast.makeText(context, "已退出", Toast.LENGTH_SHORT).show();
                            try {
                                // The role change sits inside the try, so a database failure is
                                // only logged and the exit still completes.
                                classRoom.setUserRole(-1);
                                getDbManager().getClassRoomDao().createOrUpdate(classRoom);
                            } catch (Exception e) {
                                Logger.error(tag + e.getMessage());
                            }
                            Intent intentMessageActivity = new Intent("broadcast_action_push_class_sms");
                            intentMessageActivity.putExtra("isJxhdSms", true);
                            sendBroadcast(intentMessageActivity);
                            // Cleanup reads the classId field and the content provider, so it runs
                            // before finish.
                            clearChatMessages(classId + "");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ErrorHandler.handleResponseError(response, context);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                ErrorHandler.handleVolleyError(error, context);
            }
        });
        TApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Unlike exitClass, success leaves the local classRoom row untouched and goes straight to the
     * broadcast, chat cleanup and finish. No type parameter is sent.
     */
    private void dissolveClass() {
        DialogUtil.showProgress("", this, true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "dissolutionClassroom");
        params.put("id", classId + "");

        JsonPostRequest request = new JsonPostRequest(ApiConfig.dissolveClassroomAltUrl,
                Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgress();
                        if (response.optInt("ret") == 0) {
                            Toast.makeText(context, "已解散", Toast.LENGTH_SHORT).show();
                            Intent intentMessageActivity = new Intent("broadcast_action_push_class_sms");
                            intentMessageActivity.putExtra("isJxhdSms", true);
                            sendBroadcast(intentMessageActivity);
                            clearChatMessages(classId + "");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ErrorHandler.handleResponseError(response, context);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissProgress();
                ErrorHandler.handleVolleyError(error, context);
            }
        });

        TApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * 页面访问日志
     */
    @Override
    protected void loadData() {
        // Fills a page-visit record. The source comes from the intent's keyPageUrl and
        // keyPageTitle when present, else from PageStackManager's last page. userType is "G" when
        // logged in and "R" otherwise.
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        pageLog.userType = isLoggedIn() ? "G" : "R";
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "EveryClassViewController";
        pageLog.pageTitle = "重置密码";
        // Pairs with leaveTime, which releaseResources sets on the same pageLog.
        pageLog.enterTime = TimeUtils.getCurrentTime();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 150 by 150, written as JPEG to
     * small.jpg under TApplication.HEADIMAGEFILE. Every crop reuses that one file, and the result
     * returns with request code 1007.
     */
    public void cropImage(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(CameraLauncher.grantedUri(this, intent, uri), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        cropUri = Uri.parse("file:///" + TApplication.HEADIMAGEFILE + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The path is kept separately because the upload needs a File, while cropUri is used to
        // decode the preview.
        cropImagePath = cropUri.getPath();
        startActivityForResult(intent, 1007);
    }

    @Override
    protected void releaseResources() {
        // Skipped when loadData never created a record.
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.getCurrentTime();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1005:
                    // The camera wrote to the application's upload output file, so the result
                    // intent is not read.
                    File f = app.getUploadImageOutputFile();
                    Uri uri = Uri.fromFile(new File(f.toString()));
                    cropImage(uri);
                    break;
                case 1006:
                    if (data != null) {
                        // From KitKat on, the returned URI is first turned into a file path. When
                        // no path results, the pick is dropped without a message.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            String path = ImagePathUtil.getPathFromUri(this, data.getData());
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                cropImage(Uri.fromFile(file));
                            }
                        } else {
                            // Before KitKat the URI goes to the crop unchanged.
                            cropImage(data.getData());
                        }
                    }
                    break;
                case 1007:
                    try {
                        // Decode, preview and upload share one try, so a failed decode skips the
                        // upload and is only logged.
                        Bitmap bitmap = BitmapUtils.decodeStream(this, cropUri);
                        groupIcon.setImageBitmap(bitmap);
                        File file = new File(cropImagePath);
                        // messageHandler treats what 1007 as success carrying the uploaded path
                        // and 1008 as failure.
                        ShareHelper.uploadFile(context, file, messageHandler);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                    break;

            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Its what 1007 is a message code, separate from request code 1007 in
     * onActivityResult.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            switch (msg.what) {
                case 1007:
                    // An empty path is ignored without a message.
                    if (!StringUtils.isNullOrEmpty(obj)) {
                        newAvatarPath = obj;
                        // uploadClassInfo sends the new avatar together with the current name.
                        uploadClassInfo();
                        Intent intentMessageActivity = new Intent("broadcast_action_update");
                        intentMessageActivity.putExtra("key", 1);
                        context.sendBroadcast(intentMessageActivity);
                    }
                    break;
                case 1008:
                    Toast.makeText(context, "上传失败!", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // One listener serves the back button, the exit or dissolve button, the avatar row, the
        // name label and the QR image. The avatar row reaches here only when initViews attached it
        // for an owner.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnOk:
                // Both branches build a new confirm dialog on every click. Only its OK button
                // starts the request, and the dialog closes right after.
                if (canExitClass) {
                    StatisticsLogger.getInstance(context).logClick("CSExitClassBtn", okButton.getText().toString(), "", "", "");
                    confirmDialog = new CommonDialog(this, "提示消息", "确认要退出班级吗？", "取消", "确认");
                    confirmDialog.setOkListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exitClass();
                            if (confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    });
                    confirmDialog.setCancelListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    });
                    confirmDialog.show();
                } else {
                    StatisticsLogger.getInstance(context).logClick("CSDissolveBtn", okButton.getText().toString(), "", "", "");
                    confirmDialog = new CommonDialog(this, "提示消息", "确认要解散班级吗？", "取消", "确认");
                    confirmDialog.setOkListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dissolveClass();
                            if (confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    });
                    confirmDialog.setCancelListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case R.id.reUpdatePic:
                StatisticsLogger.getInstance(context).logClick("CSHeadBtn", "", "", "", "");
                showPhotoPickDialog();
                break;
            case R.id.tvName:
                StatisticsLogger.getInstance(context).logClick("CSClassNameBtn", "", "", "", "");
                // The current nickname is captured so that an unchanged entry can close the dialog
                // without a request.
                final String nickName = classRoom.getClassroomNickName();

                nameInputDialog = new EditTextDialog(
                        context,
                        12,
                        "请输入名称",
                        nickName, "取消", "确定");
                nameInputDialog.setCancelListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        nameInputDialog.dismiss();
                    }
                });
                nameInputDialog.setOkListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Input is trimmed first, so a name of only spaces counts as empty and
                        // keeps the dialog open.
                        String newName = nameInputDialog.getEditText().getText().toString().trim();
                        if (TextUtils.isEmpty(newName)) {
                            ToastUtils.showTextToast(context, "请输入名称");
                            return;
                        }
                        // A name containing a single quote is refused, and the dialog stays open.
                        if (newName.contains("\'")) {
                            ToastUtils.showTextToast(context, "名称不能有特殊字符");
                        } else if (newName.equals(nickName)) {
                            nameInputDialog.dismiss();
                        } else {
                            // The label is set before uploadClassInfo because that method reads
                            // the name from nameText.
                            nameInputDialog.dismiss();
                            nameText.setText(newName);
                            // Broadcast with the class id and this page's identifiers before the
                            // upload result is known.
                            Intent intentClassSetting = new Intent("broadcast_action_new_shuoshuo");
                            intentClassSetting.putExtra("receiverType", 1);
                            intentClassSetting.putExtra("groupId", classRoom.getId());
                            intentClassSetting.putExtra("keyPageUrl", "ClassSettingViewController");
                            intentClassSetting.putExtra("keyPageTitle", "班级设置");
                            sendBroadcast(intentClassSetting);
                            uploadClassInfo();
                        }
                    }
                });
                nameInputDialog.show();
                break;
            case R.id.ivQc:
                StatisticsLogger.getInstance(context).logClick("CSClassIconBtn", "", "", "", "");
                PictureReviewActivity.start2(context, "0", classRoom.getClassroomQrCode(), 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting);
        // A missing extra gives 0, which is then looked up like any other id.
        classId = getIntent().getLongExtra("classid", 0);

        try {
            // Takes the first row with that id. An empty result leaves classRoom null.
            List<ClassRoom> list = getDbManager().getClassRoomDao().queryBuilder()
                    .where().eq("id", classId).query();
            if (list != null && list.size() > 0) {
                classRoom = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // initViews dereferences classRoom throughout, so it runs only when a row was found;
        // otherwise the screen closes.
        if (classRoom == null) {
            finish();
        } else {
            setTitleText("班级设置");
            setSubtitle("ClassSettingViewController");
            initViews();
        }
    }
}
