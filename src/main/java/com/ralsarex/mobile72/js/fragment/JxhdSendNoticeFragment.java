/*
 * Builds and sends a school notice. The user picks receivers, an optional subject, up to 255
 * characters of text, up to 8 pictures through the pickers and an optional video, then chooses a
 * send time and confirms. Sending runs as a chain of callbacks: PicPrepareTask prepares one
 * picture off the main thread, uploadPicAt uploads it and starts the next index, and the last
 * picture leads to the voice upload, the video upload or sendMessage. Picture lists, upload URLs
 * and receiver strings are fields shared by these steps, so each step reads what the one before it
 * wrote. Edit and reply modes fill the same fields from fragment arguments or a server request.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.BrowseImageActivity;
import com.ralsarex.mobile72.js.activity.PickVideoActivity;
import com.ralsarex.mobile72.js.activity.PictureReviewActivity;
import com.ralsarex.mobile72.js.activity.SelectSchoolContactActivity;
import com.ralsarex.mobile72.js.activity.SelectSubjectActivity;
import com.ralsarex.mobile72.js.adapter.AttachmentPicAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.Person;
import com.ralsarex.mobile72.js.data.Subject;
import com.ralsarex.mobile72.js.data.http.JXEditBean;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.DateUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ImageCompressor;
import com.ralsarex.mobile72.js.utils.ImageFileUtils;
import com.ralsarex.mobile72.js.utils.PreferenceObjectStore;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.multipic.listener.MultiPicListener;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.DateTimePickerListener;
import com.ralsarex.mobile72.js.widget.SelectContacts;
import com.ralsarex.ui.widget.CustomDialog;
import com.lling.photopicker.PhotoPickerActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Takes clicks for the ids that onClick switches on and touches on the text box and the voice
 * button. onCreateView wires these listeners, and onActivityResult takes the results of the
 * screens they open, matched by request code.
 */
public class JxhdSendNoticeFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener {

    private static final String TAG = JxhdSendNoticeFragment.class.getSimpleName();

    private ScrollView scrollView;
    private TextView subjectText, inputTotalText, receiverText;
    private TextView voiceTimeText;
    private GridView picGridView;
    /**
     * Attached pictures in display order, as local file paths or as remote URLs, which the code
     * recognises by the text "http". The adapter, the review screen and the upload tasks all read
     * this same list. The add paths stop offering pictures at 8 entries.
     */
    private ArrayList<String> picPaths;
    private RelativeLayout picLayout, receiverLayout, videoLayout;
    private AttachmentPicAdapter picAdapter;
    private LinearLayout addPicLayout, addVoiceLayout;
    private ImageView videoThumb;
    private EditText contentEdit;
    private Button subjectPlusButton;
    // 录音的文件时长；
    private static float voiceDuration = 0;
    /**
     * When non-empty, the upload chain runs uploadVoice after the last picture.
     */
    private String voicePath;
    private com.galranex.speex.recorder.AudioRecorder voiceRecorder;
    private com.galranex.speex.recorder.BackgroundEncoder voicePlayer;
    private ProgressDialog progressDialog;
    private SelectContacts selectContacts;
    private ArrayList<Subject> subjects;
    private DateTimePickerListener.DateTimePickerCallback listener;
    private static int maxCount = 30;
    // 图片
    private static int typeImage = 1;
    // 无音视频
    private static int typeNone = 0;
    // 语音
    private static int typeVoice = 1;
    // 视频
    private static int typeVideo = 2;
    private final int typeOther = 1;
    // -1无录音，或者错误
    private int videoState = -1;
    private static int typeText = 0;
    // 压缩比
    private static double ratio = 0;
    /**
     * Remote voice URL. It stays empty unless loadEditData or uploadVoice fills it, and when it is
     * empty sendMessage sends voicenum as "0".
     */
    private String voiceUrl;
    // 视频文件
    private String videoUrl;
    /**
     * Local video file returned by PickVideoActivity. A non-empty value makes the chain call
     * uploadVideo before sendMessage.
     */
    private String videoPath;
    // 提交发送的内容
    private String content;
    // 待上传的图片路径
    private List<String> uploadPaths;
    /**
     * Receiver tree shown by selectContacts. It is restored from draftCache, replaced by the
     * result of request 1 or by showReceivers, and flattened by buildReceiverParams when sending.
     */
    private ArrayList<Group> groups;

    /**
     * Comma-joined receiver and attachment values posted by sendMessage. Entries at the same
     * position in userIds, userNames, userOrgIds and userOrgTypes describe one person.
     */
    private String picUrls, orgIds, orgNames, orgTypes, userIds, userNames, userOrgIds,
            userOrgTypes, receiverTypes;

    private TextWatcher textWatcher;

    private CommonDialog confirmDialog;
    private CustomDialog picSelectDialog;
    private final int flagOn = 1;
    private final int noValue = -1;
    private final int zero = 0;

    /**
     * Remote picture URLs already in picPaths, collected at confirm time. uploadPicAt skips remote
     * entries, so sendMessage appends these to picUrls itself.
     */
    ArrayList<String> remotePics;

    // 修改使用信息
    private String editId = "";
    private String editTime = "";
    /**
     * deleteDraftRecord checks this value. editId, editTime and this field stay empty unless the
     * fragment was made by newEditInstance.
     */
    private String editShowTime = "";

    private PicPrepareTask picTask;

    private Timer timer = null;
    private TimerTask timerTask = null;
    private int timerCount = 1;
    private long classId;
    /**
     * Store scoped to the login name and class. It restores the last receivers and subjects when
     * the view is built, and sendMessage saves them after a successful send.
     */
    private PreferenceObjectStore draftCache;

    MultiPicListener picCheckListener = new MultiPicListener() {
        @Override
        public void onItemCheck(View view, int position, CheckBox box) {
            String path = picPaths.get(position);
        }
    };

    /**
     * Makes a video thumbnail of the given kind, crops and scales it to width by height, then
     * turns it 90 degrees about its centre. For example, a 320 by 240 request returns a 240 by 320
     * bitmap. Returns null when the platform cannot make a thumbnail.
     */
    private Bitmap extractVideoFrame(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }

        // OPTIONS_RECYCLE_INPUT recycles the first thumbnail once the scaled copy exists, so only
        // the returned bitmap may be used after this line.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        // 切换生成的缩略图片的方向为 90度，解决有的手机生成的缩略图片方向是反向的问题。
        Matrix matrix = new Matrix();
        matrix.setRotate(90, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);

