/*
 * Provides the screen for composing and sending an office SMS. The user picks receivers, types
 * text of up to 255 characters, and can attach up to 8 pictures, a hold-to-record speex voice clip
 * or a video. Sending runs validateAndSubmit, then a date picker that posts the chosen time to
 * submitHandler, then a confirm dialog. After that comes one upload chain: pictures one at a time
 * through PicUploadTask and uploadPicture, then uploadVoice, then uploadVideo, then sendMessage,
 * where each success callback starts the next step. In edit mode fetchEditInfo pre-fills the form
 * from the server. In reply mode the form starts with a single receiver. All state lives in shared
 * fields that these steps read and write on the main thread.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galranex.speex.recorder.BackgroundEncoder;
import com.galranex.speex.recorder.AudioRecorder;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.adapter.AttachmentPicAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.Person;
import com.ralsarex.mobile72.js.data.Subject;
import com.ralsarex.mobile72.js.data.http.JXEditBean;
import com.ralsarex.mobile72.js.fragment.JxhdSendHomeworkFragment;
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
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.UrlFileDownloader;
import com.ralsarex.mobile72.js.utils.multipic.MultiPicAdapter.MultiPicListener;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 描述：发送办公短信
 */
public class JxhdOfficeSmsSendActivity extends BaseActivity implements SensorEventListener,
		OnClickListener, OnTouchListener {
	/**
	 * Serves both as the log prefix and as the Volley request tag, so onDestroy can cancel every
	 * request this screen queued through cancelPendingRequests(TAG).
	 */
	private static final String TAG = JxhdOfficeSmsSendActivity.class
			.getSimpleName();
    /**
     * valueZero and valueOneAlt double as message codes for recordRunnable's handler: 0 finishes a
     * recording that reached the time limit, and 1 refreshes the volume icon. valueOne is passed
     * as the anim argument of showLocalVoice.
     */
    private final int valueOne=1;
    private final int valueNegOne=-1;
    private final int valueZero=0;
    private final int valueOneAlt=1;
	/**
	 * Shown as the empty "tap to choose" row while no receiver is chosen. It swaps visibility with
	 * contactsView whenever the receiver list becomes empty or non-empty.
	 */
	private RelativeLayout receiverLayout;// 接收人布局，没有选择是显示
	private TextView receiverText; 
	private PreferenceObjectStore prefStore;
	/**
	 * Tree of Group objects whose checked flags mark whole groups or single persons. It is
	 * restored from prefStore under "offsms_receiver" in initView and written back there after a
	 * successful send, so the last receivers become the default next time.
	 */
	private ArrayList<Group> receivers;
	// 图片
	private GridView picGrid;
	private AttachmentPicAdapter picAdapter; 
	private RelativeLayout picLayout;
	// 语音
	private RelativeLayout voiceLayout;
	
	/**
	 * Index i holds the file that PicUploadTask prepared for picPaths[i]: the same http URL, the
	 * compressed cache copy, or the original path when compression returns nothing.
	 * uploadPicture(i) reads the entry added just before it, so the list must be reset before
	 * picture 0 is processed.
	 */
	private List<String> uploadPaths;
	private Button submitButton;// 标题栏提交按钮
	/**
	 * These comma-joined strings describe single persons chosen inside unchecked groups. Each
	 * entry lines up by index with userIds and userNames. They are filled by buildReceiverParams
	 * or by the edit-info response.
	 */
	private String userOrgIds;	//接收用户所在组id
	private String userOrgTypes;	//接收用户所在组type
	private String userIds;		//接受人用户id
	private String userNames;	//接受人用户名称
	private TextView subjectText;// 科目
	// 文本输入框
 	private EditText inputEdit; 
	private TextView inputCountText; 
	/**
	 * Comma-joined ids of whole groups. In buildReceiverParams they come from checked groups, with
	 * matching names and types at the same index in orgNames and orgTypes.
	 */
	private String orgIds;// 接收组ID列表
	private String orgTypes;// 接收组权限类别列表
	private String orgNames;// 接收组权限名称列表

	private String replyReceiverName;	// 回复时传递的接受人姓名
	private String replyReceiverId;		// 回复时传递的接受人Id
	private String replyGroupId;		// 回复时传递的组Id
	
	/**
	 * Third element of buildReceiverParams' result: the first group type found among the chosen
	 * receivers, or "-1" when nothing is chosen.
	 */
	private String categoryType;
	private String voiceUrl; 
	private String videoUrl;
	/**
	 * Comma-joined server URLs of the pictures. Upload responses append to it, sendMessage adds
	 * the remote URLs and removes duplicates, and choosing pictures anew resets it to empty.
	 */
	private String picUrls;

	private TextView voiceTimeText; // 语音播放时显示时间
	
	private ProgressDialog progressDialog; 
	private ArrayList<Group> groups;
	private SelectContacts contactsView;
	
	private VoiceDownloadTask voiceDownloadTask; 
	/**
	 * http entries of picPaths that need no upload. They are collected when the send is confirmed
	 * and appended to picUrls in sendMessage.
	 */
	ArrayList<String> remoteUrls; // 保存图片中的远程路径
	
	private String localVoicePath; 
	private ArrayList<Subject> subjects;
 	private DateTimePickerListener.DateTimePickerCallback dateTimeCallback;
	private Dialog optionDialog;

	// 视频
	private RelativeLayout videoLayout;
	private String localVideoPath;
	private RelativeLayout voicePlayerLayout;
	private ImageView voicePlayerAnim;
	private ProgressBar voiceProgress;
	private ProgressBar uploadProgress;
	private TextView voicePlayerTimeText;
	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private String showTime;
	/**
	 * Set to 1 when the video button is pressed or a video path is returned, and set to -1 when
	 * picking fails or is cancelled.
	 */
	private int videoState = -1; // 1：已选择视频，-1：无视频
	private LinearLayout  addPicLayout; // 插入图片
	private LinearLayout addVideoLayout;// 插入视频
	private LinearLayout addVoiceLayout; // 插入语音
	private String recordingPath;
 
 	/**
 	 * Holds local file paths and http URLs in display order, at most 8. picAdapter is built on
 	 * this same list, so in-place changes appear after notifyDataSetChanged.
 	 */
 	private ArrayList<String> picPaths = new ArrayList<String>();

	// 当前发送时间
	private String sendTiming = "";
	// 语音录制,播放
	private AudioRecorder audioRecorder = null;
	private BackgroundEncoder voicePlayer = null;
	private volatile Thread voiceProgressThread = null;
 	/**
	 * 录音状态
	 */
	private static int recordState = 0;
	/**
	 * 没有录音
	 */
	private static int stateIdle = 0;
	/**
	 * 正在录音
	 */
	private static int stateRecording = 1;
	/**
	 * 录音停止
	 */
	private static int stateStopped = 2;
	/**
	 * 最大录音时长 秒
	 */
	private static int maxRecordSeconds = 30;
	/**
	 * 最小录音时长 秒
	 */
	private static int minRecordSeconds = 1;
	/**
	 * 声音时长 秒
	 */
	private static float voiceSeconds = 0;
	/**
	 * Last level read from audioRecorder.volume. updateRecordIcon maps it to one of 14 animation
	 * frames.
	 */
	private static double volume = 0;
	/**
	 * 是否取消录音
	 */
	private Boolean voiceTooShort;
	// 录音控件
	private ImageView recordImage;
	private TextView recordText;
	private Dialog recordDialog;
	private Thread voiceThread;
	private CommonDialog confirmDialog;
	private Timer refreshTimer = null;
	private TimerTask refreshTask = null;
	
	private VoiceAnimationHandler voicePlayHandler = null;

	private CommonDialog exitDialog;
	private CustomDialog picSelectDialog;
	private int defaultFlag = 1;
	private TextWatcher inputWatcher;
	private String editId = "";
	private String editTime = "";
	private String receiveType = "";
	
	int uploadCount = 0;
	
	int defaultMode = 1;
	/**
	 * Receives the date picker's result from ShareHelper.showDatePicker. Message 1 carries the
	 * chosen time string in obj.
	 */
	private Handler submitHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				sendTiming = (String) msg.obj;
				String nowTime=DateUtils.getCurrentTime();
				try{
					// A result of 1 is handled as a time earlier than now: it shows a toast and
					// breaks out before the confirm dialog. A result of 0 clears the timing. Any
					// other result keeps the chosen time.
					if(DateUtils.compareTime(sendTiming, nowTime)==1){
						Toast.makeText(context, "发送时间不能小于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
						break;
		 			}else if(DateUtils.compareTime(sendTiming, nowTime)==0){
						sendTiming="";
					}
				}catch(Exception e){
					e.printStackTrace();
					sendTiming="";
				}
				showSendConfirm();
				break;
			}
		}
		
		
	};

	MultiPicListener picCheckListener = new MultiPicListener() {
		@Override
		public void onItemCheck(View view, int position, CheckBox checkBox) {
			String path = picPaths.get(position);
		}
	};

	/**
	 * Loads an existing message for editing. It posts officeMessageEditAgin with the id, the time
	 * converted by TimeUtils.toRequestTime and receiveType. When ret is 0 it copies the receivers,
	 * content, picture, voice and video URLs into the fields, then rebuilds the receiver chips and
	 * picture grid. Any other ret only shows the server message.
	 */
	private void fetchEditInfo() {
 
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "officeMessageEditAgin");
		params.put("id", editId);
		params.put("time", TimeUtils.toRequestTime(editTime));
		params.put("receiveType", receiveType);

 		progressDialog.setMessage("正在获取信息");
		if (!progressDialog.isShowing()) {
 			progressDialog.show();
 		}

		JsonPostRequest request = new JsonPostRequest(ApiConfig.officeMessageEditUrl,
				Request.Method.POST, params, true,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
 						progressDialog.dismiss();
						if (response.optInt("ret") == 0) {
 							JXEditBean mjxEditBean = JXEditBean.parseFromJson(response);
							orgIds = mjxEditBean.orgIds;
							orgNames = mjxEditBean.orgNames;
							orgTypes = mjxEditBean.orgTypes;
							userIds = mjxEditBean.userIds;
							userNames = mjxEditBean.userNames;
							userOrgIds = mjxEditBean.userOrgIds;
							userOrgTypes = mjxEditBean.userOrgTypes;
							
							String subjectName = mjxEditBean.hSubjectName; 
							content = mjxEditBean.content;
							picUrls = mjxEditBean.picUrls;
							voiceUrl = mjxEditBean.voiceUrl;
			                   
			                // voicenum is a numeric string. A positive value sets voiceSeconds and
			                // starts VoiceDownloadTask, which saves voiceUrl locally and shows the
			                // player. Any earlier download task is cancelled first so only one
			                // runs.
			                if(!mjxEditBean.voicenum.equals("")){
								if(Integer.parseInt(mjxEditBean.voicenum)>0){
									voiceSeconds = Float.parseFloat("" + mjxEditBean.voicenum);
									voiceTimeText.setText(""+voiceSeconds);
									
									CommonUtils.cancelTask(voiceDownloadTask);
									voiceDownloadTask = new VoiceDownloadTask();
									voiceDownloadTask.execute();
								}
							}
							videoUrl = mjxEditBean.videoUrl; 
							String receiver = "";
							
							if(!orgNames.equals("")){
								receiver = orgNames;
							}
							//接受人用户名称
							if(!userNames.equals("")){
								receiver = receiver + userNames;
							}
							 
							// Turns the parallel comma lists from the server into the Group/Person
							// tree that contactsView and buildReceiverParams use.
							fillReceivers(orgIds, orgNames, orgTypes, userIds, userNames, 
									userOrgIds, userOrgTypes);
							
							inputEdit.setText(mjxEditBean.content);

							// The stored picture URLs become picPaths entries. They start with
							// http, so at send time they skip upload and reach the server again
							// through remoteUrls.
							if (picUrls.length() > 0) {
								picPaths.clear();
								ArrayList<String> items = new ArrayList<String>();
								String[] picUrlArray = picUrls.split(",");
								for(int i = 0; i < picUrlArray.length; i++){
									items.add(picUrlArray[i]);
								}
								picLayout.setVisibility(View.VISIBLE);
								picGrid.setVisibility(View.VISIBLE);
								picPaths.addAll(items);
								JxhdSendHomeworkFragment.fixGridHeight(picGrid);
								picAdapter.notifyDataSetChanged();
							}
						} else {
							ToastHelper.showToast(context, response.optString("msg"));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.handleError(error, context);
					}
				});

		TApplication.getInstance().addToRequestQueue(request, TAG);
	} 
	
	/**
	 * Builds the send confirmation. The OK handler starts the upload chain, whose first existing
	 * attachment decides the entry point. Each step calls the next only on success, so the
	 * requests run one after another and an error stops the send.
	 */
	private void showSendConfirm(){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		
		confirmDialog = new CommonDialog(context, "提示消息", "是否确认发送？", "取消","确定");
		confirmDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(context,"clickHomeOfficeSent");
				// Every http entry of picPaths is kept here. uploadPicture skips these entries,
				// and sendMessage appends them to picUrls, so they are sent once.
				remoteUrls = new ArrayList<String>();
				if(picPaths.size() > 0){
					for(int i = 0; i < picPaths.size(); i++){
						if(picPaths.get(i).contains("http")){
							remoteUrls.add(picPaths.get(i));
						}
					}
				}
				if (picPaths.size() > 0) {
					// Reset so that only this send's upload paths and returned URLs are accumulated.
					picUrls = "";
					uploadPaths = new ArrayList<String>();
					startPicUpload(0);
				} else if (!TextUtils.isEmpty(localVoicePath)) {
					uploadVoice();
				} else if (!TextUtils.isEmpty(localVideoPath)) {
					uploadVideo();
				} else {
					sendMessage();
				}
				if(confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}
			}
		});
		
		confirmDialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}
			}
		});
		confirmDialog.show();
	}
	
	/**
	 * Posts sendOfficeMessage with every field gathered so far. By the time it runs, all uploads
	 * in the chain have stored their URLs. It also dismisses the confirm dialog if it is still
	 * open.
	 */
	private void sendMessage() {

		if(confirmDialog.isShowing()){
			confirmDialog.dismiss();
		}

		// Each remote URL is added with a leading comma. For example, with picUrls "a" and
		// remoteUrls [h1] the result is "a,h1". When only remote pictures exist the result is
		// ",h1", and the next block drops the empty piece.
		if(remoteUrls != null && remoteUrls.size() > 0){
			String picUrl = "";
			for(int i = 0; i < remoteUrls.size(); i++){
				picUrl = picUrl + "," +  remoteUrls.get(i);	
			}
			picUrls += picUrl;
		}
		
		// Splits, drops empty pieces and duplicates, then rejoins. "u1,,u2,u1" ends up as u1 and
		// u2 joined by one comma, in the order each first appears. A single URL
		// with no comma skips this block unchanged.
		if(picUrls.contains(",")){
			String[] picConUrlArray = picUrls.split(",");
			HashMap<String, String> uniqueUrlMap = new LinkedHashMap<String, String>();
			for(int i = 0; i < picConUrlArray.length; i++){
				if(!TextUtils.isEmpty(picConUrlArray[i])){
					uniqueUrlMap.put(picConUrlArray[i], picConUrlArray[i]);
				}
			}
			Iterator<HashMap.Entry<String, String>> it = uniqueUrlMap.entrySet().iterator();   
			picUrls = "";
			while(it.hasNext()){
				String key = it.next().getKey().toString();
				picUrls = picUrls + key + ",";
			}
			// The loop writes a comma after every URL, so the last character is cut. When every
			// piece was empty the string stays "" and nothing is cut.
			if(picUrls.contains(",")){
				picUrls = picUrls.substring(0, picUrls.length() - 1);
			}
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "sendOfficeMessage");
		params.put("smsMessageType", String.valueOf(1));// smsMessageType
		
		params.put("groupIds", orgIds);
		params.put("groupNames", orgNames);
		params.put("groupTypes", orgTypes);
		params.put("userIds", userIds);
		params.put("userNames", userNames);
		params.put("userGroupIds", userOrgIds);
		params.put("userGroupTypes", userOrgTypes);
		// Sends the first checked subject. subjects is only set from request code 2, so it is ""
		// until a subject is picked.
		params.put("subjectName", getCheckedSubjectName(subjects));
		params.put("messageContent",content); 
		params.put("picUrls", picUrls);
		params.put("voiceUrl", voiceUrl);
		// voiceTimeText shows whole seconds followed by a double quote, for example 5", and the
		// quote is stripped to send "5". An empty label sends "0".
		if(!"".equalsIgnoreCase(voiceTimeText.getText().toString())){
			String voiceTime=voiceTimeText.getText().toString().replace("\"", "");
			params.put("voicenum", voiceTime);
		}else{
		params.put("voicenum", "" + 0); 
		}
		params.put("timing", sendTiming);
		params.put("videoUrl", videoUrl);
		params.put("isReply", "");
		
		progressDialog.setMessage("正在发送");
		if (!progressDialog.isShowing()) {
 			progressDialog.show();
 		}

		JsonPostRequest request = new JsonPostRequest(ApiConfig.sendOfficeMessageUrl,
				Request.Method.POST, params, true,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
 						progressDialog.dismiss();

						Logger.info(TAG + ":response=" + response);
						// On ret 0 it removes the edited send-box record, saves the receivers as
						// the next default and closes with RESULT_OK.
						if (response.optInt("ret") == 0) {
							ToastHelper.showToast(context, response.optString("msg"));
							deleteSendBoxRecord();
							prefStore.putObject("offsms_receiver", receivers);
							setResult(RESULT_OK);
							finish();
						} else if (response.optInt("ret") == 2
								|| response.optInt("ret") == 3) {
							confirmDialog = new CommonDialog(context, "提示消息", response.optString("msg"), null, "确定");
							confirmDialog.setOkListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (confirmDialog.isShowing()) {
										confirmDialog.dismiss();
									}
									prefStore.putObject("offsms_receiver", new ArrayList<Group>());

									Intent intent = new Intent(context,SelectSchoolContactActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("receiver_from", 1);
									bundle.putSerializable("receiver_result", new ArrayList<Group>());
									intent.putExtras(bundle);
									startActivityForResult(intent, 1);
								}
							});
							confirmDialog.show();
						}else {
							ToastHelper.showToast(context, response.optString("msg"));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.handleError(error, context);
					}
				});

		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Offers camera or album while fewer than 8 pictures exist. The camera path is request 1005
	 * then BrowseImageActivity as 1007. The album opens PhotoPickerActivity as request 6, limited
	 * to the free slots: with 3 pictures chosen, max_num is 5.
	 */
	private void showPicPicker() {
		if (picPaths.size() >= 8) {
			Toast.makeText(context, R.string.max_photo, Toast.LENGTH_LONG)
					.show();
			return;
		}
		picSelectDialog = new CustomDialog(context, true);
		picSelectDialog.setCustomView(R.layout.pic_select_dlg);
		Window win = picSelectDialog.getDialog().getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = (LinearLayout) picSelectDialog
				.findViewById(R.id.dialog_layout);
		layout.setPadding(0, 0, 0, 0);

		Button takePhoto = (Button) picSelectDialog
				.findViewById(R.id.btnTakePhoto);
		Button album = (Button) picSelectDialog.findViewById(R.id.btnAlbum);
		Button cancel = (Button) picSelectDialog.findViewById(R.id.btnCancel);
		takePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picSelectDialog.dismiss();
				CameraLauncher.takePhoto(JxhdOfficeSmsSendActivity.this,
						1005);
			}
		});
		album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picSelectDialog.dismiss();

				int canChooseCount = 8 - picPaths.size();
				Intent intent = new Intent(context, PhotoPickerActivity.class);
				intent.putExtra("is_show_camera", true);
				intent.putExtra("select_mode", 1);
				intent.putExtra("max_num", canChooseCount);

				startActivityForResult(intent, 6);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picSelectDialog.dismiss();
			}
		});
		picSelectDialog.setCancelable(true);
		picSelectDialog.show();
	}

	/**
	 * Uploads the file prepared for picPaths[position], then moves to the next picture or on to
	 * voice, video and send. An entry that already starts with http is not uploaded and goes
	 * straight to the next step.
	 */
	private void uploadPicture(final int position) {
		if (uploadPaths.get(position).contains("http")) {
			 // 远程图片无需上传
			if (position + 1 < picPaths.size()) {
				startPicUpload(position + 1);
			} else if (!TextUtils.isEmpty(localVoicePath)) {
				uploadVoice();
			} else if (!TextUtils.isEmpty(localVideoPath)) {
				uploadVideo();
			} else {
				sendMessage();
			}
		} else {
			final File file = new File(uploadPaths.get(position));
			List<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();
			entries.add(new KeyValueEntry("commandtype", "uploadFileData",
					1));
			entries.add(new KeyValueEntry("fileupload", file,
					2));

			MultipartRequest request = new MultipartRequest(
					ApiConfig.uploadFileDataUrl, Request.Method.POST,
					entries, true,
					new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Logger.info(TAG + ":response=" + response);
							if (response.optInt("ret") == 0) {
								// The returned fileUrl is appended with a comma only when picUrls
								// already has content, so the first URL has no leading comma.
								if (TextUtils.isEmpty(picUrls)) {
									picUrls = response.optString("fileUrl");
								} else {
									picUrls += ","
											+ response.optString("fileUrl");
								}
								if (position + 1 < picPaths.size()) {
									startPicUpload(position + 1);
								} else if (!TextUtils.isEmpty(localVoicePath)) {
									uploadVoice();
								} else if (!TextUtils.isEmpty(localVideoPath)) {
									uploadVideo();
								} else {
									sendMessage();
								}
							} else {
								progressDialog.dismiss();
								ErrorHandler.handleResponseError(response, context);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							ErrorHandler.handleError(error, context);
						}
					});

			TApplication.getInstance().addToRequestQueue(request, TAG);
		}
	}

	// 语音播放动画
	protected static class VoiceAnimationHandler extends Handler {

		private boolean isIncoming;
		ImageView imageView;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				imageView
						.setImageResource(isIncoming ? R.drawable.chat_in_voice_playing_f1
								: R.drawable.chat_out_voice_playing_f1);
				break;
			case 1:
				imageView
						.setImageResource(isIncoming ? R.drawable.chat_in_voice_playing_f2
								: R.drawable.chat_out_voice_playing_f2);
				break;
			case 2:
			default:
				imageView
						.setImageResource(isIncoming ? R.drawable.chat_in_voice_playing_f3
								: R.drawable.chat_out_voice_playing_f3);
				break;
			}
		}
	}

	/**
	 * Builds <voice workspace>/<login name>_<yyyyMMddHHmmss>.spx. Two recordings started in the
	 * same second get the same name.
	 */
	private String createVoiceFilePath() {
		String workspacePath = app.getWorkspaceVoice().getAbsolutePath();
		String timeStr = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(Calendar.getInstance().getTime());
		String pathName = workspacePath + "/"
				+ app.getDefaultAccount().getLoginname() + "_"
				+ timeStr + ".spx";
		return pathName;
	}

	private void startPicUpload(final int index) {
		picUploadTask = new PicUploadTask(index);
		picUploadTask.execute();
	}

	private PicUploadTask picUploadTask;

	/**
	 * Prepares one picture off the main thread, then uploads it back on the main thread in
	 * onPostExecute. It runs once per index, started by the previous picture's success.
	 */
	private class PicUploadTask extends AsyncTask<Void, Void, Void> {

		int index = 0;

		public PicUploadTask(int index) {
			super();
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog counts from 1, so index 0 shows "正在上传第1张图片".
			progressDialog.setMessage("正在上传第" + (index + 1) + "张图片");
			// 开始上传
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		protected Void doInBackground(Void... params) {
			if (picPaths.get(index).contains("http")) {
				if (uploadPaths == null) {
					uploadPaths = new ArrayList<String>();
				}
				uploadPaths.add(picPaths.get(index));
			} else {
				String uploadPath = ImageCompressor.compressImageToCache(
						picPaths.get(index), JxhdOfficeSmsSendActivity.this);
				if (uploadPaths == null) {
					uploadPaths = new ArrayList<String>();
				}
				// When compression yields no path, the original file is uploaded instead.
				if (TextUtils.isEmpty(uploadPath)) {
					uploadPaths.add(picPaths.get(index));
				} else {
					uploadPaths.add(uploadPath);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			uploadPicture(index);
		};

	}

	/**
	 * Removes the voice attachment. With both the local path and the URL empty, the send chain
	 * skips uploadVoice and sends an empty voiceUrl.
	 */
	private void clearVoice() {
		voiceLayout.setVisibility(View.GONE);
		localVoicePath = "";
		voiceUrl = "";
		voiceSeconds = 0;
		voiceTimeText.setText("");
	}

	private void clearVideo() {
		localVideoPath = "";
		videoUrl = "";
		videoLayout.setVisibility(View.GONE);
	}

	/**
	 * Takes a video frame, crops and scales it to width x height while recycling the first bitmap,
	 * then rotates it 90 degrees about its centre. A 320x240 request therefore returns a 240x320
	 * bitmap. It returns null when no frame can be read.
	 */
	private Bitmap createVideoThumbnail(String filePath, int width, int height,
			int kind) {
		Bitmap bitmap = null;

		// MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		if (null == bitmap) {
			return null;
		}

		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		Matrix matrix = new Matrix(); // 图片矩阵
		matrix.setRotate(90, (float) bitmap.getWidth() / 2,
				(float) bitmap.getHeight() / 2); // 旋转90度

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), // bitmap的宽高
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * Returns the name of the first checked subject. It returns "" for a null or empty list or
	 * when nothing is checked.
	 */
	private String getCheckedSubjectName(ArrayList<Subject> subjectList) {
		if (subjectList == null || subjectList.size() <= 0) {
			return "";
		}
		String name = "";
		for (Subject subject : subjectList) {
			if (subject.isChecked()) {
				return subject.getName();
			}
		}
		return name;
	}

	/**
	 * The context must be an Activity because of the cast. The result comes back under request
	 * code 1.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, JxhdOfficeSmsSendActivity.class);
		((Activity) context).startActivityForResult(intent, 1);
	}

	/**
	 * Opens the screen in edit mode. The showtime extra is what later lets deleteSendBoxRecord
	 * remove the old send-box entry after a successful send.
	 */
	public static void startEdit(Context context, String id, String time, int receiveType, String showtime) {
		Intent intent = new Intent(context, JxhdOfficeSmsSendActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("time", time);
		intent.putExtra("showtime", showtime);
		intent.putExtra("receiveType", receiveType);
		intent.putExtra("isEdit", true);
		context.startActivity(intent);
	}
	
	/**
	 * Same edit launch but with receiveType as text. It is parsed to the int extra that initView
	 * reads, so a non-numeric value throws here, and no showtime extra is put.
	 */
	public static void startEditWithType(Context context, String id, String time, String receiveType) {
		Intent intent = new Intent(context, JxhdOfficeSmsSendActivity.class);
		intent.putExtra("isEdit", true);
		intent.putExtra("id", id);
		intent.putExtra("time", time);
		intent.putExtra("receiveType", Integer.parseInt(receiveType));
		
		context.startActivity(intent);
	}

	/**
	 * The extra keys "recieveId" and "recieveName" are spelled exactly as initView reads them.
	 * Both ids must parse as long there.
	 */
	public static void startReply(Context context, String receiveId, String receiveName, String groupId) {
		Intent intent = new Intent(context, JxhdOfficeSmsSendActivity.class);
		intent.putExtra("recieveId", receiveId);
		intent.putExtra("recieveName", receiveName);
		intent.putExtra("groupId", groupId);
		intent.putExtra("isReply", true);
		context.startActivity(intent);
	}
	
	/**
	 * Ignores the returned intent and reads the app's fixed camera output file. It hands that file
	 * to BrowseImageActivity, whose result returns as request 1007.
	 */
	private void handleTakePhoto(Intent data) {
		Logger.debug("onTakePhotoSucced:" + data);

		String filePath = app.getUploadImageOutputFile().toString();
		Logger.debug("filePath:" + filePath);
		Uri uri = Uri.fromFile(new File(filePath));
		Intent intent = BrowseImageActivity.createIntent(this, uri);
		startActivityForResult(intent, 1007);
	}

	/**
	 * Copies the edited image to a timestamped .jpeg in the image workspace and appends that copy
	 * to picPaths. An IOException leaves the list and grid unchanged.
	 */
	private void handleEditImage(Intent data) {
		Logger.debug("onEditImageSucced:" + data);
		if (data != null) {
			Uri uri = data.getData();
			String timeStr = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.getDefault()).format(Calendar.getInstance().getTime());
			String filePath = app.getWorkspaceImage().toString() + "/" + timeStr + ".jpeg";
			try {
				BitmapUtils.saveToFile(uri, filePath);
				picLayout.setVisibility(View.VISIBLE);
				picGrid.setVisibility(View.VISIBLE);
				picPaths.add(filePath);
				JxhdSendHomeworkFragment.fixGridHeight(picGrid);
				picAdapter.notifyDataSetChanged();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes a 320x240 micro thumbnail of the picked video. On failure it resets the video state
	 * and shows a toast. On success it clears picPaths, saves the thumbnail as a JPEG and passes
	 * it through ImageProcessTask, so that file becomes the only picture entry and the video
	 * cover.
	 */
	private void handleVideoPath(String path) {
		Bitmap bitmap = createVideoThumbnail(path, 320, 240,
				MediaStore.Images.Thumbnails.MICRO_KIND);
		if (bitmap == null) {
			videoState = -1;
			Logger.warn("PickVideoActivity take no dataF!!!");
			videoLayout.setVisibility(View.GONE);
			Toast.makeText(
					context,
					"获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试",
					Toast.LENGTH_SHORT).show();
		} else {
			videoLayout.setVisibility(View.VISIBLE);
			picPaths.clear();
			String realFilePath = saveBitmapToFile(bitmap);
			ArrayList<String> choosePics = new ArrayList<String>();
			choosePics.add(realFilePath);

			ImageProcessTask task = new ImageProcessTask(choosePics, true);
			task.execute();
		}
	}

	/**
	 * 汇总接收人参数：[0]组id，[1]用户id，[2]类别
	 */
	private String[] buildReceiverParams(ArrayList<Group> groupList) {
		String[] result = new String[3];
		String groupIdStr = "";
		String userIdStr = "";
		orgNames = "";
		orgTypes = "";
		userNames = "";
		userOrgIds = "";
		userOrgTypes = "";
		int type;
		if (groupList != null && groupList.size() > 0) {
			type = -1;
			for (Group group : groupList) {
				if (group.isChecked()) {
					groupIdStr = groupIdStr + group.getId() + ",";
					orgNames = orgNames + group.getName() + ",";
					orgTypes = orgTypes + group.getType() + ",";
					// The first type seen becomes the category, and later different types are only
					// logged. In the person branch the continue skips only the type assignment,
					// because the person was already added above.
					if (type > -1 && type != group.getType()) {
						Logger.warn("1 conflick category type!! type=" + type + " person group type="
								+ group.getType());
					} else if (type < 0) {
						type = group.getType();
					}
				} else {
					List<Person> persons = group.getPersons();
					if (persons != null && persons.size() > 0) {
						for (Person person : persons) {
							if (person.isChecked()) {
								userIdStr = userIdStr + person.getId() + ",";
								userNames = userNames + person.getName() + ",";
								userOrgIds = userOrgIds + group.getId() + ",";
								userOrgTypes = userOrgTypes + group.getType() + ",";
								if (type > -1 && type != group.getType()) {
									Logger.warn("2 conflick category type!! type=" + type + " person group type="
											+ group.getType());
									continue;
								}
								if (type < 0) {
									type = group.getType();
								}
							}
						}
					}
				}
			}
			// Each list was built with a trailing comma, so one character is cut from every
			// non-empty list. Empty lists stay "".
			if (groupIdStr.length() > 0) {
				groupIdStr = groupIdStr.substring(0, groupIdStr.length() - 1);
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
			if (userIdStr.length() > 0) {
				userIdStr = userIdStr.substring(0, userIdStr.length() - 1);
			}
		} else {
			type = -1;
		}
		result[0] = groupIdStr;
		result[1] = userIdStr;
		result[2] = String.valueOf(type);
		return result;
	}

	/**
	 * 初始化各View
	 */
	private void initView() {
		findViewById(R.id.back).setVisibility(View.GONE);
		
		findViewById(R.id.tvBack).setVisibility(View.VISIBLE);
		findViewById(R.id.tvBack).setOnClickListener(this);
		submitButton = (Button)findViewById(R.id.set);
		submitButton.setText("发送");
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);

		// Created here so that fetchEditInfo, started at the end of this method, and the upload
		// chain can use it. showSendConfirm only creates one when it is null.
		progressDialog = new ProgressDialog(this);
		setTitleText("办公短信");
		setSubtitle("SendOfficeMessageViewController");
 		voiceProgress = (ProgressBar) findViewById(R.id.pb_voice);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// 视频
		videoCoverView = (ImageView) findViewById(R.id.ivVideo);
		videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
		videoLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				showDeleteOptions(2);

				return false;
			}
		});
		addVideoLayout = (LinearLayout) findViewById(R.id.layout_add_video);
		addVideoLayout.setOnClickListener(this);

		picLayout = (RelativeLayout) findViewById(R.id.layout_pic);
		addPicLayout = (LinearLayout) findViewById(R.id.layout_add_pic);
		addPicLayout.setOnClickListener(this);
		addVoiceLayout = (LinearLayout) findViewById(R.id.layout_add_voice);
		addVoiceLayout.setOnTouchListener(this);

		receiverLayout = (RelativeLayout)findViewById(R.id.layout_receiver);
		receiverLayout.setOnClickListener(this);
		subjectText = (TextView)findViewById(R.id.subject); 
		inputEdit = (EditText) findViewById(R.id.edit_input);
		inputCountText = (TextView)findViewById(R.id.tvInputTotal);
		
		picGrid = (GridView) findViewById(R.id.pic_gridview);
		voiceLayout = (RelativeLayout) findViewById(R.id.layout_voice);
		voiceLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteOptions(1);
				return false;
			}
		});
		uploadProgress = (ProgressBar) findViewById(R.id.myProgressBar);

		receiverText = (TextView)findViewById(R.id.receiver); 
		// Receiver defaults are stored per login name in a "_JXHD" store, so different accounts do
		// not share them.
		prefStore = new PreferenceObjectStore(context, getLoginName()+ "_JXHD");
		receivers = (ArrayList<Group>) prefStore.getObject("offsms_receiver",
				ArrayList.class);
		
		contactsView = (SelectContacts) findViewById(R.id.selectContacts);
		// The add chip opens the school contact picker with the current receivers, to be returned
		// under request code 1. Before that it writes the same list to the "<login>_receiver"
		// store under "selectreceiver".
		contactsView.setOnAddListener(new SelectContacts.OnAddListener() {
			
			@Override
			public void onAdd() {
 				Intent intent = new Intent(context, SelectSchoolContactActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("receiver_from", 2);
				bundle.putSerializable("receiver_result", new ArrayList<Group>());
				bundle.putSerializable("chooseReceivers", receivers);
				intent.putExtras(bundle);
				new PreferenceObjectStore(JxhdOfficeSmsSendActivity.this, getDefaultAccount().getLoginname() + "_receiver")
						.putObject("selectreceiver", receivers);
				startActivityForResult(intent, 1);
			}
		});
		
		contactsView.setOnDelListener(new SelectContacts.OnDelListener() {
			
			@Override
			public void onDelete() {
				
				// When the last chip is removed, the empty receiver row comes back in place of the
				// chip view.
				if(contactsView.getContactCount() == 0){
					receiverText.setText("");
					
					receiverLayout.setVisibility(View.VISIBLE);
					contactsView.setVisibility(View.GONE);
				}
				
				// 获取新的接收人
				receivers = contactsView.getGroups();
				new PreferenceObjectStore(JxhdOfficeSmsSendActivity.this, getDefaultAccount().getLoginname() + "_receiver")
				.putObject("selectreceiver", receivers);
			}
		});
		
		// A saved receiver list switches straight to the chip view. Without one, the empty
		// receiver row stays.
		if (receivers != null) {
			receiverText.setText("");
			receiverLayout.setVisibility(View.GONE);
			contactsView.setVisibility(View.VISIBLE);
			contactsView.setChildren(receivers);
		}

		// The adapter gets the picPaths list itself, so the clear, add and addAll calls elsewhere
		// change what it shows.
		picAdapter = new AttachmentPicAdapter(context, picPaths);
		if (picPaths.size() < 1) {
			picLayout.setVisibility(View.GONE);
			picGrid.setVisibility(View.INVISIBLE);
		} else {
			picLayout.setVisibility(View.VISIBLE);
			picGrid.setVisibility(View.VISIBLE);
		}
		picGrid.setAdapter(picAdapter);
		
		inputEdit.setOnTouchListener(this);

		// The cell just past the last picture is the add button while fewer than 8 exist. For
		// example, with 3 pictures, position 3 opens the picker. Other cells open
		// PictureReviewActivity, whose edited list returns as request 3.
		picGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ((picPaths.size() < 8)
						&& (position == picPaths.size())) {
					showPicPicker();
				} else {
					StatisticsLogger.getInstance(context).logClick(
							"SOMPreviewPictureClick", "", "", "", "");

					Intent intent = new Intent(context,
							PictureReviewActivity.class);
					intent.putStringArrayListExtra("res", picPaths);
					intent.putExtra("position", position);
					startActivityForResult(intent, 3);
				}
			}
		});

		voiceTimeText = (TextView)findViewById(R.id.voice_time);
 
		// Caps the message at 255 characters and updates the remaining-count label after each
		// edit.
		inputWatcher = new TextWatcher() {
			private CharSequence lastText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = inputEdit.getSelectionStart();
				selectionEnd = inputEdit.getSelectionEnd();
				// Past 255 characters, the excess characters just before the cursor are removed
				// and the cursor restored.
				if (lastText.length() > 255) {
					Toast.makeText(context, R.string.input_limit,
							Toast.LENGTH_SHORT).show();
					// Example: with text length 260 and the cursor at 260, excess is 5, characters
					// 255 to 260 are deleted and the cursor goes back to 255.
					int excess = s.length() - 255;
					int tempSelection = selectionStart - excess;
					s.delete(selectionStart - excess, selectionEnd);
					inputEdit.setText(s);
					inputEdit.setSelection(tempSelection);
				}else{
					// The label shows 255 minus the current length, so 255 appears for empty text
					// as set below.
					String info = String.format(
							getResources().getString(R.string.total_word),
							255 - s.length());
					inputCountText.setText(info);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastText = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		};
		inputEdit.addTextChangedListener(inputWatcher);
		
		String info = String.format(
				getResources().getString(R.string.total_word), 255);
		inputCountText.setText(info);
		dateTimeCallback = new DateTimePickerListener.DateTimePickerCallback() {
 		};

		// The URL fields start as empty strings, so later isEmpty checks, string appends and
		// request parameters work without null checks.
		picUrls = "";
		voiceUrl = "";
		videoUrl = "";

		if (getIntent().getBooleanExtra("isEdit", false)) {
			// 编辑
			editId = getIntent().getStringExtra("id");
			editTime = getIntent().getStringExtra("time");
			showTime = getIntent().getStringExtra("showtime");
			// The int extra is turned into text because fetchEditInfo posts it as a string
			// parameter.
			receiveType = "" + getIntent().getIntExtra("receiveType", 0);
			fetchEditInfo();
		}
		// Reply mode builds one group holding one checked person from the extras and shows it as
		// the only chip. The ids must parse as long, or initView throws.
		if (getIntent().getBooleanExtra("isReply", false)) {
			replyReceiverId = getIntent().getStringExtra("recieveId");
			replyReceiverName = getIntent().getStringExtra("recieveName");
			userOrgIds = getIntent().getStringExtra("userOrgIds");
			replyGroupId = getIntent().getStringExtra("groupId");
			
			groups = new ArrayList<Group>();
			receivers = new ArrayList<Group>();
			Group group = new Group();
			group.setId(Long.parseLong(replyGroupId));
			
 			Person person = new Person();
			person.setId(Long.parseLong(replyReceiverId));
			person.setName(replyReceiverName);
			person.setChecked(true);
			List<Person> personList = new ArrayList<Person>();
			personList.add(person);
			group.setPersons(personList);
			receivers.add(group);
			
			if (receivers != null) {
				receiverText.setText("");
				receiverLayout.setVisibility(View.GONE);
				contactsView.setVisibility(View.VISIBLE);
				contactsView.setChildren(receivers);
			}
		}
	}

	// 删除发件箱记录
	private void deleteSendBoxRecord(){

		if(!TimeUtils.isEmpty(showTime)){

			Logger.debug(TAG + "deleteOfficeSmsSendBoxRecord editId:" + editId + "**showtime:" + showTime);
			HashMap<String, String> params = new HashMap<String, String>();
	 		params.put("commandtype", "deleteMessage");
			params.put("type", "0");
			params.put("id", editId);
			params.put("smsMessageType", "1");
	 		params.put("time", TimeUtils.toRequestTime(editTime));
	 		
			JsonPostRequest request = new JsonPostRequest(
					ApiConfig.deleteMessageUrl, 
					Request.Method.POST, 
					params, 
					true,
					new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
	 						if (response.optInt("ret") == 0) {
	 							
	 							Logger.debug(TAG + "deleteOfficeSmsSendBoxRecord success");
	 							//本地草稿箱更新
	 							try {
	 								DeleteBuilder db = getDbManager().getJXBeanDao().deleteBuilder();
	 								db.where().eq("id", editId+"");
	 								db.delete();
	 							} catch (Exception e) {
	 								e.printStackTrace();
	 							}
	 						}else{
	 							Logger.debug(TAG + "deleteOfficeSmsSendBoxRecord error");
	 						}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					});
	
			TApplication.getInstance().addToRequestQueue(request, TAG);
		}
		
	}
	
	/**
	 * Copies each chosen image into the image workspace. A PNG copy is re-encoded as a JPEG named
	 * by timestamp and random UUID. Paths that come back empty are dropped, and the rest are added
	 * to picPaths after the work finishes.
	 */
	private class ImageProcessTask extends AsyncTask<Void, Void, Void> {

		private String workspacePath = TApplication.getInstance()
				.getWorkspaceImage().getAbsolutePath();
		private ArrayList<String> picList;
		private ArrayList<String> processedPaths = new ArrayList<String>();

		public ImageProcessTask(ArrayList<String> pictures, boolean isVideo) {
			this.picList = pictures;
		}

		private String convertPngToJpg(String savePath) {
			String sourcePath = ImageFileUtils.copyToDir(savePath,
					workspacePath);

			// Only PNG copies are decoded. Any other file type returns the copied path as it is.
			if (sourcePath.endsWith(".png")) {
				Bitmap bm = null;
				FileInputStream fs = null;
				try {
					fs = new FileInputStream(sourcePath);
					if (fs != null) {
						FileDescriptor fd = fs.getFD();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						options.inInputShareable = true;
						options.inJustDecodeBounds = false;
						bm = BitmapFactory.decodeFileDescriptor(fd, null,
								options);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				String convertPath = null;
				// A failed decode or a failed save returns null, and doInBackground then leaves
				// that picture out.
				if (bm != null) {
					String timeStr = new SimpleDateFormat("yyyyMMddHHmmss",
							Locale.getDefault()).format(Calendar.getInstance()
							.getTime());

					String pathName = timeStr + UUID.randomUUID() + ".jpg";
					File convertFile = new File(workspacePath, pathName);
					convertPath = convertFile.getAbsolutePath();
					boolean isSucceed = ImageFileUtils
							.saveBitmap(convertPath, bm);
					if (!isSucceed) {
						convertPath = null;
					}
				}
				return convertPath;
			}
			return sourcePath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < picList.size(); i++) {
 					String tempPath = convertPngToJpg(picList.get(i));
					if (!TextUtils.isEmpty(tempPath)) {
						processedPaths.add(tempPath);
					}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.showProgress("视频处理中", context);
		}

		/**
		 * Adds the processed paths and loads the first picture, scaled to 320x240, as the
		 * centre-cropped video cover.
		 */
		@Override
		protected void onPostExecute(Void result) {

			DialogUtil.dismissProgress();
			picPaths.addAll(processedPaths);
			picAdapter.notifyDataSetChanged();
			Logger.debug("video pic, choosePics.size()=" + picPaths.size());
			if (picPaths != null && picPaths.size() > 0) {
				TimeUtils loader = new TimeUtils(context);
				try {
					Bitmap bitmap = loader.loadBitmap(
							Uri.fromFile(new File(picPaths.get(0))), 320, 240);
					if (bitmap != null) {
						videoCoverView.setImageBitmap(bitmap);
						videoCoverView.setScaleType(ScaleType.CENTER_CROP);
					} else {
						Logger.warn("video bitmap is null!!!");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Logger.debug("no video pic!!!");
			}
		}
	}

	/**
	 * Records filePath as localVoicePath, so the send chain uploads it, and shows the voice row
	 * with its duration. Each tap stops any clip playing, plays this file and starts a thread that
	 * moves the progress bar once per second.
	 */
	private void showLocalVoice(final String filePath, int progress,
			final int anim) {
		localVoicePath = filePath;
		voiceLayout.setVisibility(View.VISIBLE);
		voiceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				StatisticsLogger.getInstance(context).logClick(
						"SOMAudioPlayClick", "", "", "", "");

				// 单击语音文件,播放
				if (voicePlayer != null && voicePlayer.isRunning()) {
					voicePlayer.stop();
				}
				voicePlayer = new BackgroundEncoder(filePath); 
				voicePlayer.stop();
				voicePlayer.start();

				audioManager.setMode(AudioManager.MODE_NORMAL);
				voiceTimeText.setText(((int) voiceSeconds) + "\"");
				voicePlaying = true;
				voiceProgressThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// total is the whole-second duration. After each 1 s sleep, i = time /
						// total * 100, so a 4 s clip reports 25, 50, 75 and 100. When total is 0
						// the float division gives infinity, which casts to the int maximum and is
						// clamped to 100, so the loop ends after one step.
						float total = (int) voiceSeconds;
						float time = 1;
						int i = 0;
						// Stops at 100, when voicePlaying turns false or when a later tap starts a
						// new thread; one message per second goes to progressHandler.
						while (i < 100 && voicePlaying && Thread.currentThread() == voiceProgressThread) {
							try {
								// 每秒更新一次
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							i = (int) (time / total * 100); 

							if (i > 100) {
								i = 100;
							}
							Message msg = new Message();
							msg.what = 1;
							msg.obj = i;
							progressHandler.sendMessage(msg); 
							time++;
						}

					}
				});
				voiceProgressThread.start();
			}
		});
		voiceTimeText.setText(((int) voiceSeconds) + "\"");
		voiceProgress.setVisibility(View.VISIBLE);
	}

	// 进度条
	boolean voicePlaying = true;
	/**
	 * Runs on the main thread and applies the percentage sent by the playback thread, capped at
	 * 100.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				int progress = Integer.parseInt(message.obj.toString());
				if (progress >= 100) {
					progress = 100;
				}
				Logger.debug("progress2:" + progress);
				voiceProgress.setProgress(progress);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the receiver tree from parallel comma lists matched by index. Whole groups come
	 * first and are marked checked. Each user is then attached to the group named by userOrgId,
	 * and a missing group is created unchecked with an empty person list. Receivers are replaced
	 * only when at least one group is built. A number that fails to parse or lists of different
	 * lengths throw, and the catch only prints the error.
	 */
	private void fillReceivers(String orgIds,String orgNames,String orgTypes,String userIds,
			String userNames,String userOrgIds,String userOrgTypes){
		try{
			HashMap<String, Group> userGroupMap = new HashMap<String, Group>();
			
			if(!TextUtils.isEmpty(orgIds) && !TextUtils.isEmpty(orgNames) && !TextUtils.isEmpty(orgTypes)){
				String[] groupIdArray = orgIds.split(",");
				String[] groupNameArray = orgNames.split(",");
				String[] groupTypeArray = orgTypes.split(",");
				for(int i = 0; i < groupIdArray.length; i++){
					String groupId = groupIdArray[i];
					String groupName = groupNameArray[i];
					String groupType = groupTypeArray[i];
					
					Group group = new Group();
					group.setId(Long.parseLong(groupId));
					group.setChecked(true);
					group.setName(groupName);
					group.setType(Integer.parseInt(groupType));
					if(!userGroupMap.containsKey(groupId)){
						userGroupMap.put(groupId, group);
					}
				}
			}
			
			if(!TextUtils.isEmpty(userIds) && !TextUtils.isEmpty(userNames) && !TextUtils.isEmpty(userOrgIds) && !TextUtils.isEmpty(userOrgTypes)){
				String[] userIdArray = userIds.split(",");
				String[] userNameArray = userNames.split(",");
				String[] userOrgIdArray = userOrgIds.split(",");
				String[] userOrgTypeArray = userOrgTypes.split(",");
				for(int i = 0; i < userIdArray.length; i++){
					String userId = userIdArray[i];
					String userName = userNameArray[i];
					String userOrgId = userOrgIdArray[i];
					String userOrgType = userOrgTypeArray[i];
					
					Group group = null;
					if(!userGroupMap.containsKey(userOrgId)){
						group = new Group();
						group.setId(Long.parseLong(userOrgId));
						group.setChecked(false);
						
						group.setType(Integer.parseInt(userOrgType));
						group.setPersons(new ArrayList<Person>());
						userGroupMap.put(userOrgId, group);
					}else{
						group = userGroupMap.get(userOrgId);
					}
					
					Person person = new Person();
					person.setId(Long.parseLong(userId));
					person.setName(userName);
					person.setChecked(true);
					group.getPersons().add(person);
				}
			}
			
			Iterator<HashMap.Entry<String, Group>> it = userGroupMap.entrySet().iterator();
			if(userGroupMap.size() > 0){
				receivers = new ArrayList<Group>();
			}
			while (it.hasNext()) {
				Group group = it.next().getValue();
				receivers.add(group);
			} 

			if (receivers != null && receivers.size() > 0) {
				receiverText.setText("");
				receiverLayout.setVisibility(View.GONE);
				contactsView.setVisibility(View.VISIBLE);
				contactsView.setChildren(receivers);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private ScrollView scrollView;
	private ImageView videoCoverView;
	private String content;
	/**
	 * The audio and sensor services are fetched before initView because later playback and sensor
	 * callbacks use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxhd_officesms_send);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
 		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		initView();
	}
	 
	/**
	 * Cancels queued requests, stops playback and cancels a pending voice download, so no callback
	 * touches the views after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		TApplication.getInstance().cancelPendingRequests(TAG);
		if (voicePlayer != null && voicePlayer.isRunning()) {
			voicePlayer.stop();
		}
		CommonUtils.cancelTask(voiceDownloadTask);
		super.onDestroy();
	}

	/**
	 * The back key asks before discarding the draft and returns true so the default back handling
	 * does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog = new CommonDialog(this, "提示消息", "是否放弃本次编辑？", "取消","确定");
			exitDialog.setOkListener(new OnClickListener() {
 				@Override
				public void onClick(View v) {	
 					if(exitDialog.isShowing()){
						exitDialog.dismiss();
					}
					finish();
				}
			});
			
			exitDialog.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(exitDialog.isShowing()){
						exitDialog.dismiss();
					}
				}
			});
			exitDialog.show();
			return true;
	}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The proximity listener is active only between onResume and onPause.
	 */
	@Override
	public void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	/**
	 * Acts only while a clip plays. A reading equal to the sensor's maximum range switches to
	 * normal (speaker) mode. Any other reading, such as the phone held to the ear, switches to
	 * in-communication (earpiece) mode.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {// 传感器监听
		if (voicePlayer != null && voicePlayer.isRunning()) {
			if (event.values[0] == proximitySensor.getMaximumRange()) {
 				Toast.makeText(context, "扬声器模式", Toast.LENGTH_SHORT)
						.show();
				audioManager.setMode(AudioManager.MODE_NORMAL);
			} else {
 				Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT)
						.show();
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * While a finger is down, the scroll view is told not to steal the touch, so the input box and
	 * the record button get the whole gesture. Returning false for the input box lets the EditText
	 * still handle its own touches.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			scrollView.requestDisallowInterceptTouchEvent(false);
		}else{
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
		
		switch (v.getId()) {
		case R.id.edit_input:
 			scrollView.requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
 			case MotionEvent.ACTION_UP: // 手指离开屏幕
				scrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
			return false;
		case R.id.layout_add_voice:
			switch (event.getAction()) { 
			// A press stops any playback and starts the recorder thread for a new file. It then
			// sleeps 500 ms on the main thread so the recorder can report a start failure. Only
			// after a clean start does recordRunnable begin timing.
			case MotionEvent.ACTION_DOWN: // 手指按在屏幕
 
				recordingPath = createVoiceFilePath(); 
        		voicePlayer = new BackgroundEncoder(recordingPath);
        		voicePlayer.stop();// 停止播放
				voiceTooShort = false;
				if (recordState != stateRecording) {
					recordState = stateRecording;

					showRecordDialog();
					
					try {
 						// An existing recorder object is reused, so the new path only applies when
 						// audioRecorder is null. Release and the time-limit handler both set it to
 						// null after each recording.
 						if (audioRecorder == null) {
							audioRecorder = new AudioRecorder(recordingPath);
						}
						new Thread(audioRecorder).start();
						audioRecorder.setRecording(true);
						Thread.sleep(500);
 						if(audioRecorder.isFailed()){ 
							if (recordDialog.isShowing()) {
								recordDialog.dismiss();
							}
							Toast.makeText(context, "录音启动失败，请检查软件权限", Toast.LENGTH_SHORT).show();
						}else{
							voiceThread = new Thread(recordRunnable);
							voiceThread.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}
						Toast.makeText(context, "录音启动失败，请检查软件权限", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// y is relative to the button. Sliding to or above its top edge marks the recording as
			// cancelled, and sliding back down clears that mark.
			case MotionEvent.ACTION_MOVE: // 手指在屏幕滑动
				float y = event.getY();
				if (y > 0) {
					voiceTooShort = false;

				} else {
					voiceTooShort = true;
				}
				break;
			// Release ends recording. Less than minRecordSeconds (1 s) shows the too-short toast
			// and returns to idle. Otherwise, unless cancelled, it waits 2 s on the main thread
			// before showing the clip for playback and upload.
			case MotionEvent.ACTION_UP: // 手指离开屏幕
				if (recordState == stateRecording) {
					recordState = stateStopped;

					if (recordDialog.isShowing()) {
						recordDialog.dismiss();
					}

					audioRecorder.setRecording(false); 

					if (voiceSeconds < minRecordSeconds) { // 录音时间太短
						if (audioRecorder!=null && !audioRecorder.isFailed()) { // 录音时间太短
							showShortVoiceToast();
						}
						recordState = stateIdle;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) { 
							e1.printStackTrace();
						}
					} else {
						if (voiceTooShort == false) { // 没有取消

							try {
								Thread.sleep(2000);
								showLocalVoice(recordingPath, 0, valueOne);
								volume = 0;
							} catch (Exception e1) { 
								e1.printStackTrace();
							}
						}
					}
					voiceTooShort = false;
					audioRecorder = null;
				}
				break;
			}
			break;
		}
		return true;
	} 

	/**
	 * Counts recording time on a background thread. Every 200 ms it adds 0.2 s and asks the
	 * handler to refresh the volume icon. At maxRecordSeconds it asks the handler to finish the
	 * recording, which ends the loop once recordState leaves stateRecording.
	 */
	private Runnable recordRunnable = new Runnable() {
		// Created together with the activity on the main thread, so its messages run on the main
		// thread and may touch the dialog views.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case valueZero: 
					if (recordState == stateRecording) {
						recordState = stateStopped;
						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}

						try {
							audioRecorder.setRecording(false);
							audioRecorder = null;
							voiceTooShort=false;
							volume=0;
						} catch (Exception e) { 
							e.printStackTrace();
						}

						if (voiceSeconds < minRecordSeconds) { // 录音时间太短
							showShortVoiceToast();
							recordState = stateIdle;
						}else{
							showLocalVoice(recordingPath, 0, valueOneAlt);
						}
					}
					break;
				case valueOneAlt: 
					updateRecordIcon();
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void run() {

			voiceSeconds = 0; 
			while (recordState == stateRecording) {
 				if (voiceSeconds >= maxRecordSeconds && maxRecordSeconds != 0) { // 达到最大录音时间
					handler.sendEmptyMessage(valueZero);
				} else {
					try {
						Thread.sleep(200);
						voiceSeconds += 0.2;

						if (recordState == stateRecording) {
							handler.sendEmptyMessage(valueOneAlt);
						}
					} catch (InterruptedException e) { 
										e.printStackTrace(); 
					}

				}
			}
		}
	};

	/**
	 * 显示语音录制对话框
	 */
	private void showRecordDialog() { 
		MobclickAgent.onEvent(context, "clickHomeworkVoice");
		if (recordDialog == null) {
			recordDialog = new Dialog(context, R.style.DialogStyle);
			recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recordDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			recordDialog.setContentView(R.layout.my_dialog);
			recordImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
			recordText = (TextView) recordDialog.findViewById(R.id.dialog_txt);
		}

		recordDialog.dismiss();
		recordDialog.show();
	}

	/**
	 * 显示时间太短Toast提示
	 */
	private void showShortVoiceToast() { 
		
		Toast voiceToast = new Toast(context);//获取Toast实例
 		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		ImageView iconView = new ImageView(context);
		iconView.setImageResource(R.drawable.voice_to_short);
		TextView text = new TextView(context);
		text.setText("时间太短，录音失败，请长按");
		text.setTextSize(14f);
		text.setTextColor(Color.WHITE);
		layout.addView(iconView);
		layout.addView(text);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.record_bg);
		voiceToast.setView(layout);
		voiceToast.setGravity(Gravity.CENTER, 0, 0);
		voiceToast.show();
	 
		voiceTooShort = true;
	}

	/**
	 * 更新语音图标
	 */
	private void updateRecordIcon() {
		if (voiceTooShort) {
			recordImage.setImageResource(R.drawable.voicesearch_nonetwork);
			recordText.setText(R.string.chat_vodio_dialog_down);
			recordText.setTextColor(Color.RED);// 红色
		} else { // 恢复
			recordText.setText(R.string.chat_vodio_dialog_up);
			recordText.setTextColor(0xffffffff);

			if (audioRecorder != null) {
				volume = audioRecorder.volume;
			}
			Logger.warn("====" + volume);
			if (volume <= 2) {
				recordImage
						.setImageResource(R.drawable.record_animate_01);
			} else if (volume > 2 && volume <= 4) {
				recordImage
						.setImageResource(R.drawable.record_animate_02);
			} else if (volume > 4 && volume <= 6) {
				recordImage
						.setImageResource(R.drawable.record_animate_03);
			} else if (volume > 6 && volume <= 8) {
				recordImage
						.setImageResource(R.drawable.record_animate_04);
			} else if (volume > 8 && volume <= 10) {
				recordImage
						.setImageResource(R.drawable.record_animate_05);
			} else if (volume > 10 && volume <= 12) {
				recordImage
						.setImageResource(R.drawable.record_animate_06);
			} else if (volume > 12 && volume <= 14) {
				recordImage
						.setImageResource(R.drawable.record_animate_07);
			} else if (volume > 14 && volume <= 16) {
				recordImage
						.setImageResource(R.drawable.record_animate_08);
			} else if (volume > 16 && volume <= 20) {
				recordImage
						.setImageResource(R.drawable.record_animate_09);
			} else if (volume > 20 && volume <= 23) {
				recordImage
						.setImageResource(R.drawable.record_animate_10);
			} else if (volume > 23 && volume <= 26) {
				recordImage
						.setImageResource(R.drawable.record_animate_11);
			} else if (volume > 26 && volume <= 30) {
				recordImage
						.setImageResource(R.drawable.record_animate_12);
			} else if (volume > 30 && volume <= 35) {
				recordImage
						.setImageResource(R.drawable.record_animate_13);
			} else if (volume > 35) {
				recordImage
						.setImageResource(R.drawable.record_animate_14);
			}
		}
	}

	/**
	 * Checks that the camera can be opened and its parameters read. It releases the camera before
	 * starting PickVideoActivity, whose result returns as request 7. If Camera.open throws, the
	 * camera stays null and nothing opens. A parameters failure shows the camera-disabled dialog.
	 */
	private void pickVideo() {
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
				try {
					camera.getParameters();
				} catch (RuntimeException e) {
					e.printStackTrace();
					camera.release();
					camera = null;
					showCameraDisabledDialog();
					return;
				}
				// 释放资源
				releaseCamera();

				Intent intent = new Intent(context, PickVideoActivity.class);
				startActivityForResult(intent, 7);
			}
		}
	private void showCameraDisabledDialog(){
		final CommonDialog dialog = new CommonDialog(this, "提示", "摄像头功能被禁用，请手动打开设置", "", getResources().getString(R.string.confirm));
		dialog.setOkListener(new OnClickListener() {
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	Camera camera = null;

	/**
	 * Clears the preview callback, then stops the preview, locks and releases the camera and nulls
	 * the field. The finally block makes these steps run even if clearing the callback throws.
	 */
	private void releaseCamera() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewCallback(null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
				camera.stopPreview();// 停掉原来摄像头的预览
				camera.lock();
				camera.release();
				camera = null;			
		}

	}
 
	/**
	 * Names the file by the current second, so two images saved in the same second share one path.
	 */
	private File createImageFile() {
		String workspacePath = TApplication.getInstance()
				.getWorkspaceImage().getAbsolutePath();
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault()).format(Calendar.getInstance().getTime());
		String imageFileName = timeStamp + ".jpeg";
		File file = new File(workspacePath, imageFileName);
		return file;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG and returns its absolute path, or null on an
	 * IOException.
	 */
	public String saveBitmapToFile(Bitmap bitmap) {
		String realFilePath = null;
		File file = createImageFile();
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			realFilePath = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return realFilePath;
	}

	/**
	 * Records a page-view log. userType is "G" when logged in and "R" otherwise. The source page
	 * comes from the keyPageUrl extra when present, else from the page stack.
	 */
	@Override
	protected void loadData() {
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
		pageLog.pageUrl = "SendOfficeMessageViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.getCurrentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	/**
	 * 显示选择框
	 */
	public void showDeleteOptions(final int type) {
		if (optionDialog == null) {
			optionDialog = new Dialog(this, R.style.NoFrameDialogStyle);
			optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 要放在setContentView()之前
			optionDialog.setContentView(R.layout.dialog_class_jxhd_edit);
			optionDialog.setCanceledOnTouchOutside(true);
			Window w = optionDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			w.setGravity(Gravity.CENTER);
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
		}
		
		String title = "";
		if(type == 1){ // 语音
			title = "语音";
		}else{ // 视频
			title = "视频";
		}
		
		optionDialog.getWindow().findViewById(R.id.tvEdit).setVisibility(View.GONE);
		
		TextView tvDel = (TextView) optionDialog.getWindow().findViewById(R.id.tvDel);
		tvDel.setText("删除"+title);
		optionDialog.getWindow().findViewById(R.id.tvDel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String msg = "";
						if(type == 1){
							msg = "您确定删除该语音？";
						}else{
							msg = "您确定删除该视频？";
						}
						
						if(type == 1){
							StatisticsLogger.getInstance(context).logClick("SOMDeleteAudioClick", msg, "", "", "");
						}
						
						final CommonDialog dialog = new CommonDialog(context, "提示消息", msg, "取消","确定");
						dialog.setCancelable(true);
						dialog.setCancelListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(dialog.isShowing()){
									dialog.dismiss();
								}
								if (optionDialog.isShowing()) {
									optionDialog.dismiss();
								}
							}
						});
						dialog.setOkListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialog.isShowing()) {
									dialog.dismiss();
									
									if(type == 1){
										clearVoice();
									}else{
										clearVideo();
									}
								}
								if (optionDialog.isShowing()) {
									optionDialog.dismiss();
								}
							}
						});
						
						dialog.show();
					}
				});
		if (optionDialog.isShowing()) {
			optionDialog.dismiss();
		} else {
			optionDialog.show();
		}
	}

	/**
	 * Stamps the leave time on the page log opened in loadData.
	 */
	@Override
	protected void releaseResources() {
		
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.getCurrentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	/**
	 * Request codes: 1 receivers, 2 subject, 3 edited picture list from preview, 6 picker
	 * additions, 7 video, 1005 camera, 1007 edited photo. Codes 1, 2, 3 and 6 check only for data,
	 * not for resultCode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				receivers = (ArrayList<Group>) data.getExtras().getSerializable("receiver_result");
				receiverText.setText("");
				receiverLayout.setVisibility(View.GONE);
				contactsView.setVisibility(View.VISIBLE);
				contactsView.setChildren(receivers);
				// A returned list with no contacts brings the empty receiver row back.
				if (contactsView.getContactCount() == 0) {
					receiverLayout.setVisibility(View.VISIBLE);
					contactsView.setVisibility(View.GONE);
				}
			}
			break;
		case 2:
			if (data != null) {
				subjects = (ArrayList<Subject>) data.getExtras().getSerializable("subject_result");
				subjectText.setText(getCheckedSubjectName(subjects));
			}
			break;
		case 3:
			if (data != null) {
				ArrayList<String> resultPics = data.getExtras().getStringArrayList("pic_result");
				// Preview returned an empty list, so all pictures and their uploaded URLs are
				// dropped and the grid is hidden.
				if (resultPics.size() < 1) {
					picLayout.setVisibility(View.GONE);
					picGrid.setVisibility(View.INVISIBLE);
					picPaths.clear();
					picUrls = "";
					picAdapter.setData(picPaths, false);
					JxhdSendHomeworkFragment.fixGridHeight(picGrid);
					picAdapter.notifyDataSetChanged();
					break;
				}
				picLayout.setVisibility(View.VISIBLE);
				picGrid.setVisibility(View.VISIBLE);
				picPaths.clear();
				// The preview result replaces the whole list. Old URLs are cleared because the
				// next send rebuilds picUrls from picPaths.
				picUrls = "";
				picPaths.addAll(resultPics);
				JxhdSendHomeworkFragment.fixGridHeight(picGrid);
				picAdapter.notifyDataSetChanged();
			}
			break;
		case 6:
			if (data != null) {
				ArrayList<String> pickedPics = data.getStringArrayListExtra("picker_result");
				// Picker results are added after the existing pictures. The grid is hidden only
				// when both the result and the current list are empty.
				if (pickedPics.size() < 1 && picPaths.size() < 1) {
					picLayout.setVisibility(View.GONE);
					picGrid.setVisibility(View.INVISIBLE);
					picPaths.clear();
					picAdapter.setData(picPaths, false);
					break;
				}
				picLayout.setVisibility(View.VISIBLE);
				picGrid.setVisibility(View.VISIBLE);
				picPaths.addAll(pickedPics);
				JxhdSendHomeworkFragment.fixGridHeight(picGrid);
				picAdapter.notifyDataSetChanged();
			}
			break;
		case 7:
			Logger.debug("video resultcode=" + resultCode);
			// A valid path becomes localVideoPath for upload, and its thumbnail is built. Missing
			// data or an empty path shows the failure toast. A non-OK result just hides the video
			// row.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String videoPath = data.getStringExtra("pick_video_path");
					if (StringUtils.isNullOrEmpty(videoPath)) {
						Logger.warn("vFilePath is empty!!");
						videoLayout.setVisibility(View.GONE);
						Toast.makeText(context,
								"获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试",
								Toast.LENGTH_SHORT).show();
						videoState = -1;
						break;
					}
					videoState = 1;
					localVideoPath = videoPath;
					handleVideoPath(videoPath);
					break;
				}
				videoState = -1;
				Logger.warn("PickVideoActivity take no dataF!!!");
				videoLayout.setVisibility(View.GONE);
				Toast.makeText(context,
						"获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			videoState = -1;
			videoLayout.setVisibility(View.GONE);
			break;
		case 1005:
			if (resultCode == RESULT_OK) {
				handleTakePhoto(data);
			}
			break;
		case 1007:
			if (resultCode == RESULT_OK) {
				handleEditImage(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.layout_receiver:

			StatisticsLogger.getInstance(context).logClick("SOMPushOfficeMessageReceiverClick","", "", "", ""); 

			Intent intent = new Intent(context, SelectSchoolContactActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("receiver_from", 2);
			bundle.putSerializable("receiver_result", new ArrayList<Group>());
			bundle.putSerializable("chooseReceivers", receivers);	// 添加之前存储的数据
			intent.putExtras(bundle);
			new PreferenceObjectStore(this, getDefaultAccount().getLoginname() + "_receiver")
					.putObject("selectreceiver", receivers);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_add_pic:
			
			StatisticsLogger.getInstance(context).logClick("SOMAddPictureBtn", "发图片", "", "", ""); 
			 
			MobclickAgent.onEvent(context, "clickHomeworkPic");
			
			showPicPicker();
			break;
		case R.id.layout_add_video:
			
			StatisticsLogger.getInstance(context).logClick("SOMAddAudioBtn", "发语音", "", "", ""); 
 			
			// Any earlier video is discarded before picking, so a cancelled pick leaves no video
			// attached.
			videoState = 1;
			localVideoPath = "";
			videoUrl = "";
 			pickVideo();
			break;
		case R.id.tvBack:
			
			StatisticsLogger.getInstance(context).logClick("SOMCancelBtn", "取消", "", "", ""); 
			 
			exitDialog = new CommonDialog(this, "提示消息", "是否放弃本次编辑？", "取消","确定");
			exitDialog.setOkListener(new OnClickListener() {
 				@Override
				public void onClick(View v) {	
 					if(exitDialog.isShowing()){
						exitDialog.dismiss();
					}
					finish();
				}
			});
			
			exitDialog.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(exitDialog.isShowing()){
						exitDialog.dismiss();
					}
				}
			});
			exitDialog.show();
			
 			break;
		case R.id.set:
			
			StatisticsLogger.getInstance(context).logClick("SOMSendBtn", submitButton.getText().toString(), "", "", ""); 
			 
			validateAndSubmit();
			break;

		default:
			break;
		}
	}
	/**
	 * 验证数据并提交
	 */
	public void validateAndSubmit() {
 		TimeUtils.hideKeyboard(context, inputEdit);
		if (receivers != null) {
			String[] receiversArray = buildReceiverParams(receivers);
			orgIds = receiversArray[0];
			userIds = receiversArray[1];
			categoryType = receiversArray[2];

		}
		content = inputEdit != null ? inputEdit.getText().toString() : ""; 

		if (TextUtils.isEmpty(orgIds) && TextUtils.isEmpty(userIds)) {	
			ToastHelper.showToast(context, "请选择接收人");
		} else if (TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(content.trim())) {
			ToastHelper.showToast(context, "请填写消息内容");
		} else {
 			new ShareHelper().showDatePicker(context,submitHandler);
		}
	}

	/**
	 * Uploads the recorded clip to the same file endpoint the pictures use and stores the returned
	 * fileUrl. It then continues to the video upload when a local video exists, otherwise to
	 * sendMessage.
	 */
	protected void uploadVoice() {
		progressDialog.setMessage("正在上传语音信息");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		final File file = new File(localVoicePath);
		List<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();
		entries.add(new KeyValueEntry("commandtype", "uploadFileData",
				1));
		entries.add(new KeyValueEntry("fileupload", file,
				2));

		MultipartRequest request = new MultipartRequest(
				ApiConfig.uploadFileDataUrl, Request.Method.POST,
				entries, true,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Logger.info(TAG + ":response=" + response);
						if (response.optInt("ret") == 0) {
							voiceUrl = response.optString("fileUrl");
							if (!TextUtils.isEmpty(localVideoPath)) {
								uploadVideo();
							} else {
								sendMessage();
							}
						} else {
							progressDialog.dismiss();
							ErrorHandler.handleResponseError(response, context);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.handleError(error, context);
					}
				});

		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Videos use the class-chat attachment endpoint with filetype 1. The URL comes from the "url"
	 * field inside the "data" object. A successful upload always continues to sendMessage.
	 */
	protected void uploadVideo() {
		progressDialog.setMessage("正在上传视频文件");

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		File file = new File(localVideoPath);
		List<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();
		entries.add(new KeyValueEntry("commandtype",
				"sendClassChatAttachment", 1));
		entries.add(new KeyValueEntry("fileupload", file,
				2));
		entries.add(new KeyValueEntry("filetype", 1,
				1));

		MultipartRequest request = new MultipartRequest(
				ApiConfig.sendClassChatAttachmentUrl, Request.Method.POST,
				entries, true,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.info(TAG + ":response=" + response);
						if (response.optInt("ret") == 0) {
							JSONObject jsonObject = response
									.optJSONObject("data");
							videoUrl = jsonObject.optString("url");
							sendMessage(); 
						} else {
							progressDialog.dismiss();
							ErrorHandler.handleResponseError(response, JxhdOfficeSmsSendActivity.this);  
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.handleError(error, JxhdOfficeSmsSendActivity.this);
					}
				});

		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Used in edit mode to fetch the existing voice clip into the voice workspace as <login
	 * name>_<timestamp>.spx so it can be played.
	 */
	public class VoiceDownloadTask extends AsyncTask<Void, Void, Integer> {
		private String voiceDir = "";
		private String voiceFileName = "";
		int OP_CODE_SUCCESS = 0;
 		int OP_CODE_FETCH_FAIL = 1;

		protected Integer downloadVoice(Void... params) {
			voiceDir = app.getWorkspaceVoice().getAbsolutePath() + "/";
			
			String timeStr = new SimpleDateFormat("yyyyMMddHHmmss")
            .format(Calendar.getInstance().getTime());
			voiceFileName = app.getDefaultAccount().getLoginname() + "_" + timeStr + ".spx";
				
			Logger.debug(TAG + "下载音频：" + voiceUrl);
			return UrlFileDownloader.downloadFile(voiceUrl, voiceDir,
					voiceFileName);
		}

		protected void handleResult(Integer result) {
			if (result == OP_CODE_SUCCESS) {
				showLocalVoice(voiceDir + voiceFileName, 0, valueOne);
				// Clearing the path right after showLocalVoice sets it keeps the already-hosted
				// clip out of the upload chain. voiceUrl still holds the server URL, and
				// sendMessage sends that.
				localVoicePath = "";
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return downloadVoice(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}
	}

}
