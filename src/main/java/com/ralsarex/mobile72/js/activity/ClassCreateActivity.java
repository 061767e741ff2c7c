/*
 * Runs the create-class screen: the user types a class name, may tick the audit check box, and may
 * pick an avatar by camera or album, which is then cropped to a 150x150 JPEG. Confirming opens a
 * dialog. On OK, a cropped file, if one exists, is uploaded first through ShareHelper, and the
 * handler receives the resulting URL; createClassroom then posts the form through the Volley
 * request queue. Values gathered across these asynchronous steps live in one ClassDraft, and
 * okButton stays disabled from the confirm tap until the attempt ends. Page entry and exit are
 * recorded through StatisticsLogger.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.base.log.Logger;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ImagePathUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.ui.widget.CustomDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClassCreateActivity extends BaseActivity implements OnClickListener {
    private String logTag = ClassCreateActivity.class.getSimpleName();
    private TextView typeTab1, typeTab2, typeTab3;
    private CircularImage groupIcon;
    private Button okButton;
    private CheckBox auditCheckBox;
    private EditText groupNameInput;
    private TextWatcher nameWatcher;

    private CustomDialog picSelectDialog;//选择头像
    private CommonDialog confirmDialog;
    /**
     * Shared by the crop result, the upload handler and the request builder; each of these steps
     * fills in the fields it is responsible for.
     */
    private ClassDraft draft = new ClassDraft();

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        typeTab1 = (TextView) findViewById(R.id.tvGroupType1);
        typeTab1.setOnClickListener(this);
        typeTab2 = (TextView) findViewById(R.id.tvGroupType2);
        typeTab2.setOnClickListener(this);
        typeTab3 = (TextView) findViewById(R.id.tvGroupType3);
        typeTab3.setOnClickListener(this);
        groupIcon = (CircularImage) findViewById(R.id.ivGroupIcon);
        groupIcon.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        auditCheckBox = (CheckBox) findViewById(R.id.checkBoxIsAudit);
        auditCheckBox.setOnClickListener(this);
        groupNameInput = (EditText) findViewById(R.id.etGroupName);
        // When lastText holds more than 12 characters, the watcher deletes from one before
        // selectionStart up to selectionEnd. For example, with no selection, typing a 13th
        // character at the end puts the cursor at 13, so the call is s.delete(12, 13), which
        // removes the character just typed.
        nameWatcher = new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the text as it stands when the change begins, for the length test in
                // afterTextChanged.
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read before any deletion, because the range that is cut depends on where the
                // cursor was at the time of the edit.
                selectionStart = groupNameInput.getSelectionStart();
                selectionEnd = groupNameInput.getSelectionEnd();
                if (lastText.length() > 12) {
                    Toast.makeText(context, "班级名称不能超过12个字", Toast.LENGTH_SHORT).show();
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    groupNameInput.setText(s);
                    groupNameInput.setSelection(tempSelection);
                } else {
                    String.format(getResources().getString(R.string.total_word), 12 - s.length());
                }
            }
        };

        groupNameInput.addTextChangedListener(nameWatcher);
    }

    /**
     * Validates the name, records the audit flag and asks for confirmation. okButton is turned off
     * first so repeated taps cannot start a second creation. The empty-name, cancel,
     * upload-failure and request-result paths turn it back on.
     */
    private void confirmCreate(){
        okButton.setEnabled(false);
        draft.classroomName = groupNameInput.getText().toString();

        // Rejects null, empty and whitespace-only names; a name of two spaces passes isEmpty, but
        // trim() reduces it to "", so it is refused here.
        if(TextUtils.isEmpty(draft.classroomName) || draft.classroomName.trim().equals("")){
            Toast.makeText(context, "班级名称不能为空", Toast.LENGTH_SHORT).show();
            okButton.setEnabled(true);
            return;
        }
        // The server field auditRequirements receives 1 when the box is checked and 0 otherwise.
        draft.auditRequirement = auditCheckBox.isChecked() ? 1 : 0;
        confirmDialog = new CommonDialog(this, "提示消息", "是否确认创建班级？", "取消", "确定");
        confirmDialog.setOkListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                // imagePath is set only when a crop completes. Without a crop output file, the class is
                // created with avatarUrl still at its default. Otherwise the avatar is uploaded
                // first, and createClassroom runs from the handler.
                File tempFile = new File(draft.imagePath);
                if (tempFile == null || !tempFile.exists()) {
                    createClassroom();
                } else {
                    // The upload outcome arrives later on handler as message 1007 or 1008, and
                    // okButton stays disabled until then.
                    ShareHelper.uploadFile(context, tempFile, handler);
                }
            }
        });
        confirmDialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                // Cancelling ends this attempt, so the button is turned back on for another try.
                okButton.setEnabled(true);
            }
        });
        confirmDialog.show();
    }

    /**
     * Receives the avatar upload outcome from ShareHelper.uploadFile. Message 1007 carries the
     * uploaded avatar URL in msg.obj as a String, and 1008 marks a failure. These are message
     * codes; they are separate from the request codes in onActivityResult, even though 1007
     * appears in both places.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            switch (msg.what) {
                // 头像上传成功
                case 1007:
                    // A null or empty URL is ignored, so no class is created and okButton stays
                    // disabled.
                    if (!StringUtils.isNullOrEmpty(obj)) {
                        draft.avatarUrl = obj;
                        createClassroom();
                    }
                    break;
                // 头像上传失败
                case 1008:
                    Toast.makeText(context, "上传失败!", Toast.LENGTH_LONG).show();
                    okButton.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts the creation form with the user ID, avatar URL, name and audit flag. avatarUrl is the
     * uploaded URL when an avatar was sent, and keeps its initial value otherwise. A progress
     * dialog covers the request and is dismissed in both the response listener and the error
     * listener.
     */
    private void createClassroom(){
        DialogUtil.showProgress("创建班级中", context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("commandtype", "creatClassroom");
        map.put("userID", getDefaultAccount().getUserId() + "");
        map.put("classroomAvatar", draft.avatarUrl);
        map.put("classroomName", draft.classroomName);
        map.put("auditRequirements", draft.auditRequirement + "");
        JsonPostRequest jpr = new JsonPostRequest(ApiConfig.createClassroomUrl, Request.Method.POST, map, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtil.dismissProgress();
                okButton.setEnabled(true);
                Logger.debug(logTag + " response=" + response);
                // A ret of 0 means success. Any other value goes to ErrorHandler, and the screen
                // stays open with the button enabled.
                if (response.optInt("ret") == 0) {
                    // A failure while parsing or saving the new class does not stop the flow: the
                    // exception is only printed, and the broadcasts and finish() below still run.
                    try {
                        Toast.makeText(context, "创建成功!", Toast.LENGTH_SHORT).show();
                        ClassRoom cr = ClassRoom.parseJson(response, 1);
                        cr.setClassroomType(1);
                        refreshClassList(cr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both broadcasts go out after every ret 0 response, whether or not the local
                    // save worked. The first carries isJxhdSms=false and the second carries no
                    // extras.
                    Intent SMSBroadcast = new Intent("broadcast_action_push_class_sms");
                    SMSBroadcast.putExtra("isJxhdSms", false);
                    ClassCreateActivity.this.sendBroadcast(SMSBroadcast);
                    Intent chatSetBroadcast = new Intent("broadcast_action_chat_set");
                    ClassCreateActivity.this.sendBroadcast(chatSetBroadcast);
                    finish();
                } else {
                    ErrorHandler.handleResponseError(response, context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                okButton.setEnabled(true);
                ErrorHandler.handleRequestError(error, context);
                DialogUtil.dismissProgress();
            }
        });
        // The request is queued under logTag, which is the activity's simple class name.
        TApplication.getInstance().addToRequestQueue(jpr, logTag);
    }

    /**
     * Builds a dialog from pic_select_dlg, anchored to the bottom of the screen and stretched to
     * full width. The photo and album buttons dismiss it and start the camera or the gallery with
     * request codes 1005 and 1006, whose results come back to onActivityResult.
     */
    private void showPicSelectDialog(){
        picSelectDialog = new CustomDialog(context, true);
        picSelectDialog.setCustomView(R.layout.pic_select_dlg);
        Window win = picSelectDialog.getDialog().getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = (LinearLayout) picSelectDialog.findViewById(R.id.dialog_layout);
        layout.setPadding(0,0,0,0);
        Button btnPhoto = (Button) picSelectDialog.findViewById(R.id.btnTakePhoto);
        Button btnAlbum = (Button) picSelectDialog.findViewById(R.id.btnAlbum);
        Button btnCancel = (Button) picSelectDialog.findViewById(R.id.btnCancel);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picSelectDialog.dismiss();
                CameraLauncher.takePhoto(ClassCreateActivity.this, 1005);
            }
        });
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picSelectDialog.dismiss();
                CameraLauncher.pickFromAlbum(ClassCreateActivity.this, 1006);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picSelectDialog.dismiss();
            }
        });
        picSelectDialog.setCancelable(true);
        picSelectDialog.show();
    }

    /**
     * 记录页面进入统计
     */
    @Override
    protected void loadData() {
        // 统计
        if (pageLog == null) {
            pageLog = new PageLog();
        }
        pageLog.userType = isLoggedIn() ? "G" : "R";
        // The source page comes from the keyPageUrl and keyPageTitle extras when keyPageUrl is
        // non-empty, and otherwise from the last page recorded by PageStackManager.
        if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
            pageLog.sourceUrl = PageStackManager.getInstance().getLastPageUrl();
            pageLog.sourceTitle = PageStackManager.getInstance().getLastPageTitle();
        } else {
            pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
            pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
        }
        pageLog.pageUrl = "JSCreateClassViewController";
        pageLog.pageTitle = getTitleText();
        pageLog.enterTime = TimeUtils.now();
        pageLog.pageK1 = "";
        pageLog.pageK2 = "";
        StatisticsLogger.getInstance(this).logPage(pageLog);
    }

    /**
     * Holds the crop output location between cropImage and the crop result, where onActivityResult
     * reads it for request code 1007.
     */
    Uri imageUri;
    /**
     * 裁剪图片方法实现
     *
     * @param uri 待裁剪的图片
     */
    public void cropImage(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(CameraLauncher.grantedUri(this, intent, uri), "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The output path is fixed, so each crop overwrites the previous small.jpg; the result
        // returns to onActivityResult with request code 1007.
        imageUri = Uri.parse("file:///" + TApplication.HEADIMAGEFILE + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1007);
    }

    /**
     * 记录页面离开统计
     */
    @Override
    protected void releaseResources() {
        if (pageLog != null) {
            pageLog.leaveTime = TimeUtils.now();
            StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create);
        setTitleText("创建班级");
        setSubtitle("JSCreateClassViewController");
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored, leaving
        // the current icon and the draft unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 1005:
                    // The photo is read from app.getUploadImageOutputFile() rather than from data,
                    // which this branch does not use.
                    File file = new File(app.getUploadImageOutputFile().toString());
                    cropImage(Uri.fromFile(file));
                    break;
                // 相册
                case 1006:
                    if (data != null) {
                        // From KitKat on, the picked URI is turned into a file path with
                        // ImagePathUtil, and nothing happens if no path is found. Older versions
                        // pass the returned URI to the crop unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            String url = ImagePathUtil.getPathFromUri(this, data.getData());
                            if (!TextUtils.isEmpty(url)) {
                                cropImage(Uri.fromFile(new File(url)));
                            }
                        } else
                            cropImage(data.getData());
                    }
                    break;
                // 裁剪完成
                case 1007:
                    // imagePath is set before decoding, so a file that fails to decode is still
                    // uploaded on confirm if it exists. A decode failure is only logged, and the
                    // icon keeps its previous image.
                    draft.imagePath = imageUri.getPath();
                    try {
                        Bitmap bitmap = BitmapUtils.decodeStream(this, imageUri);
                        groupIcon.setImageBitmap(bitmap);
                        draft.imageLoaded = true;
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StatisticsLogger.getInstance(context).logClick("JSCCReturnBtn", "", "", "", "");
                finish();
                break;
            case R.id.ivGroupIcon:
                StatisticsLogger.getInstance(context).logClick("JSCCChangeHeaderImageBtn", "", "", "", "");
                showPicSelectDialog();

                break;
            case R.id.tvGroupType1:
                // The three type tabs behave as a single choice: tapping one marks it selected and
                // clears the other two.
                typeTab1.setSelected(true);
                typeTab2.setSelected(false);
                typeTab3.setSelected(false);
                break;
            case R.id.tvGroupType2:
                typeTab1.setSelected(false);
                typeTab2.setSelected(true);
                typeTab3.setSelected(false);
                break;
            case R.id.tvGroupType3:
                typeTab1.setSelected(false);
                typeTab2.setSelected(false);
                typeTab3.setSelected(true);
                break;
            // The check box toggles itself; only the click is logged here, and its state is read
            // later in confirmCreate.
            case R.id.checkBoxIsAudit:
                StatisticsLogger.getInstance(context).logClick("JSCCChangeCheckStateBtn", "", "", "", "");
                break;
            case R.id.btnOk:
                // The button's current label is recorded as the first value of the click log.
                StatisticsLogger.getInstance(context).logClick("JSCCConfirmBtn", okButton.getText().toString(), "", "", "");
                confirmCreate();
                break;
        }
    }

    /**创建班级所需数据*/
    private class ClassDraft{
        public boolean imageLoaded = false;
        /**
         * Stays empty until a crop completes; confirmCreate builds a File from it to decide
         * whether an upload is needed.
         */
        public String imagePath = "";
        /**
         * Replaced by the URL from a successful upload before the request is built.
         */
        public String avatarUrl = "";
        public String classroomName = "";
        public int auditRequirement = 0;
    }


    /**
     * Saves the new class in the local ClassRoom table, which the class tab, the class space and
     * the class settings read; the two broadcasts that follow make the class tab reload its list
     * from the server.
     */
    private void refreshClassList(ClassRoom classRoom) throws SQLException {
        // createOrUpdate writes the row whether or not one with the same id already exists. A
        // SQLException propagates to the caller, which catches it.
        getDbManager().getClassRoomDao().createOrUpdate(classRoom);
    }
}