        // With filter set to true the rotated pixels are smoothed. The result is a new bitmap with
        // its width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Creates the fragment in edit mode. onCreateView reads isEdit, id, time and showtime, stores
     * the last three in editId, editTime and editShowTime, and calls loadEditData.
     */
    public static JxhdSendNoticeFragment newEditInstance(String id, String time, String showtime) {
        JxhdSendNoticeFragment fragment = new JxhdSendNoticeFragment();
        Bundle b = new Bundle();
        b.putBoolean("isEdit", true);
        b.putString("id", id);
        b.putString("time", time);
        b.putString("showtime", showtime);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns the name of the first checked subject. It returns an empty string when the list is
     * null, empty or has nothing checked. The result fills subjectName in the request and the
     * subject label.
     */
    private String getCheckedSubjectName(ArrayList<Subject> subjects) {
        if( null != subjects && subjects.size() > 0 ){
            for(Subject subject : subjects){
                if(subject.isChecked()){
                    return subject.getName();
                }
            }
        }
        return "";
    }

    /**
     * Handles request 1005. The returned intent is only logged. The picture is read from the
     * application's upload output file and shown in BrowseImageActivity under request 1007, whose
     * result reaches handleEditImage.
     */
    private void handleTakePhoto(Intent data) {
        Logger.info("onTakePhotoSucced:" + data);
        String photoFile = app.getUploadImageOutputFile().toString();
        Logger.info("filePath:" + photoFile);
        Intent intent = BrowseImageActivity.createIntent(getActivity(), Uri.fromFile(new File(photoFile)));
        startActivityForResult(intent, 1007);
    }

    /**
     * Rebuilds the receiver tree from comma lists, the reverse of buildReceiverParams. Each org id
     * becomes a checked Group. Each user becomes a checked Person under the group for its org id,
     * and a group first created for a user is unchecked and starts with an empty person list.
     * Lists must line up by position. Any parse or index error in the loops is caught and printed,
     * and groups keeps its old value.
     */
    private void showReceivers(String orgIds, String orgNames, String orgTypes, String userIds,
            String userNames, String userOrgIds, String userOrgTypes) {
        try {
            HashMap<String, Group> groupHashMap = new HashMap<String, Group>();
            // All three org lists must be non-empty, otherwise no org groups are created.
            if (!TextUtils.isEmpty(orgIds) && !TextUtils.isEmpty(orgNames)
                    && !TextUtils.isEmpty(orgTypes)) {

                String[] reOrgIds = orgIds.split(",");
                String[] reOrgNames = orgNames.split(",");
                String[] reOrgTypes = orgTypes.split(",");
                for (int i = 0; i < reOrgIds.length; i++) {
                    String id = reOrgIds[i];
                    String name = reOrgNames[i];
                    String type = reOrgTypes[i];
                    Group group = new Group();
                    group.setId(Long.parseLong(id));
                    group.setChecked(true);
                    group.setName(name);
                    group.setType(Integer.parseInt(type));
                    // A repeated org id keeps the first group made for it.
                    if (!groupHashMap.containsKey(id)) {
                        groupHashMap.put(id, group);
                    }
                }
            }

            // All four user lists must be non-empty before any person is added.
            if (!TextUtils.isEmpty(userIds) && !TextUtils.isEmpty(userNames)
                    && !TextUtils.isEmpty(userOrgIds) && !TextUtils.isEmpty(userOrgTypes)) {
                String[] reUserIds = userIds.split(",");
                String[] reUserNames = userNames.split(",");
                String[] reUserOrgIds = userOrgIds.split(",");
                String[] reUserOrgTypes = userOrgTypes.split(",");
                for (int i = 0; i < reUserIds.length; i++) {
                    String id = reUserIds[i];
                    String name = reUserNames[i];
                    String orgId = reUserOrgIds[i];
                    String orgType = reUserOrgTypes[i];

                    Group group = null;
                    // Users that share an org reuse one group. For example, user ids "3,4" with
                    // org ids "9,9" give one unchecked group 9 that holds both persons.
                    if (!groupHashMap.containsKey(orgId)) {
                        group = new Group();
                        group.setId(Long.parseLong(orgId));
                        group.setChecked(false);
                        group.setType(Integer.parseInt(orgType));
                        group.setPersons(new ArrayList<Person>());
                        groupHashMap.put(orgId, group);
                    } else {
                        group = groupHashMap.get(orgId);
                    }

                    Person person = new Person();
                    person.setId(Long.parseLong(id));
                    person.setName(name);
                    person.setChecked(true);
                    group.getPersons().add(person);
                }
            }

            // The groups come out of a HashMap, so their order follows hashing rather than the
            // order of the input lists.
            Iterator iter = groupHashMap.entrySet().iterator();
            groups = new ArrayList<Group>();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Group val = (Group) entry.getValue();
                groups.add(val);
            }
            // Only a non-empty result swaps the receiver label for the contact chips. With no
            // groups the label stays visible.
            if (groups != null && groups.size() > 0) {
                receiverText.setText("");
                receiverLayout.setVisibility(View.GONE);
                selectContacts.setVisibility(View.VISIBLE);
                selectContacts.setChildren(groups);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the fragment with preset user receivers. onCreateView sets userOrgTypes to "0" and
     * passes these lists to showReceivers. isEdit is not set, so it is read as false.
     */
    public static JxhdSendNoticeFragment newRecInstance(String userOrgIds, String userIds,
            String userNames) {
        JxhdSendNoticeFragment fragment = new JxhdSendNoticeFragment();
        Bundle b = new Bundle();
        b.putBoolean("isRec", true);
        b.putString("userOrgIds", userOrgIds);
        b.putString("userIds", userIds);
        b.putString("userNames", userNames);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Starts preparing one picture. The task's onPostExecute calls uploadPicAt, which starts the
     * next index. As a result only one picture is handled at a time, and uploadPaths fills in
     * index order.
     */
    private void startUploadTask(int position) {
        picTask = new PicPrepareTask(position);
        picTask.execute();
    }

    /**
     * Handles request 1007. It compresses the returned image into a workspace file named after the
     * current second and appends that file to picPaths. The path is added only after
     * compressAndSave returns, so an IOException leaves the list and the grid unchanged. A null
     * intent does nothing.
     */
    private void handleEditImage(Intent data) {
        Logger.info("onEditImageSucced:" + data);
        if (data != null) {

            Uri uri = data.getData();
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault());

            Calendar calendar = Calendar.getInstance();

            String createTime = timeFormat.format(calendar.getTime());

            String imageOutputFile = app.getWorkspaceImage().toString() + "/" + createTime
                    + ".jpeg";
            try {
                BitmapUtils.compressAndSave(uri, imageOutputFile);
                picLayout.setVisibility(View.VISIBLE);
                picGridView.setVisibility(View.VISIBLE);
                picPaths.add(imageOutputFile);
                // Static helper from JxhdSendHomeworkFragment, called here and after every later
                // change to picPaths.
                JxhdSendHomeworkFragment.fixGridHeight(picGridView);
                picAdapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Makes a 320 by 240 micro thumbnail of the video, saves it as a JPEG and hands it to
     * VideoPrepTask. picPaths is cleared first, so the thumbnail becomes the only picture and goes
     * through the picture upload chain. When no thumbnail can be made, videoState goes back to -1,
     * the video row is hidden and a toast is shown.
     */
    private void processVideo(String vFilePath) {

        Bitmap miniThumb = extractVideoFrame(vFilePath, 320, 240,
                MediaStore.Video.Thumbnails.MICRO_KIND);
        if (miniThumb == null) {
            videoState = -1;
            Logger.warn("PickVideoActivity take no dataF!!!");
            videoLayout.setVisibility(View.GONE);
            Toast.makeText(context, "获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        videoLayout.setVisibility(View.VISIBLE);
        picPaths.clear();
        String workPath = saveBitmap(miniThumb);
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(workPath);
        new VideoPrepTask(paths, true).execute();

    }

    /**
     * Flattens the receiver tree into the strings the send request needs. A checked group adds its
     * id, name and type. An unchecked group adds only its checked persons, each with the group's
     * id and type. orgNames, orgTypes, userNames, userOrgIds and userOrgTypes are written straight
     * to fields. The org ids, user ids and type are returned as elements 0, 1 and 2.
     */
    private String[] buildReceiverParams(ArrayList<Group> childGroups) {
        // 存放orgIds
        String receiverId = "";
        // 存放userIds
        String userIds = "";
        // 存放orgNames
        orgNames = "";
        // 存放orgTypes
        orgTypes = "";
        // 存放userNames
        userNames = "";
        // 存放userOrgIds
        userOrgIds = "";
        // 存放userOrgTypes
        userOrgTypes = "";
        
        // The type comes from the first checked group or person. A later, different type is only
        // logged, and the type stays -1 when nothing is selected. Example: checked group 5 of type
        // 1 plus unchecked group 7 with checked persons 11 and 12 gives "5", "11,12", userOrgIds
        // "7,7" and type "1".
        int type = -1;
        // For a null or empty list all strings stay empty and the type is "-1".
        if (childGroups != null && childGroups.size() > 0) {
            for (Group group : childGroups) {
                if (group.isChecked()) {
                    receiverId += group.getId() + ",";
                    orgNames += group.getName() + ",";
                    orgTypes += group.getType() + ",";
                    if(type > -1 && type != group.getType()){
                        Logger.warn("1 conflick category type!! type=" + type + " person group type=" + group.getType() );
                    }else{
                        if(type < 0){
                            type = group.getType();
                        }
                    }
                } else {
                    List<Person> persons = group.getPersons();
                    if (persons != null && persons.size() > 0) {
                        for (Person person : persons) {
                            if (person.isChecked()) {
                                userIds += person.getId() + ",";
                                userNames += person.getName() + ",";
                                userOrgIds += group.getId() + ",";
                                userOrgTypes += group.getType() + ",";
                                if(type > -1 && type != group.getType()){
                                    Logger.warn("2 conflick category type!! type=" + type + " person group type=" + group.getType() );
                                }else{
                                    if(type < 0){
                                        type = group.getType();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each value was built with a trailing comma, and these steps drop it, so "5,6,"
            // becomes "5,6".
            if (receiverId.length() > 0) {
                receiverId = receiverId.substring(0, receiverId.length() - 1);
            }
            if (orgNames.length() > 0) {
                orgNames = orgNames.substring(0, orgNames.length() - 1);
            }
            if (orgTypes.length() > 0) {
                orgTypes = orgTypes.substring(0, orgTypes.length() - 1);
            }

            if (userNames.length() > 0) {
                userNames = userNames.substring(0, userNames.length() - 1);
            }
            if (userOrgIds.length() > 0) {
                userOrgIds = userOrgIds.substring(0, userOrgIds.length() - 1);
            }
            if (userOrgTypes.length() > 0) {
                userOrgTypes = userOrgTypes.substring(0, userOrgTypes.length() - 1);
            }

            if (userIds.length() > 0) {
                userIds = userIds.substring(0, userIds.length() - 1);
            }
        }
        return new String[] { receiverId, userIds ,type+""};
    }

    /**
     * Uploads the prepared file at index, or skips it when it is a remote URL, and then moves the
     * chain on. It needs uploadPaths to hold an entry for index, which PicPrepareTask adds just
     * before calling this method.
     */
    private void uploadPicAt(final int index) {
        if (uploadPaths.get(index).contains("http")) {// 远程图片直接跳过
            // When a remote picture is last, a non-empty voicePath leads to uploadVoice. Otherwise
            // a non-empty videoPath leads to uploadVideo, and failing both the message is sent.
            if (index + 1 < picPaths.size()) {
                startUploadTask(index + 1);
            } else {

                if (!TextUtils.isEmpty(voicePath)) {// 有语音，走语音上传
                    uploadVoice();
                } else if (!TextUtils.isEmpty(videoPath)) {
                    uploadVideo();
                } else {
                    sendMessage();
                }
            }
        } else {
            File file = new File(uploadPaths.get(index));
            List<KeyValueEntry> kvList = new ArrayList<KeyValueEntry>();
            kvList.add(new KeyValueEntry("commandtype", "uploadFileData", 1));
            // The file goes up under the fileupload field with the command uploadFileData, the
            // same form that uploadVoice uses.
            kvList.add(new KeyValueEntry("fileupload", file, 2));
            MultipartRequest uploadImageReequest = new MultipartRequest(ApiConfig.uploadFileDataUrl,
                    Request.Method.POST, kvList, true, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(TAG + ":response=" + response);
                            int ret = response.optInt("ret");
                            if (ret == 0) {
                                // Each returned fileUrl is appended after a comma, so three
                                // uploads give "u1,u2,u3". The confirm click resets picUrls to an
                                // empty string before the first upload.
                                if (TextUtils.isEmpty(picUrls)) {
                                    picUrls = response.optString("fileUrl");
                                } else {
                                    picUrls += "," + response.optString("fileUrl");
                                }
                                // When a local picture is last, the chain goes to uploadVideo if
                                // videoPath is set and otherwise straight to sendMessage.
                                if (index + 1 < picPaths.size()) {
                                    startUploadTask(index + 1);
                                } else if (!TextUtils.isEmpty(videoPath)) {
                                    uploadVideo();
                                } else {
                                    sendMessage();
                                }

                            } else {
                                // A non-zero ret stops the chain. The later pictures are not
                                // uploaded and nothing is sent.
                                progressDialog.dismiss();
                                ErrorHandler.handleError(response, context);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            ErrorHandler.handleError(error, context);
                        }
                    });
            TApplication.getInstance().addToRequestQueue(uploadImageReequest, TAG);
        }

    }

    /**
     * Creates a blank notice with isEdit set to false. Receivers and subjects still come from the
     * draft store in onCreateView.
     */
    public static JxhdSendNoticeFragment newInstance() {
        JxhdSendNoticeFragment fragment = new JxhdSendNoticeFragment();
        Bundle b = new Bundle();
        b.putBoolean("isEdit", false);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Fetches the stored notice by editId and editTime. It copies the notice's receivers, text,
     * pictures, voice and video into the fields and views, so a later send posts them again.
     * onCreateView resets picUrls, voiceUrl and videoUrl before calling this, and the response
     * then overwrites them.
     */
    private void loadEditData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "homeAndSchoolEditAgin");
        params.put("id", editId);
        params.put("time", TimeUtils.formatTime(editTime));

        progressDialog.setMessage("正在获取信息");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        JsonPostRequest homeworkRequest = new JsonPostRequest(ApiConfig.homeAndSchoolEditUrl,
                Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        int ret = response.optInt("ret");
                        if (ret == 0) {
                            JXEditBean editData = JXEditBean.parseFromJson(response);
                            // 先回显接收人
                            orgIds = editData.orgIds;
                            orgNames = editData.orgNames;
                            orgTypes = editData.orgTypes;
                            userIds = editData.userIds;
                            userNames = editData.userNames;
                            userOrgIds = editData.userOrgIds;
                            userOrgTypes = editData.userOrgTypes;
                            content = editData.content;
                            picUrls = editData.picUrls;
                            voiceUrl = editData.voiceUrl;
                            // An empty voicenum keeps the earlier duration and leaves the voice
                            // time label as it was.
                            if (!editData.voicenum.equals("")) {
                                voiceDuration = Float.parseFloat(editData.voicenum);
                                voiceTimeText.setText(voiceDuration + "");
                            }
                            videoUrl = editData.videoUrl;
                            String receiverStr = "";
                            if (!orgNames.equals("")) {
                                receiverStr = orgNames;
                            }
                            if (!userNames.equals("")) {
                                receiverStr += userNames;
                            }

                            showReceivers(orgIds, orgNames, orgTypes, userIds, userNames,
                                    userOrgIds, userOrgTypes);
                            contentEdit.setText(editData.content);
                            // Remote URLs replace picPaths. Because they contain "http", they skip
                            // upload at send time and come back through remotePics.
                            if (picUrls.length() > 0) {
                                picPaths.clear();
                                ArrayList<String> editPicpaths = new ArrayList<String>();
                                String[] remotePaths = picUrls.split(",");
                                for (int i = 0; i < remotePaths.length; i++) {
                                    editPicpaths.add(remotePaths[i]);
                                }
                                picLayout.setVisibility(View.VISIBLE);
                                picGridView.setVisibility(View.VISIBLE);
                                picPaths.addAll(editPicpaths);
                                JxhdSendHomeworkFragment.fixGridHeight(picGridView);
                                picAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastHelper.showToast(context, response.optString("msg"));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ErrorHandler.handleError(error, context);
                    }
                });
        TApplication.getInstance().addToRequestQueue(homeworkRequest, TAG);
    }

    /**
     * Asks the user to confirm and then starts the send chain. A spinner dialog is created here
     * only when progressDialog is still null.
     */
    private void showSendConfirm() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        confirmDialog = new CommonDialog(context, "提示消息", "是否确认发送？", "取消", "确定");
        confirmDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Collects the remote URLs before the uploads start, because uploadPicAt skips
                // them and sendMessage adds them back.
                remotePics = new ArrayList<String>();
                if (picPaths.size() > 0) {
                    for (int i = 0; i < picPaths.size(); i++) {
                        if (picPaths.get(i).contains("http")) {
                            remotePics.add(picPaths.get(i));
                        }
                    }
                }

                // With pictures, picUrls and uploadPaths are reset so that entries from an earlier
                // attempt are not carried into this one. Without pictures sendMessage is called
                // directly. uploadVoice and uploadVideo are reached only from uploadPicAt.
                if (picPaths.size() > 0) {// 是否需要上传附件,
                    // 先上传图片，再上传音频
                    picUrls = "";
                    uploadPaths = null;
                    startUploadTask(0);
                } else {
                    sendMessage();
                }

                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }

            }
        });
        confirmDialog.show();
    }

    /**
     * Last step of the chain. It merges the remote picture URLs into picUrls, builds the form from
     * the fields and posts it. Success deletes the draft record, saves receivers and subjects to
     * draftCache, and finishes the activity with RESULT_OK. A ret of 2 or 3 shows the server
     * message, and its OK button clears the saved receivers and reopens the contact picker under
     * request 1.
     */
    private void sendMessage() {
        // When this is called straight from the confirm click, the dialog is still showing,
        // because the click handler dismisses it only after this call returns.
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (remotePics != null && remotePics.size() > 0) {
            for (int i = 0; i < remotePics.size(); i++) {
                picUrls += "," + remotePics.get(i);
            }
        }
        // Joins uploaded and remote URLs and drops duplicates and empty entries by using them as
        // map keys. The final order is the order in which each URL first appears.
        // Example: an empty picUrls plus remote "a" gives ",a". Splitting that yields ""
        // and "a", so the result is "a". A value with no comma is sent as it is.
        if (picUrls.contains(",")) {
            String[] urls = picUrls.split(",");
            HashMap<String, String> hashurls = new LinkedHashMap<String, String>();
            for (int i = 0; i < urls.length; i++) {
                if (!TextUtils.isEmpty(urls[i])) {
                    hashurls.put(urls[i], urls[i]);
                }
            }
            Iterator iter = hashurls.entrySet().iterator();
            picUrls = "";
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                picUrls += key.toString() + ",";
            }
            if (picUrls.contains(",")) {
                picUrls = picUrls.substring(0, picUrls.length() - 1);

            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "sendMessage");
        params.put("smsMessageType", String.valueOf(2));
        params.put("orgIds", orgIds);
        params.put("orgNames", orgNames);
        params.put("orgTypes", orgTypes);
        params.put("userIds", userIds);
        params.put("userNames", userNames);
        params.put("userOrgIds", userOrgIds);
        params.put("userOrgTypes", userOrgTypes);
        params.put("subjectId", "");
        params.put("subjectName", getCheckedSubjectName(subjects));
        params.put("messageContent", content);
        params.put("picUrls", picUrls);
        params.put("voiceUrl", voiceUrl);
        // The duration is truncated to an int, so 12.7 is sent as "12". The value is "0" when
        // there is no voice URL.
        params.put("voicenum", TextUtils.isEmpty(voiceUrl) ? "0" : String.valueOf((int) voiceDuration));
        // The handler sets this from the date picker. It is empty when the chosen time is the
        // current minute or when the comparison failed.
        params.put("timing", timing);
        //老版本的msgId
        params.put("msgId", "");
        params.put("time", "");
        //课件iD
        params.put("coursewareIds", "");
        params.put("variety", "");
        //视频文件
        params.put("videoUrl", videoUrl);
        //视频封面
        params.put("videoCover", "");
        progressDialog.setMessage("正在发送");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JsonPostRequest sendMessageRequest = new JsonPostRequest(ApiConfig.sendMessageUrl,
                Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Logger.debug(TAG + ":response=" + response);
                        int ret = response.optInt("ret");
                        if (ret == 0) {
                            ToastHelper.showToast(context, response.optString("msg"));
                            // 删除发件箱
                            deleteDraftRecord();
                            // 保存选择的接收人
                            draftCache.putObject("homework_receiver", groups);
                            draftCache.putObject("homework_subject", subjects);
                            // The host activity receives RESULT_OK before it closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else if (ret == 2 || ret == 3) {
                            confirmDialog = new CommonDialog(context, "提示消息",
                                    response.optString("msg"), null, "确定");
                            confirmDialog.setOkListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (confirmDialog.isShowing()) {
                                        confirmDialog.dismiss();
                                    }
                                    // 重置接收人
                                    draftCache.putObject("homework_receiver",
                                            new ArrayList<Group>());

                                    Intent i = new Intent(context, SelectSchoolContactActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("receiver_from", 1);
                                    bundle.putSerializable("receiver_result", new ArrayList<Group>());
                                    i.putExtras(bundle);
                                    startActivityForResult(i, 1);
                                }
                            });
                            confirmDialog.show();
                        } else {
                            ToastHelper.showToast(context, response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ErrorHandler.handleError(error, context);
                    }
                });
        TApplication.getInstance().addToRequestQueue(sendMessageRequest, TAG);
    }

    private void showPicSelectDialog() {
        // At 8 attached pictures only a toast is shown. Below that, a bottom sheet offers camera,
        // album or cancel.
        if (picPaths.size() >= 8) {
            Toast.makeText(context, R.string.max_photo, Toast.LENGTH_LONG).show();
        } else {
            picSelectDialog = new CustomDialog(context, true);
            picSelectDialog.setCustomView(R.layout.pic_select_dlg);
            Window dialogWindow = picSelectDialog.getDialog().getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout mLayout = (LinearLayout) picSelectDialog.findViewById(R.id.dialog_layout);
            mLayout.setPadding(0, 0, 0, 0);
            Button takePhotoButton = (Button) picSelectDialog.findViewById(R.id.btnTakePhoto);
            Button chooseFromAlbumButton = (Button) picSelectDialog.findViewById(R.id.btnAlbum);
            Button cancelButton = (Button) picSelectDialog.findViewById(R.id.btnCancel);
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picSelectDialog.dismiss();
                    // The camera result comes back as request 1005 and goes through
                    // handleTakePhoto.
                    CameraLauncher.launchCamera(getActivity(), 1005);
                }
            });
            chooseFromAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picSelectDialog.dismiss();
                    // The album picker may return only the slots that are left, so 3 attached
                    // pictures allow 5 more. Its list comes back as request 6 and is appended.
                    int imageNum = 8 - picPaths.size();
                    Intent i = new Intent(context, PhotoPickerActivity.class);
                    i.putExtra("is_show_camera", true);
                    i.putExtra("select_mode", 1);
                    i.putExtra("max_num", imageNum);
                    startActivityForResult(i, 6);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picSelectDialog.dismiss();
                }
            });
            picSelectDialog.setCancelable(true);
            picSelectDialog.show();
        }

    }

