/*
 * Runs a school video screen: it lists the user's schools, shows each school's cameras for live
 * viewing, pages through recordings to play, download or delete, and shows a paged comment thread
 * for the selected device. Setup builds the school list from the user's classes, collects local
 * IPv4 addresses, starts the audio service and starts the UniSwitch engine 300 ms later through
 * handler. Choosing a camera or recording calls stopBusinessAndlogin, which plays at once when
 * already logged into that school, or fetches login info and tries each local IP in turn. The
 * engine callback never touches views; it posts messages to handler, which then retries the login
 * or calls startPlay. Paging, the selected school, camera and video, and the comment target all
 * live in shared fields that the AsyncTask callbacks read and update.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.ralsarex.mobile72.js.data.model.School;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DownFile;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase.OnRefreshListener;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;

import imssdk.IUniSwitchCallBack;
import imssdk.UniSwitch;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BbzxMainPageActivity extends BaseActivity2 {

    /**
     * Message codes for handler. MSG_INIT_NVS is posted with a delay by initNvs, MSG_PLAY after a
     * successful login or when the school is already logged in, MSG_NOT_ON when live play reports
     * an error, and MSG_LOGIN_AGAIN after a failed login so the next local IP is tried.
     */
    private static final int MSG_INIT_NVS = 0;
    private static final int MSG_PLAY = 1;
    private static final int MSG_NOT_ON = 2;
    private static final int MSG_LOGIN_IN = 3;
    private static final int MSG_LOGIN_AGAIN = 4;

    // 布局相关
    private View llVideoList;
    private View llCommentList;
    private PullToRefreshListView lvVideos;
    private PullToRefreshListView lvComments;
    private GridView gvCameras;
    private TextView tvSchoolName;
    private View vVideo;
    private CommonFrame commentFrame;
    private TextView tvCommentCount;
    private ListView lvClasses;
    private PopupWindow pwClass;
    private View contentView;
    private View mFooterView;
    private View mFooterView1;

    // video view
    private SurfaceView surfaceView;

    // list相关
    private VideoAdapter videoAdapter;
    private CommetAdapter commentAdapter;
    private SimpleAdapter classAdapter;
    private SimpleAdapter cameraAdapter;

    // 服务器类中的参数
    public UniSwitch uniSwitch;
    public Hmejni jni;
    /**
     * Digits taken from the last 4100 notification that had a "TaskID". An empty value means no
     * stream to stop, and stopBusiness then sends nothing.
     */
    private String businessId = "";
    /**
     * -1 before any selection, 0 for a live camera, 1 for a recording; startPlay, controlComment
     * and the 4100 error alert all branch on it.
     */
    private int playType = -1;
    /**
     * Non-loopback IPv4 addresses from getLocalIpv4Address, offered to loginNVS in this order as
     * the LocalIP value.
     */
    private List<String> ips = new ArrayList<String>();
    /**
     * Local IP that last logged in successfully, reused by later logins; cleared on a failed login
     * so the retry takes the next entry of ips.
     */
    private String usefulIp;
    /**
     * Next index into ips. loginNVS post-increments it after using an address, so after a success
     * the address used sits at curIpIndex - 1. Reset to 0 at the start of each login task.
     */
    private int curIpIndex = 0;
    /**
     * Kept so MSG_LOGIN_AGAIN can retry loginNVS with the same credentials.
     */
    private BbzxSchoolLoginInfo schoolInfo;

    // 其它参数
    private boolean isFirstGetdata = true;
    /**
     * True while the comment box is open and not yet submitted or dismissed; controlComment
     * reopens the box when the comment panel returns.
     */
    private boolean hasCommentClick;
    private boolean hasMoreComment = true;
    private boolean hasMoreVideo = true;
    /**
     * Only the first tap on video_record starts a video list fetch; later pages come from
     * pull-to-refresh or the list footer.
     */
    private boolean hasRequireRecord = false;
    /**
     * Index shared by orderSchools, schoolNameList and cameras, which are built in parallel.
     */
    private int curSchoolIndex = 0;
    /**
     * Index into cameras.get(curSchoolIndex); set by a tap in the camera grid.
     */
    private int curCameraIndex = -1;
    /**
     * Index into videos; set from a row click or from a row button's tag.
     */
    private int curVideoIndex = -1;
    private boolean isCommentQuery;
    /**
     * Id of the school whose login info was last fetched, or -1 when none is known or every IP
     * failed. stopBusinessAndlogin compares it to skip a repeated login.
     */
    private long curSchoolId = -1;
    /**
     * Next 1-based page to request; every request asks for 10 rows.
     */
    private int commentPage = 1;
    private int videoPage = 1;
    /**
     * 0 for a top-level comment, otherwise the id of the comment being answered; passed to
     * AddCommentTask when the comment box is submitted.
     */
    private long parentCommentId;
    private String parentName;
    /**
     * Device whose comments are listed and to which new comments are posted; controlComment
     * changes these values only when the device really changes.
     */
    private String vcuIdComment;
    private String deviceIdComment;
    /**
     * Scratch copies used by controlComment to compare the newly chosen device against the current
     * comment target.
     */
    private String tmpvcuId;
    private String tmpdeviceId;

    // 任务
    private AsyncTask<?, ?, ?> getCameraListTask;
    private AsyncTask<?, ?, ?> getVideoListTask;
    private AsyncTask<?, ?, ?> getCommentListTask;
    private AsyncTask<?, ?, ?> loginSchoolTask;
    private AsyncTask<?, ?, ?> videoTask;
    private AsyncTask<?, ?, ?> addCommentTask;

    private List<BbzxComment> comments = new ArrayList<BbzxComment>();
    private List<BbzxRecordInfo> videos = new ArrayList<BbzxRecordInfo>();
    /**
     * One map per school with key "school_name", in the same order as orderSchools, feeding the
     * school popup's SimpleAdapter.
     */
    private ArrayList<Map<String, Object>> schoolNameList = new ArrayList<Map<String, Object>>();
    /**
     * Rebuilt by setCameraList with one "camera_name" map per camera of the school shown in the
     * grid.
     */
    private ArrayList<Map<String, Object>> cameraList = new ArrayList<Map<String, Object>>();

    /**
     * Distinct schools in the order they first appear among the user's eligible classes.
     */
    private List<School> orderSchools = new ArrayList<School>();
    /**
     * Per-school camera cache, padded with null in initParmas; a null entry means not fetched yet
     * or the fetch failed.
     */
    private List<List<CameraInfo>> cameras = new ArrayList<List<CameraInfo>>();
    /**
     * Engine log directory on external storage; initParmas creates it when it is missing.
     */
    private static String logDir = Environment.getExternalStorageDirectory() + "/72ch/bbzx/log/";
    /**
     * Log settings for the engine, sent once by initNvs2; it points the engine's logs at logDir.
     */
    private final String strLogCmd = "<log>" + "<log-switch path=\"" + logDir + "\" max-size=\"1" + "\" file-count=\"2"
            + "\" level=\"3\" pause=\"0\">1" + "</log-switch>" + "<base-module>" + "<audio max-size=\"1" + "\">2"
            + "</audio>" + "<video max-size=\"1" + "\">2" + "</video>" + "</base-module>" + "</log>";

    /**
     * Engine notification sink. Replies are read by scanning for digit runs rather than by parsing
     * XML, and all follow-up work is posted to handler instead of being run here.
     */
    private IUniSwitchCallBack callback = new IUniSwitchCallBack() {
        /**
         * 4097：登录结果，失败时换下一个本地ip重新登录，成功则开始播放；4100：业务结果，记录业务id
         */
        @Override
        public int notifyCallBack(String comId, int ntfId, String param) {
            LogUtil.v("bbzxdebug", param);
            switch (ntfId) {
            case 4097:
                // getResultFromRmtRet returns the first digit run after "ErrorCode", for example
                // "<ErrorCode>0</ErrorCode>" gives "0"; any nonzero value counts as a failed
                // login.
                if (Integer.parseInt(getResultFromRmtRet(param, "ErrorCode", 1)) != 0) {
                    usefulIp = null;
                    handler.sendEmptyMessage(MSG_LOGIN_AGAIN);
                } else {
                    // If loginNVS reused usefulIp, curIpIndex is still 0 and usefulIp is kept.
                    // Example: with ips [a, b], a fails (curIpIndex becomes 1), the retry with b
                    // succeeds (curIpIndex becomes 2), so usefulIp = ips[1] = b.
                    if (curIpIndex >= 1) {
                        usefulIp = ips.get(curIpIndex - 1);
                    }
                    handler.sendEmptyMessage(MSG_PLAY);
                }
                break;
            case 4100:

                // An empty result means the notice had no "TaskID", so the previous business id is
                // kept for stopBusiness.
                String tmp = getBusinessIdFromRet(param);
                if (tmp.length() != 0) {
                    businessId = tmp;
                }

                // 实时播放失败时提示设备未开启
                if (playType == 0
                        && Integer.parseInt(getResultFromRmtRet(param, "ErrorCode", 1)) != 0) {
                    handler.sendEmptyMessage(MSG_NOT_ON);
                }
                break;
            }
            return 0;
        }
    };

    /**
     * Runs engine setup, login retries and playback on the thread that created the activity, so
     * callback results never call into views from the engine side.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_INIT_NVS:
                initNvs2();
                break;
            case MSG_PLAY:
                startPlay();
                break;
            case MSG_NOT_ON:
                AlertUtil.showText(context, "设备未开启");
                break;
            case MSG_LOGIN_IN:
                stopBusinessAndlogin();
                break;
            case MSG_LOGIN_AGAIN:
                loginNVS(schoolInfo);
                break;
            }
        }
    };

    private OnItemClickListener onVideoItemClicklistener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are one higher than the data index, hence curVideoIndex = position - 1. The
            // footer therefore sits at getCount() + 1 and acts as the "load more" button.
            if (position == videoAdapter.getCount() + 1) {
                // Another page is requested only while the last page was full and no fetch is
                // still running.
                if (hasMoreVideo) {
                    if (CleanUtil.isAsynctaskFinished(getVideoListTask)) {
                        getVideoListTask = new GetVideoListTask().execute();
                    } else {
                        AlertUtil.showText(context, "正在加载，请稍等...");
                    }
                } else {
                    AlertUtil.showText(context, "没有更多了");
                }

            } else {
                playType = 1;
                // Both the row click and the watch button lead to stopBusinessAndlogin, which
                // stops the current stream and then either plays or logs in first.
                curVideoIndex = position - 1;
                isCommentQuery = true;
                stopBusinessAndlogin();
            }
        }
    };

    /**
     * Picking a camera switches to live mode and to that camera's comment thread before playback
     * starts.
     */
    private OnItemClickListener cameraItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            gvCameras.setVisibility(View.GONE);
            playType = 0;
            curCameraIndex = position;
            isCommentQuery = true;
            // Must run after playType and curCameraIndex are set, because controlComment reads
            // them to choose the comment target.
            controlComment();
            stopBusinessAndlogin();
        }
    };

    /**
     * Endless scroll for comments: once the last row is visible, the next page loads if more may
     * exist and no fetch is in flight.
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                // A total of exactly 2 never triggers a load, and hasMoreComment turns false once
                // a page returns fewer than 10 rows.
                if (totalItemCount != 2 && hasMoreComment) {
                    if (CleanUtil.isAsynctaskFinished(getCommentListTask)) {
                        getCommentListTask = new GetCommentTask().execute();
                    }
                }
            }
        }
    };

    /**
     * Pull-down restarts the video list from page 1, dropping any fetch still in progress and the
     * rows already shown.
     */
    private OnRefreshListener videoRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!CleanUtil.isAsynctaskFinished(getVideoListTask)) {
                getVideoListTask.cancel(true);
            }
            hasMoreVideo = true;
            videoPage = 1;
            videos.clear();
            videoAdapter.notifyDataSetChanged();
            getVideoListTask = new GetVideoListTask().execute();
        }
    };

    /**
     * Pull-down restarts the current device's comments from page 1 and resets the count label
     * until the reload finishes.
     */
    private OnRefreshListener commentRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!CleanUtil.isAsynctaskFinished(getCommentListTask)) {
                getCommentListTask.cancel(true);
            }
            hasMoreComment = true;
            commentPage = 1;
            tvCommentCount.setText("0条评论");
            comments.clear();
            commentAdapter.notifyDataSetChanged();
            getCommentListTask = new GetCommentTask().execute();
        }
    };

    /**
     * Draws one recording per row from videos. Each row's buttons carry the row position as their
     * tag, so one shared listener can tell which recording was tapped.
     */
    private class VideoAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.bbzx_video_list_item, null);
            }
            // The size field is parsed as a long before formatting, so it must hold a plain
            // number.
            record = videos.get(position);
            ((TextView) v.findViewById(R.id.camera_name)).setText(record.recordName);
            ((TextView) v.findViewById(R.id.camera_name_2)).setText("（" + record.deviceName + "）");
            ((TextView) v.findViewById(R.id.upload_time)).setText("时间："
                    + record.recordCommitTime + "  大小："
                    + FileUtil.formatSize(Long.parseLong(record.recordSize)));
            ImageDownloader.getinstace(context).download(record.recordImg,
                    (ImageView) v.findViewById(R.id.image));
            // The delete button appears only on recordings uploaded by the current user; other
            // rows keep its space but hide it.
            if (record.userId == ChmobileApplication.fetchMyselfId()) {
                v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
            }
            v.findViewById(R.id.watch).setTag(position);
            v.findViewById(R.id.delete).setTag(position);
            v.findViewById(R.id.download).setTag(position);
            v.findViewById(R.id.watch).setOnClickListener(onClickListener);
            v.findViewById(R.id.delete).setOnClickListener(onClickListener);
            v.findViewById(R.id.download).setOnClickListener(onClickListener);
            return v;
        }

        private OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before branching so that startPlay and VideoWorkTask both read the tapped
                // recording.
                curVideoIndex = (Integer) v.getTag();
                switch (v.getId()) {
                case R.id.watch:
                    playType = 1;
                    stopBusinessAndlogin();
                    break;
                case R.id.download:
                    // The constructor argument picks both the dialog text from VideoWorkTask.msg
                    // and the work done: 1 downloads, 0 deletes.
                    videoTask = new VideoWorkTask(1).execute();
                    break;
                case R.id.delete:
                    videoTask = new VideoWorkTask(0).execute();
                    break;
                }
            }
        };
    }

    /**
     * Draws one comment per row from comments; the reply and avatar views carry the row position
     * as their tag.
     */
    private class CommetAdapter extends BaseAdapter {
        private BbzxComment comment;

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.bbzx_comment_list_item, null);
            }
            comment = comments.get(position);

            ((TextView) v.findViewById(R.id.nickname)).setText(comment.srcUserName);

            ((TextView) v.findViewById(R.id.time)).setText(comment.createdAt);

            String s;
            // Replies are shown as "回复" plus the target's name, a colon and the text; top-level
            // comments show the text alone.
            if (comment.toUserName != null) {
                s = "回复" + comment.toUserName + "：" + comment.content;
            } else {
                s = comment.content;
            }

            ((TextView) v.findViewById(R.id.content)).setText(s);

            // Avatars are loaded from the URL built by getAvatarUrlFromId.
            ImageDownloader.getinstace(context).download(getAvatarUrlFromId(comment.srcUserId),
                    (ImageView) v.findViewById(R.id.avatar));
            v.findViewById(R.id.reply).setTag(position);
            v.findViewById(R.id.avatar).setTag(position);
            v.findViewById(R.id.reply).setOnClickListener(onClickListener);
            v.findViewById(R.id.avatar).setOnClickListener(onClickListener);
            return v;
        }

        private OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.reply:
                    int index = (Integer) v.getTag();
                    // Users cannot reply to their own comments. Otherwise the target id and name
                    // are stored so the box shows a reply hint, and a later submit posts under
                    // that comment.
                    if (ChmobileApplication.mUser.id != comments.get(index).srcUserId) {
                        parentCommentId = comments.get(index).id;
                        parentName = comments.get(index).srcUserName;
                        hasCommentClick = true;
                        changeCommentType(1);
                        commentFrame.showFrame();
                        findViewById(R.id.give_comment).setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    // Any view other than reply that uses this listener (here the avatar) opens
                    // that author's user space.
                    int index1 = (Integer) v.getTag();
                    UserSpaceActivity.start(context, comments.get(index1).srcUserId, comments
                            .get(index1).srcUserName, 1);
                    break;
                }
            }
        };
    }

    /**
     * Builds the school list and per-school caches from the user's classes, collects local IPs and
     * schedules engine startup.
     */
    @Override
    protected void initParmas() {
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The set removes schools already added. Example: eligible classes 11 and 12 both in
        // school 5 put school 5 in the list once.
        HashSet<Long> schoolIds = new HashSet<Long>();
        int i;
        for (i = 0; i < ChmobileApplication.mUser.clazz.size(); i++) {
            Clazz clazz = ChmobileApplication.mUser.clazz.get(i);
            if (checkClass("" + clazz.id) && !schoolIds.contains(clazz.school.id)) {
                schoolIds.add(clazz.school.id);
                orderSchools.add(clazz.school);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("school_name", clazz.school.name);
                schoolNameList.add(item);
            }
        }
        // Null padding keeps cameras.get(i) aligned with orderSchools.get(i) before any fetch.
        for (i = 0; i < orderSchools.size(); i++) {
            cameras.add(null);
        }
        curSchoolIndex = 0;
        // ips must be filled before the first loginNVS call, which picks LocalIP from it.
        getLocalIpv4Address();
        initNvs();
    }

    @Override
    protected void setMainView() {
        setContentView(R.layout.bbzx_main_page);
    }

    @Override
    protected void initView() {
        // 初始化footer
        mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        mFooterView1 = getLayoutInflater().inflate(R.layout.listview_footer, null);

        // 初始化评论框
        commentFrame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {
            @Override
            public void onCommit(String s) {
                if (TextUtils.isEmpty(s)) {
                    s = "";
                }
                if (s.trim().length() == 0) {
                    AlertUtil.showText(context, "不可全为空白字符!");
                    return;
                }
                if (s.length() > 140) {
                    AlertUtil.showText(context, "长度不可超过140");
                    return;
                } else {
                    if (CleanUtil.isAsynctaskFinished(addCommentTask)) {
                        addCommentTask = new AddCommentTask(s, parentCommentId).execute();
                    }
                }
            }
        });

        llVideoList = findViewById(R.id.ll_video_list);
        llCommentList = findViewById(R.id.ll_comment_list);
        lvVideos = (PullToRefreshListView) findViewById(R.id.list);
        lvComments = (PullToRefreshListView) findViewById(R.id.comment_list);
        gvCameras = (GridView) findViewById(R.id.grid);
        tvSchoolName = (TextView) findViewById(R.id.school_name);
        tvCommentCount = (TextView) findViewById(R.id.comment_count);

        // Popup holding the school list, 210 dp wide after getPx conversion.
        contentView = LayoutInflater.from(context).inflate(R.layout.bbzx_pop_class_list, null);
        lvClasses = (ListView) contentView.findViewById(R.id.list);
        pwClass = new PopupWindow(contentView, getPx(210), ViewGroup.LayoutParams.WRAP_CONTENT);
        vVideo = findViewById(R.id.fl_video);
    }

    @Override
    protected void setView() {
        android.view.ViewGroup.LayoutParams layoutParams = vVideo.getLayoutParams();
        // Keeps the video area at 4:3 of the screen width; for example, 720 px wide gives 720 /
        // 320 * 240 = 540 px high.
        layoutParams.height = (int) (1.0 * getResources().getDisplayMetrics().widthPixels / 320 * 240);
        vVideo.setLayoutParams(layoutParams);
        classAdapter = new SimpleAdapter(context, schoolNameList, R.layout.bbzx_class_list_item,
                new String[] { "school_name" }, new int[] { R.id.school_name }) {
            // Each school row closes the popup. A school not yet cached is fetched, cancelling any
            // earlier fetch, and becomes current only when that fetch succeeds; a cached school
            // becomes current at once.
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwClass.dismiss();
                        if (cameras.get(position) == null) {
                            // 取消不必要的取列表任务
                            if (!CleanUtil.isAsynctaskFinished(getCameraListTask)) {
                                getCameraListTask.cancel(true);
                            }
                            getCameraListTask = new GetCameraListTask(position).execute();
                        } else {
                            curSchoolIndex = position;
                            tvSchoolName.setText(orderSchools.get(position).name);
                            setCameraList(cameras.get(position));
                            gvCameras.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return v;
            }
        };

        lvClasses.setAdapter(classAdapter);
        // The comment box is pinned to the bottom of the whole-screen FrameLayout and laid over
        // the content.
        android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        commentFrame.setLayoutParams(params);
        ((FrameLayout) findViewById(R.id.fl_whole)).addView(commentFrame);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.give_comment).setOnClickListener(this);
        findViewById(R.id.school_name).setOnClickListener(this);
        findViewById(R.id.arrow).setOnClickListener(this);
        findViewById(R.id.my_class).setOnClickListener(this);
        findViewById(R.id.video_record).setOnClickListener(this);

        // Needs at least one eligible school, since index 0 is read directly.
        tvSchoolName.setText(orderSchools.get(0).name);

        // 设置video列表
        lvVideos.getRefreshableView().addFooterView(mFooterView);
        videoAdapter = new VideoAdapter();
        lvVideos.getRefreshableView().setAdapter(videoAdapter);
        lvVideos.getRefreshableView().setOnItemClickListener(onVideoItemClicklistener);
        lvVideos.setOnRefreshListener(videoRefreshListener);

        // 评论列表
        lvComments.getRefreshableView().addFooterView(mFooterView1);
        commentAdapter = new CommetAdapter();
        lvComments.getRefreshableView().setAdapter(commentAdapter);
        lvComments.setOnRefreshListener(commentRefreshListener);
        lvComments.setOnScrollListener(onScrollListener);

        // 摄像头列表
        cameraAdapter = new SimpleAdapter(context, cameraList, R.layout.bbzx_camera_list_item,
                new String[] { "camera_name" }, new int[] { R.id.camera_name });

        gvCameras.setAdapter(cameraAdapter);
        gvCameras.setOnItemClickListener(cameraItemListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        // The school name and the arrow both toggle the camera grid.
        case R.id.school_name:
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
            // The first tap fetches page one of the current school's recordings. Later taps only
            // switch panels, and the comment box is hidden but hasCommentClick is kept so
            // controlComment can show it again.
            if (!hasRequireRecord) {
                if (getVideoListTask != null) {
                    getVideoListTask.cancel(true);
                }
                getVideoListTask = new GetVideoListTask().execute();
            }
            if (llVideoList.getVisibility() != View.VISIBLE) {
                llVideoList.setVisibility(View.VISIBLE);
                llCommentList.setVisibility(View.INVISIBLE);
                if (hasCommentClick) {
                    commentFrame.hideFrame();
                }
            }
            hasRequireRecord = true;
            break;
        case R.id.my_class:
            if (!pwClass.isShowing()) {
                // Drops the school popup 150 dp to the left of the tapped view.
                pwClass.showAsDropDown(v, getPx(-150), 0);
            } else {
                pwClass.dismiss();
            }
            break;
        case R.id.give_comment:
            // A new top-level comment has parent id 0, and the box shows the comment hint.
            parentCommentId = 0;
            commentFrame.showFrame();
            hasCommentClick = true;
            changeCommentType(0);
            findViewById(R.id.give_comment).setVisibility(View.INVISIBLE);
            break;
        }
    }

    @Override
    protected void getData() {
        // Without Wi-Fi, a fading warning is shown, but loading goes on anyway.
        if (!isWifiActive()) {
            TextView view = (TextView) findViewById(R.id.wifi_indi);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
        }
        if (CleanUtil.isAsynctaskFinished(getCameraListTask)) {
            getCameraListTask = new GetCameraListTask(0).execute();
        }

    }

    /**
     * Linear search of HomeTabActivity.bbzxClazzs for an exact string match on the class id.
     */
    private boolean checkClass(String classId) {
        boolean flag = false;
        for (int i = 0; i < HomeTabActivity.bbzxClazzs.length; i++) {
            if (classId.equals(HomeTabActivity.bbzxClazzs[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Scans every network the system reports and returns true only when one with type name "WIFI"
     * is connected.
     */
    public boolean isWifiActive() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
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
     * Converts dp to px, truncating. Example: density 2.0 turns 210 into 420.
     */
    private int getPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Fetches the cameras of one school. Any exception becomes null, which shows a toast. On
     * success the list is cached, the school becomes current and the grid is refilled.
     */
    private class GetCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {

        private int position;

        public GetCameraListTask(int schoolIndex) {
            this.position = schoolIndex;
        }

        @Override
        protected List<CameraInfo> doInBackground(Void... params) {
            List<CameraInfo> ret = null;
            try {
                ret = getApi().querySchoolDevice(context, orderSchools.get(position).id);
            } catch (Exception e) {
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first fetch comes from getData during startup and runs without a dialog.
            if (isFirstGetdata) {
                isFirstGetdata = false;
            } else {
                mProgressDialog.setMessage("正在获取摄像头列表...");
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(List<CameraInfo> result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                tvSchoolName.setText(orderSchools.get(position).name);
                cameras.set(position, result);
                curSchoolIndex = position;
                setCameraList(result);
            } else {
                AlertUtil.showText(context, "获取摄像头列表失败，请检查网络后再试");
            }
        }
    }

    /**
     * Fetches page videoPage (10 rows) of recordings for the current school. A ClientException
     * gives null, which is reported to the user.
     */
    private class GetVideoListTask extends AsyncTask<Void, Void, List<BbzxRecordInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在加载录像列表...");
            mProgressDialog.show();
        }

        @Override
        protected List<BbzxRecordInfo> doInBackground(Void... params) {
            List<BbzxRecordInfo> ret = null;
            try {
                ret = getApi().bbzxQueryRecord(context, orderSchools.get(curSchoolIndex).id,
                        videoPage, 10);
            } catch (ClientException e) {
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<BbzxRecordInfo> result) {
            super.onPostExecute(result);
            mFooterView.findViewById(R.id.rectangleProgressBar).setVisibility(View.INVISIBLE);
            ((TextView) mFooterView.findViewById(R.id.ask_for_more)).setText("更多");
            lvVideos.onRefreshComplete();
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                // An empty first page shows "暂无录像" in the footer. A page with fewer than 10 rows,
                // for example 7, marks the end and hides the footer.
                if (result.size() == 0 && videoPage == 1) {
                    ((TextView) mFooterView.findViewById(R.id.ask_for_more)).setText("暂无录像");
                    hasMoreVideo = false;
                } else {
                    videoPage++;
                    if (result.size() < 10) {
                        hasMoreVideo = false;
                        mFooterView.setVisibility(View.GONE);
                    }
                    if (videoPage == 1) {
                        videos.clear();
                    }
                    videos.addAll(result);
                    videoAdapter.notifyDataSetChanged();
                }
            } else {
                AlertUtil.showText(context, "获取录像列表失败，请检查网络后再试");
            }
        }
    }

    /**
     * Fetches page commentPage (10 rows) of comments for vcuIdComment and deviceIdComment, showing
     * progress in the list footer while it runs.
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
            List<BbzxComment> ret = null;
            try {
                ret = getApi().bbzxGetComments(context, vcuIdComment, deviceIdComment, commentPage,
                        10);
            } catch (ClientException e) {
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<BbzxComment> result) {
            super.onPostExecute(result);
            mFooterView1.findViewById(R.id.rectangleProgressBar).setVisibility(View.INVISIBLE);
            ((TextView) mFooterView1.findViewById(R.id.ask_for_more)).setText("更多");
            lvComments.onRefreshComplete();
            if (result != null) {
                // An empty first page shows "暂无评论". A short page stops further scroll loads and
                // shows "没有更多了".
                if (result.size() == 0 && commentPage == 1) {
                    ((TextView) mFooterView1.findViewById(R.id.ask_for_more)).setText("暂无评论");
                    hasMoreComment = false;
                } else {
                    commentPage++;
                    if (result.size() < 10) {
                        hasMoreComment = false;
                        ((TextView) mFooterView1.findViewById(R.id.ask_for_more)).setText("没有更多了");
                    }
                    if (commentPage == 1) {
                        comments.clear();
                    }
                    comments.addAll(result);
                    // The label counts the rows loaded so far; for example, two full pages show
                    // 20.
                    tvCommentCount.setText(comments.size() + "条评论");
                    commentAdapter.notifyDataSetChanged();
                }
            } else {
                AlertUtil.showText(context, "加载评论失败，请检查网络");
            }
        }
    }

    /**
     * Fetches login credentials for the current school, then starts IP-by-IP login. If the fetch
     * fails, nothing else happens and curSchoolId stays as it was.
     */
    private class GetSchoolLoginInfoAndLogin extends
            AsyncTask<Void, Void, BbzxSchoolLoginInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every login round starts from the first local IP.
            curIpIndex = 0;
        }

        @Override
        protected BbzxSchoolLoginInfo doInBackground(Void... params) {
            BbzxSchoolLoginInfo ret = null;
            try {
                ret = getApi().bbzxQueryLoginInfo(context,
                        orderSchools.get(curSchoolIndex).id);
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(BbzxSchoolLoginInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // Recorded before the login result is known; loginNVS resets it to -1 if every IP
                // fails, so the next play request fetches credentials again.
                curSchoolId = orderSchools.get(curSchoolIndex).id;
                schoolInfo = result;
                loginNVS(result);
            }
        }
    }

    /**
     * Deletes (type 0) or downloads (type 1) the recording at curVideoIndex. Any exception leaves
     * the result null, which is reported as a network error.
     */
    private class VideoWorkTask extends AsyncTask<Void, Void, Object> {
        private String[] msg = { "正在提交...", "正在下载..." };
        private int type = -1;

        public VideoWorkTask(int type) {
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
            Object ret = null;
            try {
                switch (type) {
                case 0:
                    ret = getApi().bbzxDeleteRecord(context, videos.get(curVideoIndex).id);
                    break;
                case 1:
                    // Downloads go to the "/72ch/bbzx/" folder on external storage, created if
                    // missing, and only when storage is mounted.
                    if (Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)) {
                        File path = new File(Environment.getExternalStorageDirectory()
                                + "/72ch/bbzx/");
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        String fileName = videos.get(curVideoIndex).recordName + ".mp4";
                        // A record name that resolves outside the folder, such as one starting
                        // with "../", is not downloaded and ends as -1, a failure.
                        if (!isInsideDir(path, fileName)) {
                            ret = -1;
                        } else {
                            ret = new DownFile()
                                    .downfile(videos.get(curVideoIndex).recordPath, Environment
                                            .getExternalStorageDirectory() + "/72ch/bbzx/",
                                            fileName);
                        }
                    } else {
                        AlertUtil.showText(context, "sd卡无法识别或不存在！");
                        ret = false;
                    }
                    break;
                }
            } catch (Exception e) {
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                switch (type) {
                case 0:
                    Result s = (Result) result;
                    // Only a result code of 1 counts as deleted, and only then is the row at
                    // curVideoIndex removed.
                    if (s.result == 1) {
                        AlertUtil.showText(context, "删除成功");
                        videos.remove(curVideoIndex);
                        videoAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // 没有sd卡时结果为false，按下载失败处理
                    int integer = result instanceof Integer ? (Integer) result : -1;
                    if (integer == 0) {
                        AlertUtil.showText(context, "下载成功,请到sdcard中/72ch/bbzx目录下查看");
                    } else {
                        AlertUtil.showText(context, "下载失败");
                    }
                    break;
                }

            } else {
                AlertUtil.showText(context, "网络连接错误");
            }
        }
    }

    /**
     * Posts a comment or reply to the current device. The parent id is captured at construction,
     * so later reply taps do not change a submit already in progress.
     */
    private class AddCommentTask extends AsyncTask<Void, Void, Result> {

        private String content;
        private long parentCommentId;

        public AddCommentTask(String s, long parentCommentId) {
            this.content = s;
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
            Result ret = null;
            try {
                ret = getApi().bbzxAddComment(context, vcuIdComment, deviceIdComment, content,
                        parentCommentId);
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null) {
                // On success the box closes and the thread reloads from page one so the new
                // comment shows up.
                if (result.result == 1) {
                    hasCommentClick = false;
                    commentFrame.hideFrame();
                    findViewById(R.id.give_comment).setVisibility(View.VISIBLE);
                    AlertUtil.showText(context, "提交成功");
                    if (!CleanUtil.isAsynctaskFinished(getCommentListTask)) {
                        getCommentListTask.cancel(true);
                    }
                    commentPage = 1;
                    hasMoreComment = true;
                    comments.clear();
                    tvCommentCount.setText("0条评论");
                    commentAdapter.notifyDataSetChanged();
                    getCommentListTask = new GetCommentTask().execute();
                }
            } else {
                AlertUtil.showText(context, "提交失败，请检查网络连接");
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator keeps a sibling such as
     * "bbzx2" from matching "bbzx". Any IOException counts as outside.
     */
    private boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds Server.URL_SERVER followed by "/avatar/", the user id and "/middle".
     */
    private String getAvatarUrlFromId(long userId) {
        return new StringBuilder(Server.URL_SERVER).append("/avatar/").append(userId)
                .append("/middle").toString();
    }

    /**
     * Needs at least 14 characters in YYYYMMDDhhmmss form and returns YYYY-MM-DD hh:mm:ss; shorter
     * input makes substring throw.
     */
    private String formatTime(String src) {
        return new StringBuilder(src.substring(0, 4)).append("-").append(src.substring(4, 6))
                .append("-").append(src.substring(6, 8)).append(" ").append(src.substring(8, 10))
                .append(":").append(src.substring(10, 12)).append(":").append(src.substring(12, 14))
                .toString();

    }

    /**
     * Sends one engine login attempt; the result comes back as notification 4097. Example: with
     * two IPs, the attempts use ips[0], then ips[1], and a third call reports a timeout. With no
     * IPs, the first call already times out.
     */
    private void loginNVS(BbzxSchoolLoginInfo result) {
        // 如果所有ip都尝试完毕，但仍然未成功，则放弃
        if (curIpIndex == ips.size()) {
            curSchoolId = -1;
            AlertUtil.showText(context, "登录超时");
        } else {
            String params = new StringBuilder("<BODY_INFO>")
                    .append("<ServerIP>").append(result.server).append("</ServerIP>")
                    .append("<ServerPort>5060").append("</ServerPort>").append("<LoginDomain>")
                    .append(result.domain).append("</LoginDomain>").append("<LoginName>")
                    .append(result.userName).append("</LoginName>").append("<Password>")
                    .append(result.password).append("</Password>").append("<ClientType>2</ClientType>")
                    .append("<Language>1</Language>")
                    .append("<LocalIP>")
                    .append(usefulIp == null ? ips.get(curIpIndex++) : usefulIp).append("</LocalIP>")
                    .append("<ScreenWidth>")
                    .append(getResources().getDisplayMetrics().widthPixels).append("</ScreenWidth>")
                    .append("<ScreenHeight>").append(getPx(170)).append("</ScreenHeight>")
                    .append("</BODY_INFO>").toString();
            uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}", 1, params);
        }
    }

    /**
     * Rebuilds the grid's name list from the given cameras, in the same order, so grid positions
     * match indexes into the cached list.
     */
    private void setCameraList(List<CameraInfo> cams) {
        cameraList.clear();
        for (int i = 0; i < cams.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("camera_name", cams.get(i).deviceName);
            cameraList.add(item);
        }
        cameraAdapter.notifyDataSetChanged();
        gvCameras.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the school popup and the comment box if shown, and returns true when anything was
     * closed.
     */
    private boolean cleanPopWindows() {
        boolean b = false;

        if (pwClass.isShowing()) {
            b = true;
            pwClass.dismiss();
        }

        if (commentFrame.isShown()) {
            b = true;
            commentFrame.hideFrame();
            hasCommentClick = false;
            findViewById(R.id.give_comment).setVisibility(View.VISIBLE);
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes open overlays; only when there is none does the normal back handling
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cleanPopWindows()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void getLocalIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String tmpIp = inetAddress.toString();
                        LogUtil.v("bbzxdebug", tmpIp);
                        ips.add(tmpIp.substring(1, tmpIp.length()));
                    }
                }
            }
        } catch (SocketException ex) {
        }
    }

    /**
     * Starts the audio device service first and runs engine setup 300 ms later through handler.
     */
    private void initNvs() {
        Intent intent = new Intent(context, AudioDeviceAndroidService.class);
        startService(intent);
        handler.sendEmptyMessageDelayed(MSG_INIT_NVS, 300);
    }

    /**
     * Creates the engine, registers the callback, loads its components from the app's lib folder,
     * subscribes to notifications 4097 and 4100, sends work-dir and log settings, and adds the
     * render surface to the video frame. It has to finish before any login or play command.
     */
    private void initNvs2() {
        jni = new Hmejni();
        uniSwitch = UniSwitch.getInstance();
        uniSwitch.setUSCallback(callback);
        uniSwitch.initializeFrame();

        String sdkPath = getFilesDir().getParent() + "/lib/";
        uniSwitch.loadComponent(sdkPath + "libSipStackService.so");
        uniSwitch.loadComponent(sdkPath + "libSubService.so");
        uniSwitch.loadComponent(sdkPath + "libRegService.so");
        uniSwitch.loadComponent(sdkPath + "libMediaService.so");
        uniSwitch.loadComponent(sdkPath + "libSipCommonService.so");
        uniSwitch.loadComponent(sdkPath + "libNVSService.so");

        uniSwitch.subNotify("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}", 4097);
        uniSwitch.subNotify("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}", 4100);

        uniSwitch.executeCommand("{79A93AC2-47E8-4985-A75B-7EC4C79C0FD0}", 0x10000,
                "<system-settings><work-dir>/data/data/com.ralsarex.mobile72.js</work-dir></system-settings>");
        uniSwitch.executeCommand("{79A93AC2-47E8-4985-A75B-7EC4C79C0FD0}", 0x10004, strLogCmd);

        ViERenderer.CreateLocalRenderer(context);
        surfaceView = ViERenderer.CreateRenderer(context, true);
        jni.setRmtSurface(surfaceView);
        ((FrameLayout) findViewById(R.id.fl_video)).addView(surfaceView);

    }

    static {
        // Native libraries load when the class loads, before any engine object is created.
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
     * Returns every digit from the first "TaskID" to the end of the text, for example
     * "<TaskID>42</TaskID>" gives "42", or "" when there is no "TaskID".
     */
    private String getBusinessIdFromRet(String ret) {
        StringBuffer buffer = new StringBuffer();
        int i = ret.indexOf("TaskID", 0), len = ret.length();
        if (i < 0) {
            return "";
        }
        char tmp;
        for (; i < len; i++) {
            tmp = ret.charAt(i);
            if (Character.isDigit(tmp)) {
                buffer.append(tmp);
            }
        }
        return buffer.toString();
    }

    /**
     * Finds subString and returns the first run of digits after it, for example
     * "<ErrorCode>12</ErrorCode>" gives "12"; returns "" when subString is missing. Every shown
     * caller passes index 1.
     */
    private String getResultFromRmtRet(String ret, String subString, int index) {
        int beginIndex = 0;
        boolean begin = false;
        StringBuffer buffer = new StringBuffer();
        for (int j = 0; j < index; j++) {
            beginIndex = ret.indexOf(subString, beginIndex);
            if (beginIndex == -1) {
                return "";
            } else if (j == index - 1) {
                break;
            }
        }
        char tmp;

        int len = ret.length();
        for (int i = beginIndex; i < len; i++) {
            tmp = ret.charAt(i);
            if (Character.isDigit(tmp)) {
                buffer.append(tmp);
                begin = true;
            }
            if (begin && !Character.isDigit(tmp)) {
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * Builds the play request for the current choice: live mode sends the camera's vcuId and
     * deviceId, and recorded mode sends contentId, deviceId and the formatted start and end times.
     * Fixed handle values are passed as they are.
     */
    private void startPlay() {
        String param;
        if (playType == 0) {
            CameraInfo camera = cameras.get(curSchoolIndex).get(curCameraIndex);
            param = "<BODY_INFO>" + "<DevID>" + camera.vcuId + "</DevID>" + "<CameraID>"
                    + camera.deviceId + "</CameraID>" + "<LinkMode>0" + "</LinkMode>"
                    + "<Definition>0" + "</Definition>" + "<WindowsHandle>7891011"
                    + "</WindowsHandle>" + "<LocalHandle>123561" + "</LocalHandle>" + "</BODY_INFO>";

            uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}", 5, param);
        } else if (playType == 1) {
            BbzxRecordInfo video = videos.get(curVideoIndex);
            param = "<BODY_INFO>"
                    + "<ContentID>"
                    + video.contentId
                    + "</ContentID>"
                    + "<CameraID>"
                    + video.deviceId
                    + "</CameraID>"
                    + "<BeginTime>"
                    + formatTime(video.recordStartTime)
                    + "</BeginTime>"
                    + "<EndTime>"
                    + formatTime(video.recordEndTime)
                    + "</EndTime>"
                    + "<Location>1"
                    + "</Location>"
                    + "<LinkMode>0"
                    + "</LinkMode>"
                    + "<Definition>0"
                    + "</Definition>"
                    + "<WindowsHandle>7891011"
                    + "</WindowsHandle>"
                    + "<LocalHandle>123561"
                    + "</LocalHandle>" + "</BODY_INFO>";
            uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}", 10, param);
        }
    }

    /**
     * Stops the engine task named by businessId, if one was recorded.
     */
    private void stopBusiness() {
        if (businessId.length() != 0) {
            uniSwitch.executeCommand("{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}", 4,
                    "<BODY_INFO><BusinessID>" + businessId + "</BusinessID></BODY_INFO>");
        }
    }

    /**
     * Hides the grid, stops any running stream, then plays at once if credentials for the current
     * school are already known, or cancels a pending login task and starts a new one.
     */
    private void stopBusinessAndlogin() {
        gvCameras.setVisibility(View.GONE);
        AlertUtil.showText(context, "正在加载视频...");
        stopBusiness();
        if (curSchoolId == orderSchools.get(curSchoolIndex).id) {
            handler.sendEmptyMessage(MSG_PLAY);
        } else {
            if (loginSchoolTask != null) {
                loginSchoolTask.cancel(true);
            }
            loginSchoolTask = new GetSchoolLoginInfoAndLogin().execute();
        }
    }

    /**
     * Type 0 sets the box up for a new comment; any other type sets it up as a reply to
     * parentName.
     */
    private void changeCommentType(int type) {
        if (type == 0) {
            commentFrame.setCommitBtn("评论");
            commentFrame.setHint("说点什么吧");
        } else {
            commentFrame.setCommitBtn("回复");
            commentFrame.setHint("回复" + parentName + ":");
        }
    }

    /**
     * Shows the comment panel, reopens a pending comment box, and takes the comment target from
     * the chosen camera or recording. Comments reload from page one only when the target device
     * changes, so tapping the same camera twice keeps the loaded pages.
     */
    private void controlComment() {
        llCommentList.setVisibility(View.VISIBLE);
        llVideoList.setVisibility(View.INVISIBLE);
        if (hasCommentClick) {
            commentFrame.showFrame();
        }
        if (playType == 0) {
            tmpvcuId = cameras.get(curSchoolIndex).get(curCameraIndex).vcuId;
            tmpdeviceId = cameras.get(curSchoolIndex).get(curCameraIndex).deviceId;
        } else {
            tmpvcuId = videos.get(curVideoIndex).vcuId;
            tmpdeviceId = videos.get(curVideoIndex).deviceId;
        }
        if (tmpvcuId.equals(vcuIdComment) && tmpdeviceId.equals(deviceIdComment)) {
        } else {
            if (!CleanUtil.isAsynctaskFinished(getCommentListTask)) {
                getCommentListTask.cancel(true);
            }
            commentPage = 1;
            vcuIdComment = tmpvcuId;
            deviceIdComment = tmpdeviceId;
            tvCommentCount.setText("0条评论");
            comments.clear();
            commentAdapter.notifyDataSetChanged();
            getCommentListTask = new GetCommentTask().execute();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The audio service is stopped in onStop and restarted here when the screen comes back.
        startService(new Intent(context, AudioDeviceAndroidService.class));
    }

    @Override
    protected void onStop() {
        stopService(new Intent(context, AudioDeviceAndroidService.class));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the current stream and cancels the pending list, login and comment tasks before
        // the activity is torn down.
        stopBusiness();
        CleanUtil.cancelTask(getCameraListTask);
        CleanUtil.cancelTask(getCommentListTask);
        CleanUtil.cancelTask(getVideoListTask);
        CleanUtil.cancelTask(loginSchoolTask);
        CleanUtil.cancelTask(addCommentTask);
        super.onDestroy();
    }
}
