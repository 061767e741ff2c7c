/*
 * Composes and sends a homework message made of receivers, a subject, text of up to 255
 * characters, up to eight pictures, one voice clip and one video. send validates the form,
 * SendTimePicker reports the chosen time through submitHandler, and showSendConfirm starts a chain
 * of uploads. Pictures go first, one PicUploadTask at a time, then the voice clip, then the video
 * cover and then the video; sendMessage posts everything at the end, and each stage starts the
 * next only when the server replies with ret 0. In edit mode fetchEditInfo fills the form from the
 * server, and deleteSendBoxRecord removes the old record after a successful send. Receivers and
 * subjects are saved in a PreferenceObjectStore whose name combines the login name and the class
 * id, and are restored on the next open.
 */
package com.ralsarex.mobile72.js.fragment;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galranex.speex.recorder.AudioRecorder;
import com.galranex.speex.recorder.BackgroundEncoder;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralsarex.base.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.SendTimePicker;
import com.ralsarex.mobile72.js.activity.BrowseImageActivity;
import com.ralsarex.mobile72.js.activity.PickVideoActivity;
import com.ralsarex.mobile72.js.activity.PictureReviewActivity;
import com.ralsarex.mobile72.js.activity.SelectSchoolContactActivity;
import com.ralsarex.mobile72.js.activity.SelectSubjectActivity;
import com.ralsarex.mobile72.js.activity.VideoPlayActivity;
import com.ralsarex.mobile72.js.adapter.PicGridAdapter;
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
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DateUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ImageCompressor;
import com.ralsarex.mobile72.js.utils.ImageFileUtils;
import com.ralsarex.mobile72.js.utils.PreferenceObjectStore;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.StringUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.UrlFileDownloader;
import com.ralsarex.mobile72.js.utils.multipic.listener.MultiPicListener;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.widget.DateTimePickerListener;
import com.ralsarex.mobile72.js.widget.SelectContacts;
import com.ralsarex.mobile72.js.widget.SelectContacts.OnAddListener;
import com.ralsarex.mobile72.js.widget.SelectContacts.OnDelListener;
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
 * Listens to the proximity sensor to switch the audio route during playback, to clicks on the form
 * rows, and to touches for press-to-record and for scroll handling around the input box.
 */
public class JxhdSendHomeworkFragment extends BaseFragment implements SensorEventListener, OnClickListener, OnTouchListener {
	/**
	 * Serves as the log prefix and also as the Volley request tag, so onDestroyView can cancel
	 * every request this fragment queued.
	 */
	private static final String TAG = JxhdSendHomeworkFragment.class.getSimpleName();
	/**
	 * Read from the login-scoped store in onCreateView; 0 when nothing is stored, and then used in
	 * the name of the per-class preference store.
	 */
	private long classId;
	private final int defaultMode = 1;
	

