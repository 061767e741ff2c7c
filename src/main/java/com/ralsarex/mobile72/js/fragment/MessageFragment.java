/*
 * Builds the message home screen: a pull-to-refresh list of MsgBean entries with an auto-scrolling
 * advertisement gallery above it. initMsgBean first adds fixed entries chosen from the user's
 * type, classes and minimum grade. GetMsgTask then merges in rows from the local push_msg table,
 * and each stored row replaces the first fixed entry that shares its userId or msgType. Network
 * work runs in AsyncTasks whose onPostExecute writes the shared fields (msgBeans, advDatas,
 * cardInfoList and the *Bean fields) on the UI thread and then refreshes the adapter. onResume
 * posts a delayed message refresh and a delayed config fetch, chat and system broadcasts reload
 * the list, and item clicks dispatch on msgType to activities, web pages or further tasks.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.AdvImageAdapter;
import com.ralsarex.mobile72.js.activity_new.ChatOnetoOneActivity;
import com.ralsarex.mobile72.js.activity_new.ContactsFragmentActivity;
import com.ralsarex.mobile72.js.activity_new.EduNewsListActivity;
import com.ralsarex.mobile72.js.activity_new.HhxxShowActivity;
import com.ralsarex.mobile72.js.activity_new.HomeXKZ;
import com.ralsarex.mobile72.js.activity_new.NewWriteSmsActivity;
import com.ralsarex.mobile72.js.activity_new.SmsTeacher;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.activity_new.WebViewActivity;
import com.ralsarex.mobile72.js.activity_new.WriteShuoshuoActivity;
import com.ralsarex.mobile72.js.activity_new.WriteSmsActivity;
import com.ralsarex.mobile72.js.activity_new.XxzxMsgListActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.AdvGallery;
import com.ralsarex.mobile72.js.data.dao.impl.AppListImpl;
import com.ralsarex.mobile72.js.data.dao.impl.PushMsgImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.AdvData;
import com.ralsarex.mobile72.js.data.model.CardInfo;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.ClientConfig;
import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.GetMessagePushListRet;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.PushMessage;
import com.ralsarex.mobile72.js.data.model.PushMessageContentWrapper;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.task.ClientLogAddTask;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.MD5Encrypt;
import com.ralsarex.mobile72.js.util.TTDES;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.ClientParameters;
import com.telnenix.api.school.android.Utility;
import com.seldenia.tutor100.Tutor100Helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MessageFragment extends BaseFragment{
	/** 考勤管理 (attendance) pages: system property mobile72.old.attendanceServer (host:port), default this machine */
	private static final String CEC_URL = "http://" + System.getProperty("mobile72.old.attendanceServer", "127.0.0.1:8090") + "/cec";
	public String TAG="MessageFragment";
	/**
	 * Handle for the running GetMsgTask. Every start site checks CleanUtil.isAsynctaskFinished on
	 * it before replacing it, and onDestroy cancels it along with the other task handles below.
	 */
	private AsyncTask<?, ?, ?> task;
	private AsyncTask<?, ?, ?> queryInboxTask;
	private AsyncTask<?, ?, ?> getUserInfoTask;
	private AsyncTask<?, ?, ?> clientLogAddTask;
	private AsyncTask<?, ?, ?> getAdvTask;
	private AsyncTask<?, ?, ?> fhTask;
	private AsyncTask<?, ?, ?> updateDatabaseTask;
	private AsyncTask<?, ?, ?> getClientConfigTask;
	private AsyncTask<?, ?, ?> tttzTask;
	private AsyncTask<?, ?, ?> getCardInfo;
	private AsyncTask<?, ?, ?> getMsgTask2;
	//自定义View
	public  AdvGallery images_ga;
	//收件箱及发件箱数据
	private RecvBox inboxData;
	/**
	 * Filled by QueryInboxTask only for users whose type is 1, and copied into bgdxBean.
	 */
	private RecvBox smsData;
	private SendBox sendData;
	//信息类
	MsgBean jyzxBean = null;
    MsgBean liuliangBean = null;
    MsgBean latestActBean = null;// 最新活动
    MsgBean xxtHelperActBean = null;
    MsgBean yytjActBean = null;// 作业100
    MsgBean bgdxBean = null;// 办公短信
    MsgBean jzlxBean = null;// 家长来信
    MsgBean lslxBean = null;// 老师来信
    MsgBean writeSmsBean = null;// 问老师
    MsgBean bjtlBean = null;
    MsgBean contactsBean = null;
    MsgBean findTrainBean = null;
    MsgBean attendanceBean = null;//考勤管理
    MsgBean tttzBean = null;//堂堂挑战
    MsgBean hhxxBean = null;//新春照片
    MsgBean dy100Bean = null;//答疑100
    //堂堂挑战
    TttzModel tttz =null;
    private BroadcastReceiver receiver;
	/**
	 * Backing list for MsgAdapter. List positions are offset by one against this list, so the
	 * click listeners subtract 1 and ignore the resulting -1.
	 */
	private List<MsgBean> msgBeans = new ArrayList<MsgBean>();
	private PushMsgImpl pushMsgImpl;
	private MsgAdapter adapter;
	/**
	 * Index picked by the long-press and read later by the delete confirmation, so it must still
	 * point at the same entry when the dialog is confirmed.
	 */
	private int delPos = 0;
	/**
	 * Set just before WriteSmsActivity is started: 1 for users whose type is not 1, otherwise 3, 4
	 * or 2 from the type dialog.
	 */
	private int sendType = -1;
	private int menuHeight = 0;
	private int menuWidth = 0;
	/**
	 * Cache path built in onCreateView from the user id. It is deleted on every confirmed
	 * long-press deletion, whatever type the entry has.
	 */
	private String jchtFileName = "";
	/**
	 * Set in initView and cleared in onResume. GetMsgTask and GetAdvTask show the progress view
	 * only while it is true.
	 */
	private boolean isOnCreate;
	private int curGg = 1;
	private boolean ggThreadFlag = true;
	PushMessageContentWrapper pushMessageContentWrapper = null;
	private List<AdvData> advDatas = new ArrayList<AdvData>();
	private boolean	tttzFlag=true;
	private long source_id;
	private String image;
	/**
	 * These six strings cache the latest inbox text and time from QueryInboxTask, so initMsgBean
	 * can restore them if it builds the beans again.
	 */
	private String jzlxBeanTime;
	private String jzlxBeanContent;
	private String lslxBeanTime;
	private String lslxBeanContent;
	private String bgdxBeanTime;
	private String bgdxBeanContent;
	/**
	 * Set by GetCardInfo. startZjkq uses its size to choose a direct login, the card popup or the
	 * index page.
	 */
	List<CardInfo> cardInfoList;
	/**
	 * PopupWindow.setWidth takes pixels, so the popup is 500 px wide whatever the screen density.
	 */
	private static final int POPUP_WINDOW_WIDTH = 500;  
    private PopupWindow mPopupWin;
    private SharedPreferences sp;
    private View fl;
    private View menus;
    private ImageView guanggaoImageView1,guanggaoImageView2,guanggaoImageView3;
    private Button contacksButton;
	private ImageView closedImageVIew;
	private ListView listView;
	private Dialog selectsendTypeDialog;
	private static SharedPreferences sharedPreferencesFHAPP;
	private PullToRefreshListView pullToRefreshListView;
	private boolean menuflag;
	private AnimationDrawable animations;
	private Thread ggThread;
	private Animation animation;
    
    /**
     * Pull-down only reloads the push_msg table through GetMsgTask, not the network.
     * GetMsgTask.onPostExecute ends the refresh animation.
     */
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener(){

		@Override
		public void onRefresh() {
			if(CleanUtil.isAsynctaskFinished(task)){
        		task = new GetMsgTask().execute();
        	}
		}
		
	};
     /**
     * 消息项长按事件监听
     */
    private AdapterView.OnItemLongClickListener msgItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 maps to -1 and is skipped, and the remaining positions index msgBeans
			// directly.
			delPos = position - 1;
			if(delPos != -1){				
				// The listed types are fixed entries and never get the delete dialog. Any other
				// type, for example 2, 6, 7, 17 or 19, is offered for deletion.
				if((msgBeans.get(delPos).msgType != 0)&&//教育资讯
						(msgBeans.get(delPos).msgType != 4)&&
						(msgBeans.get(delPos).msgType != 5)&&//最新活动
						(msgBeans.get(delPos).msgType != 8)&&
						(msgBeans.get(delPos).msgType != 9)&&//办公短信
						(msgBeans.get(delPos).msgType != 10)&&//家长来信
						(msgBeans.get(delPos).msgType != 11)&&//老师来信
						(msgBeans.get(delPos).msgType != 12)&&//问老师
						(msgBeans.get(delPos).msgType != 14)&&
						(msgBeans.get(delPos).msgType != 15)&&//考勤
						(msgBeans.get(delPos).msgType != 16)&&//作业100
						(msgBeans.get(delPos).msgType != 18) ){//新春照片
					AppUtils.showAlertDialog(context, "删除提示",
							"确定删除？", "删除", listener);
				}
			}
			return true;
		}
        private OnPosAndNegButtonClickListener listener = 
        	new OnPosAndNegButtonClickListener() {
				
				
				@Override
				public void onPosButtonClick() {
					// Removes the stored rows for this user, session and type first, then the
					// in-memory entry, so a later GetMsgTask reload does not bring the entry back.
					pushMsgImpl.execSql("delete from push_msg where user_id = " 
							+ ChmobileApplication.mUser.id
							+ " and session_id=" + msgBeans.get(delPos).sessionId
							+ " and msg_type=" + msgBeans.get(delPos).msgType, null);
					msgBeans.remove(delPos);
					FileUtil.deleteFile(jchtFileName);
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onNegButtonClick() {
				}
			};
    };
    /**
     * 消息项点击事件监听
     */
    private AdapterView.OnItemClickListener msgItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Turns the list position into a msgBeans index, using the same one-row offset as the
			// long-press handler.
			int index = position - 1;
			if(index==-1)
				return;
			final int type=msgBeans.get(index).msgType;
			
			switch (type) {
			case 0: // 教育资讯
				context.startActivity(new Intent(context,EduNewsListActivity.class));
				break;
			// For a chat, unread is cleared in memory and in the stored row. The stored count is
			// subtracted from IMChatService.msgCount before it is zeroed, so a stored 3 with a
			// global count of 10 leaves 7.
			case 2: // 聊天
				msgBeans.get(index).unReadNum = 0;
				adapter.notifyDataSetChanged();
				List<MsgBean> data = pushMsgImpl.find(null, "session_id="
							+ msgBeans.get(index).sessionId + " and user_id="
							+ ChmobileApplication.mUser.id, null, null,
							null, null, null);
				if (data != null && data.size() > 0) {
					IMChatService.msgCount -= data.get(0).unReadNum;
					data.get(0).unReadNum = 0;
					pushMsgImpl.update(data.get(0));
				}
				ChatOnetoOneActivity.start(context, msgBeans.get(index), 0);
				break;
			// Same unread reset as a chat, but the stored row is matched by user and msg_type
			// instead of session, because push types keep one row per type.
			case 5: // 最新活动
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 5L, 0L, "最新活动")
							.execute();
				}
				msgBeans.get(index).unReadNum = 0;
				adapter.notifyDataSetChanged();
				List<MsgBean> data5 = pushMsgImpl.find(null, "user_id="
						+ ChmobileApplication.mUser.id + " and msg_type="
						+ msgBeans.get(index).msgType, null, null,
						null, null, null);
				if (data5 != null && data5.size() > 0) {
					IMChatService.msgCount -= data5.get(0).unReadNum;
					data5.get(0).unReadNum = 0;
					pushMsgImpl.update(data5.get(0));
				}
				startActivity(new Intent(context, XxzxMsgListActivity.class).putExtra("msg_type", msgBeans.get(index).msgType));
				break;
			// Types 6 and 7 repeat the type-5 flow: log the click if no log task is running, clear
			// unread in memory and in the table, then open the list filtered by this type.
			case 6: // 精彩话题
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 6L, 0L, "精彩话题")
							.execute();
				}
				msgBeans.get(index).unReadNum = 0;
				adapter.notifyDataSetChanged();
				List<MsgBean> data6 = pushMsgImpl.find(null, "user_id="
						+ ChmobileApplication.mUser.id + " and msg_type="
						+ msgBeans.get(index).msgType, null, null,
						null, null, null);
				if (data6 != null && data6.size() > 0) {
					IMChatService.msgCount -= data6.get(0).unReadNum;
					data6.get(0).unReadNum = 0;
					pushMsgImpl.update(data6.get(0));
				}
				startActivity(new Intent(context, XxzxMsgListActivity.class).putExtra("msg_type", msgBeans.get(index).msgType));
				break;
			case 7: // 应用推荐
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 7L, 0L, "应用推荐")
							.execute();
				}
				msgBeans.get(index).unReadNum = 0;
				adapter.notifyDataSetChanged();
				List<MsgBean> data7 = pushMsgImpl.find(null, "user_id="
						+ ChmobileApplication.mUser.id + " and msg_type="
						+ msgBeans.get(index).msgType, null, null,
						null, null, null);
				if (data7 != null && data7.size() > 0) {
					IMChatService.msgCount -= data7.get(0).unReadNum;
					data7.get(0).unReadNum = 0;
					pushMsgImpl.update(data7.get(0));
				}
				startActivity(new Intent(context, XxzxMsgListActivity.class).putExtra("msg_type", msgBeans.get(index).msgType));
				break;
			case 8: // 群聊
				qidongqunliao(msgBeans.get(index));
				break;
			// Types 9 and 10 open SmsTeacher with matching msg_type and query_type (2/2 and 1/1).
			// Type 11 passes only the bean's own type.
			case 9:
				//办公短信
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 9L, 0L, "办公短信")
							.execute();
				}
				startActivity(new Intent(context,SmsTeacher.class).putExtra("msg_type", 2).putExtra("query_type", 2));
				break;
			case 10:
				//家长来信
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 10L, 0L, "家长来信")
							.execute();
				}
				startActivity(new Intent(context, SmsTeacher.class).putExtra("msg_type", 1).putExtra("query_type", 1));
				break;
			case 11:
				//老师来信
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 11L, 0L, "老师来信")
							.execute();
				}
				startActivity(new Intent(context, SmsTeacher.class).putExtra("msg_type", msgBeans.get(index).msgType));
				break;
			// Teachers (type 1) send with type 3 and everyone else with type 1. Only the single
			// ask-teacher entry (iswls 1) is logged, and the per-class entries (iswls 0) are not.
			case 12: //问老师
				int	typeT =(ChmobileApplication.mUser.type == 1 ? 3
					: 1);
				if(msgBeans.get(index).iswls == 1 && CleanUtil.isAsynctaskFinished(clientLogAddTask)){	
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 12L, 0L, "问老师")
							.execute();
				}
				long classId=-1, classids=-1;
				String classname = "";
				// Only teacher entries carry a Clazz tag. For other users the class id, local id
				// and name stay at -1, -1 and empty.
				if (ChmobileApplication.mUser.type == 1
						&& msgBeans.get(index).tag != null) {
					classId =  ((Clazz) msgBeans.get(index).tag).remote_id;
					classname = ((Clazz) msgBeans.get(index).tag).getName();
					classids=((Clazz) msgBeans.get(index).tag).id;
				}
				Intent newintent = new Intent(context, NewWriteSmsActivity.class);
				newintent.putExtra("send_type", typeT);
				newintent.putExtra("class_id", classId);
				newintent.putExtra("class_name", classname);
				newintent.putExtra("class_ids",classids);
				// The local class id is also saved as text under "sendClassId", so a user who is
				// not a teacher stores "-1".
				SharedPreferences.Editor editor = context
				.getSharedPreferences("sendClassId",
						Context.MODE_PRIVATE).edit();
				editor.putString("class_ids", classids+"");
				editor.commit();
				startActivity(newintent);
				break;
			case 14:
				Intent intent = new Intent(context, HomeXKZ.class);
				context.startActivity(intent);
				break;
			case 15://考勤
				clickZjkq();
				break;
			case 16://作业100
				clickZy100();
				break;
			case 17:
				//点击堂堂挑战
				clickTttz();
				break;
			case 18://新春照片
				startActivity(new Intent(context,HhxxShowActivity.class));
				break;
			case 19:
				//答疑100
				startDy100();
				break;
			default:
				break;
			}
		}
		
		// Opens the chat screen with only the msg_type extra, unlike the type-2 path, which goes
		// through ChatOnetoOneActivity.start with the whole bean.
		private void qidongqunliao(MsgBean msgBean){
			Clazz tag = (Clazz)msgBean.tag;
			startActivity(new Intent(context,
					ChatOnetoOneActivity.class).putExtra(
					"msg_type", msgBean.msgType));
			
		}
	};
	/**
	 * Chat and system-message broadcasts reload the list from the table. The count action
	 * registered in initParam also arrives here but matches neither name, so it changes nothing.
	 */
	private BroadcastReceiver getReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.ralsarex.mobile72.js.intent.action.chat_message")
						|| action.equals("com.ralsarex.mobile72.js.intent.action.sys_message")) {
					if(CleanUtil.isAsynctaskFinished(task)){		
						task = new GetMsgTask().execute();
					}
					// Refreshes the list right away with the current data, before the reload task
					// finishes.
					adapter.notifyDataSetChanged();
				} 
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a logged-in user the cache path keeps its initial value.
		if (ChmobileApplication.mUser != null) {
			jchtFileName = FileUtil.CACHEFILE + "/jcht_"
					+ ChmobileApplication.mUser.getId();
		}
		return inflater.inflate(R.layout.v2_message_layout, container, false);
	}
	
	@Override
	protected void initParam() {
		// The receiver has to exist before registerReceiver below. onDestroy unregisters it with
		// the same reference.
		receiver = getReceiver();
		pushMsgImpl = new PushMsgImpl(context);
		// The menu height is 65 dp converted to pixels, and the menu width is the full screen
		// width in pixels.
		menuHeight = AppUtils.getPx(context, 65);
		menuWidth=getResources().getDisplayMetrics().widthPixels;
		initMsgBean();
		
		//注册广播接收器
		IntentFilter filter = new IntentFilter("com.ralsarex.mobile72.js.intent.action.chat_message");
        filter.addAction("com.ralsarex.mobile72.js.intent.action.sys_message");
        filter.addAction("com.ralsarex.mobile72.js.intent.action.sys_message_count");
        context.registerReceiver(receiver, filter);
	}
	
	 /**
	  * The order of the adds below sets the initial list order until GetMsgTask removes and
	  * appends entries.
	  */
	 private void initMsgBean(){
	    	//问老师
			if(ChmobileApplication.mUser.type != 1&&ChmobileApplication.mUser.clazz.size()>0){
				writeSmsBean = new MsgBean();
				writeSmsBean.msgType = 12;
				writeSmsBean.name = "问老师";
				writeSmsBean.ico = R.drawable.v3_wls;
				writeSmsBean.iswls=1;
				String content="在这里您可以向老师进行提问。";
				writeSmsBean.content=content;
				msgBeans.add(writeSmsBean);
			}
			//发布栏
			if(ChmobileApplication.mUser.type == 1){
				List<Clazz> clazz=ChmobileApplication.mUser.clazz;
				for(Clazz c:clazz){
					MsgBean classBean = new MsgBean();
					classBean.msgType =12;
					classBean.name=c.getName();
					classBean.ico=R.drawable.v3_fzy;
					classBean.tag=c;
					classBean.iswls=0;
					String content="在这里您可以快速的进行作业及通知的群发。";
					classBean.content=content;
					msgBeans.add(classBean);
				}
			}
			//家长来信
			if(ChmobileApplication.mUser.type == 1){
				jzlxBean = new MsgBean();
				jzlxBean.msgType = 10;
				jzlxBean.name = "家长来信";
				jzlxBean.time = jzlxBeanTime;
				jzlxBean.content = jzlxBeanContent;
				jzlxBean.ico = R.drawable.v3_jzlx;
				msgBeans.add(jzlxBean);
				//办公短信
				bgdxBean= new MsgBean();
				bgdxBean.msgType=9;
				bgdxBean.name="办公短信";
				bgdxBean.time=bgdxBeanTime;
				bgdxBean.content=bgdxBeanContent;
				bgdxBean.ico=R.drawable.v3_bgdx;
				msgBeans.add(bgdxBean);
			}else{
				//老师来信
				lslxBean=new MsgBean();
				lslxBean.msgType = 11;
				lslxBean.name="老师来信";
				lslxBean.time=lslxBeanTime;
				lslxBean.content=lslxBeanContent;
				lslxBean.ico=R.drawable.v3_lslx;
				msgBeans.add(lslxBean);
			}
			//凤凰作业100
			int	mingrade=getMinGrade();
			// Type-3 users whose minimum grade code is between 1 and 26 (preschool or primary) get
			// the type-16 entry and start fhTask. For example, codes 23 and 31 give 23 and show
			// it, while 31 alone does not.
			if(ChmobileApplication.mUser.type==3){
				if(ChmobileApplication.mUser.clazz!=null){
					for (Clazz clz : ChmobileApplication.mUser.clazz) {
						if(clz.name.contains("初")||clz.name.contains("高")){
							break;
						}
					}
					if(mingrade<=26&&mingrade>0){
						yytjActBean=new MsgBean();
						yytjActBean.msgType=16;
						yytjActBean.ico=R.drawable.icon_app_fh;
						yytjActBean.name="作业100";
						yytjActBean.content="作业100”是一款帮助家长辅导孩子完成课后作业、复习巩固课本知识、拓展课外知识的app应用。它以核心教辅的答案解析为基础服务，进一步提供课本知识点精讲微视频、名师专题辅导微视频服务。";
						msgBeans.add(yytjActBean);
						if (CleanUtil.isAsynctaskFinished(fhTask)) {
							fhTask = new fhTask().execute();
						}
					}
			}
			}			
			
			
			// A grade of 0 means no class name matched any known grade, and then the type-19 entry
			// is left out.
			if(ChmobileApplication.mUser.type==3&&mingrade>0){
				
				//答疑100
				loadDY100();
			}
			//堂堂挑战  
				if (ChmobileApplication.mUser.type == 3) {
					loadTTTZ();
				}
				// The type-18 entry depends only on DateFormatUtil.isOutofDate with fixed
				// arguments.
				if(DateFormatUtil.isOutofDate(2015, 2, 1)){
					//新春照片
					loadHhxxBean();
				}
			//最新活动
			if(ChmobileApplication.mUser.clazz.size()>0){				
				latestActBean = new MsgBean();
				latestActBean.msgType = 5;
				latestActBean.ico = R.drawable.ico_latest_act;
				latestActBean.name = "最新活动";
				msgBeans.add(latestActBean);
			}
			//考勤管理
				zjBean();
	}
	 private void loadHhxxBean() {
    	//新春照片
		hhxxBean = new MsgBean();
		hhxxBean.msgType = 18;
		hhxxBean.ico = R.drawable.hhxx;
		hhxxBean.name = "新春照片邀好友来点赞";
		hhxxBean.content = "新年新气象，有图有真相（奖品丰厚）";
		msgBeans.add(hhxxBean);
	}

	private void loadTTTZ() {
		// A minimum code under 41 excludes users whose every class is senior high, graduated or
		// other. A code of 0 (nothing recognised) still passes, so 33 shows the entry and 41 does
		// not.
		if(MessageFragment.getMinGrade()<41){
			tttzBean = new MsgBean();
			tttzBean.msgType = 17;
			tttzBean.ico = R.drawable.tttz;
			tttzBean.name = "堂堂挑战赛";
			tttzBean.content = "1.涵盖1~9年级各学科知识点。2.一课一挑战，及时查漏补缺。3.5分钟挑战，用时少效果好。4.错题汇集，扫除知识盲区。5.系统自动报告排名、平均分。";
			msgBeans.add(tttzBean);
		}
	}

	private void loadDY100() {
		dy100Bean=new MsgBean();
		dy100Bean.msgType=19;
		dy100Bean.ico=R.drawable.dy100;
		dy100Bean.name="答疑100";
		dy100Bean.content="凤凰传媒倾力打造,在线名师一对一真人答疑";
		msgBeans.add(dy100Bean);
	}
	
	/**
	 * Maps each class's grade_name to a code by substring, and the first matching branch wins:
	 * preschool 1–5, primary 21–26, junior 31–33, senior 41–45, other 66, graduated 99. Names that
	 * match nothing add no code. It returns the smallest code, or 0 when the class list is null or
	 * nothing matched. For example, "三年级" and "初二" give [23, 32] and return 23.
	 */
	public static int getMinGrade() {
		 int grade=0;
		 List<Integer> grades=new ArrayList<Integer>();
		 if (ChmobileApplication.mUser.clazz != null) {
				for (Clazz clz : ChmobileApplication.mUser.clazz) {
					if (clz.grade_name.contains("一年级")) {
						grades.add(21);
					}else if (clz.grade_name.contains("二年级")) {
						grades.add(22);
					}else if (clz.grade_name.contains("三年级")) {
						grades.add(23);
					}else if (clz.grade_name.contains("四年级")) {
						grades.add(24);
					}else if (clz.grade_name.contains("五年级")) {
						grades.add(25);
					}else if (clz.grade_name.contains("六年级")) {
						grades.add(26);
					}else if(clz.grade_name.contains("初一")||clz.grade_name.contains("七年级")){
						grades.add(31);
					}else if(clz.grade_name.contains("初二")||clz.grade_name.contains("八年级")){
						grades.add(32);
					}else if(clz.grade_name.contains("初三")||clz.grade_name.contains("九年级")){
						grades.add(33);
					}else if(clz.grade_name.contains("高一")){
						grades.add(41);
					}else if(clz.grade_name.contains("高二")){
						grades.add(42);
					}else if(clz.grade_name.contains("高三")){
						grades.add(43);
					}else if(clz.grade_name.contains("高四")){
						grades.add(44);
					}else if(clz.grade_name.contains("高五")){
						grades.add(45);
					}else if(clz.grade_name.contains("幼班")){
						grades.add(3);
					}else if(clz.grade_name.contains("小班")){
						grades.add(2);
					}else if(clz.grade_name.contains("中班")){
						grades.add(4);
					}else if(clz.grade_name.contains("大班")){
						grades.add(5);
					}else if(clz.grade_name.contains("学前班")){
						grades.add(1);
					}else if(clz.grade_name.contains("已毕业年级")){
						grades.add(99);
					}else if(clz.grade_name.contains("其他")){
						grades.add(66);
					}
				} 
		 }
		 if(grades.size()!=0){
			 grade=grades.get(0);
			 for (int i = 0; i < grades.size(); i++) {
				if(grade>grades.get(i)){
					grade=grades.get(i);
				}
			}
		 }
		return grade;
	}

	/**
	 * Adds the attendance entry when any class's school city_name equals a fixed string, ignoring
	 * case, and starts GetCardInfo at once so cards are usually ready before the first click. Any
	 * exception, such as a class without a school, is logged and the entry is skipped.
	 */
	private void zjBean() {
		try {
			if (ChmobileApplication.mUser.clazz != null) {
				boolean flag = false;
				for (Clazz c : ChmobileApplication.mUser.clazz) {
					if (c.school.city_name.equalsIgnoreCase("镇江移动公司")) {
						flag = true;
						break;
					}
				}
				if (flag) {
					attendanceBean = new MsgBean();
					attendanceBean.msgType = 15;
					attendanceBean.ico = R.drawable.v3_icon_attendance;
					attendanceBean.name = "考勤管理";
					msgBeans.add(attendanceBean);					
					getCardInfo = new GetCardInfo().execute();
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void initView() {
		// The gallery has to be found before setAdvTime starts the timer, because the timer task
		// reads images_ga.
		isOnCreate = true;
		fl=findViewById(R.id.frame);
		menus=findViewById(R.id.ll_wrap);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list);
		listView = pullToRefreshListView.getRefreshableView();
		closedImageVIew = (ImageView)findViewById(R.id.closedImageVIew);
		contacksButton = (Button)findViewById(R.id.contacks);
		setAdvView();
        setAdvTime();
		
	}
	/**
	 * Relies on sp, which is set in setView. On the first run for a user (no "isfirst_<id>"
	 * value), it marks the key, pulls push lists from the network and rebuilds the contacts table.
	 * Later runs only reload the local table. Ads are fetched on every run.
	 */
	Runnable refreshMessagesRunnable = new Runnable() {
		public void run() {
			if(ChmobileApplication.mUser != null){
				String key = "isfirst_"+ChmobileApplication.mUser.id;
				laodGuanggao();
				if(sp.getString(key, null)==null){
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(key, "1");
					editor.commit();
					// Runs on a new cached pool rather than the default serial executor, so the
					// fetch does not wait behind other AsyncTasks. GetMsgTask2 reloads the list
					// itself when it finishes.
					getMsgTask2 = new GetMsgTask2().executeOnExecutor(Executors.newCachedThreadPool());
					if(CleanUtil.isAsynctaskFinished(updateDatabaseTask)){
						updateDatabaseTask = new UpdateDatabaseTask().execute();
					}
				}else{
					if(CleanUtil.isAsynctaskFinished(task)){
						task = new GetMsgTask().execute();
					}
				}
			}
		}
	};
	/**
	 * Posted 20 s after each resume, so the config fetch comes well after the 5 s message refresh.
	 */
	Runnable clientConfigRunnable = new Runnable() {
		public void run() {
			getClientConfigTask = new GetClientConfigTask().execute();
		}
	};
	
	private void laodGuanggao() {
		getAdvTask = new GetAdvTask().executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected void setView() {
		// Routes clicks on the overlay, the four menu items and the close icon to onClick below.
		AppUtils.setOnClickForViews(getActivity(),new int[]{R.id.frame,R.id.memu1,R.id.memu2,R.id.closedImageVIew,R.id.memu3,R.id.memu4}, this);
     	adapter = new MsgAdapter();
		listView.setAdapter(adapter);
		// The inbox preview query runs once per view setup. Its result fills the letter beans'
		// time and content.
		if(adapter != null && CleanUtil.isAsynctaskFinished(queryInboxTask)){	
			queryInboxTask = new QueryInboxTask().execute();
		}
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		listView.setOnItemClickListener(msgItemClickListener);
		listView.setOnItemLongClickListener(msgItemLongClickListener);
		//点击通讯录
		contacksButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 1L, 0L, "通讯录")
							.execute();
				}
				startActivity(new Intent(context, ContactsFragmentActivity.class));
			}
		});
		
		// The preferences file name and the first-run key read by refreshMessagesRunnable use the
		// same "isfirst_<id>" text.
		sp = context.getSharedPreferences("isfirst_"+ChmobileApplication.mUser.id, Context.MODE_PRIVATE);
	}
	@Override
	public void onResume() {
		if (isOnCreate) {
			isOnCreate = false;
		}
		// Each resume posts a fresh pair of delayed runnables on a new Handler bound to the main
		// looper.
		Handler h = new Handler();
		h.postDelayed(refreshMessagesRunnable, 5000);
		h.postDelayed(clientConfigRunnable, 20000);
		// Clearing timeFlag lets the watcher thread started in setAdvTime release the gallery
		// timer within about 1.5 s.
		timeFlag = false;
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		// The next timer run will block in wait until the watcher thread sets timeCondition back
		// to true.
		timeTaks.timeCondition = false;
	}
	//广告
	Timer autoGallery = new Timer();
	 /**
	  * Replaces any earlier Timer with one that first fires after 10 s and then every 3 s. A
	  * watcher thread wakes every 1.5 s and, if timeFlag is false, releases a paused timer task.
	  * It stops once isExit is set or a later call has replaced timeThread.
	  */
	 private void setAdvTime(){
    	 //设置滚动的时间间隔
    	isExit = false;
    	autoGallery.cancel();
    	autoGallery = new Timer();
    	timeTaks = new AdvTimerTask();
        autoGallery.scheduleAtFixedRate(timeTaks, 10000, 3000);
    	 timeThread = new Thread(){
    		public void run(){
    			while(!isExit && timeThread == this) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (timeTaks) {
						if (!timeFlag) {//能否重新启动自动滚屏的关键
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					// Setting the flag after each pass means the timer is released only once per
					// timeFlag=false write, such as the one in onResume.
					timeFlag = true;
				}
    		}
    	};
    	timeThread.start();
    }
     private Thread timeThread = null;
	public boolean timeFlag = true;
	private volatile boolean isExit = false;
	public AdvTimerTask timeTaks = null;
	/**
	 * Runs on the Timer thread. It waits on its own monitor while timeCondition is false, then
	 * asks the handler to select the next gallery item (selected 4 gives 5), because views may
	 * only be changed on the UI thread.
	 */
	class AdvTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		@Override
		public void run() {
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						this.wait();
					} catch (InterruptedException e) {
						// Clears the interrupt flag and checks the condition again, so an
						// interrupt does not end the wait early.
						Thread.interrupted();
					}
				}
			}
			try {
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", gallerypisition);
				msg.setData(data);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Field initialiser, so the Handler binds to the looper of the thread that constructs the
	 * fragment. setSelection then runs there rather than on the Timer thread.
	 */
	final Handler autoGalleryHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				int pos = message.getData().getInt("pos");
				images_ga.setSelection(message.getData().getInt("pos"));
				break;
			}
		}
	};
	private int gallerypisition = 0;
	AdvImageAdapter advimageAdapter=null;
	//广告轮播
	 private void setAdvView() {
		 images_ga = (AdvGallery)findViewById(R.id.image_wall_gallery);
		 images_ga.setImageActivity(this);
		 advimageAdapter = new AdvImageAdapter(context);
		 images_ga.setAdapter(advimageAdapter);
		 images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//点击广告
				if(advDatas != null && advDatas.size()>0){
					clickGuanggao(position%advDatas.size());
				}
			}
		});
	 }
	@Override
	public void onDestroyView() {
		// Stops the watcher loop, cancels the timer, and wakes a task blocked in wait so the Timer
		// thread can finish.
		isExit = true;
		autoGallery.cancel();
		if (timeTaks != null) {
			synchronized (timeTaks) {
				timeTaks.timeCondition = true;
				timeTaks.notifyAll();
			}
		}
		
		super.onDestroyView();
   }
	/**
	 * Items 1, 2 and 4 hide the menu and open a screen, and item 3 only hides it. Message sending
	 * asks teachers (type 1) for the SMS type and sends everyone else straight in with type 1.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame:
			hideMenu();
			break;
		case R.id.closedImageVIew:
			ggThreadFlag = false;
			images_ga.setVisibility(View.GONE);
			closedImageVIew.setVisibility(View.GONE);
			break;
		case R.id.memu1:
			hideMenu();
			context.startActivity(new Intent(context, WriteShuoshuoActivity.class));
			break;
		case R.id.memu2:
			hideMenu();
			
				if (ChmobileApplication.mUser.type == 1) {
					showSmsTypeSelectDialog();
				} else {
					sendType = 1;
					context.startActivity(new Intent(context, WriteSmsActivity.class).putExtra("send_type", sendType));
				}
			break;
		case R.id.memu3:
			hideMenu();
			
			break;
		case R.id.memu4:
			UserSpaceActivity.start(context, ChmobileApplication.mUser, 1);
			hideMenu();
			break;
		}
	}
	
	/**
	 * Positions 0 and 1 have their own source ids, and any later position shares the third. The
	 * link gets the access token, an id of "2" for "hxgn" links or "3" otherwise, v=3.0 and a
	 * signature. Any exception, such as a null signature, is printed and nothing opens.
	 */
	private void clickGuanggao(int pos) {
		try {
			if(pos == 0){
				source_id = 1793L;
			}else if(pos == 1){
				source_id = 1794L;
			}else{
				source_id = 1795L;
			}
			if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){
				image = "广告"+(pos+1);
				clientLogAddTask = new ClientLogAddTask(context, 600702L, 0L, source_id, image).execute();
			}
			Intent intent = new Intent(context, WebViewActivity.class);
			AdvData tmpAdvData = advDatas.get(pos);
			Log.d(TAG, "click adv index:"+pos);
			if(tmpAdvData!=null && tmpAdvData.link!=null){
				String advString = tmpAdvData.link;
				if(advString.contains("hxgn")){
					String access_token = ChmobileApplication.client
							.getAccessToken().getToken();
					String id = "2";
					String sig = getSig(id);
					// Keeps the fourth "="-separated piece of the encoded parameters. For example,
					// "a=1&b=2&sig=xyz" splits into ["a", "1&b", "2&sig", "xyz"] and keeps "xyz".
					sig = sig.split("=")[3];
					advString +="?access_token="+access_token+"&id="+id+"&v=3.0"
							+ "&sig="+sig;
					intent.putExtra("uriPath", advString);
				}else{
					String access_token = ChmobileApplication.client
							.getAccessToken().getToken();
					String id = "3";
					String sig = getSig(id);
					sig = sig.split("=")[3];
					advString +="?access_token="+access_token+"&id="+id+"&v=3.0"
							+ "&sig="+sig;
					intent.putExtra("uriPath", advString);
				}
				Log.d(TAG, "点击广告跳转的地址："+tmpAdvData.link);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	/**
	 * Returns null when Utility.encodeUrl throws ClientException. The split in clickGuanggao then
	 * throws, and that method's catch ends the click.
	 */
	private String getSig(String id) {
		ClientParameters params = new ClientParameters();
		String sig = null;
		params.add("id", id);
		try {
			sig = Utility.encodeUrl(params,
					ChmobileApplication.client.getAccessToken());
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return sig;
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the menu wrapper only after the slide-out finishes, so the animation stays
			// visible.
			findViewById(R.id.ll_wrap_0).setVisibility(View.GONE);
		}
	};
	/**
	 * Fades the overlay and slides the menu out, makes the overlay stop taking clicks, and flips
	 * menuflag.
	 */
	private void hideMenu(){
		animation=AnimationUtils.loadAnimation(context, R.anim.fade_out);
		fl.startAnimation(animation);
		animation=AnimationUtils.loadAnimation(context, R.anim.translate_out);
		animation.setAnimationListener(animationListener);
		menus.startAnimation(animation);
		fl.setClickable(false);
		menuflag=!menuflag;
	}

	/**
	 * Built once and reused. Choices 0, 1 and 2 map to send types 3, 4 and 2, so the order of
	 * R.array.query_type must match. Any other choice leaves sendType as it was.
	 */
	protected void showSmsTypeSelectDialog() {
		if (selectsendTypeDialog == null) {
			selectsendTypeDialog = new AlertDialog.Builder(context)
					.setTitle("选择短信类型")
					.setItems(getResources().getStringArray(R.array.query_type),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									switch (which) {
									case (0):
										sendType = 3;
										break;
									case (1):
										sendType = 4;
										break;
									case (2):
										sendType = 2;
										break;
									default:
										break;
									}
									context.startActivity(new Intent(context,
											WriteSmsActivity.class)
											.putExtra("send_type", sendType));
								}
							}).create();
		}
		selectsendTypeDialog.show();
	}	

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//取消异步任务
		CleanUtil.cancelTask(task);
		CleanUtil.cancelTask(queryInboxTask);
		CleanUtil.cancelTask(getUserInfoTask);
		CleanUtil.cancelTask(clientLogAddTask);
		CleanUtil.cancelTask(getAdvTask);
		CleanUtil.cancelTask(fhTask);
		CleanUtil.cancelTask(updateDatabaseTask);
		CleanUtil.cancelTask(getClientConfigTask);
		CleanUtil.cancelTask(tttzTask);
		CleanUtil.cancelTask(getCardInfo);
		CleanUtil.cancelTask(getMsgTask2);
		// Pairs with registerReceiver in initParam. The gallery timer is stopped earlier, in
		// onDestroyView.
		context.unregisterReceiver(receiver);
	}

	/**
	 * getItem returns null and getItemId returns 0, so every listener reads msgBeans by index
	 * instead. The shared viewHolder field is written in getView and read at once by setViews on
	 * the same UI thread.
	 */
	private class MsgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return msgBeans.size();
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
			if(convertView == null){
				convertView = LayoutInflater.from(context).
						inflate(R.layout.v2_msg_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView)convertView.findViewById(R.id.avatar);
				viewHolder.iv1 = (ImageView)convertView.findViewById(R.id.iv_msg_num);
				viewHolder.tv = (TextView)convertView.findViewById(R.id.name);
				viewHolder.tv1 = (TextView)convertView.findViewById(R.id.time);
				viewHolder.tv2 = (TextView)convertView.findViewById(R.id.content);
				viewHolder.tv3 = (TextView)convertView.findViewById(R.id.msg_num);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			if(msgBeans.get(position) != null){				
				setViews(msgBeans.get(position));
			}
			return convertView;
		}
		
		private ViewHolder viewHolder;
		private class ViewHolder{
			//头像
			ImageView iv;
			//右上角的未读数
			ImageView iv1;
			//名称
			TextView tv;
			//时间
			TextView tv1;
			//内容
			TextView tv2;
			//未读数
			TextView tv3;
		}
		
		private void setViews(MsgBean msg){
			// Entries without an avatar URL use their built-in icon resource, and the rest are
			// downloaded into the view.
			if(msg.avatarUrl == null){				
				viewHolder.iv.setImageResource(msg.ico);
			}else {
				ImageDownloader.getinstace(context).download(
						msg.avatarUrl, viewHolder.iv);
			}
			
			if(msg.name != null){
				viewHolder.tv.setText(msg.name);
			}
			String mTime = null;
			Date date;
			try {
				// Push types 5–7 and entries whose position is "8" carry seconds in their time,
				// and all others use minute precision. A ClientException from the parse leaves the
				// time blank.
				if (msg.msgType == 5
						|| msg.msgType == 6
						|| msg.msgType == 7) {
					date = DateFormatUtil.parseDate(msg.time,
							"yyyy-MM-dd HH:mm:ss");
				} else {
					if(msg.position!=null&&msg.position.equalsIgnoreCase("8")){
						date = DateFormatUtil.parseDate(msg.time,
								"yyyy-MM-dd HH:mm:ss");
					}else{
						date = DateFormatUtil.parseDate(msg.time,
								"yyyy-MM-dd HH:mm");
					}	
				}
				mTime = DateFormatUtil.getRelativeDate(date);
			} catch (ClientException e) { 
				mTime = null;
			}
			viewHolder.tv1.setText(mTime);
			viewHolder.tv2.setText((msg.content));
			// The badge shows the count up to 99, so 7 shows "7" and 120 shows "99+". A zero count
			// hides the badge and clears the text.
			if(msg.unReadNum != 0){
				viewHolder.iv1.setVisibility(View.VISIBLE);
				if(msg.msgType==5||
						msg.msgType == 6||
						msg.msgType == 7){
					viewHolder.tv3.setText(msg.unReadNum>99 ? "99+"
							: "" + msg.unReadNum);
				}else{
					viewHolder.tv3.setText(msg.unReadNum>99 ? "99+"
							: "" + msg.unReadNum);
				}
			}else{
				viewHolder.iv1.setVisibility(View.INVISIBLE);
				viewHolder.tv3.setText("");
			}
		}
	}
	
	/**
	 * Loads every push_msg row for the user off the UI thread. The merge in onPostExecute runs on
	 * the UI thread, where msgBeans is safe to change.
	 */
	private class GetMsgTask extends AsyncTask<Void, Void, List<MsgBean>> {
		private static final String TAG = "GetMsgTask";
		
		@Override
		protected List<MsgBean> doInBackground(Void... params) {
			List<MsgBean> list = null;
			try {
				list = pushMsgImpl.find(
						null,
						"user_id="
								+ ChmobileApplication.mUser.id,
								null, null, null, null, null);
			} catch (Exception e) {
				// A failed query returns null, and onPostExecute then only stops the spinners.
				return list;
			}
			return list;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isOnCreate) {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(List<MsgBean> result) {
			super.onPostExecute(result);
			// The refresh animation and progress view are stopped before the empty check, so they
			// end even when nothing is stored.
			pullToRefreshListView.onRefreshComplete();
			findViewById(R.id.progress).setVisibility(View.GONE);
			if(result == null || result.size() == 0){
				return;
			}

			for(int i = 0;i<result.size();i++){
				result.get(i).ico = MsgBean.getMsgIco(result.get(i).msgType);
				int aa = msgBeans.size();
				System.out.print(Integer.toString(aa));
				// Removes at most one existing entry per stored row: the first with the same
				// userId or the same msgType. This is how a stored type-5 row replaces the fixed
				// latest-activity entry.
				for(int j = 0;j<msgBeans.size();j++){
					if(result.get(i).userId == msgBeans.get(j).userId ||
							result.get(i).msgType == msgBeans.get(j).msgType){
						msgBeans.remove(j);
						break;
					}
				}
			}
			//先分离出最新活动，然后把最新活动放在第一位
			if(result.size()>1){
				MsgBean zx_been = null;
				for(int k = 0;k < result.size();k++){
					if(result.get(k).msgType == 5){
						zx_been = result.get(k);
						result.remove(k);
					}
				}
				//排序时间较近的在上面
				SortClass sort = new SortClass();
				Collections.sort(result, sort); 
				if(zx_been!=null&&zx_been.msgType==5){
					msgBeans.add(zx_been);
				}

			}
			msgBeans.addAll(result);
			adapter.notifyDataSetChanged();
			return;
		}
	}
	/**
	 * 从网络上获取推送消息、并插入到数据库中
	 */
	private class GetMsgTask2 extends AsyncTask<Void, Void, List<GetMessagePushListRet>> {
		private final int PAGE_SIZE = 1;
		private int page = 1;
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected List<GetMessagePushListRet> doInBackground(Void... params) {
			List<GetMessagePushListRet> results = null;
			int clientVersion = ChmobileApplication.getApplication().getVersionCode();
			try {
				GetMessagePushListRet g1 = context.getApi().getMessagePushList(context, 1, page, PAGE_SIZE, clientVersion);
				GetMessagePushListRet g2 = context.getApi().getMessagePushList(context, 2, page, PAGE_SIZE, clientVersion);
				GetMessagePushListRet g3 = context.getApi().getMessagePushList(context, 3, page, PAGE_SIZE, clientVersion);
				results = new ArrayList<GetMessagePushListRet>();
				results.add(g1);
				results.add(g2);
				results.add(g3);
			}  catch (ClientException e) {
				e.printStackTrace();
				results = null;
			}
			return results;
		}
		@Override
		protected void onPostExecute(List<GetMessagePushListRet> result) {
			PushMsgImpl p = new PushMsgImpl(context);
			// Result indexes 0, 1 and 2 become types 5, 6 and 7. For each non-empty list, the
			// newest item's title (from its HTML-decoded JSON context) replaces this user's stored
			// row of that type.
			for(int i = 0;result != null && i<3;i++){
				int type = 0;
				String name = "";
				if(i==0){
					type = 5;
					name = "最新活动";
				}else if(i==1){
					type =6;
					name = "精彩话题";
				}else if(i==2){
					type = 7;
					name = "应用推荐";
				}
				GetMessagePushListRet getMessagePushListRet = result.get(i);
				if(getMessagePushListRet != null&&getMessagePushListRet.data!=null&&!getMessagePushListRet.data.isEmpty()&&type!=0){
					PushMessage data = getMessagePushListRet.data.get(0);
					MsgBean msgBean = new MsgBean(); 
					msgBean.unReadNum = 0;
					msgBean.msgType = type;
					msgBean.userId = ChmobileApplication.mUser.id;
					try {
						String content = new JSONObject(
								Html.fromHtml(data.context).toString()).get("title").toString();
						msgBean.content = content;
					} catch (Exception e) {
					}
					msgBean.time = data.createTime;
					msgBean.ico = MsgBean.getMsgIco(type);
					msgBean.name = name;
					p.execSql("delete from push_msg where user_id="+ChmobileApplication.mUser.id + " and msg_type="+msgBean.msgType,null);
					p.insert(msgBean);
				}
			}
			//重新从数据库加载消息列表
			if(CleanUtil.isAsynctaskFinished(task)){
				task = new GetMsgTask().execute();
			}
		} 

	}
	//排序的内部类
	public class SortClass implements Comparator {
		int flag;
		@Override
		public int compare(Object first, Object second) {
			MsgBean msgBean0  = (MsgBean)first;
			MsgBean msgBean1= (MsgBean)second;
			if(msgBean1.time!=null&&msgBean0.time!=null){
				flag = msgBean1.time.compareTo(msgBean0.time);
			}else{
				flag = (msgBean0.time==null ? 1 : 0) - (msgBean1.time==null ? 1 : 0);
			}
			return flag;
		}
	}
	
	/**
	 * Reads the first inbox item of kind 1 for the current month, also kind 2 for teachers, and
	 * the first outbox item. Results go to shared fields that onPostExecute reads after the
	 * background work ends.
	 */
	private class QueryInboxTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Calendar c = Calendar.getInstance();
				// With three "y" letters the year is written in full, so the key is the full year
				// followed by a two-digit month.
				SimpleDateFormat f =new SimpleDateFormat("yyyMM");
				String yyyMM =f.format(c.getTime());
				List<RecvBox> tmp = ChmobileApplication.client.getRecvBox(context,
						yyyMM, 1, 0);
				if (tmp != null) {
					if(tmp.size()>0){
						inboxData = tmp.get(0);
					}

				}else{
					// A null inbox list ends the query early, so SMS and outbox data are not
					// fetched.
					return null;
				}
				if (ChmobileApplication.mUser != null&&ChmobileApplication.mUser.type==1) {
					List<RecvBox> tmp2 = ChmobileApplication.client.getRecvBox(context,
							yyyMM, 2, 0);
					if (tmp2 != null && tmp2.size()>0) {
						smsData = tmp2.get(0);
					}
				}
				List<SendBox> listsend = ChmobileApplication.client.getSendBox(
						context, yyyMM, 1, 0);
				if (listsend == null) {
					return null;
				}
				for (int i = 0; i < listsend.size(); i++) {
					sendData = listsend.get(0);
				}
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only one of jzlxBean or lslxBean exists for a given user type, so the inbox preview
			// goes to whichever one is present and is also cached for rebuilds.
			if(inboxData!=null){
				if (jzlxBean != null) {
					jzlxBean.content = inboxData.content;
					jzlxBean.time = inboxData.timestamp;
					jzlxBeanTime=jzlxBean.time;
					jzlxBeanContent=jzlxBean.content;
				}
				if (lslxBean != null) {
					lslxBean.content=inboxData.content;
					lslxBean.time=inboxData.timestamp;
					lslxBeanTime=lslxBean.time;
					lslxBeanContent=lslxBean.content;
				}
			}
			if (smsData != null) {
				if (bgdxBean != null) {
					bgdxBean.content = smsData.content;
					bgdxBeanTime=smsData.timestamp;
					bgdxBean.time = smsData.timestamp;
					String time=bgdxBeanTime;
					System.out.print(time);
					bgdxBeanContent=smsData.content;
				}
			}
			if(sendData!=null){
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * 获取卡信息
	 */
	public class GetCardInfo extends
			AsyncTask<Void, Void, List<CardInfo>> {
		@Override
		protected List<CardInfo> doInBackground(Void... params) {
			List<CardInfo> list = null;
			try {
				list = context.getApi().getCardInfo(context);
			} catch (Exception e) {
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<CardInfo> result) {
			try {
				if(result!=null){
					cardInfoList = result;
					setupPopWindow();
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Builds the card chooser popup but does not show it. startZjkq shows it only when more than
	 * one card is loaded. Choosing a card opens the attendance login with that card's login type
	 * and id, then dismisses the popup.
	 */
	private void setupPopWindow() {
        mPopupWin = new PopupWindow(context);
        mPopupWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));  
        mPopupWin.setWidth(POPUP_WINDOW_WIDTH);  
        mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWin.setOutsideTouchable(true);
        mPopupWin.setTouchable(true);
        mPopupWin.setFocusable(true);
        View contentView = context.getLayoutInflater().inflate(R.layout.popup_listview, null);
        mPopupWin.setContentView(contentView);
        ListView listView = (ListView) contentView.findViewById(R.id.class_listview);
        CardInfoAdapter adapter = new CardInfoAdapter(context, cardInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CardInfo item = (CardInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("uriPath", CEC_URL + "/mobile/loginImpl.action?loginType="
						+item.getLoginType()+"&userName="+item.getCardId());
				intent.putExtra("UrlTitle", "考勤管理");
				context.startActivity(intent);
				mPopupWin.dismiss();
			}
		});
	}
	/**
	 * Inflates a new row on every call without reusing convertView, and shows each card as
	 * "username(cardId)".
	 */
	private class CardInfoAdapter extends BaseAdapter{
		private List<CardInfo> mData;
		public CardInfoAdapter(Context context, List<CardInfo> data){
			mData = data;
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) context.getLayoutInflater().inflate(R.layout.popup_listview_item, null);
			tv.setText(mData.get(position).getUsername()+"("+mData.get(position).getCardId()+")");
			return tv;
		}
	}	
	/**
	 * Fetches the user's friend groups. On success it deletes the user's stored contacts and
	 * inserts class members, then friends, so the table matches the latest response. On failure
	 * the existing rows stay.
	 */
	public class UpdateDatabaseTask extends AsyncTask<Void, Void, Friends>{

		@Override
		protected Friends doInBackground(Void... params) {
			Friends tmp = null;
			try {
				tmp = ChmobileApplication.client.GetFriendGroup(getActivity(), ChmobileApplication.mUser.id);
			} catch (Exception e) {
				e.printStackTrace();
				return tmp;
			}
			return tmp;
		}

		@Override
		protected void onPostExecute(Friends result) {
			super.onPostExecute(result);
			if(result != null){
				V2ContacksDaoImpl contacksDaoImpl = new V2ContacksDaoImpl(getActivity());
				// Stays 0 when no user is logged in, so rows are then deleted and inserted under
				// id 0.
				long userid = 0;
				if (ChmobileApplication.mUser != null) {
					userid = ChmobileApplication.mUser.id;
				}
				contacksDaoImpl.deleteByUserId(userid);
				if (result != null && result.class_members != null) {
					for (FriendMem item : result.class_members) {
						V2Contacks entity = new V2Contacks(item, userid);
						contacksDaoImpl.insert(entity);
					}
				}
				if (result != null && result.friend != null) {
					for (FriendMem item : result.friend) {
						V2Contacks entity = new V2Contacks(item, userid);
						contacksDaoImpl.insert(entity);
					}
				}
				Log.i("DATABASE", "insert success.");
			}
		}
		
	}
	//加载网络图片
	public Drawable loadImageFromUrl(String  imageUrl){
        Drawable drawable = null;   
       try {
           if(imageUrl != null && imageUrl.contains(".jpg")){
               imageUrl = imageUrl.replace(".jpg", "_init.jpg");
           }
           String tempImagePath;
           tempImagePath = imageUrl;
           InputStream in = new URL(tempImagePath).openStream();
           try {
               drawable = Drawable.createFromStream(in, "src");
           } finally {
               in.close();
           }
       } catch (Exception e){
       }
       return drawable;
   }
	//保存广告图片
	public void saveAdvImage(Drawable drawable,int i){
		try {
			BitmapDrawable bd = (BitmapDrawable) drawable; 
			Bitmap bm = bd.getBitmap();
			File dirFile = advCacheFile(i);
			if (dirFile == null) {
				return;
			}
			// The file is created explicitly only while external storage is mounted.
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
			if (sdCardExist) {
				if (!dirFile.exists()){
					dirFile.createNewFile();
				}
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dirFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
		}   
	}
	//广告图片在缓存目录中的文件，不在缓存目录内时返回null
	private File advCacheFile(int i) {
		try {
			String basePath = new File(FileUtil.CACHEFILE + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			File file = new File(FileUtil.CACHEFILE + "/" + advDatas.get(i).imageName.split("image/")[1]);
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
		}
		return null;
	}
	//加载广告图片
	public List<Drawable> advDrawable = new ArrayList<Drawable>();
	/**
	 * advDatas is reassigned on the worker thread from the "android_top1" query. Each ad is
	 * downloaded without caching when it has no cache path, downloaded and saved when its file is
	 * missing, and otherwise loaded from disk. Null drawables are kept, so indexes line up with
	 * advDatas.
	 */
	private class GetAdvTask extends AsyncTask<Void, Void, Void> {
		private List<Drawable> loadedDrawable;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isOnCreate) {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			advDatas = context.getApi().getAdvFind(context,
					"android_top1", "");
			if (advDatas != null) {
				loadedDrawable = new ArrayList<Drawable>();
				for (int i = 0; i < advDatas.size(); i++) {
					String url = advDatas.get(i).imageName;
					Log.d("MessageFragment", url);
					Drawable drawable;
					File dirFile = advCacheFile(i);
					if (dirFile == null) {
						drawable = loadImageFromUrl(url);
					} else if (!dirFile.exists()){
						drawable = loadImageFromUrl(url);
						if(drawable != null){
							saveAdvImage(drawable, i);
						}
					}else{
						drawable = Drawable.createFromPath(dirFile.getPath());
					}
					loadedDrawable.add(drawable);
				}
			} else {
				return null;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pullToRefreshListView.onRefreshComplete();
			// A failed or empty-handed fetch leaves loadedDrawable null, so the previous images
			// stay on screen.
			if(loadedDrawable != null){
				advDrawable.clear();
				advDrawable.addAll(loadedDrawable);
			}
			if(advDrawable != null)
				advimageAdapter.initData(advDrawable);
			advimageAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * tttzFlag is cleared in onPreExecute and set again in onPostExecute, which blocks a second
	 * start while one is running. On Wi-Fi the task starts at once. Otherwise a stored "tttz<id>"
	 * agreement, or a config entry 1 without outlink 1, starts it directly, and anything else
	 * shows the notice dialog first.
	 */
	private void clickTttz() {
		if (tttzFlag) {
			if (isWifi(context)) {
				tttzTask=new tttzTask().executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				// 判断是否已经点过一次啦
				final SharedPreferences sp = getActivity()
						.getSharedPreferences("applist", Context.MODE_PRIVATE);
				final String key = "tttz"+ChmobileApplication.mUser.id;
				if (sp.getString(key, "") != ""){
					tttzTask=new tttzTask().execute();
				} else {
					ClientConfig.AppList app = AppListImpl.getAppListToDb(
							context, 1);
					if (app != null && app.getOutlink() == 1) {
						// The positive button is labelled "取消" and only dismisses. The negative
						// "继续" stores the agreement and starts the task, so later clicks skip the
						// dialog.
						new AlertDialog.Builder(getActivity())
								.setTitle("权益说明")
								.setMessage(app.getAlert())
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setNegativeButton("继续",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences.Editor editor = sp
														.edit();
												editor.putString(key, "1");
												editor.commit();
												tttzTask=new tttzTask().execute();
											}
										}).show();
					} else {
						tttzTask=new tttzTask().execute();
					}
				}

			}
		}
	}
	/**
	 * Builds a TttzModel with the minimum grade, raised to at least 1, and posts a getToken
	 * request. Token and userid are filled only on HTTP 200 with retCode "0". onPostExecute opens
	 * the challenge page only when both were set.
	 */
	private class tttzTask extends AsyncTask<Void, Void, Void>{
		private Response res;
		@Override
		protected void onPreExecute() {
			tttzFlag=false;
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			tttz =new TttzModel();
			tttz.grade=MessageFragment.getMinGrade();
			if (tttz.grade<1) {
				tttz.grade=1;
			}
			// 获取令牌
			LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
			Request req = new Request(tttz.url).setMethod(HttpMethod.Post)
					.addUrlParam("imei", tttz.imei)
					.addUrlParam("app_key", tttz.app_key)
					.addUrlParam("client_version", tttz.client_version)
					.addUrlParam("method", "getToken")
					.addUrlParam("mobile", tttz.getMobile())
					.addUrlParam("grade", String.valueOf(tttz.grade))
					.addUrlParam("channel_id", tttz.channel_id);
			res = client.execute(req);
			if (res.getHttpStatus() != null
					&& res.getHttpStatus().getCode() == 200) {
				String result = res.getString();
				// try解析
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.get("retCode").toString().equals("0")) {
						JSONObject retObj = new JSONObject(jsonObject.get(
								"retObj").toString());
						tttz.token=retObj.get("token").toString();
						tttz.userid=retObj.get("userid").toString();
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The flag is reset whether or not a token arrived, so a failed attempt can be retried
			// with another tap.
			tttzFlag=true;
			if(tttz.OpenUrl()!=null){
				if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
					clientLogAddTask = new ClientLogAddTask(context, 600201L, 16L, 0L, "堂堂挑战赛")
							.execute();
				}
				Intent intent = new Intent(context, WebViewActivity.class);
				String title = "堂堂挑战赛";
				intent.putExtra("uriPath", tttz.OpenUrl());
				intent.putExtra("UrlTitle", title);
				startActivity(intent);
			}
		}
	}
	/**
	 * Returns false when there is no active network or any exception occurs, which sends callers
	 * down the notice-dialog path.
	 */
	public boolean isWifi(Context mContext) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null
					&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Field values are fixed at construction. mobile is read from the current user, so one must be
	 * logged in. app_key is the MD5 of imei between fixed text. getMobile encrypts the login name
	 * with TTDES and returns empty on failure. OpenUrl stays null until both token and userid are
	 * set.
	 */
	public class TttzModel {
		public String url = "http://challenge.example/tt/xxtapi.php";
		public String imei = "Mobile_Android_00000000";
		public String app_key = MD5Encrypt.encode("APP_KEY_PREFIX" + imei+"APP_KEY_SUFFIX");
		public int grade = 1;
		public String mobile = ChmobileApplication.mUser.login_name;
		public String channel_id = "1";
		public String method = "getToken";
		public String client_version = "1.0.0";
		public String userid = null;
		public String token = null;
		public String rectUrl = "http://challenge.example/tt/xxtapi.php?method=redirectUrl";
		public int page_size=10;
		public String getMobile() {
			String string = "";
			try {
				String key = "YOUR_KEY";
				string = TTDES.encrypt(mobile, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}
		public String OpenUrl() {
			if (token == null || userid == null) {
				return null;
			} else {
				return rectUrl + "&token=" + token + "&user_id=" + userid+ "&grade="+grade +"&client_version="+client_version+"&channel_id="+channel_id+ "&page_size="+page_size;
			}
		}
	}
	/**
	 * Requests a token with the minimum grade code sent as the class name, so grade 23 is sent as
	 * "23". The call's result is not used here, and any exception is printed.
	 */
	private class fhTask extends
	AsyncTask<Void, Void, List<MsgBean>> {

	@Override
	protected List<MsgBean> doInBackground(Void... params) {
		try {
			Log.d("ceshi", "fenghuangzuoye100");
			String gradeTemp =String.valueOf(getMinGrade());
			String classname = gradeTemp;
			Log.d("ceshi", "班级classname=：" + classname);
				ChmobileApplication.client.getFHToken(context,
						ChmobileApplication.mUser.dn, classname, "1");
					
		} catch (Exception e) {
		e.printStackTrace();
		}
		return null;
	}

}
	
	/**
	 * Same gate as clickTttz, using the key "zjkq<id>" and config entry 3.
	 */
	private void clickZjkq() {
		if (isWifi(context)) {
			startZjkq();
		} else {
			final SharedPreferences sp = getActivity()
					.getSharedPreferences("applist", Context.MODE_PRIVATE);
			final String key = "zjkq"+ChmobileApplication.mUser.id;
			if (sp.getString(key, "") != "") {
				startZjkq();
			} else {
				ClientConfig.AppList app = AppListImpl.getAppListToDb(context, 3);
				if (app != null && app.getOutlink() == 1) {
					new AlertDialog.Builder(getActivity())
					.setTitle("权益说明").setMessage(app.getAlert())
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
							.setNegativeButton("继续",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											SharedPreferences.Editor editor = sp.edit();
											editor.putString(key, "1");
											editor.commit();
											startZjkq();
										}
									}).show();
				} else {
					startZjkq();
				}
			}
		}
	}
	/**
	 * One card opens its login page directly. Several cards with a built popup toggle the popup.
	 * Any other case (cards not loaded yet, an empty list, or no popup) opens the index page.
	 */
	private void startZjkq() {
		if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
			clientLogAddTask = new ClientLogAddTask(context, 600201L, 14L, 0L, "考勤管理")
					.execute();
		}
		if(cardInfoList!=null&&cardInfoList.size()==1){
			CardInfo item = cardInfoList.get(0);
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("uriPath", CEC_URL + "/mobile/loginImpl.action?loginType="
					+item.getLoginType()+"&userName="+item.getCardId());
			intent.putExtra("UrlTitle", "考勤管理");
			context.startActivity(intent);
		}else if(mPopupWin!=null&&cardInfoList!=null&&cardInfoList.size()>1){
			  boolean isShow = mPopupWin.isShowing();  
			  if(isShow){  
			   mPopupWin.dismiss();  
			  }else{  
			   mPopupWin.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			  }  
		}else{
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("uriPath", CEC_URL + "/index.html");
			intent.putExtra("UrlTitle", "考勤管理");
			context.startActivity(intent);
		}
	}
	
	/**
	 * Same gate as clickTttz, using the key "zy100<id>" and config entry 2.
	 */
	private void clickZy100() {
		if (isWifi(context)) {
			startZy100();
		} else {
			final SharedPreferences sp = getActivity()
					.getSharedPreferences("applist", Context.MODE_PRIVATE);
			final String key = "zy100"+ChmobileApplication.mUser.id;
			if (sp.getString(key, "") != "") {
				startZy100();
			} else {
				ClientConfig.AppList app = AppListImpl.getAppListToDb(context, 2);
				if (app != null && app.getOutlink() == 1) {
					new AlertDialog.Builder(getActivity())
					.setTitle("权益说明").setMessage(app.getAlert())
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
							.setNegativeButton("继续",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											SharedPreferences.Editor editor = sp.edit();
											editor.putString(key, "1");
											editor.commit();
											startZy100();
										}
									}).show();
				} else {
					startZy100();
				}
			}
		}
	}
	/**
	 * Token, user_id and channel_id come from the "FH_FAMILY_EDU" preferences, with empty, 0 and
	 * "1" as fallbacks. The version name comes from the package.
	 */
	private void startZy100() {
		if(CleanUtil.isAsynctaskFinished(clientLogAddTask)){					
			clientLogAddTask = new ClientLogAddTask(context, 600201L, 13L, 0L, "凤凰作业100")
					.execute();
		}
		sharedPreferencesFHAPP = context.getSharedPreferences("FH_FAMILY_EDU", Context.MODE_PRIVATE);
		String token = sharedPreferencesFHAPP.getString("token", "");
		Long user_id = sharedPreferencesFHAPP.getLong("user_id", 0);
		int grade = getMinGrade();
		String channel_id = sharedPreferencesFHAPP.getString("channel_id", "1");
		
		String client_version = null;
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			client_version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Prefers the smallest primary grade, matched by shorter substrings, over getMinGrade. For
		// example, "幼班" and "二年级" give getMinGrade 3, but the URL is sent with grade 22.
		if (ChmobileApplication.mUser.clazz != null) {
			int primaryGrade = 0;
			for (Clazz clz : ChmobileApplication.mUser.clazz) {
				int g = 0;
				if (clz.grade_name.contains("一年")) {
					g = 21;
				}else if (clz.grade_name.contains("二年")) {
					g = 22;
				}else if (clz.grade_name.contains("三年")) {
					g = 23;
				}else if (clz.grade_name.contains("四年")) {
					g = 24;
				}else if (clz.grade_name.contains("五年")) {
					g = 25;
				}else if (clz.grade_name.contains("六年")) {
					g = 26;
				}
				if (g > 0 && (primaryGrade == 0 || g < primaryGrade)) {
					primaryGrade = g;
				}
			}
			if (primaryGrade > 0) {
				grade = primaryGrade;
			}
		}
		Intent fhIntent = new Intent(context, WebViewActivity.class);
		String uriPath = "http://homework.example/assistant-api/bookH5/getBookList?"
				+ "token="+token+"&user_id="+user_id+"&grade="+grade+"&client_version="+client_version+"&channel_id="+channel_id+"&page_size="+10;
		String UrlTitle = "作业100";
		fhIntent.putExtra("uriPath", uriPath);
		fhIntent.putExtra("UrlTitle", UrlTitle);
		startActivity(fhIntent);
	}
	
	/**
	 * Starts the tutoring helper with the current OAuth token. The extra lookup into the local
	 * variable is not used.
	 */
	private void startDy100() {
		String token = ChmobileApplication.client.getOAuthToken().getToken();
		Tutor100Helper.getInstance(context).start(
				ChmobileApplication.client.getOAuthToken().getToken()
				);// 进入答疑系统
	}
}
