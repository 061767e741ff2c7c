/*
 * Shows a class-monitoring screen where the user picks one of their permitted classes, then either
 * a camera to watch live or a recorded video to play back, with a paged comment thread for the
 * chosen device alongside. On creation it keeps only the user's classes found in
 * HomeActivity.bbzxClazzs and starts an audio service. 300 ms later, on the main handler, it sets
 * up the UniSwitch instance, attaches a remote render surface and sends a login body built from
 * info fetched for the current class's school. Background tasks fill per-class camera lists and
 * pages of recordings and comments, and post, delete or download items; the click listeners set
 * the current indices and device ids those tasks read. On destroy it sends two commands to the
 * switch if it was created.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.AudioDeviceAndroidService;
import com.huawei.Hmejni;
import com.huawei.videoengine.ViERenderer;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.BbzxComment;
import com.ralsarex.mobile72.js.data.model.BbzxRecordInfo;
import com.ralsarex.mobile72.js.data.model.BbzxSchoolLoginInfo;
import com.ralsarex.mobile72.js.data.model.CameraInfo;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DownFile;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.telnenix.api.school.android.ClientException;

import imssdk.UniSwitch;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BbzxMainPageActivity extends BaseActivity2 {

	static {
		// Runs once when the class is loaded, before any instance exists; libraries load in the
		// listed order, and a missing one throws UnsatisfiedLinkError, so the class cannot be
		// initialised.
		System.loadLibrary("FastKDCore");
		System.loadLibrary("FastFx");
		System.loadLibrary("HME-Audio");
		System.loadLibrary("HME-Video");
		System.loadLibrary("fastmedia");
		System.loadLibrary("sdp");
		System.loadLibrary("sipstack");
		System.loadLibrary("us");
	}
	
	/**
	 * Becomes true once a camera or a video has been picked; until then the video-record button
	 * and the back key will not switch to the comment panel.
	 */
	private boolean isCommentQuery;
	/**
	 * Together with deviceIdComment, identifies the device whose comments are shown; each pick
	 * compares against both to decide whether the comment list must be reset, and GetCommentTask
	 * sends both to the server.
	 */
	private String vcuIdComment;
	private String deviceIdComment;

	/**
	 * Built from the external storage path at class load; initParmas creates the folder, and
	 * strLogCmd points the native log at it.
	 */
	private static String logDir = Environment.getExternalStorageDirectory()+"/72ch/bbzx/log/";
	
	/**
	 * Log settings sent by initNvs2 with code 65540; its attribute values are passed through as
	 * they stand.
	 */
	private final String strLogCmd = "<log>"
			+"<log-switch path=\""+logDir+"\" max-size=\"1\" file-count=\"2\" level=\"3\" pause=\"0\">1</log-switch>"
			+"<base-module><audio max-size=\"1\">2</audio><video max-size=\"1\">2</video></base-module>"
			+"</log>";
	
	private static final int MSG_INIT_NVS = 0;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the activity, which
	 * is the main thread, so initNvs2 runs there and may add views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INIT_NVS) {
				initNvs2();
			}
		};
	};
	
	/**
	 * Both flags turn false once a page comes back with fewer than 10 items, which stops further
	 * page loads for that list.
	 */
	private boolean hasMoreComment = true;
	private boolean hasMoreVideo = true;
	/**
	 * 0 when the composer was opened from the give-comment button; otherwise the id of the comment
	 * row that was tapped. AddCommentTask copies it when a comment is submitted.
	 */
	private long parentCommentId;
	
	/**
	 * Position in orderClazzes and in cameras, which are kept in the same order.
	 */
	private int curClassIndex = 0;
	/**
	 * -1 until a grid item is tapped; it indexes the list cameras.get(curClassIndex).
	 */
	private int curCameraIndex = -1;
	private int curVideoIndex = -1;
	/**
	 * Both page counters are 1-based and name the next page to request; they advance only after a
	 * successful load.
	 */
	private int commentPage = 1;
	private int videoPage = 1;
	private List<BbzxComment> comments = new ArrayList<BbzxComment>();
	private List<BbzxRecordInfo> videos = new ArrayList<BbzxRecordInfo>();

	/**
	 * One map per entry of orderClazzes, appended together in initParmas, so popup row i is class
	 * orderClazzes.get(i).
	 */
	private ArrayList<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> cameraList = new ArrayList<Map<String, Object>>();

	private List<Clazz> orderClazzes = new ArrayList<Clazz>();
	/**
	 * One slot per class in orderClazzes; a slot stays null until GetCameraListTask fills it.
	 */
	private List<List<CameraInfo>> cameras = new ArrayList<List<CameraInfo>>();

	/**
	 * Task handles are kept so that CleanUtil.isAsynctaskFinished can be checked before another
	 * run is started.
	 */
	private AsyncTask<?, ?, ?> getCommentListTask;
	private AsyncTask<?, ?, ?> addCommentTask;
	private AsyncTask<?, ?, ?> getVideoListTask;
	private AsyncTask<?, ?, ?> videoTask;

	/* Views */
	private PopupWindow pwClass;
	private TextView tvClassName;
	private CommonFrame commentFrame;
	private ListView lvClasses;
	private ListView lvComments;
	private ListView lvVideos;
	private GridView gvCameras;
	private View contentView;
	private View llVideoList;
	private View llCommentList;
	/**
	 * Separate footer instances for the two lists, because a single View can have only one parent.
	 */
	private View mFooterView;
	private View mFooterView1;

	private SimpleAdapter classAdapter;
	private SimpleAdapter cameraAdapter;
	private CommetAdapter commentAdapter;
	private VideoAdapter videoAdapter;
	
	/**
	 * Set when the give-comment button opens the composer and cleared when cleanPopWindows hides
	 * it; panel switches use it to re-show or hide the composer along with the comment panel.
	 */
	private boolean hasCommentClick;
	
	/**
	 * Null until initNvs2 runs; startPlay and GetSchoolLoginInfoTask need it set, and onDestroy
	 * checks it.
	 */
	public UniSwitch uniSwitch;
	public Hmejni jni;
	
	@Override
	protected void initParmas() {
		// The log folder must exist before initNvs2 passes it to the native log setup.
		File destDir = new File(logDir);
		if (!destDir.exists())
			destDir.mkdirs();
		// Keeps the user's classes in their original order, matching each id, turned into a
		// String, against the allowed list. Example: classes 11, 12, 13 with allowed {"13","11"}
		// give orderClazzes [11, 13].
		for (int i = 0; i < ChmobileApplication.mUser.clazz.size(); i++) {
			if(checkClass(ChmobileApplication.mUser.clazz.get(i).id+""))
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("class_name", ChmobileApplication.mUser.clazz.get(i).name);
				classList.add(map);
				orderClazzes.add(ChmobileApplication.mUser.clazz.get(i));
			}
		}
		
		curClassIndex = 0;
		
		// Starts the audio service now; the native setup follows later through the handler.
		initNvs();
		
	}        

	@Override
	protected void setMainView() {
		setContentView(R.layout.bbzx_main_page);
	}

	@Override
	protected void initView() {
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mFooterView1 = getLayoutInflater().inflate(R.layout.listview_footer, null);

		// A null or empty input becomes "". Whitespace-only input is rejected, and the 140 limit
		// counts the untrimmed text, so "  hi  " passes with length 6. A submit made while an
		// earlier AddCommentTask is still running is ignored.
		commentFrame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {
			@Override
			public void onCommit(String content) {
				if (TextUtils.isEmpty(content))
					content = "";
				if (content.trim().length() == 0)
					AlertUtil.showText(context, "不可全为空白字符!");
				else if (content.length() > 140) {
					AlertUtil.showText(context, "长度不可超过140");
				} else {
					if (CleanUtil.isAsynctaskFinished(addCommentTask))
						addCommentTask = new AddCommentTask(content, parentCommentId).execute();
				}
			}
		});
		llVideoList = findViewById(R.id.ll_video_list);
		llCommentList = findViewById(R.id.ll_comment_list);
		lvVideos = (ListView) findViewById(R.id.list);
		lvComments  = (ListView) findViewById(R.id.comment_list);
		gvCameras = (GridView) findViewById(R.id.grid);
		tvClassName = (TextView) findViewById(R.id.class_name);
		contentView = LayoutInflater.from(context).inflate(R.layout.bbzx_pop_class_list, null);
		lvClasses = (ListView) contentView.findViewById(R.id.list);
		// The popup width is 210 dp, converted to pixels for the current screen.
		pwClass = new PopupWindow(contentView, getPx(210), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void setView() {
		// Each row gets a click listener that captures its position. Tapping a row closes the
		// popup, switches the current class and shows its cameras. GetCameraListTask adds one null
		// slot per class before fetching, so an index at or past the size means that fill has not
		// begun. A slot that is still null reaches setCameraList, which shows the no-camera
		// message.
		classAdapter = new SimpleAdapter(context, classList,
				R.layout.bbzx_class_list_item,
				new String[] {"class_name" },
				new int[] { R.id.class_name }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pwClass.dismiss();
						curClassIndex = position;
						tvClassName.setText(orderClazzes.get(curClassIndex).name);
						if(cameras.size()>curClassIndex){
							setCameraList(cameras.get(curClassIndex));
						}else{
							AlertUtil.showText(context, "班级较多，摄像头信息仍在加载中...");
						}
					}
				});
				return v;
			}
		};
		lvClasses.setAdapter(classAdapter);
		
		// The height of 81 is in raw pixels; unlike the popup width, it is not passed through
		// getPx.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 81);
		commentFrame.setLayoutParams(params);
		((FrameLayout) findViewById(R.id.fl_whole)).addView(commentFrame);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.give_comment).setOnClickListener(this);

		findViewById(R.id.class_name).setOnClickListener(this);
		findViewById(R.id.arrow).setOnClickListener(this);
		findViewById(R.id.my_class).setOnClickListener(this);
		findViewById(R.id.video_record).setOnClickListener(this);

		// Footers are added before setAdapter, as older Android versions require.
		lvVideos.addFooterView(mFooterView);
		videoAdapter = new VideoAdapter();
		lvVideos.setAdapter(videoAdapter);
		// The video list loads more pages when its footer row is clicked; the comment list instead
		// loads more from onScrollListener.
		lvVideos.setOnItemClickListener(listener);

		lvComments.addFooterView(mFooterView1);
		commentAdapter = new CommetAdapter();
		lvComments.setAdapter(commentAdapter);
		lvComments.setOnScrollListener(onScrollListener);

		cameraAdapter = new SimpleAdapter(context, cameraList, R.layout.bbzx_camera_list_item,
				new String[] { "camera_name" },
				new int[] { R.id.camera_name });
		gvCameras.setAdapter(cameraAdapter);
		gvCameras.setOnItemClickListener(cameraItemListener);
	}

	@Override
	public void onClick(View v) {
		// The class name and the arrow both toggle the camera grid. The video-record button swaps
		// the video list and the comment panel, but goes back to comments only after a device was
		// chosen, and the composer follows the comment panel if it was opened. The class popup
		// drops down 70 dp to the left of its anchor.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.class_name:
			if (gvCameras.getVisibility() == View.GONE) {
				gvCameras.setVisibility(View.VISIBLE);
			} else {
				gvCameras.setVisibility(View.GONE);
			}
			break;
		case R.id.arrow:
			if (gvCameras.getVisibility() == View.GONE) {
				gvCameras.setVisibility(View.VISIBLE);
			} else {
				gvCameras.setVisibility(View.GONE);
			}
			break;
		case R.id.video_record:
			if (llVideoList.getVisibility() != View.VISIBLE) {
				llVideoList.setVisibility(View.VISIBLE);
				llCommentList.setVisibility(View.INVISIBLE);
				if(hasCommentClick){
					commentFrame.hideFrame();
				}
			}else{
				if(isCommentQuery){
					llCommentList.setVisibility(View.VISIBLE);
					llVideoList.setVisibility(View.INVISIBLE);
					if(hasCommentClick){
						commentFrame.showFrame();
					}
				}
			}
			break;
		case R.id.my_class:
			if (!pwClass.isShowing()) {
				pwClass.showAsDropDown(v, -getPx(70), 0);
			} else {
				pwClass.dismiss();
			}
			break;
		case R.id.give_comment:
			// A comment started from this button carries parent id 0, not the id of a tapped
			// comment.
			parentCommentId = 0;
			commentFrame.showFrame();
			hasCommentClick=true;
			findViewById(R.id.give_comment).setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	protected void getData() {
		// Camera lists are requested whatever the network state; without a connected Wi-Fi
		// network, an indicator appears and fades out.
		new GetCameraListTask().execute();
		
		if (!isWifiActive()) {
			TextView tv = (TextView) findViewById(R.id.wifi_indi);
			tv.setVisibility(View.VISIBLE);
			tv.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
		}
	}
	
	/**
	 * Linear scan with an exact string match; it returns false when HomeActivity.bbzxClazzs is
	 * empty.
	 */
	private boolean checkClass(String classid) {
		boolean flag = false;
		for (int i = 0; i < HomeActivity.bbzxClazzs.length; i++) {
			if (classid.equals(HomeActivity.bbzxClazzs[i])) {
				flag=true;
				break;
			}
		}
		return flag;
	}

	/**
	 * True only if some network whose type name is exactly "WIFI" reports itself connected; it
	 * returns false when the service or the list is null.
	 */
	public boolean isWifiActive() {
		Context mContext=context;
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                        for (int i = 0; i < info.length; i++) {
                                if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                                        return true;
                                }
                        }
                }
        }
        return false;
}
	/**
	 * Multiplies by screen density and truncates toward zero; at density 1.5, 210 dp gives 315 px
	 * and 70 dp gives 105 px.
	 */
	private int getPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	/**
	 * Rebuilds the grid model so that grid position i matches camList index i, which
	 * cameraItemListener relies on. A null list shows a message and leaves the model empty; the
	 * grid is forced visible only when at least one camera is added.
	 */
	private void setCameraList(List<CameraInfo> camList) {
		cameraList.clear();
		if (camList == null) {
			AlertUtil.showText(context, "暂时没有摄像头信息！");
			return;
		}
		for (int i = 0; i < camList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("camera_name", camList.get(i).deviceName);
			cameraList.add(map);
			cameraAdapter.notifyDataSetChanged();
			if (gvCameras.getVisibility()!=View.VISIBLE) {
				gvCameras.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Type 0 plays the selected camera live, using curClassIndex and curCameraIndex; any other
	 * type plays back the recording at curVideoIndex. Each builds an XML body and sends it through
	 * uniSwitch, so initNvs2 must already have run.
	 */
	private void startPlay(int type) {
		if (type == 0) { //播放
			CameraInfo camInfo = cameras.get(curClassIndex).get(curCameraIndex);
			
			String requestBodyStr1 = "<BODY_INFO>"
					+ "<DevID>" + camInfo.vcuId + "</DevID>"
					+ "<CameraID>" + camInfo.deviceId + "</CameraID>"
					+ "<LinkMode>0</LinkMode>"
					+ "<Definition>0</Definition>"
					+ "<WindowsHandle>7891011</WindowsHandle>"
					+ "<LocalHandle>123561</LocalHandle>"
					+ "</BODY_INFO>";
			
			uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}",
					5, requestBodyStr1);
		} else { //回放
			BbzxRecordInfo videoInfo = videos.get(curVideoIndex);
			
			String requestBodyStr2 = "<BODY_INFO>"
					+ "< ContentID >"+videoInfo.contentId +"</ ContentID >"
					+"<CameraID>"+videoInfo.deviceId+"</CameraID>"
					+"< BeginTime>"+videoInfo.recordStartTime +"< /BeginTime>"
					+"< EndTime>"+ videoInfo.recordEndTime+  "< /EndTime>"
					+ "< Location >1</ Location >"
					+"< Definition >0</ Definition >"
					+"<WindowsHandle>7891011</WindowsHandle>"
					+ "<LocalHandle>123561</LocalHandle>"
					+ "</BODY_INFO>";
			
			uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}",
					10, requestBodyStr2);
		}
		
	}

	/**
	 * The footer is the row after the last adapter item: with 10 videos, rows 0 to 9 are records
	 * and row 10 is the footer, so position equals getCount() exactly for it.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (position == videoAdapter.getCount()) {// footer
				if (hasMoreVideo) {
					if (CleanUtil.isAsynctaskFinished(getVideoListTask))
						getVideoListTask = new GetVideoListTask().execute();
					else
						AlertUtil.showText(context, "正在加载，请稍等...");
				} else {
					AlertUtil.showText(context, "没有更多了");
				}
			} else {
				curVideoIndex = position;
				isCommentQuery = true;
				// The comparison runs before the ids are overwritten. Only a different device
				// clears the comments and reloads from page 1; picking the same device again keeps
				// the loaded pages.
				boolean deviceChanged = !TextUtils.equals(videos.get(position).vcuId, vcuIdComment)||!TextUtils.equals(videos.get(position).deviceId, deviceIdComment);
				vcuIdComment = videos.get(curVideoIndex).vcuId;
				deviceIdComment = videos.get(curVideoIndex).deviceId;
				llVideoList.setVisibility(View.INVISIBLE);
				llCommentList.setVisibility(View.VISIBLE);
				if(hasCommentClick){
					commentFrame.showFrame();
				}
				if(deviceChanged){
					comments.clear();
					commentPage = 1;
					hasMoreComment = true;
					commentAdapter.notifyDataSetChanged();
					getCommentListTask = new GetCommentTask().execute();
				}
				startPlay(1);
			}
		}
	};
	
	/**
	 * Same flow as the video list, for a live camera in the current class: it hides the grid,
	 * records the device, reloads comments only on a device change, then plays.
	 */
	private AdapterView.OnItemClickListener cameraItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			gvCameras.setVisibility(View.GONE);
			curCameraIndex = position;
			isCommentQuery = true;
			CameraInfo selectedCam = cameras.get(curClassIndex).get(curCameraIndex);
			boolean deviceChanged = !TextUtils.equals(selectedCam.vcuId, vcuIdComment)||!TextUtils.equals(selectedCam.deviceId, deviceIdComment);
			vcuIdComment = cameras.get(curClassIndex).get(curCameraIndex).vcuId;
			deviceIdComment = cameras.get(curClassIndex).get(curCameraIndex).deviceId;
			llCommentList.setVisibility(View.VISIBLE);
			llVideoList.setVisibility(View.INVISIBLE);
			if(hasCommentClick){
				commentFrame.showFrame();
			}
			if(deviceChanged){
				comments.clear();
				commentPage = 1;
				hasMoreComment = true;
				commentAdapter.notifyDataSetChanged();
				getCommentListTask = new GetCommentTask().execute();
			}
			startPlay(0);
		}
		
	};
	
	

	/**
	 * All three row buttons share one listener. It reads the row position from the tag that
	 * getView sets on the row root, so each button must be a direct child of that root.
	 */
	private class VideoAdapter extends BaseAdapter {

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curVideoIndex = (Integer) ((View) v.getParent()).getTag();
				switch (v.getId()) {
				case R.id.watch: {
					startPlay(1);
					break;
				}
				case R.id.download: {
					// A download passes record id 0 because only a delete uses the id; the
					// download reads its record through curVideoIndex.
					videoTask = new VideoWorkTask(1, 0).execute();
					break;
				}
				case R.id.delete: {
					videoTask = new VideoWorkTask(0,videos.get(curVideoIndex).id).execute();
					break;
				}
				default:
					break;
				}
			}
		};
		/**
		 * Holds the record most recently bound in getView.
		 */
		private BbzxRecordInfo record;

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)
				v = LayoutInflater.from(context).inflate(R.layout.bbzx_video_list_item, null);
			record = videos.get(position);

			TextView themeTv = (TextView)v.findViewById(R.id.camera_name);
			themeTv.setText(record.recordName);
			TextView topicTv = (TextView)v.findViewById(R.id.camera_name_2);
			topicTv.setText(record.deviceName);
			TextView classTv = (TextView)v.findViewById(R.id.upload_time);
			classTv.setText("时间："+record.recordCommitTime+"  大小："+record.recordSize);
			
			// The delete button appears only on records whose userId matches the signed-in user.
			if (record.userId==ChmobileApplication.fetchMyselfId()) {
				v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			}else{
				v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			}
			
			// The position tag is what the button listener reads through getParent().
			v.setTag(position);
			v.findViewById(R.id.watch).setOnClickListener(onClickListener);
			v.findViewById(R.id.delete).setOnClickListener(onClickListener);
			v.findViewById(R.id.download).setOnClickListener(onClickListener);
			return v;
		}
	}

	/**
	 * Each comment row tags its content view with the comment's id; tapping it makes that comment
	 * the parent of the next submitted comment and opens the composer.
	 */
	private class CommetAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)
				v = LayoutInflater.from(context).inflate(R.layout.bbzx_comment_list_item, null);
			
			((TextView) v.findViewById(R.id.nickname)).setText(comments.get(position).srcUserName);
			((TextView) v.findViewById(R.id.time)).setText(comments.get(position).createdAt);
			((TextView) v.findViewById(R.id.content)).setText(comments.get(position).content);
			v.findViewById(R.id.content).setTag(comments.get(position).id);
			v.findViewById(R.id.content).setOnClickListener(onClickListener);

			return v;
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentCommentId = (Long) v.getTag();
				commentFrame.showFrame();
			}
		};

	}

	/**
	 * Returns true when it closed the class popup or the composer, so the back key can consume the
	 * press. Closing the composer also clears hasCommentClick and restores the give-comment
	 * button.
	 */
	private boolean cleanPopWindows() {
		boolean isClean = false;
		if (pwClass.isShowing()) {
			isClean = true;
			pwClass.dismiss();
		}
		if (commentFrame.isShown()) {
			isClean = true;
			commentFrame.hideFrame();
			hasCommentClick=false;
			findViewById(R.id.give_comment).setVisibility(View.VISIBLE);
		}
		return isClean;
	}

	/**
	 * Back first closes open overlays. Next, if the video list is covering a chosen device's
	 * comments, it returns to the comments and hides the composer if it was opened. Only after
	 * that does it fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 回退键
			if (cleanPopWindows()) {
				return true;
			} else if (llVideoList.getVisibility() == View.VISIBLE&&isCommentQuery) {
				llVideoList.setVisibility(View.INVISIBLE);
				llCommentList.setVisibility(View.VISIBLE);
				if (hasCommentClick) {
					commentFrame.hideFrame();
				}
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page once the last row is in view. totalItemCount 1 means only the
			// footer exists, so an empty list never starts a load here; the first page comes from
			// a device pick. Example: 10 comments plus the footer give 11 rows, and with rows 3 to
			// 10 visible, 3+8 ≥ 11 starts a load.
			if ((firstVisibleItem + visibleItemCount >= totalItemCount)
					&& totalItemCount != 1) { // 滑到底部了
				if (hasMoreComment
						&& CleanUtil.isAsynctaskFinished(getCommentListTask)) {
					getCommentListTask = new GetCommentTask().execute();
				}
			}
		}
	};

	/**
	 * Reserves one null slot per class so that set(i) can place results by index. The first class
	 * whose query returns null, or any exception, ends the task with false, leaving later slots
	 * null. On success the first class's cameras are shown.
	 */
	private class GetCameraListTask extends
			AsyncTask<Void, Void, Boolean> { // 将所有班级的摄像头信息一次性存入cameras

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				for (int i = 0; i < orderClazzes.size(); i++) {
					cameras.add(null); // 创建空的引用以便之后存取
				}
				for (int i = 0; i < orderClazzes.size(); i++) {
					List<CameraInfo> camList = getApi().queryClassDevice(context, orderClazzes.get(i).id);
					if (camList == null) // 获取失败
						return false;
					cameras.set(i, camList);
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在获取摄像头列表...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result) {
				setCameraList(cameras.get(0));
			} else {
				AlertUtil.showText(context, "获取摄像头列表失败，请检查网络后再试");
			}
		}
	}

	/**
	 * Requests page commentPage, in pages of 10, for the device in vcuIdComment and
	 * deviceIdComment; a ClientException yields null and a failure toast.
	 */
	private class GetCommentTask extends AsyncTask<Void, Void, List<BbzxComment>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mFooterView1.findViewById(R.id.rectangleProgressBar).setVisibility(View.VISIBLE);
			((TextView) mFooterView1.findViewById(R.id.ask_for_more)).setText("正在加载评论...");
		}

		@Override
		protected List<BbzxComment> doInBackground(Void... params) {
			List<BbzxComment> commentList = null;
			try {
				commentList = getApi().bbzxGetComments(context,vcuIdComment,deviceIdComment, commentPage, 10);
			} catch (ClientException e) {
				e.printStackTrace();
			}

			return commentList;
		}

		@Override
		protected void onPostExecute(List<BbzxComment> result) {
			super.onPostExecute(result);
			mFooterView1.findViewById(R.id.rectangleProgressBar).setVisibility(View.INVISIBLE);
			((TextView) mFooterView1.findViewById(R.id.ask_for_more)).setText("更多...");
			
			if (result != null) {
				// Page 1 replaces the list instead of appending, so a reload after a device change
				// does not keep old rows. Example: 25 comments arrive as 10, 10 and 5, after which
				// hasMoreComment is false and commentPage is 4.
				if (commentPage == 1) {
					comments.clear();
				}
				commentPage++;
				if (result.size() < 10) {
					hasMoreComment = false;
				}
				comments.addAll(result);
				commentAdapter.notifyDataSetChanged();
			} else {
				AlertUtil.showText(context, "加载评论失败，请检查网络");
			}
		}
	}

	/**
	 * Copies the text and parent id when created, so later taps cannot change a request already in
	 * flight.
	 */
	private class AddCommentTask extends AsyncTask<Void, Void, Result> {
		private String content;
		private long parentCommentId;

		public AddCommentTask(String content, long parentCommentId) {
			this.content = content;
			this.parentCommentId = parentCommentId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				// The comment is posted against the camera at curClassIndex and curCameraIndex,
				// not against the ids in vcuIdComment and deviceIdComment.
				CameraInfo cam = cameras.get(curClassIndex).get(curCameraIndex);
				result = getApi().bbzxAddComment(context, cam.vcuId,cam.deviceId, content, parentCommentId);
			} catch (ClientException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (result != null) {
				// A result code of 1 is reported as success; any other code shows the server's
				// desc text.
				if (result.result == 1) {
					AlertUtil.showText(context, "提交成功");
				} else
					AlertUtil.showText(context, result.desc);
			} else {
				AlertUtil.showText(context, "提交失败，请检查网络连接");
			}
		}
	}

	private class GetVideoListTask extends
			AsyncTask<Void, Void, List<BbzxRecordInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
		}

		@Override
		protected List<BbzxRecordInfo> doInBackground(Void... params) {
			List<BbzxRecordInfo> record = null;
			try {
				// Fetches the current class's recordings in pages of 10 and appends them;
				// videoPage advances only on success.
				record = getApi().bbzxQueryRecord(context, orderClazzes.get(curClassIndex).id, videoPage, 10);
			} catch (ClientException e) {
				e.printStackTrace();
			}

			return record;
		}

		@Override
		protected void onPostExecute(List<BbzxRecordInfo> result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (result != null) {
				videoPage++;
				if (result.size() < 10) {
					hasMoreVideo = false;
				}
				
				videos.addAll(result);
				videoAdapter.notifyDataSetChanged();
			} else {
				AlertUtil.showText(context, "网络连接错误");
			}
		}
	}

	/**
	 * type chooses both the progress text, from msg[type], and the action: 0 deletes the record
	 * recordId, 1 downloads the video at curVideoIndex.
	 */
	private class VideoWorkTask extends AsyncTask<Void, Void, Object> {
		private String[] msg = { "正在提交...", "正在下载..." };
		private long recordId;
		private int type = -1;

		public VideoWorkTask(int type, long recordId) {
			this.recordId = recordId;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage(msg[type]);
			mProgressDialog.show();
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result = null;
			try {
				switch (type) {
				case 0:
					result = getApi().bbzxDeleteRecord(context, recordId);
					break;
				case 1:
					
					// Without mounted external storage, a download ends with false, which shows
					// the download-failed message.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						AlertUtil.showText(context, "sd卡无法识别或不存在！");
						return false;
					}
					File path = new File(
							Environment.getExternalStorageDirectory()
									+ "/72ch/bbzx/");
					if (!path.exists()) {
						path.mkdirs();
					}
					// The saved file name is the record name plus ".mp4"; a name that resolves
					// outside the target folder is refused before any download starts.
					String fileName = videos.get(curVideoIndex).recordName + ".mp4";
					if (!isInsideDir(path, fileName)) {
						return false;
					}
					// onPostExecute casts this result to Boolean, so downfile must yield a Boolean
					// here.
					result = new DownFile().downfile(
							videos.get(curVideoIndex).recordPath,
							Environment.getExternalStorageDirectory()
									+ "/72ch/bbzx/",
							fileName);
					
					break;
				}
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				switch (type) {
				case 0: {
					Result r = (Result) result;
					if (r.result == 1)
						AlertUtil.showText(context, "删除成功");
					else
						AlertUtil.showText(context, r.desc);
					break;
				}
				case 1: {
					boolean result1 = (Boolean) result;
					if (result1) {
						AlertUtil.showText(context, "下载成功,请到sdcard中/72ch/bbzx目录下查看");
						
					} else {
						AlertUtil.showText(context, "下载失败");
					}
					break;
				}
				}
			} else {
				AlertUtil.showText(context, "网络连接错误");
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links, and the trailing separator keeps a sibling such as
	 * "bbzx2" from matching "bbzx". Example: with dir /sdcard/72ch/bbzx, "a.mp4" gives true and
	 * "../a.mp4" gives /sdcard/72ch/a.mp4, which is false; an IOException also gives false.
	 */
	private static boolean isInsideDir(File dir, String name) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return new File(dir, name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts the audio device service, then posts MSG_INIT_NVS 300 ms later; onDestroy removes
	 * that message if it is still pending.
	 */
	private void initNvs() {
		Intent intent = new Intent(context, AudioDeviceAndroidService.class);
		startService(intent);
		handler.sendEmptyMessageDelayed(MSG_INIT_NVS, 300);
	}

	/**
	 * Gets the singleton, initialises it, loads the service components, subscribes to
	 * notifications, sets the work directory and log settings, creates the renderers and adds the
	 * remote surface to fl_video, in that order. Only then does it request login info.
	 */
	private void initNvs2() {
		jni = new Hmejni();
		uniSwitch = UniSwitch
				.getInstance();

		uniSwitch.initializeFrame();

		// Components are loaded from the lib folder under the app's data directory, the parent of
		// getFilesDir().
		String strCommSvrPath = getFilesDir().getParent() + "/lib/";

		uniSwitch.loadComponent(strCommSvrPath + "libSipStackService.so");
		uniSwitch.loadComponent(strCommSvrPath + "libSubService.so");
		uniSwitch.loadComponent(strCommSvrPath + "libRegService.so");
		uniSwitch.loadComponent(strCommSvrPath + "libMediaService.so");
		uniSwitch.loadComponent(strCommSvrPath + "libSipCommonService.so");
		uniSwitch.loadComponent(strCommSvrPath + "libNVSService.so");

		uniSwitch.subNotify(
				"{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}",
				4097);

		String workingPathSetting = "<system-settings><work-dir>/data/data/com.ralsarex.mobile72.js</work-dir></system-settings>";
		uniSwitch.executeCommand("{79A93AC2-47E8-4985-A75B-7EC4C79C0FD0}",
				65536, workingPathSetting);
		uniSwitch.executeCommand("{79A93AC2-47E8-4985-A75B-7EC4C79C0FD0}",
				65540, strLogCmd);
		// creates local render
		ViERenderer.CreateLocalRenderer(context);

		// creates remote render
		SurfaceView remoteSurface = ViERenderer.CreateRenderer(context, true);
		jni.setRmtSurface(remoteSurface);
		((FrameLayout) findViewById(R.id.fl_video)).addView(remoteSurface);
		
		new GetSchoolLoginInfoTask().execute();
	}
	
	/**
	 * Looks up login info for the school of the class at curClassIndex. On success it sends a body
	 * with server, domain, credentials, local address and screen size through uniSwitch with code
	 * 1; a failure shows a network error toast.
	 */
	private class GetSchoolLoginInfoTask extends AsyncTask<Void, Void, BbzxSchoolLoginInfo>{
		@Override
		protected BbzxSchoolLoginInfo doInBackground(Void... params) {
			BbzxSchoolLoginInfo result = null;
			try {
				result = getApi().bbzxQueryLoginInfo(context, orderClazzes.get(curClassIndex).school.id);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(BbzxSchoolLoginInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				String requestBodyStr = "<BODY_INFO>"
						// 服务器
						+ "<ServerIP>"
						+ result.server
						+ "</ServerIP>"
						// 服务器端口
						+ "<ServerPort>5060</ServerPort>"
						// 登录域
						+ "<LoginDomain>"
						+ result.domain
						+ "</LoginDomain>"
						// 登陆名
						+ "<LoginName>"
						+ result.userName
						+ "</LoginName>"
						// 密码
						+ "<Password>"
						+ result.password
						+ "</Password>"
						// 客户端类型
						+ "<ClientType>2</ClientType>"
						// 界面语言
						+ "<Language>1</Language>"
						// 本机IP：保存本机的IP地址
						+ "<LocalIP>"
						+ getLocalIpAddress()
						+ "</LocalIP>"
						// 屏幕宽度：保存屏幕宽度
						+ "<ScreenWidth>"
						+ getResources().getDisplayMetrics().widthPixels
						+ "</ScreenWidth>"
						// 屏幕高度：屏幕的高度
						+ "<ScreenHeight>"+getPx(170)+"</ScreenHeight>"
						+ "</BODY_INFO>";

				uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}",
						1, requestBodyStr);
			} else {
				AlertUtil.showText(context, "网络连接错误");
			}
		}
		
		/**
		 * Returns the first non-loopback address of the first interface that has one, which may be
		 * IPv4 or IPv6; it returns null when none exists or when listing interfaces fails.
		 */
		public String getLocalIpAddress(){ 
			try {
				for (Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							return inetAddress.getHostAddress().toString();
						}
					}
						
				}
			} catch (SocketException e) {
				
			}
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a still-pending setup message, so initNvs2 cannot run after the activity is
		// destroyed.
		handler.removeMessages(MSG_INIT_NVS);
		// Both commands are sent before super.onDestroy, and only if uniSwitch has been set by
		// initNvs2.
		if (uniSwitch != null) {
			uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}",
					4, "<BODY_INFO>< BusinessID >"+1+"</ BusinessID></BODY_INFO>");
			
			uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}",
					4, "<BODY_INFO>< BusinessID >"+0+"</ BusinessID></BODY_INFO>");
		}
		
		super.onDestroy();
	}
}