	/**
	 * Turns msg.what into a frame of the voice-playing animation: 0, 1 and 2 select the first,
	 * second and third frame, and any other value also shows the third. incoming chooses the
	 * received or the sent drawable set, and icon must be assigned before the first message
	 * arrives.
	 */
	protected static class VoicePlayHandler extends Handler {
    	ImageView icon;
    	private boolean incoming;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				icon.setImageResource(incoming ? R.drawable.chat_in_voice_playing_f1 : R.drawable.chat_out_voice_playing_f1);
				break;
			case 1:
				icon.setImageResource(incoming ? R.drawable.chat_in_voice_playing_f2 : R.drawable.chat_out_voice_playing_f2);
				break;
			case 2:
				icon.setImageResource(incoming ? R.drawable.chat_in_voice_playing_f3 : R.drawable.chat_out_voice_playing_f3);
				break;
			default:
				icon.setImageResource(incoming ? R.drawable.chat_in_voice_playing_f3 : R.drawable.chat_out_voice_playing_f3);
				break;
			}
		}
	}
	
	private TextView subjectText;
	private TextView inputCountText;
	private TextView receiverText;
	private LinearLayout addPicLayout, addVideoLayout, addVoiceLayout;
	private RelativeLayout subjectLayout, receiverLayout;
	private RelativeLayout voiceLayout, picLayout, videoLayout;
	private TextView voiceTimeText;
	private ProgressBar voiceProgress;
	private GridView picGrid;
	private EditText inputEdit;
	private final int invalidId = -1;
	private final int emptyFlag = 0;
	private final int defaultFlag = 1;
	/**
	 * orgIds, orgNames and orgTypes are parallel comma-separated lists, one entry per whole group.
	 * collectReceivers and fetchEditInfo build them, and sendMessage posts them.
	 */
	private String orgIds;
	private String orgNames;
	private String orgTypes;
	/**
	 * userIds, userNames, userOrgIds and userOrgTypes are parallel comma-separated lists, one
	 * entry per individually chosen person, paired with that person's group id and group type.
	 */
	private String userIds;
	private String userNames;
	private String userOrgIds;
	private String userOrgTypes;
	/**
	 * The id of the checked subject; send refuses to go on while it is empty or "0".
	 */
	private String subjectId;
	private String content;
	/**
	 * Comma-joined URLs of the pictures uploaded in the current send. showSendConfirm resets it to
	 * "" before the chain starts.
	 */
	private String picUrls;
	private PicGridAdapter picAdapter;
	private ArrayList<Subject> subjects;
	private String voiceUrl;
	private PreferenceObjectStore prefs;
	private SelectContacts contactsView;
	/**
	 * Groups chosen as receivers. A checked group means the whole group; an unchecked group
	 * contributes only its checked persons.
	 */
	private ArrayList<Group> receivers ;

	/**
	 * -1 when no video is chosen and 1 once a video is chosen or being picked.
	 */
	private int videoState = -1;
	private String localVideoPath;
	private String videoUrl;
	/**
	 * Mixes local file paths and remote URLs; an entry containing "http" is treated as already
	 * uploaded. The picker keeps it at no more than eight entries.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();

	/**
	 * Path of the JPEG video cover written by VideoCoverTask; uploadVideoFile sends it before the
	 * video itself.
	 */
	private String localVideoCover;
	private String videoCoverUrl;
	/**
	 * An empty string means send now; otherwise it holds the scheduled time set by submitHandler.
	 */
	private String sendTiming = "";
	private String type;
	/**
	 * Parallel to picPaths by index: each PicUploadTask appends exactly one entry, either the
	 * remote URL unchanged or the path of the compressed copy.
	 */
	private ArrayList<String> uploadPaths;
	private AudioRecorder voiceRecorder = null;
	private BackgroundEncoder voicePlayer = null;
	private Sensor proximitySensor;
	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Timer refreshTimer = null;
	private TimerTask refreshTask = null;
	private int retryCount = 1;
	private VoicePlayHandler voicePlayHandler = null;
	private String recordingPath;
	private String localVoicePath;
	private ImageView videoCoverView;
	private TextWatcher inputWatcher;
	private CustomDialog pickDialog;
	/**
	 * Condition of the playback progress loop in showVoiceMessage.
	 */
	boolean voicePlaying = true;
	private VoiceDownloadTask voiceDownloadTask;
	private PicUploadTask picUploadTask;
	/**
	 * recordState and the values below it are static, so they are shared by every instance of this
	 * fragment and keep their values after the view is rebuilt.
	 */
	private static int stateIdle = 0, stateRecording = 1, stateStopped = 2;
	private static int recordState = 0;
	/**
	 * Recordings shorter than minRecordSeconds are rejected on release, and recordRunnable stops
	 * recording by itself at maxRecordSeconds.
	 */
	private static int minRecordSeconds = 1;
	private static int maxRecordSeconds = 30;
	/**
	 * voiceSeconds is raised by 0.2 every 200 ms on the recording thread and read on the UI thread
	 * to judge length and to label the clip.
	 */
	private static float voiceSeconds = 0;
	private static double volume = 0;
	private Dialog recordDialog;
	private ImageView recordImage;
	private TextView recordText;
	private Thread voiceThread;
	/**
	 * Set true when the finger slides above the voice button or after the too-short toast.
	 * ACTION_DOWN assigns it before recordRunnable starts, so updateRecordIcon always unboxes a
	 * value.
	 */
	private Boolean voiceTooShort;
	private ProgressDialog progressDialog;
	private DateTimePickerListener.DateTimePickerCallback emptyListener;
	private ScrollView scrollView;
	MultiPicListener picCheckListener = new MultiPicListener() {
		@Override
		public void onItemCheck(View view, int position, CheckBox box) {
			String path = picPaths.get(position);
		}
	};
	/**
	 * Receives playback progress from the thread in showVoiceMessage. When what is 1, obj holds
	 * the percent; at 100 or above it re-enables voiceLayout, which was disabled when playback
	 * began, and clamps the bar to 100.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			int progress;
			switch (msg.what) {
			case 1:
				// obj arrives as a boxed Integer, so it is turned into text and parsed back.
				progress = Integer.parseInt(msg.obj.toString());
				if (progress >= 100) {
					voiceLayout.setEnabled(true);
					progress = 100;
				}
				Logger.debug("progress2:" + progress);
				voiceProgress.setProgress(progress);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * The framework recreates fragments through a public no-argument constructor; the factory
	 * methods below supply the arguments instead.
	 */
	public JxhdSendHomeworkFragment() {

	}
	
	/**
	 * Opens the camera only as a test before starting PickVideoActivity with request code 7. If
	 * open throws, camera stays null and nothing starts. If getParameters throws, the
	 * camera-disabled dialog is shown. The probe camera is always released before the activity
	 * starts, so that activity can open the camera itself.
	 */
	private void pickVideo(){
		if (camera != null) {
			releaseCamera();
		}
		try {
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
		}
		if(camera != null){
			try {
				camera.getParameters();
			} catch (RuntimeException re) {
				re.printStackTrace();
				camera.release();
				camera = null;
				
				showCameraDisabledDialog();
				
				return;
			}
			releaseCamera();
			Intent intent = new Intent(context, PickVideoActivity.class);
			startActivityForResult(intent, 7);
		}
	}
	
	/**
	 * A dialog with a single confirm button that only closes it.
	 */
	private  void showCameraDisabledDialog(){
		final CommonDialog dialog = new CommonDialog(getActivity(), "提示",
				"摄像头功能被禁用，请手动打开设置", "", getResources().getString(R.string.confirm));
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	Camera camera = null;
	/**
	 * The finally block still stops the preview and locks, releases and nulls the camera even when
	 * clearing the preview callback throws.
	 */
	private void releaseCamera(){
		if(camera != null){
			try {
				camera.setPreviewCallback(null);

			} catch (Exception e) {
				e.printStackTrace();
			}finally{

				camera.stopPreview();
				camera.lock();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * The name has one-second resolution, so two calls in the same second return the same file.
	 */
	private File createImageFile() {
		String storageDir = TApplication.getInstance().getWorkspaceImage().getAbsolutePath();
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
		return new File(storageDir, timeStamp + ".jpeg");
	}
	/**
	 * First step of the video upload: it posts the cover file and, on ret 0, stores videoCoverUrl
	 * and calls uploadLocalVideo. Any error dismisses the progress dialog and ends the chain, so
	 * the message is not sent.
	 */
	private void uploadVideoFile(){
		progressDialog.setMessage("正在上传视频文件");
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// localVideoCover has to be set by VideoCoverTask before a video upload begins.
		File file = new File(localVideoCover);
		List<KeyValueEntry> params = new ArrayList<KeyValueEntry>();
		params.add(new KeyValueEntry("commandtype", "uploadFileData", 1));
		params.add(new KeyValueEntry("fileupload", file, 2));
				
		MultipartRequest req = new MultipartRequest(ApiConfig.uploadFileDataUrl,
				Request.Method.POST, params, true, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.info(TAG + ":response=" + response);
						if(response.optInt("ret") == 0) {
							videoCoverUrl = response.optString("fileUrl");
							uploadLocalVideo();
						} else {
							progressDialog.dismiss();
							ErrorHandler.showResponseError(response, context);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.showRequestError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(req, TAG);
	}
	/**
	 * After this, showSendConfirm and uploadPicture skip the voice upload because localVoicePath
	 * is empty, and sendMessage posts voicenum "0" because the time label is empty.
	 */
	private void clearVoice() {
		voiceLayout.setVisibility(View.GONE);
		localVoicePath = "";
		voiceUrl = "";
		voiceTimeText.setText("");
		voiceSeconds = 0;
		voiceProgress.setVisibility(View.GONE);
	}

	/**
	 * Clearing localVideoPath takes the video out of the upload chain, and the cleared URLs make
	 * sendMessage post empty video fields.
	 */
	private void clearVideo() {
		localVideoPath = "";
		videoUrl = "";
		videoCoverUrl = "";
		videoLayout.setVisibility(View.GONE);
	}
		/**
		 * Runs only in edit mode, where editShowTime comes from the arguments, and only after a
		 * successful send. It asks the server to delete the original message and then deletes the
		 * local row with the same id. Server errors are ignored.
		 */
		private void deleteSendBoxRecord() {
			if (TimeUtils.isEmpty(editShowTime)) {
				return;
			}
			Logger.debug(TAG + "deletejxhdSendBoxRecord editId:" + editId + "**showtime:"
					+ editShowTime);
			Map<String, String> params = new HashMap<String, String>();
			params.put("commandtype", "deleteMessage");
			params.put("type", "0");
			params.put("id", editId);
			params.put("smsMessageType", "14");
			params.put("time", TimeUtils.formatTime(editTime));

			JsonPostRequest request = new JsonPostRequest(
					ApiConfig.deleteMessageUrl, Request.Method.POST, params, true,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (response.optInt("ret") == 0) {
								Logger.debug(TAG + "deletejxhdSendBoxRecord success");
							} else {
								Logger.debug(TAG + "deletejxhdSendBoxRecord error");
							}
							// The local row is deleted whether the server reported success or
							// failure.
							try {
								DeleteBuilder deleteBuilder = getDbManager().getJXBeanDao()
										.deleteBuilder();
								deleteBuilder.where().eq("id", "" + editId);
								deleteBuilder.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			TApplication.getInstance().addToRequestQueue(request, TAG);
		}
		/**
		 * Asks the platform for a frame of the video, crops it to width by height (recycling the
		 * source bitmap), and then rotates it 90 degrees about its centre. Returns null when the
		 * platform gives no frame.
		 */
		private Bitmap createVideoThumbnail(String filePath, int width, int height, int kind) {  
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);  
			if (bitmap == null) {  
			    return null;  
			}
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			Matrix matrix = new Matrix();
			matrix.setRotate(90,(float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}  
		
	/**
	 * Preselects individual users. The three strings are parallel comma lists of equal length;
	 * onCreateView passes them to fillReceivers with group type "0".
	 */
	public static JxhdSendHomeworkFragment newReceiverInstance(String userOrgIds, String userIds, String userNames ) {
		JxhdSendHomeworkFragment fragment = new JxhdSendHomeworkFragment();
		Bundle data = new Bundle();
		data.putBoolean("isRec", true);
		data.putString("userOrgIds", userOrgIds);
		data.putString("userIds", userIds);
		data.putString("userNames", userNames);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * A plain new message, with no edit data and no preselected receivers.
	 */
	public static JxhdSendHomeworkFragment newInstance() {
		JxhdSendHomeworkFragment fragment = new JxhdSendHomeworkFragment();
		Bundle data = new Bundle();
		data.putBoolean("isEdit", false);
		fragment.setArguments(data);
		return fragment;
	}


	/**
	 * Returns the name of the first checked subject, or "" when the list is null, empty or has
	 * nothing checked.
	 */
	private String getCheckedSubjectName(ArrayList<Subject> list) {
		if (list != null && list.size() > 0) {
			for (Subject s : list) {
				if (s.isChecked()) {
					return s.getName();
				}
			}
		}
		return "";
	}


	/**
	 * The intent's content is not used: the camera wrote to the app's fixed upload output file,
	 * which opens in BrowseImageActivity for editing and comes back as request 1007.
	 */
	private void handleTakePhoto(Intent intent) {
		Logger.debug("onTakePhotoSucced:" + intent);
		String path = app.getUploadImageOutputFile().toString();
		Logger.debug("filePath:" + path);
		Intent browseIntent = BrowseImageActivity.createIntent(getActivity(),
				Uri.fromFile(new File(path)));
		startActivityForResult(browseIntent, 1007);
	}
	/**
	 * Sets an explicit height on the grid by summing the measured height of items 0, 4, 8 and so
	 * on, one per row of four, plus 10 px. Example: 5 items measure items 0 and 4, and with 100 px
	 * items the grid becomes 210 px high.
	 */
	public static void fixGridHeight(GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int height = 0;
		// One measured item per row of four
		for (int i = 0; i < adapter.getCount(); i += 4) {
			View listItem = adapter.getView(i, null, grid);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
			// natural size.
			listItem.measure(0, 0);
			height = listItem.getMeasuredHeight();
			totalHeight += height;
		}


		ViewGroup.LayoutParams params = grid.getLayoutParams();
		params.height = totalHeight + 10;
		grid.setLayoutParams(params);
	}
	/**
	 * Rebuilds receivers from the parallel comma lists. Ids from the org lists become checked
	 * whole groups; each user is added as a checked person to the group named by its userOrgId,
	 * and a new unchecked group is created when that id is new. Example: userIds "5,6" with
	 * userOrgIds "9,9" gives one unchecked group 9 holding persons 5 and 6. Lists of unequal
	 * length or ids that are not numbers throw inside the try, and receivers then keeps its old
	 * value.
	 */
	private void fillReceivers(String orgIds, String orgNames, String orgTypes, String userIds, String userNames, String userOrgIds, String userOrgTypes) {
		try {
			Map<String, Group> groupMap = new HashMap<String, Group>(); 
			if(!TextUtils.isEmpty(orgIds) && !TextUtils.isEmpty(orgNames) && !TextUtils.isEmpty(orgTypes)) {
				String[] orgIdArray  = orgIds.split(",");
				String[] orgNamesArray  = orgNames.split(",");
				String[] orgTypesArray  = orgTypes.split(",");
				for(int i = 0; i < orgIdArray.length; i++) {
					String orgIdItem = orgIdArray[i];
					String orgNameItem = orgNamesArray[i];
					String orgTypeItem = orgTypesArray[i];
					Group groupItem = new Group();
					groupItem.setId(Long.parseLong(orgIdItem));
					groupItem.setChecked(true);
					groupItem.setName(orgNameItem);
					groupItem.setType(Integer.parseInt(orgTypeItem));
					// When an org id repeats, the first entry is kept.
					if(!groupMap.containsKey(orgIdItem)) {
						groupMap.put(orgIdItem, groupItem);
					}
				}
			}
			if(!TextUtils.isEmpty(userIds) && !TextUtils.isEmpty(userNames) && !TextUtils.isEmpty(userOrgIds) && !TextUtils.isEmpty(userOrgTypes)) {
				String[] userIdArray  = userIds.split(",");
				String[] userNamesArray  = userNames.split(",");
				String[] userOrgIdsArray  = userOrgIds.split(",");
				String[] userOrgTypesArray  = userOrgTypes.split(",");
				for(int i = 0; i < userIdArray.length; i++) {
					String userIdItem = userIdArray[i];
					String userNameItem = userNamesArray[i];
					String userOrgIdItem = userOrgIdsArray[i];
					String useOrgTypeItem = userOrgTypesArray[i];
					Group groupItem;
					if(!groupMap.containsKey(userOrgIdItem)) {
						groupItem = new Group();
						groupItem.setId(Long.parseLong(userOrgIdItem));
						groupItem.setChecked(false);
						groupItem.setType(Integer.parseInt(useOrgTypeItem));
						groupItem.setPersons(new ArrayList<Person>());
						groupMap.put(userOrgIdItem, groupItem);
					} else {
						groupItem = groupMap.get(userOrgIdItem);
					}
					Person personItem = new Person();
					personItem.setId(Long.parseLong(userIdItem));
					personItem.setName(userNameItem);
					personItem.setChecked(true);
					groupItem.getPersons().add(personItem);
				}
			}
			// The groups come out in HashMap order, which need not match the input order.
			Iterator<Map.Entry<String, Group>> it = groupMap.entrySet().iterator();
			receivers = new ArrayList<Group>();
			while(it.hasNext()) {
				Map.Entry<String, Group> mapItem = it.next();
				Group groupItem = mapItem.getValue();
				receivers.add(groupItem);
			}
			// When no group was built, the receiver views keep their current state.
			if(receivers != null && receivers.size() > 0) {
				receiverText.setText("");
				receiverLayout.setVisibility(View.GONE);
				contactsView.setVisibility(View.VISIBLE);
				contactsView.setChildren(receivers);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * id and time identify the message for fetchEditInfo and deleteSendBoxRecord; a non-empty
	 * showtime is what lets deleteSendBoxRecord run.
	 */
	public static JxhdSendHomeworkFragment newEditInstance(String id, String time, String showtime) {
		JxhdSendHomeworkFragment fragment = new JxhdSendHomeworkFragment();
		Bundle data = new Bundle();
		data.putBoolean("isEdit", true);
		data.putString("id", id);
		data.putString("time", time);
		data.putString("showtime", showtime);
		fragment.setArguments(data);
		return fragment;
	}
	
		/**
		 * Same search as getCheckedSubjectName, returning the id as text, or "" when nothing is
		 * checked.
		 */
		private String getCheckedSubjectId(ArrayList<Subject> list) {
			if (list != null && list.size() > 0) {
				for (Subject s : list) {
					if (s.isChecked()) {
						return String.valueOf(s.getId());
					}
				}
			}
			return "";
		}
	/**
	 * Compresses the edited image into a new timestamped JPEG in the image workspace and appends
	 * it to picPaths. If compressing throws IOException, nothing is added and the grid is left as
	 * it was.
	 */
	private void handleEditImage(Intent intent) {
		Logger.debug("onEditImageSucced:" + intent);

		if(intent != null) {
			Uri uri = intent.getData();
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(Calendar.getInstance().getTime());
			String path = app.getWorkspaceImage().toString() + "/" + timeStamp + ".jpeg";

			try {
				BitmapUtils.compressAndSave(uri, path);
				picLayout.setVisibility(View.VISIBLE);
				picGrid.setVisibility(View.VISIBLE);
				picPaths.add(path);
				fixGridHeight(picGrid);
				picAdapter.notifyDataSetChanged();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits the selected receivers into checked group ids, checked person ids
	 * and the category type, and fills the name/type/org fields along the way.
	 */
	private String[] collectReceivers(ArrayList<Group> list) {
		// The category type is the type of the first group that contributes anything, and later
		// groups of a different type only log a warning. Example: checked group 3 of type 1, plus
		// person 7 checked in unchecked group 4 of type 2, gives "3", "7" and "1", with userOrgIds
		// "4". A null or empty list gives "", "" and "-1".
		String[] result = new String[3];
		String groupIds = "";
		String personIds = "";
		orgNames = "";
		orgTypes = "";
		userNames = "";
		userOrgIds = "";
		userOrgTypes = "";
		int categoryType;
		if (list != null && list.size() > 0) {
			categoryType = -1;
			for (Group group : list) {
				if (group.isChecked()) {
					groupIds = groupIds + group.getId() + ",";
					orgNames = orgNames + group.getName() + ",";
					orgTypes = orgTypes + group.getType() + ",";
					if (categoryType > -1 && categoryType != group.getType()) {
						Logger.warn("1 conflick category type!! type=" + categoryType + " person group type="
								+ group.getType());
					} else if (categoryType < 0) {
						categoryType = group.getType();
					}
				} else {
					List<Person> persons = group.getPersons();
					if (persons != null && persons.size() > 0) {
						for (Person person : persons) {
							if (person.isChecked()) {
								personIds = personIds + person.getId() + ",";
								userNames = userNames + person.getName() + ",";
								userOrgIds = userOrgIds + group.getId() + ",";
								userOrgTypes = userOrgTypes + group.getType() + ",";
								if (categoryType > -1 && categoryType != group.getType()) {
									Logger.warn("2 conflick category type!! type=" + categoryType + " person group type="
											+ group.getType());
									// By the time of this continue the person's id, name and group
									// have already been appended; it only skips the category
									// update.
									continue;
								}
								if (categoryType < 0) {
									categoryType = group.getType();
								}
							}
						}
					}
				}
			}
			// Each list is built with a trailing comma, which these steps cut off.
			if (groupIds.length() > 0) {
				groupIds = groupIds.substring(0, groupIds.length() - 1);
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
			if (personIds.length() > 0) {
				personIds = personIds.substring(0, personIds.length() - 1);
			}
		} else {
			categoryType = -1;
		}
		result[0] = groupIds;
		result[1] = personIds;
		result[2] = String.valueOf(categoryType);
		return result;
	}
	
	/**
	 * Reused for the send confirmation and, after a ret of 2 or 3 from sendMessage, for the
	 * server's message.
	 */
	private CommonDialog confirmDialog;

	/**
	 * These stay empty unless the fragment was made by newEditInstance.
	 */
	private  String editId = "";
	private  String editTime = "";
	private  String editShowTime = "";
	
	/**
	 * When what is 1, obj holds the time picked in SendTimePicker. A result of 1 from
	 * compareDateStrings means the time is before now, so a toast is shown and the flow stops. A
	 * result of 0 means now, so sendTiming becomes an immediate send. A result of 2 records an
	 * analytics event and keeps the scheduled time. If parsing throws, the send is immediate.
	 * Every case except the rejection goes on to showSendConfirm.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				sendTiming = (String) msg.obj;
				String cur = DateUtils.getNowMinuteString();
				try {
					if (DateUtils.compareDateStrings(sendTiming, cur) == 1) {
						Toast.makeText(context, "发送时间不能小于当前时间，请重新选择",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (DateUtils.compareDateStrings(sendTiming, cur) == 0) {
						sendTiming = "";
					}else if (DateUtils.compareDateStrings(sendTiming, cur) == 2) {
						MobclickAgent.onEvent(context, "clickHomeworkTiming");
					} 
				} catch (Exception e) {
					e.printStackTrace();
					sendTiming = "";
				}
				showSendConfirm();
				break;
			}
		}
	};

	/**
	 * Checks in this order: at least one receiver, then a subject other than "" or "0", then text
	 * that is not blank; the first failure shows a toast and stops. When receivers is null, orgIds
	 * and userIds keep whatever values they already had.
	 */
	public void send() {
		TimeUtils.hideSoftInput(context, inputEdit);
		if (receivers != null) {
			String[] ids = collectReceivers(receivers);
			orgIds = ids[0];
			userIds = ids[1];
			type = ids[2];
		}
		// inputEdit is null only before onCreateView has run, and then the content counts as
		// empty.
		content = inputEdit != null ? inputEdit.getText().toString() : "";
		if (TextUtils.isEmpty(orgIds) && TextUtils.isEmpty(userIds)) {
			ToastHelper.showToast(context, "请选择接收人");
		} else if (!TextUtils.isEmpty(subjectId) && !subjectId.equals("0")) {
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
				new SendTimePicker().show(context, submitHandler);
			} else {
				ToastHelper.showToast(context, "请填写消息内容");
			}
		} else {
			ToastHelper.showToast(context, "请选择科目");
		}
	}

	
	/**
	 * The confirm button first copies every remote picture URL into existingPicUrls, because the
	 * upload chain passes those entries through without adding them to picUrls. It then starts the
	 * first stage present, in the order pictures, voice, video, and sends straight away when there
	 * are no attachments.
	 */
	private void showSendConfirm() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		confirmDialog = new CommonDialog(context, "提示消息", "是否确认发送？", "取消", "确定");
		
		confirmDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				existingPicUrls = new ArrayList<String>();
				if(picPaths.size() > 0){
					for(int i=0; i<picPaths.size(); i++){
						if(picPaths.get(i).contains("http")){
							existingPicUrls.add(picPaths.get(i));
						}
					}
				}
				
				if (picPaths.size() > 0) {
					// Resetting here keeps URLs from an earlier failed attempt, or URLs loaded in
					// edit mode, from piling up; the remote ones come back through
					// existingPicUrls.
					picUrls ="";
					uploadPaths = new ArrayList<String>();
					picUploadTask = new PicUploadTask(0);
					picUploadTask.execute();

				} else if (!TextUtils.isEmpty(localVoicePath)) {
					uploadVoice();
				}else if (!TextUtils.isEmpty(localVideoPath)) {
					startVideoUpload();
				} else {
					sendMessage();
				}
				if(confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
			}
		});
		confirmDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
			}
		});
		confirmDialog.show();
	}

	/**
	 * A video upload always starts with the cover, and the cover callback starts the video file.
	 */
	protected void startVideoUpload() {
		uploadVideoFile();
	}
	public void onUploadFinished(){
	}
	/**
	 * On a background thread, turns each pending image path into a JPEG path, and the last
	 * non-empty result becomes localVideoCover. onPostExecute then shows that cover sized to the
	 * screen width minus 20 px by half of that; on a 1080 px wide screen that is 1060 by 530.
	 */
	private class VideoCoverTask extends AsyncTask<Void, Void, Void>{
		ArrayList<String> pendingPaths;
		private String imageDir = TApplication.getInstance().getWorkspaceImage().getAbsolutePath();
		public VideoCoverTask(ArrayList<String> tmpList, final boolean showProgress){
			pendingPaths = tmpList;

		}
		/**
		 * Returns the path that ImageFileUtils.getImagePath resolves into imageDir. A PNG is
		 * decoded and saved again as a JPEG, and decode or save failure returns null.
		 */
		private String toJpegPath(String path) {
			String photoPath = null;
			boolean saved = false;
			photoPath = ImageFileUtils.getImagePath(path, imageDir);
			// PNG files are re-encoded as JPEG
			if (photoPath.endsWith(".png"))
			{
				FileInputStream fis = null;
				Bitmap bitmap = null;
				try
				{
					fis = new FileInputStream(photoPath);
					FileDescriptor fd = fis.getFD();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				finally {
					try
					{
						fis.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if(bitmap != null) {
					// The UUID keeps two conversions in the same second from writing to the same
					// file.
					String jpgName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime()) + UUID.randomUUID() + ".jpg";
				
					String jpgPath = new File(imageDir, jpgName).getAbsolutePath();
					
					saved = ImageFileUtils.saveBitmap(jpgPath, bitmap);
					if(saved) {
						photoPath = jpgPath;
					}else {
						photoPath = null;
					}
				}else {
					photoPath = null;
				}

				
			}
			return photoPath;
		}
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < pendingPaths.size(); i++) {
				String pic = pendingPaths.get(i);
				pic = toJpegPath(pic);
				if (! TextUtils.isEmpty(pic))
					localVideoCover = pic;
			}
			return null;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.showProgress("视频处理中", context);
		}
		protected void onPostExecute(Void result) {
			DialogUtil.dismissProgress();
			Logger.debug("video pic, choosePics.size()=" + picPaths.size());
			// showVideoThumbnail sets localVideoCover to "" before starting the task, so this
			// check sees "" when no path was converted.
			if(!localVideoCover.equals("")) {
				TimeUtils thumbnailHelper = new TimeUtils(context);
				try {
					Bitmap cover = thumbnailHelper.decodeBitmap(Uri.fromFile(new File(localVideoCover)), 96, 96);
					if(cover != null) {
						videoCoverView.setImageBitmap(cover);
						RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) videoCoverView.getLayoutParams();
						DisplayMetrics dm = new DisplayMetrics();
				        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				        int maxWidth = dm.widthPixels-20;
						int minHeight = (maxWidth/2);
						lp.width = maxWidth;
						lp.height = minHeight;
						videoCoverView.setLayoutParams(lp);
					}else {
						Logger.warn("video bitmap is null!!!");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else {
				Logger.debug("no video pic!!!");
			}
		}
	}

	/**
	 * Second step of the video upload: on ret 0 it stores videoUrl and goes straight to
	 * sendMessage, since the video is the last stage of the chain.
	 */
	protected void uploadLocalVideo() {
		progressDialog.setMessage("正在上传视频文件");
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		File file = new File(localVideoPath);
		List<KeyValueEntry> params = new ArrayList<KeyValueEntry>();
		params.add(new KeyValueEntry("commandtype", "uploadFileData", 1));
		params.add(new KeyValueEntry("fileupload", file, 2));
		
		MultipartRequest req = new MultipartRequest(ApiConfig.uploadFileDataUrl,
				Request.Method.POST, params, true, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.info(TAG + ":response=" + response);
						if(response.optInt("ret") == 0) {
							videoUrl = response.optString("fileUrl");
							sendMessage();
						} else {
							progressDialog.dismiss();
							ErrorHandler.showResponseError(response, getActivity());
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.showRequestError(error, getActivity());
					}
				});
		TApplication.getInstance().addToRequestQueue(req, TAG);
	}
	/**
	 * Runs after the pictures, or first when there are none. On success it continues with the
	 * video if one was picked, otherwise it sends.
	 */
	protected void uploadVoice() {
		progressDialog.setMessage("正在上传语音信息");
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		File file = new File(localVoicePath);
		List<KeyValueEntry> params = new ArrayList<KeyValueEntry>();
		params.add(new KeyValueEntry("commandtype", "uploadFileData", 1));
		params.add(new KeyValueEntry("fileupload", file, 2));
		
		MultipartRequest req = new MultipartRequest(ApiConfig.uploadFileDataUrl,
				Request.Method.POST, params, true, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.info(TAG + ":response=" + response);
						if(response.optInt("ret") == 0) {
							voiceUrl = response.optString("fileUrl");
							if (!TextUtils.isEmpty(localVideoPath)) {
								startVideoUpload();
							} else {
								sendMessage();
							}
						} else {
							progressDialog.dismiss();
							ErrorHandler.showResponseError(response, context);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.showRequestError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(req, TAG);
	}
	/**
	 * Remote picture URLs collected at confirm time and appended to picUrls in sendMessage.
	 */
	ArrayList<String> existingPicUrls;

	/**
	 * Last stage of the chain. With ret 0 it shows the server message, deletes the edited
	 * original, saves receivers and subjects for next time, and finishes the activity with
	 * RESULT_OK. With ret 2 or 3 it shows the server message, and OK clears the saved receivers
	 * and reopens contact selection, empty, as request 1. Any other ret only shows a toast.
	 */
	private void sendMessage() {
		if(confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		// Example: picUrls "u1" with existingPicUrls holding u0 gives "u1,u0" before the duplicate
		// check below.
		if(existingPicUrls != null && existingPicUrls.size() > 0){
			for(int i=0;i<existingPicUrls.size();i++){
				picUrls += "," + existingPicUrls.get(i);
			}
		}
		// Drop duplicate and empty picture urls
		if(picUrls.contains(","))
		{
			String[] picurls = picUrls.split(",");
			HashMap<String, String> picmap = new LinkedHashMap<String, String>();
			for(int i=0;i<picurls.length;i++)
			{
				if(TextUtils.isEmpty(picurls[i])){
					continue;
				}
				picmap.put(picurls[i], picurls[i]);
			}
			// The map keeps each URL once, in the order it first appears, and drops empty pieces,
			// so ",a,,b,a" becomes "a,b". A single URL with no comma is left unchanged.
			Iterator<Map.Entry<String, String>> it = picmap.entrySet().iterator();
			picUrls = "";
			while(it.hasNext()) {
				String url =  it.next().getKey();
				picUrls += url + ",";
			}
			if(picUrls.contains(","))
			{
				picUrls = picUrls.substring(0,picUrls.length()-1);
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "sendMessage");
		params.put("smsMessageType", String.valueOf(14));
		
		params.put("orgIds", orgIds == null ? "" : orgIds);
		params.put("orgNames", orgNames == null ? "" : orgNames);
		params.put("orgTypes", orgTypes == null ?"" : orgTypes);
		params.put("userIds", userIds == null ? "" : userIds);
		params.put("userNames", userNames == null ? "" : userNames);
		params.put("userOrgIds", userOrgIds == null ? "" : userOrgIds);
		params.put("userOrgTypes", userOrgTypes == null ? "" : userOrgTypes);
		params.put("subjectId", subjectId);
		params.put("subjectName", getCheckedSubjectName(subjects));
		params.put("messageContent", content);
		params.put("picUrls", picUrls);
		params.put("voiceUrl", voiceUrl == null ? "" : voiceUrl);
		// The label reads like 12 followed by a double quote; stripping the quote posts "12". An
		// empty label posts "0".
		if(!"".equalsIgnoreCase(voiceTimeText.getText().toString())){
			params.put("voicenum", voiceTimeText.getText().toString().replace("\"", ""));
		}else{
			params.put("voicenum", "0");
		}
		// An empty string asks the server to send immediately.
		params.put("timing", sendTiming);	
		params.put("msgId", "");
		params.put("time", "");
		params.put("coursewareIds", "");
		params.put("variety", "");
		params.put("videoUrl", videoUrl);
		params.put("videoCover", videoCoverUrl == null ? "" : videoCoverUrl);

		progressDialog.setMessage("正在发送");
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		JsonPostRequest r = new JsonPostRequest(ApiConfig.sendMessageUrl, Request.Method.POST, params,
				true, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						progressDialog.dismiss();
						Logger.info(TAG + ":response=" + response);
						if(response.optInt("ret") == 0) {
							ToastHelper.showToast(context, response.optString("msg"));
							deleteSendBoxRecord();
							
							// Saved in the store named after the login name and class id, which
							// onCreateView reads back.
							prefs.putObject("homework_receiver", receivers);
							prefs.putObject("homework_subject", subjects);			
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						} else if(response.optInt("ret") == 2 || response.optInt("ret") == 3) {

							confirmDialog = new CommonDialog(context, "提示消息", response.optString("msg"), null, "确定");
							confirmDialog.setOkListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if(confirmDialog.isShowing()) {
										confirmDialog.dismiss();
									}
									prefs.putObject("homework_receiver", new ArrayList<Group>());
									Intent it = new Intent(context, SelectSchoolContactActivity.class);
									Bundle data = new Bundle();
									data.putInt("receiver_from", 1);
									data.putSerializable("receiver_result",
											new ArrayList<Group>());
									it.putExtras(data);
									startActivityForResult(it, 1);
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
						ErrorHandler.showRequestError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(r, TAG);
	}
	/**
	 * Refuses once eight pictures are chosen. Otherwise it opens a bottom sheet with camera, album
	 * and cancel. The album picker is limited to the remaining slots, so with 3 pictures it allows
	 * 5, and returns as request 6.
	 */
	private void showPicPicker() {
		if (picPaths.size() >= 8) {
			Toast.makeText(context, R.string.max_photo, Toast.LENGTH_LONG).show();
			return;
		}
		pickDialog = new CustomDialog(context, true);
		pickDialog.setCustomView(R.layout.pic_select_dlg);

		Dialog dialog = pickDialog.getDialog();
		Window window = dialog.getWindow();



		window.setGravity(Gravity.BOTTOM);

		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout dialogLayout = (LinearLayout) pickDialog.findViewById(R.id.dialog_layout);
		dialogLayout.setPadding(0, 0, 0, 0);

		Button button = (Button) pickDialog.findViewById(R.id.btnTakePhoto);
		Button button2 = (Button) pickDialog.findViewById(R.id.btnAlbum);
		Button button3 = (Button) pickDialog.findViewById(R.id.btnCancel);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDialog.dismiss();
				CameraLauncher.takePhoto(getActivity(), 1005);
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDialog.dismiss();
				int max = 8 - picPaths.size();
				Intent intent = new Intent(context, PhotoPickerActivity.class);
				intent.putExtra("is_show_camera", true);
				intent.putExtra("select_mode", 1);
				intent.putExtra("max_num", max);
				startActivityForResult(intent, 6);
			}
		});
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDialog.dismiss();
			}
		});
		pickDialog.setCancelable(true);
		pickDialog.show();
	}
	/**
	 * Builds a path in the voice workspace from the login name and a one-second timestamp with a
	 * .spx extension.
	 */
	private String createVoiceFilePath() {
		String voiceDir = app.getWorkspaceVoice().getAbsolutePath();
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance()
				.getTime());
		return voiceDir + "/" + app.getDefaultAccount().getLoginname()
				+ "_" + timeStamp + ".spx";
	}
	/**
	 * Builds the full-screen recording dialog once and keeps recordImage and recordText for
	 * updateRecordIcon. Dismissing before showing restarts the dialog if it was already up.
	 */
	private void showRecordDialog() {
		MobclickAgent.onEvent(context, "clickHomeworkVoice");
		if (recordDialog == null) {
			recordDialog = new Dialog(context, R.style.DialogStyle);
			recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			recordDialog.setContentView(R.layout.my_dialog);
			recordImage = ((ImageView) recordDialog
					.findViewById(R.id.dialog_img));
			recordText = ((TextView) recordDialog
					.findViewById(R.id.dialog_txt));
		}
		recordDialog.dismiss();
		recordDialog.show();
	}
    /**
     * Shows a custom centred toast for a recording that was too short, and sets voiceTooShort so
     * any icon refresh still pending shows the warning state.
     */
    private void showShortVoiceToast(){
		Toast toast = new Toast(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(20, 20, 20, 20);
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.voice_to_short);
		TextView text = new TextView(context);
		text.setText("时间太短，录音失败，请长按");
		
		text.setTextSize(14);
		text.setTextColor(Color.WHITE);
		root.addView(image);
		root.addView(text);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundResource(R.drawable.record_bg);
		toast.setView(root);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		voiceTooShort = true;
	}
    /**
     * Called on the UI thread about every 200 ms. When voiceTooShort is set it shows the
     * release-to-cancel state in red; otherwise it reads the recorder's volume and picks one of 14
     * frames. Example: 9.5 selects frame 05, 35 selects frame 13 and 36 selects frame 14.
     */
    private void updateRecordIcon() {
		if (voiceTooShort) {
			recordImage.setImageResource(R.drawable.voicesearch_nonetwork);
			recordText.setText(R.string.chat_vodio_dialog_down);
			recordText.setTextColor(Color.RED);
		} else {
			recordText.setText(R.string.chat_vodio_dialog_up);
			recordText.setTextColor(Color.WHITE);
			if(voiceRecorder!=null){
				volume=voiceRecorder.volume;
			}
			Logger.warn("===="+volume);
			if (volume <= 2.0) {
				recordImage.setImageResource(R.drawable.record_animate_01);
			} else if (volume > 2.0 && volume <= 4.0) {
				recordImage.setImageResource(R.drawable.record_animate_02);
			} else if (volume > 4.0 && volume <= 6.0) {
				recordImage.setImageResource(R.drawable.record_animate_03);
			} else if (volume > 6.0 && volume <= 8.0) {
				recordImage.setImageResource(R.drawable.record_animate_04);
			} else if (volume > 8.0 && volume <= 10.0) {
				recordImage.setImageResource(R.drawable.record_animate_05);
			} else if (volume > 10.0 && volume <= 12.0) {
				recordImage.setImageResource(R.drawable.record_animate_06);
			} else if (volume > 12.0 && volume <= 14.0) {
				recordImage.setImageResource(R.drawable.record_animate_07);
			} else if (volume > 14.0 && volume <= 16.0) {
				recordImage.setImageResource(R.drawable.record_animate_08);
			} else if (volume > 16.0 && volume <= 20.0) {
				recordImage.setImageResource(R.drawable.record_animate_09);
			} else if (volume > 20.0 && volume <= 23.0) {
				recordImage.setImageResource(R.drawable.record_animate_10);
			} else if (volume > 23.0 && volume <= 26.0) {
				recordImage.setImageResource(R.drawable.record_animate_11);
			} else if (volume > 26.0 && volume <= 30.0) {
				recordImage.setImageResource(R.drawable.record_animate_12);
			} else if (volume > 30.0 && volume <= 35.0) {
				recordImage.setImageResource(R.drawable.record_animate_13);
			} else if (volume > 35.0) {
				recordImage.setImageResource(R.drawable.record_animate_14);
			}
		}
	}
	/**
	 * Wires the views, restores the saved receivers and subject, sets up the 255-character limit,
	 * and then applies the arguments. Because the arguments come after the restore, isRec
	 * receivers replace the restored ones, and edit data replaces them again when fetchEditInfo's
	 * reply arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_jxhd_send_homework, null);
		voiceProgress = (ProgressBar) v.findViewById(R.id.pb_voice);
		scrollView=(ScrollView) v.findViewById(R.id.scrollView);
		progressDialog = new ProgressDialog(getActivity());
		videoCoverView = (ImageView) v.findViewById(R.id.ivVideo);
		videoLayout = (RelativeLayout)v.findViewById(R.id.layout_video);
		videoLayout.setOnClickListener(this);
		// A long press on the video offers deletion with type 2, and a long press on the voice
		// clip uses type 1.
		videoLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDeleteOptions(2);
				return false;
			}
		});
		addVideoLayout = (LinearLayout)v.findViewById(R.id.layout_add_video);
		addVideoLayout.setOnClickListener(this);
		picLayout = (RelativeLayout)v.findViewById(R.id.layout_pic);
		addPicLayout = (LinearLayout)v.findViewById(R.id.layout_add_pic);
		addPicLayout.setOnClickListener(this);
		addVoiceLayout = (LinearLayout)v.findViewById(R.id.layout_add_voice);
		addVoiceLayout.setOnTouchListener(this);
		receiverLayout = (RelativeLayout)v.findViewById(R.id.layout_receiver);
		subjectLayout = (RelativeLayout)v.findViewById(R.id.layout_subject);
		receiverLayout.setOnClickListener(this);
		subjectLayout.setOnClickListener(this);
		subjectText = (TextView)v.findViewById(R.id.subject);
		inputEdit = (EditText)v.findViewById(R.id.edit_input);
		inputCountText = (TextView) v.findViewById(R.id.tvInputTotal);
		picGrid = (GridView)v.findViewById(R.id.pic_gridview);
		voiceLayout = (RelativeLayout)v.findViewById(R.id.layout_voice);
		voiceLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDeleteOptions(1);
				return false;
			}
		});
		receiverText = (TextView)v.findViewById(R.id.receiver);
		picAdapter = new PicGridAdapter(context, picPaths);
		if(picPaths.size() < 1) {
			picLayout.setVisibility(View.GONE);
			picGrid.setVisibility(View.INVISIBLE);
		} else {
			picLayout.setVisibility(View.VISIBLE);
			picGrid.setVisibility(View.VISIBLE);
		}
		
		picGrid.setAdapter(picAdapter);
		inputEdit.setOnTouchListener(this);

		picGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the position right after the last picture, while fewer than eight are
				// chosen, opens the picker. Any other tap opens the preview as request 3, which
				// can return a changed list.
				if (picPaths.size() < 8 && position == picPaths.size()) {
					showPicPicker();
				} else {

					StatisticsLogger.getInstance(context).logClick("SMPreviewPictureClick", "", "", "", "");
					Intent intent = new Intent(context, PictureReviewActivity.class);
					intent.putStringArrayListExtra("res",picPaths);
					intent.putExtra("position", position);
					startActivityForResult(intent, 3);
				}
			}
		});

		voiceTimeText = (TextView) v.findViewById(R.id.voice_time);

		voiceTimeText.setText("");

		PreferenceObjectStore loginPrefs = new PreferenceObjectStore(
				context, getLoginName()
				+ "_JXHD");
		// Calls getObject twice so a missing value becomes 0 instead of being unboxed from null.
		classId = loginPrefs.getObject("classId", Long.class) == null ? 0 : loginPrefs
				.getObject("classId", Long.class);

		// The per-class store that keeps the receivers and subjects saved by sendMessage.
		prefs = new PreferenceObjectStore(context,getLoginName() + "_" + classId + "_JXHD");

		// Both values are null until a first successful send saves them.
		receivers = prefs.getObject("homework_receiver", ArrayList.class);
		subjects = prefs.getObject("homework_subject", ArrayList.class);
		contactsView = (SelectContacts) v.findViewById(R.id.selectContacts);
		contactsView.setOnAddListener(new OnAddListener() {

			@Override
			public void onAdd() {
				Intent it = new Intent(getActivity(), SelectSchoolContactActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("chooseReceivers", receivers);
				it.putExtras(b);
				startActivityForResult(it, 1);
			}
		});

		contactsView.setOnDelListener(new OnDelListener() {

			@Override
			public void onDelete() {
				if (contactsView.getContactCount() == 0) {
					receiverLayout.setVisibility(View.VISIBLE);
					contactsView.setVisibility(View.GONE);
				}
				receivers = contactsView.getGroups();
			}
		});

		// Restored receivers replace the empty receiver row with the contacts widget.
		if (receivers != null) {
			receiverText.setText("");
			receiverLayout.setVisibility(View.GONE);
			contactsView.setVisibility(View.VISIBLE);
			contactsView.setChildren(receivers);
		}
		if (subjects != null) {
			subjectText.setText(getCheckedSubjectName(subjects));
			subjectId = getCheckedSubjectId(subjects);
		}
		
		// Caps the text at 255 characters. When the text grows past the cap, a toast appears and
		// the character just before the cursor is removed; setText then runs the watcher again.
		// Otherwise the counter shows what remains, so 10 characters give 245.
		inputWatcher = new TextWatcher() {
			private CharSequence temp;
			private int start;
			private int end;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				start = inputEdit.getSelectionStart();
				end = inputEdit.getSelectionEnd();
				if (temp.length() > 255) {
					Toast.makeText(context, R.string.input_limit, Toast.LENGTH_SHORT)
					.show();
					s.delete(start - 1, end);
					int tempSelection = start;
					inputEdit.setText(s);
					inputEdit.setSelection(tempSelection);
				} else {
					String tips = String.format(getResources().getString(
							R.string.total_word), 255
							- s.length());
					inputCountText.setText(tips);
				}
			}

		};
		inputEdit.addTextChangedListener(inputWatcher);
		String tips = String.format(getResources().getString(R.string.total_word), 255);
		inputCountText.setText(tips);
		emptyListener = new DateTimePickerListener.DateTimePickerCallback() {

		};
		// Starting the URLs as "" lets the upload chain and sendMessage append to them and test
		// them for emptiness.
		picUrls = "";
		voiceUrl = "";
		videoUrl = "";
		// Every factory method sets arguments, so getArguments is expected to be non-null here.
		if (getArguments().getBoolean("isEdit", false)) {
			editId = getArguments().getString("id");
			editTime = getArguments().getString("time");
			editShowTime = getArguments().getString("showtime");
			fetchEditInfo();
		}
		if (getArguments().getBoolean("isRec", false)) {
			userOrgIds = getArguments().getString("userOrgIds");
			userOrgTypes = "0";
			userIds = getArguments().getString("userIds");
			userNames = getArguments().getString("userNames");
			fillReceivers("", "", "", userIds, userNames, userOrgIds, userOrgTypes);
		}
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The proximity sensor is registered in onResume and used only while a clip plays.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		return v;
	}
	
	/**
	 * Loads the message being edited and fills every field. It starts a voice download when
	 * voicenum is above 0, rebuilds receivers through fillReceivers, puts the remote picture URLs
	 * into picPaths, and shows the video cover when both the cover and the video URL exist.
	 */
	private void fetchEditInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "homeAndSchoolEditAgin");
		params.put("id", editId);
		params.put("time", TimeUtils.formatTime(editTime));
		progressDialog.setMessage("正在获取信息");
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		JsonPostRequest r = new JsonPostRequest(ApiConfig.homeAndSchoolEditUrl,
				Request.Method.POST, params, true, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						progressDialog.dismiss();
						if (response.optInt("ret") == 0) {
							JXEditBean editBean = JXEditBean
									.parseFromJson(response);
							orgIds = editBean.orgIds;
							orgNames = editBean.orgNames;
							orgTypes = editBean.orgTypes;
							userIds = editBean.userIds;
							userNames = editBean.userNames;
							userOrgIds = editBean.userOrgIds;
							userOrgTypes = editBean.userOrgTypes;
							subjectId = editBean.hSubjectId;
							String subjectName = editBean.hSubjectName;
							content = editBean.content;
							picUrls = editBean.picUrls;
							voiceUrl = editBean.voiceUrl;
							// voiceSeconds sets the playback length; the label gets its final
							// whole-second form from showVoiceMessage once the download finishes.
							if(!editBean.voicenum.equals("")&&Integer.parseInt(editBean.voicenum)>0){
								voiceSeconds = Float.parseFloat(editBean.voicenum);
								voiceTimeText.setText(voiceSeconds+"");
								CommonUtils.cancelTask(voiceDownloadTask);
								voiceDownloadTask = new VoiceDownloadTask();
								voiceDownloadTask.execute();
							}
							videoCoverUrl = editBean.videoCover;
							videoUrl = editBean.videoUrl;
							subjectText.setText(subjectName);
							String receivers = "";
							if(!orgNames.equals("")) {
								receivers += orgNames;
							}
							if(!userNames.equals("")) {
								receivers += userNames;
							}
							
							fillReceivers(orgIds, orgNames, orgTypes, userIds, userNames, userOrgIds, userOrgTypes);
							inputEdit.setText(editBean.content);
							// The loaded entries are remote URLs, so on send they go to
							// existingPicUrls and are not uploaded again.
							if(picUrls.length() > 0) {
								picPaths.clear();
								ArrayList<String> addPics = new ArrayList<String>();
								String[] picUrlArray = picUrls.split(",");
								for(int i = 0; i < picUrlArray.length; i++) {
									addPics.add(picUrlArray[i]);
								}
								picLayout.setVisibility(View.VISIBLE);
								picGrid.setVisibility(View.VISIBLE);
								picPaths.addAll(addPics);
								fixGridHeight(picGrid);
								picAdapter.notifyDataSetChanged();
							}
							
								if (!TextUtils.isEmpty(videoCoverUrl)
										&& !TextUtils.isEmpty(videoUrl)) {
									videoLayout.setVisibility(View.VISIBLE);
									videoCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
									imageLoader.displayImage(videoCoverUrl, videoCoverView,TApplication.getInstance().defaultOptionsPhoto);
								}
						} else {
							ToastHelper.showToast(context, response.optString("msg"));
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ErrorHandler.showRequestError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(r, TAG);
	}
	/**
	 * Downloads voiceUrl to a new timestamped .spx file. A result of 0 shows the clip and then
	 * clears localVoicePath, so the upload chain skips the voice and sendMessage posts the
	 * original voiceUrl.
	 */
	public class VoiceDownloadTask extends AsyncTask<Void, Void, Integer> {
		private String voiceDir = "";
		private String voiceFileName = "";

		@Override
		protected Integer doInBackground(Void... params) {
			voiceDir = app.getWorkspaceVoice().getAbsolutePath() + "/";
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
			voiceFileName = app.getDefaultAccount().getLoginname() + "_" + timeStamp + ".spx";
			Logger.debug(TAG + "下载音频：" + voiceUrl);
			return UrlFileDownloader.downloadFile(voiceUrl, voiceDir, voiceFileName);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				showVoiceMessage(voiceDir + voiceFileName);
				localVoicePath = "";
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Marks voicePathName as the clip to upload and shows it. A tap disables the row, starts
	 * playback and runs a thread that posts percent progress once a second as elapsed seconds
	 * divided by whole seconds. Example: a 4.6 s clip counts as 4, giving 25, 50, 75 and 100. With
	 * 0 whole seconds the float division gives infinity, which the cast and the clamp turn into
	 * 100.
	 */
	private void showVoiceMessage(final String voicePathName) {
		localVoicePath = voicePathName;
		voiceLayout.setVisibility(View.VISIBLE);

		voiceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick("SMAudioPlayClick", "",
						"", "", "");

				Logger.debug(TAG +"voicePathName:"+ voicePathName);
				voiceLayout.setEnabled(false);
				
				voicePlayer = new BackgroundEncoder(voicePathName);
				voicePlayer.stop();
			
				voicePlayer.start();
				audioManager.setMode(AudioManager.MODE_NORMAL);
				voicePlaying = true;
				new Thread(new Runnable() {
					public void run() {
						float total = (int) voiceSeconds;
						int progress = 0;
						float elapsedSeconds = 1;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = progress;
						progressHandler.sendMessage(msg);
						while (progress < 100 && voicePlaying) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							progress = (int) ((elapsedSeconds / total) * 100);
							progress = progress > 100 ? 100 : progress;
							Message msg1 = new Message();
							msg1.what = 1;
							msg1.obj = progress;
							progressHandler.sendMessage(msg1);
							elapsedSeconds += 1;
						}
					}
				}).start();
			}
		});
		// Shows whole seconds followed by a double quote; sendMessage removes the quote again.
		voiceTimeText.setText((int)(voiceSeconds) + "\"");
		voiceProgress.setVisibility(View.VISIBLE);
	}
	/**
	 * Cancels the tagged requests, stops playback and cancels both tasks, so no callback reaches
	 * views that are gone.
	 */
	@Override
	public void onDestroyView() {
		TApplication.getInstance().cancelPendingRequests(TAG);
		if (voicePlayer != null && voicePlayer.isRunning()) {
			voicePlayer.stop();
		}
		CommonUtils.cancelTask(voiceDownloadTask);
		CommonUtils.cancelTask(picUploadTask);
		super.onDestroyView();
	}

	/**
	 * The sensor is registered only while the fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Acts only while a clip is playing. A reading at the sensor's maximum range is taken as
	 * nothing near the phone and plays through the speaker; anything closer switches to earpiece
	 * mode.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(voicePlayer != null && voicePlayer.isRunning()){
		if (event.values[0] == proximitySensor.getMaximumRange()) {
			Toast.makeText(context, "扬声器模式", Toast.LENGTH_SHORT).show();
			audioManager.setMode(AudioManager.MODE_NORMAL);

		} else {
			Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 receivers, 2 subject, 3 picture preview (replaces the list), 6 album
		// (appends), 1005 camera, then 1007 for the edited photo, and 7 video.
		switch (requestCode) {
		case 1:
			// data is null when selection is cancelled, and the previous receivers are kept.
			if (data != null) {
				receivers = (ArrayList<Group>) data.getExtras().getSerializable("receiver_result");
				receiverText.setText("");
				receiverLayout.setVisibility(View.GONE);
				contactsView.setVisibility(View.VISIBLE);
				contactsView.setChildren(receivers);
				// If the selection came back empty, the receiver row is shown again in place of
				// the contacts widget.
				if(contactsView.getContactCount() == 0) {
					receiverLayout.setVisibility(View.VISIBLE);
					contactsView.setVisibility(View.GONE);
				}
			}
			break;
		case 2:
			if (data != null) {
				subjects = (ArrayList<Subject>) data.getExtras().getSerializable("subject_result");
				subjectText.setText(getCheckedSubjectName(subjects));
				subjectId = getCheckedSubjectId(subjects);
			}
			break;
		case 3:
			if (data != null) {
				ArrayList<String> tmpPicPaths = data.getExtras().getStringArrayList("pic_result");
				// The preview returns the complete remaining list, which replaces picPaths instead
				// of being appended.
				if(tmpPicPaths.size() < 1) {
					picLayout.setVisibility(View.GONE);
					picGrid.setVisibility(View.INVISIBLE);
					picPaths.clear();
					picUrls = "";
					picAdapter.setData(picPaths, false);
					fixGridHeight(picGrid);
					picAdapter.notifyDataSetChanged();
				} else {
					picLayout.setVisibility(View.VISIBLE);
					picGrid.setVisibility(View.VISIBLE);
					picPaths.clear();
					picUrls = "";
					picPaths.addAll(tmpPicPaths);
					fixGridHeight(picGrid);
					picAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1005:
			if (resultCode == Activity.RESULT_OK) {
				handleTakePhoto(data);
			}
			break;
		case 6:
			if (data != null) {
				ArrayList<String> picker_result = data.getStringArrayListExtra("picker_result");
				// An empty picker result clears every picture, including those chosen earlier; a
				// non-empty result is appended.
				if(picker_result.size() < 1) {
					picLayout.setVisibility(View.GONE);
					picGrid.setVisibility(View.INVISIBLE);
					picPaths.clear();
					picUrls = "";
					picAdapter.setData(picPaths, false);
				} else {
					picLayout.setVisibility(View.VISIBLE);
					picGrid.setVisibility(View.VISIBLE);
					picPaths.addAll(picker_result);
					fixGridHeight(picGrid);
					picAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1007:
			if (resultCode == Activity.RESULT_OK) {
				handleEditImage(data);
			}
			break;
			case 7:
				Logger.debug("video resultcode="+resultCode);
				// A blank path or missing data shows a toast that blames the microphone setting
				// and hides the video row.
				if (resultCode == Activity.RESULT_OK) {
					if(data != null) {
						String vFilePath = data.getStringExtra("pick_video_path");
						if(StringUtils.isBlank(vFilePath)) {
							Logger.warn("vFilePath is empty!!");
							videoLayout.setVisibility(View.GONE);
							Toast.makeText(context, "获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试", Toast.LENGTH_SHORT).show();
							videoState = -1;
						} else {
							videoState = 1;
							localVideoPath = vFilePath;
							showVideoThumbnail(vFilePath);
						}
					} else {
						videoState = -1;
						Logger.warn("PickVideoActivity take no dataF!!!");
						videoLayout.setVisibility(View.GONE);
						Toast.makeText(context, "获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					videoState = -1;
					videoLayout.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Makes a 96 by 96 micro thumbnail, saves it as a JPEG, and lets VideoCoverTask turn that into
	 * localVideoCover and show it. With no thumbnail the video is dropped from the form.
	 */
	private void showVideoThumbnail(String vFilePath) {
		Bitmap bitmap = createVideoThumbnail(vFilePath, 96, 96, MediaStore.Video.Thumbnails.MICRO_KIND);
		if(bitmap != null) {
			videoLayout.setVisibility(View.VISIBLE);
			String videoCoverPath = saveBitmapToFile(bitmap);
			localVideoCover = "";
			ArrayList<String> picTmpList=new ArrayList<String>();
			picTmpList.add(videoCoverPath);
			VideoCoverTask videoCoverTask = new VideoCoverTask(picTmpList, true);
			videoCoverTask.execute();
		}else {
			videoState = -1;
			Logger.warn("PickVideoActivity take no dataF!!!");
			videoLayout.setVisibility(View.GONE);
			Toast.makeText(context, "获取视频失败，有可能是麦克风功能被禁止，请手动设置后重试", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to a new timestamped file and returns its path,
	 * or null if writing throws IOException.
	 */
	public String saveBitmapToFile(Bitmap bitmap){
		File file = createImageFile();
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException  e) {
			e.printStackTrace();
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
	    return file.getAbsolutePath();
	}
	
	/**
	 * Built once and reused for both voice and video; each call sets a new delete listener bound
	 * to type.
	 */
	private Dialog optionDialog;
	/**
	 * type 1 means the voice clip and any other value means the video. Calling again while the
	 * dialog is showing closes it instead of showing it.
	 */
	public void showDeleteOptions(final int type){
		if(optionDialog == null) {
			optionDialog = new Dialog(getActivity(), R.style.NoFrameDialogStyle);
			optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			optionDialog.setContentView(R.layout.dialog_class_jxhd_edit);
			optionDialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = optionDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
		}
		String typeName;
		if(type == 1){
			typeName = "语音";
		}else{
			typeName = "视频";
		}
		optionDialog.getWindow().findViewById(R.id.tvEdit).setVisibility(View.GONE);
		((TextView)optionDialog.getWindow().findViewById(R.id.tvDel)).setText("删除"+typeName);
		optionDialog.getWindow().findViewById(R.id.tvDel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msg;
				if(type == 1){
					msg = "您确定删除该语音？";
				}else{
					msg = "您确定删除该视频？";
				}
				String clkName = "";
				if(type == 1){
					clkName = "SMDeleteAudioClick";
				}else{
					clkName = "SMDeleteVideoClick";
				}
				StatisticsLogger.getInstance(context).logClick(clkName, msg,"", "", "");
				final CommonDialog dialog = new CommonDialog(context, "提示消息", msg, "取消", "确定");
				dialog.setCancelable(true);
				dialog.setCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(dialog.isShowing()) {
							dialog.dismiss();
						}
						if(optionDialog.isShowing()){
							optionDialog.dismiss();
						}
					}
				});
				dialog.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clear runs only when the confirm dialog was still showing at the
						// time of the tap.
						if(dialog.isShowing()) {
							dialog.dismiss();
							if(type == 1){
								clearVoice();
							}else{
								clearVideo();
							}
						}
						if(optionDialog.isShowing()){
							optionDialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
		if(optionDialog.isShowing()){
			optionDialog.dismiss();
		}else{ 
			optionDialog.show();
	    }
	}
	@Override
	public void onClick(View v) {
		// A video tap plays the local file if there is one, otherwise the remote URL from edit
		// mode. Add video clears the previous video before picking, so cancelling the picker
		// leaves no video.
		switch (v.getId()) {
		case R.id.layout_receiver:
			StatisticsLogger.getInstance(context).logClick("SMPushHomeworkMessageReceiverClick", "", "", "", "");
			Intent it = new Intent(getActivity(), SelectSchoolContactActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("chooseReceivers", receivers);
			it.putExtras(b);
			startActivityForResult(it, 1);
			break;
		case R.id.layout_subject:
			StatisticsLogger.getInstance(context).logClick("SMPushSubjectClick", "选择科目", "", "", "");
			Intent intent = new Intent(context, SelectSubjectActivity.class);
			intent.putExtra("subject_result", subjects);
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_add_video:
			StatisticsLogger.getInstance(context).logClick("SMAddVideoBtn", "发视频", "", "", "");
			videoState =1;
			localVideoPath = "";
			videoUrl = "" ;
			pickVideo();
			break;
		case R.id.layout_add_pic:
			MobclickAgent.onEvent(context, "clickHomeworkPic");
			StatisticsLogger.getInstance(context).logClick("SMAddPictureBtn", "发图片", "", "", "");
			showPicPicker();
			break;
			
		case R.id.layout_video:
			StatisticsLogger.getInstance(context).logClick("SMVideoPlayClick", "", "", "", "");
			if (!TextUtils.isEmpty(localVideoPath)) {
				Intent videoIntent = new Intent(context, VideoPlayActivity.class);
				videoIntent.putExtra("url", localVideoPath);
				videoIntent.putExtra("title", "视频");
				startActivity(videoIntent);
			}else if (!TextUtils.isEmpty(videoUrl)) {
				Intent videoIntent = new Intent(context, VideoPlayActivity.class);
				videoIntent.putExtra("url", videoUrl);
				videoIntent.putExtra("title", "视频");
				startActivity(videoIntent);
			}
			break;
		}
	}

	/**
	 * While a finger is down the ScrollView is asked not to intercept, so holding the record
	 * button or dragging in the text box is not taken over as a scroll; lifting gives scrolling
	 * back.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			scrollView.requestDisallowInterceptTouchEvent(false);
		}else{
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
		switch (v.getId()) {
		case R.id.layout_add_voice:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				StatisticsLogger.getInstance(context).logClick("SMAddAudioBtn", "发语音", "", "", "");
				recordingPath = createVoiceFilePath();
				voicePlayer = new BackgroundEncoder(recordingPath);
				voicePlayer.stop();
				voiceTooShort = false;
				// recordState is static, so a second press during a recording does not start
				// another one.
				if (recordState != stateRecording){
					recordState = stateRecording;
					voiceSeconds = 0;
					showRecordDialog();
					try {
						if(voiceRecorder == null) {
							voiceRecorder = new AudioRecorder(recordingPath);
						}
						// The recorder runs on its own thread. The 500 ms sleep on the UI thread
						// gives it time to report a failed start through isFailed before the timer
						// thread begins.
						new Thread(voiceRecorder).start();
						voiceRecorder.setRecording(true);
						Thread.sleep(500);
						if (voiceRecorder.isFailed()) {
							if (recordDialog.isShowing()) {
								recordDialog.dismiss();
							}
							Toast.makeText(context, "录音启动失败，请检查软件权限", Toast.LENGTH_SHORT).show();
						} else {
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
				return true;
			case MotionEvent.ACTION_UP:
				// Recording stops on release. Under one second it shows the too-short toast and
				// drops the clip. Otherwise, unless the finger slid above the button, it waits 2 s
				// on the UI thread and then shows the clip. Example: releasing at 3.4 s shows 3
				// with a double quote.
				if (recordState == stateRecording){
					recordState = stateStopped;
					if (recordDialog.isShowing()) {
						recordDialog.dismiss();
					}
					voiceRecorder.setRecording(false);
					if (voiceSeconds < minRecordSeconds) {
						if(voiceRecorder != null && !voiceRecorder.isFailed()) {
							showShortVoiceToast();
						}
						recordState = stateIdle;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// voiceTooShort is true here only when the finger ended above the button,
						// and then the recording is dropped without a toast.
						if (!voiceTooShort) {
							try {
								Thread.sleep(2000);
								showVoiceMessage(recordingPath);
								volume = 0.0d;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					voiceTooShort = false;
					// Dropping the recorder makes the next press build a new AudioRecorder for its
					// new file path.
					voiceRecorder = null;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// Sliding above the button cancels the recording
				if(event.getY()>0){
					voiceTooShort = false;
				}else{
					voiceTooShort = true;
				}
				return true;
			default:
				return true;
			}
		// Returning false lets the EditText handle the touch itself, for focus, cursor and
		// selection.
		case R.id.edit_input:
			scrollView.requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()&MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_UP:
                	scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false ;
		}
		return true;
	}
		
	/**
	 * Prepares the picture at picIndex in the background: a remote URL is copied as it is, and a
	 * local file is compressed into the cache, falling back to the original path when compression
	 * returns an empty result. onPostExecute then hands that index to uploadPicture.
	 */
	private class PicUploadTask extends AsyncTask<Object, Void, Object>{
		int picIndex;
		public PicUploadTask(int index){
			picIndex = index;
		}
		@Override
		protected Object doInBackground(Object... params) {
			if(picPaths.get(picIndex).contains("http")){
				if(uploadPaths == null){
					uploadPaths = new ArrayList<String>();
				}
				uploadPaths.add(picPaths.get(picIndex));
			}else{
				String newPath = ImageCompressor.compressImageToCache(picPaths.get(picIndex), getActivity());
				if(uploadPaths == null){
					uploadPaths = new ArrayList<String>();
				}
				if(TextUtils.isEmpty(newPath)){
					uploadPaths.add(picPaths.get(picIndex));
				}else{
					uploadPaths.add(newPath);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			uploadPicture(picIndex);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The label counts from 1, so index 0 reads as the first picture.
			progressDialog.setMessage("正在上传第"+(picIndex+1)+"张图片");
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}
	/**
	 * Entries that are remote URLs skip the network; other entries are posted and their returned
	 * fileUrl is added to picUrls with commas. Next comes the following index, or the voice, video
	 * or send stage after the last one. Any failure ends the chain with an error, and a later
	 * confirm starts again from index 0 with picUrls and uploadPaths reset.
	 */
	private void uploadPicture(final int index) {
		if(uploadPaths.get(index).contains("http")){
			if (index+1 < picPaths.size()) {
				picUploadTask = new PicUploadTask(index + 1);
				picUploadTask.execute();
			}else{
				if(!TextUtils.isEmpty(localVoicePath)){
					uploadVoice();
				}else if(!TextUtils.isEmpty(localVideoPath)){
					startVideoUpload();
				}else{
					sendMessage();
				}
			}
		}else{
			File file = new File(uploadPaths.get(index));
			List<KeyValueEntry> params = new ArrayList<KeyValueEntry>();
			params.add(new KeyValueEntry("commandtype", "uploadFileData", 1));
			params.add(new KeyValueEntry("fileupload", file, 2));
			
			MultipartRequest req = new MultipartRequest(ApiConfig.uploadFileDataUrl,
					Request.Method.POST, params, true, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							Logger.info(TAG + ":response=" + response);
							if(response.optInt("ret") == 0) {
								if(TextUtils.isEmpty(picUrls)) {
									picUrls = response.optString("fileUrl");
								} else {
									picUrls += "," + response.optString("fileUrl");
								}
								if (index+1 < picPaths.size()) {
									picUploadTask = new PicUploadTask(index + 1);
									picUploadTask.execute();
								}else{
									if(!TextUtils.isEmpty(localVoicePath)){
										uploadVoice();
									}else if(!TextUtils.isEmpty(localVideoPath)){
										startVideoUpload();
									}else{
										sendMessage();
									}
								}
							} else {
								progressDialog.dismiss();
							ErrorHandler.showResponseError(response, context);
							}
						}
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							ErrorHandler.showRequestError(error, context);
						}
					});
			TApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	/**
	 * Runs on its own thread while recordState is recording, adding 0.2 to voiceSeconds every 200
	 * ms and asking the handler to refresh the icon. At the maximum it posts what 0, which stops
	 * the recording like a release but without the waits.
	 */
	private Runnable recordRunnable = new Runnable() {
		// Created with the fragment on the main thread, so its messages run on the UI thread,
		// where views can be touched.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Maximum recording length reached
					if (recordState == stateRecording){
						recordState = stateStopped;
						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}
						try {
							voiceRecorder.setRecording(false);
							// Setting voiceRecorder to null and the state to stopped means the
							// later ACTION_UP finds no recording in progress and does nothing.
							voiceRecorder = null;
							voiceTooShort = false;
							volume = 0.0;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (voiceSeconds < 1.0) {
							showShortVoiceToast();
							recordState = stateIdle;
						}else{
							showVoiceMessage(recordingPath);
						}
					}
					break;
				case 1:
					updateRecordIcon();
					break;
				default:
					break;
				}
			}
		};

		public void run() {
			voiceSeconds = 0;
			while (recordState == stateRecording) {
				// A maxRecordSeconds of 0 turns the length limit off.
				if (voiceSeconds >= maxRecordSeconds && maxRecordSeconds != 0) {
					handler.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						voiceSeconds += 0.2;
						if (recordState == stateRecording)
							handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
}