    /**
     * Checks that the camera can be opened and queried before starting PickVideoActivity under
     * request 7. If getParameters fails, the disabled-camera dialog is shown. If open itself
     * fails, the camera is released and nothing is shown.
     */
    private void openVideoCamera() {

        // A camera left over from an earlier call is released before it is opened again.
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
        if (camera != null) {
            // 循环调用的，如果这里静态缓存了个public变量，就要判断camera是否重新open了有新的引用，下次来先release了
            try {
                camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                // 状态正在被改变，被其它应用程序占用，拒绝权限
                camera.release();
                camera = null;

                showCameraDisabledDialog();
                return;
            }
            // The test camera is released before the recording screen starts, because only one
            // client can hold the camera at a time.
            releaseCamera();
            Intent intent = new Intent(context, PickVideoActivity.class);
            startActivityForResult(intent, 7);
        }

    }

    /**
     * One-button notice shown when querying the camera fails. Its OK button only dismisses it.
     */
    private void showCameraDisabledDialog() {
        final CommonDialog dialog = new CommonDialog(this.getActivity(), "提示", "摄像头功能被禁用，请手动打开设置",
                "", this.getResources().getString(R.string.confirm));
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    Camera camera = null;

    /**
     * The finally block stops the preview, relocks the camera, releases it and clears the field
     * even when removing the preview callback throws. Afterwards camera is always null.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Returns a workspace image file named after the current time to the second, which is 14
     * digits plus ".jpeg". The file itself is not created here.
     */
    private File newImageFile() {

        String mediaStorageDir = TApplication.getInstance().getWorkspaceImage().getAbsolutePath();

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(
                Calendar.getInstance().getTime());

        return new File(mediaStorageDir, timeStamp + ".jpeg");

    }

    //删除发件箱
    private void deleteDraftRecord() {
        // Runs only when TimeUtils.isValidTime returns false for editShowTime. The id and time
        // come from the edit arguments.
        if (!TimeUtils.isValidTime(editShowTime)) {
            Logger.info(TAG + "deletejxhdSendBoxRecord editId:" + editId + "**showtime:"
                    + editShowTime);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("commandtype", "deleteMessage");
            params.put("type", "0");// 0删除发送箱，1删除接收箱
            params.put("id", editId);
            params.put("smsMessageType", "2");
            params.put("time", TimeUtils.formatTime(editTime));
            JsonPostRequest deleteRequest = new JsonPostRequest(
                    ApiConfig.deleteMessageUrl, Request.Method.POST, params, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int ret = response.optInt("ret");
                            if (ret == 0) {
                                Logger.info(TAG + "deletejxhdSendBoxRecord success");
                            } else {
                                Logger.info(TAG + "deletejxhdSendBoxRecord error");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            TApplication.getInstance().addToRequestQueue(deleteRequest, TAG);
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a new workspace file and returns the file's
     * absolute path. Returns null when writing fails.
     */
    public String saveBitmap(Bitmap bm) {

        File file = newImageFile();

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public JxhdSendNoticeFragment() {
        super();
        // picPaths is created here rather than in onCreateView, so the list and its contents last
        // as long as the fragment instance, even when its view is rebuilt.
        picPaths = new ArrayList<String>();
    }
    /**
     * Hides the keyboard, flattens groups into the receiver fields and reads the text box. It
     * requires at least one receiver and non-blank content, then opens the send-time picker, whose
     * answer reaches handler.
     */
    public void checkAndSend(){
        TimeUtils.hideSoftInput(context, contentEdit);
        // When groups is null, orgIds and userIds keep whatever loadEditData or reply mode put
        // there.
        if (groups != null) {
            String[] receiverResult = buildReceiverParams(groups);
            orgIds = receiverResult[0];
            userIds = receiverResult[1];
            receiverTypes = receiverResult[2];
        }
        if( null != contentEdit ){
            content = contentEdit.getText().toString();
        }else{
            content = "";
        }
        if (TextUtils.isEmpty(orgIds) && TextUtils.isEmpty(userIds)) {
            ToastHelper.showToast(context, "请选择接收人");
            return;
        } else if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            ToastHelper.showToast(context, "请填写消息内容");
            return;
        }else{
            new ShareHelper().showDatePicker(context,handler);
        }
    }
    /**
     * Sent as the timing parameter. It stays empty unless the handler keeps a picked time.
     */
    private String timing = "";
    /**
     * Created without a Looper, so its messages run on the looper of the thread that constructs
     * the fragment. Only what equal to 1 is handled, with the chosen time string in obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                timing = (String) msg.obj;
                String now = DateUtils.getNowMinuteString();
                try {
                    // A result of 1 is treated as the chosen time being before now, and the choice
                    // is rejected. A result of 0, the same minute, clears timing. A comparison
                    // error also clears timing, and the send continues.
                    if( DateUtils.compareDateStrings(timing, now) == 1){
                        // This break skips showSendConfirm.
                        Toast.makeText(context, "发送时间不能小于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
                        break;
                    }else if(DateUtils.compareDateStrings(timing, now) == 0){
                        timing = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    timing = "";
                }
                showSendConfirm();
                break;
            }
        };
    };

    /**
     * Runs after the pictures when a voice file exists. The returned "fileUrl" becomes voiceUrl. Then
     * video is uploaded if videoPath is set; otherwise the message is sent. Failure dismisses the
     * dialog and ends the chain.
     */
    protected void uploadVoice() {
        progressDialog.setMessage("正在上传语音信息");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Callers run this only after checking that voicePath is non-empty.
        File file = new File(voicePath);
        List<KeyValueEntry> kvList = new ArrayList<KeyValueEntry>();
        kvList.add(new KeyValueEntry("commandtype", "uploadFileData", 1));
        kvList.add(new KeyValueEntry("fileupload", file, 2));
        MultipartRequest uploadVoiceReequest = new MultipartRequest(ApiConfig.uploadFileDataUrl,
                Request.Method.POST, kvList, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG + ":response=" + response);
                        int ret = response.optInt("ret");
                        if (ret == 0) {
                            voiceUrl = response.optString("fileUrl");
                            // 有视频文件要走视频上传
                            if (!TextUtils.isEmpty(videoPath)) {
                                uploadVideo();
                            } else {
                                sendMessage();
                            }
                        } else {
                            progressDialog.dismiss();
                            ErrorHandler.handleError(response, context);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ErrorHandler.handleError(error, context);
                    }
                });
        TApplication.getInstance().addToRequestQueue(uploadVoiceReequest, TAG);
    }

    /**
     * Uploads videoPath to the class chat attachment endpoint with filetype 1. It reads the URL
     * from data.url, while the other uploads read fileUrl. Success sends the message. A non-zero
     * ret or a network error dismisses the dialog and ends the chain.
     */
    protected void uploadVideo() {

        progressDialog.setMessage("正在上传视频文件");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        File file = new File(videoPath);
        List<KeyValueEntry> kvList = new ArrayList<KeyValueEntry>();
        kvList.add(new KeyValueEntry("commandtype", "sendClassChatAttachment", 1));
        kvList.add(new KeyValueEntry("fileupload", file, 2));
        kvList.add(new KeyValueEntry("filetype", 1, 1));
        MultipartRequest request = new MultipartRequest(ApiConfig.sendClassChatAttachmentUrl,
                Request.Method.POST, kvList, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG + ":response=" + response);
                        int ret = response.optInt("ret");
                        if (ret == 0) {
                            JSONObject data = response.optJSONObject("data");
                            // A reply with ret 0 must carry a data object for this line to read
                            // its url.
                            videoUrl = data.optString("url");
                            sendMessage();
                        } else {
                            progressDialog.dismiss();
                            ErrorHandler.handleError(response, getActivity());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ErrorHandler.handleError(error, getActivity());
                    }
                });
        TApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Routes each returned screen by request code: 1 receivers, 2 subject, 3 picture review, 6
     * album picker, 1005 camera, 1007 image edit and 7 video. Codes 1 to 6 act only on a non-null
     * intent and ignore resultCode. Codes 1005, 1007 and 7 require RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:// 选择接收人返回
            if (data != null) {
                groups = (ArrayList<Group>) data.getExtras().getSerializable("receiver_result");
                receiverText.setText("");
                receiverLayout.setVisibility(View.GONE);
                selectContacts.setVisibility(View.VISIBLE);
                selectContacts.setChildren(groups);
                // If the returned tree has no contacts, the plain label is shown again instead of
                // an empty chip area.
                if (selectContacts.getContactCount() == 0) {
                    receiverLayout.setVisibility(View.VISIBLE);
                    selectContacts.setVisibility(View.GONE);
                }
            }
            break;
        case 2:// 选择科目返回
            if (data != null) {
                subjects = (ArrayList<Subject>) data.getExtras().getSerializable(
                        "subject_result");
                subjectText.setText(getCheckedSubjectName(subjects));
            }
            break;
        case 3:// 编辑图片选择后,删除部分张
            if (data != null) {
                ArrayList<String> reviews = data.getExtras()
                        .getStringArrayList("pic_result");
                // The review screen returns the list to keep, and it replaces picPaths. picUrls is
                // cleared so earlier upload results are not reused.
                if (reviews.size() < 1) {
                    picLayout.setVisibility(View.GONE);
                    picGridView.setVisibility(View.INVISIBLE);
                    picPaths.clear();
                    picUrls = "";
                    picAdapter.setData(picPaths, false);
                    JxhdSendHomeworkFragment.fixGridHeight(picGridView);
                    picAdapter.notifyDataSetChanged();
                } else {
                    picLayout.setVisibility(View.VISIBLE);
                    picGridView.setVisibility(View.VISIBLE);
                    picPaths.clear();
                    picUrls = "";
                    picPaths.addAll(reviews);
                    JxhdSendHomeworkFragment.fixGridHeight(picGridView);
                    picAdapter.notifyDataSetChanged();
                }
            }
            break;
        case 6:// 多图选择返回
            if (data != null) {
                ArrayList<String> imagePaths = data
                        .getStringArrayListExtra("picker_result");
                // An empty pick clears all pictures. Otherwise the chosen paths are appended after
                // the existing ones.
                if (imagePaths.size() < 1) {
                    picLayout.setVisibility(View.GONE);
                    picGridView.setVisibility(View.INVISIBLE);
                    picPaths.clear();
                    picUrls = "";
                    picAdapter.setData(picPaths, false);
                } else {
                    picLayout.setVisibility(View.VISIBLE);
                    picGridView.setVisibility(View.VISIBLE);
                    picPaths.addAll(imagePaths);
                    JxhdSendHomeworkFragment.fixGridHeight(picGridView);
                    picAdapter.notifyDataSetChanged();
                }
            }
            break;
        case 1007:
            if (resultCode == Activity.RESULT_OK) {
                handleEditImage(data);
            }
            break;
        case 1005:
            if (resultCode == Activity.RESULT_OK) {
                handleTakePhoto(data);
            }
            break;
        case 7:
            Logger.info("video resultcode=" + resultCode);
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    String vFilePath = data.getStringExtra("pick_video_path");
                    // A blank path is treated like a failed capture. The return leaves
                    // onActivityResult straight away.
                    if (StringUtils.isBlank(vFilePath)) {
                        Logger.warn("vFilePath is empty!!");
                        videoLayout.setVisibility(View.GONE);
                        Toast.makeText(context, "获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试", Toast.LENGTH_SHORT)
                                .show();
                        videoState = -1;
                        return;
                    }
                    // videoState and videoPath are set before processVideo runs. processVideo may
                    // reset videoState to -1 if no thumbnail can be made.
                    videoState = 1;
                    videoPath = vFilePath;

                    processVideo(vFilePath);

                } else {
                    videoState = -1;
                    Logger.warn("PickVideoActivity take no dataF!!!");
                    videoLayout.setVisibility(View.GONE);
                    Toast.makeText(context, "获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试", Toast.LENGTH_SHORT)
                            .show();
                }

            } else {
                // A cancelled capture hides the video row. videoPath keeps the empty value set
                // when the video button was pressed.
                videoState = -1;
                videoLayout.setVisibility(View.GONE);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.layout_receiver:// 选择接收人
            Intent i = new Intent(this.getActivity(), SelectSchoolContactActivity.class);
            Bundle bundle = new Bundle();
            // The current tree is passed so the picker opens with the existing choices. Its result
            // comes back under request 1.
            bundle.putSerializable("chooseReceivers", groups);
            i.putExtras(bundle);
            startActivityForResult(i, 1);
            break;
        case R.id.layout_add_pic:// 添加相片
            MobclickAgent.onEvent(context, "clickHomeworkPic");
            showPicSelectDialog();

            break;
        case R.id.layout_add_video:// 添加视频
            // The previous video is cleared before capture, so a cancelled capture leaves no video
            // to upload.
            videoState = 1;
            videoPath = "";
            videoUrl = "";
            openVideoCamera();
            break;
        case R.id.subject_plus:// 选择科目
            Intent intent = new Intent(context, SelectSubjectActivity.class);
            // The current subjects are passed so the subject screen opens with them. Its result
            // comes back under request 2.
            intent.putExtra("subject_result", subjects);
            startActivityForResult(intent, 2);
            break;
        default:
            break;
        }

    }

    /**
     * Inflates the form, wires the listeners, restores the saved receivers and subjects, and sets
     * up the 255-character counter. It then applies the edit or reply arguments. The edit request
     * is sent last, after the views exist and the URL fields are empty, because its response
     * writes into both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jxhd_send_notice, null);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        // Created once per view. The upload chain and edit loading reuse it for their progress
        // messages.
        progressDialog = new ProgressDialog(getActivity());
        // 相册跟添加相册
        picLayout = (RelativeLayout) view.findViewById(R.id.layout_pic);
        addPicLayout = (LinearLayout) view.findViewById(R.id.layout_add_pic);

        addPicLayout.setOnClickListener(this);

        // 麦克按钮
        addVoiceLayout = (LinearLayout) view.findViewById(R.id.layout_add_voice);
        addVoiceLayout.setOnTouchListener(this);

        receiverLayout = (RelativeLayout) view.findViewById(R.id.layout_receiver);
        subjectPlusButton = (Button) view.findViewById(R.id.subject_plus);

        // 设置监听
        receiverLayout.setOnClickListener(this);
        subjectPlusButton.setOnClickListener(this);

        subjectText = (TextView) view.findViewById(R.id.subject);

        contentEdit = (EditText) view.findViewById(R.id.edit_input);
        inputTotalText = (TextView) view.findViewById(R.id.tvInputTotal);
        picGridView = (GridView) view.findViewById(R.id.pic_gridview);
        receiverText = (TextView) view.findViewById(R.id.receiver);
        // 添加接收人，添加图片相关
        picAdapter = new AttachmentPicAdapter(context, picPaths);

        // picPaths can already hold pictures when the view is rebuilt, so the grid's visibility
        // follows the list size.
        if (picPaths.size() < 1) {
            picLayout.setVisibility(View.GONE);
            picGridView.setVisibility(View.INVISIBLE);
        } else {
            picLayout.setVisibility(View.VISIBLE);
            picGridView.setVisibility(View.VISIBLE);
        }

        picGridView.setAdapter(picAdapter);
        contentEdit.setOnTouchListener(this);

        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to picPaths.size() is the cell after the last picture. It acts
                // as the add cell while fewer than 8 are attached. Any other position opens the
                // review screen under request 3.
                if (picPaths.size() < 8 && position == picPaths.size()) {
                    // 添加图片按钮
                    showPicSelectDialog();
                } else {
                    // 选中图片查看
                    Intent intent = new Intent(context, PictureReviewActivity.class);
                    intent.putStringArrayListExtra("res", picPaths);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 3);
                }
            }
        });

        voiceTimeText = (TextView) view.findViewById(R.id.voice_time);

        PreferenceObjectStore storeClass = new PreferenceObjectStore(context, getLoginName()
                + "_JXHD");
        // classId comes from a per-login store and defaults to 0 when missing. It selects the
        // draft store, so login "t1" in class 5 uses the store named "t1_5_JXHD".
        classId = (null == storeClass.getObject("classId", Long.class)) ? 0 : storeClass
                .getObject("classId", Long.class);

        draftCache = new PreferenceObjectStore(context, getLoginName() + "_" + classId + "_JXHD");

        // Receivers and subjects saved by the last successful send are restored, so a new notice
        // starts with the same choices.
        groups =
                draftCache.getObject("homework_receiver",
                        ArrayList.class);
        subjects =
                draftCache.getObject("homework_subject", ArrayList.class);

        selectContacts = (SelectContacts) view.findViewById(R.id.selectContacts);
        selectContacts.setOnAddListener(new SelectContacts.OnAddListener() {

            @Override
            public void onAdd() {
                Intent intent = new Intent(getActivity(), SelectSchoolContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("chooseReceivers", groups);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        selectContacts.setOnDelListener(new SelectContacts.OnDelListener() {

            @Override
            public void onDelete() {
                if (selectContacts.getContactCount() == 0) {
                    receiverLayout.setVisibility(View.VISIBLE);
                    selectContacts.setVisibility(View.GONE);
                }
                // groups is read back from the widget after each delete, so the next send uses the
                // reduced list.
                groups = selectContacts.getGroups();
            }
        });
        // Restored receivers replace the plain label with contact chips.
        if (groups != null) {
            receiverText.setText("");
            receiverLayout.setVisibility(View.GONE);
            selectContacts.setVisibility(View.VISIBLE);
            selectContacts.setChildren(groups);
        }

        // 总字数控制
        textWatcher = new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 获取原来输入的字符
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // The 255 limit is checked on the text reference taken in beforeTextChanged. When
                // the limit is exceeded, the character before the cursor is deleted, the text is
                // set again and the cursor is put back.
                if (lastText.length() > 255) {
                    Toast.makeText(context, R.string.input_limit, Toast.LENGTH_SHORT).show();
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    contentEdit.setText(s);
                    contentEdit.setSelection(tempSelection);
                } else {
                    // The counter shows 255 minus the current length, so 200 characters show 55.
                    String totalText = String.format(
                            getResources().getString(R.string.total_word), 255 - s.length());
                    inputTotalText.setText(totalText);
                }
            }
        };
        // 注册监听
        contentEdit.addTextChangedListener(textWatcher);

        String totalText = String.format(getResources().getString(R.string.total_word), 255);
        inputTotalText.setText(totalText);

        listener = new DateTimePickerListener.DateTimePickerCallback() {};

        // These are reset before the edit request, so its response, not an earlier value, fills
        // them.
        picUrls = "";
        voiceUrl = "";
        videoUrl = "";

        // ====编辑进入
        if (getArguments().getBoolean("isEdit", false)) {
            editId = getArguments().getString("id");
            editTime = getArguments().getString("time");
            editShowTime = getArguments().getString("showtime");
            loadEditData();
        }

        // Reply mode: the given users become receivers under the single org type "0".
        if (getArguments().getBoolean("isRec", false)) {
            userOrgIds = getArguments().getString("userOrgIds");
            userOrgTypes = "0";
            userIds = getArguments().getString("userIds");
            userNames = getArguments().getString("userNames");
            showReceivers("", "", "", userIds, userNames, userOrgIds, userOrgTypes);
        }

        return view;

    }

    /**
     * 图片压缩异步任务
     */
    private class PicPrepareTask extends AsyncTask {
        /**
         * Position in picPaths that this task handles. Tasks run one after another from 0, so the
         * entry this task adds to uploadPaths sits at the same index.
         */
        int index;

        public PicPrepareTask(int index) {
            this.index = index;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // A remote URL is copied as it is. A local file is compressed into the cache, and the
            // original path is used when compression returns no path.
            if (picPaths.get(index).contains("http")) {// 远程图地址
                 if(null == uploadPaths){
                 uploadPaths = new ArrayList<String>();
                 }
                 uploadPaths.add(picPaths.get(index));
            } else {
                String workspacePath = ImageCompressor.compressImageToCache(picPaths.get(index),
                        getActivity());
                if (null == uploadPaths) {
                    uploadPaths = new ArrayList<String>();
                }
                if (TextUtils.isEmpty(workspacePath)) {
                    uploadPaths.add(picPaths.get(index));
                } else {
                    uploadPaths.add(workspacePath);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the request and dialog calls in
            // uploadPicAt run there too.
            uploadPicAt(index);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The count shown is one-based, so index 0 reads as picture 1.
            progressDialog.setMessage("正在上传第" + (index + 1) + "张图片");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Requests tagged with TAG are cancelled so that their callbacks do not touch views that
        // are gone. A running voice player is stopped as well.
        TApplication.getInstance().cancelPendingRequests(TAG);
        if (voicePlayer != null && voicePlayer.isRunning()) {
            voicePlayer.stop();
        }
        super.onDestroyView();
    }

    /**
     * While a finger is down on the text box or the voice button, the scroll view is told not to
     * intercept, so the child keeps the gesture. ACTION_UP hands control back. The text box
     * returns false so it still handles the touch itself, while other views return true and
     * consume it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        final int action = event.getAction();

        switch (v.getId()) {
        case R.id.edit_input:// 与EditText冲突
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // The action is masked to its base code before comparing, dropping the pointer index
            // bits.
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            return false;

        default:
            break;
        }

        return true;

    }

    /**
     * Copies each given image into the workspace off the main thread, turning PNG files into JPEG,
     * and adds the results to picPaths. It then shows the first picture as the video thumbnail.
     * DialogUtil's progress dialog is shown before the work and dismissed after it.
     */
    private class VideoPrepTask extends AsyncTask<Void, Void, Void> {

        private String workspacePath;

        private ArrayList<String> imagePaths;

        public VideoPrepTask(ArrayList<String> paths, boolean isVideo) {
            workspacePath = TApplication.getInstance().getWorkspaceImage().getAbsolutePath();
            imagePaths = paths;
        }

        /**
         * Moves the path into the workspace with ImageFileUtils.toWorkspacePath. A non-PNG result
         * is returned as it is. A PNG is decoded and saved under a new name made of a timestamp
         * plus a random UUID with a .jpg ending. Returns null when a PNG cannot be read or saved.
         */
        private String compressImage(String path) {

            String result = ImageFileUtils.toWorkspacePath(path, workspacePath);

            if (result.endsWith(".png")) {
                Bitmap bitmap = null;
                FileInputStream input = null;
                try {
                    input = new FileInputStream(result);
                    FileDescriptor fd = input.getFD();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = null;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (bitmap != null) {
                    // The UUID keeps two conversions in the same second from getting the same
                    // name.
                    String updateFileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale
                            .getDefault()).format(Calendar.getInstance().getTime())
                            + UUID.randomUUID() + ".jpg";

                    result = new File(workspacePath, updateFileName).getAbsolutePath();
                    if (!ImageFileUtils.saveBitmap(result, bitmap)) {
                        result = null;
                    }
                } else {
                    result = null;
                }
            }

            return result;
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < imagePaths.size(); i++) {
                String path = compressImage(imagePaths.get(i));
                // Failed paths are skipped, so picPaths gains only files that were produced.
                if (!TextUtils.isEmpty(path)) {
                    picPaths.add(path);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            DialogUtil.dismissProgress();

            Logger.info("video pic, choosePics.size()=" + picPaths.size());

            // The first entry is the thumbnail because processVideo cleared picPaths before this
            // task ran.
            if (picPaths != null && picPaths.size() > 0) {
                TimeUtils mTimeUtils = new TimeUtils(context);
                try {
                    // decodeThumbnail scales to 320 by 240. A null result leaves the image view
                    // unchanged.
                    Bitmap videoFrame = mTimeUtils.decodeThumbnail(
                            Uri.fromFile(new File(picPaths.get(0))), 320, 240);
                    if (videoFrame != null) {
                        videoThumb.setImageBitmap(videoFrame);
                        videoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        Logger.warn("video bitmap is null!!!");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                Logger.info("no video pic!!!");
            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            DialogUtil.showProgress("视频处理中", context);
        }

    }
}
