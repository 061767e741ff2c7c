/*
 * Runs the chat screen for one contact or group, keyed by the "buddy_id" extra. The static start
 * methods look up a locally stored cluster for the contact to get its task id; when none is
 * stored, SetUpClusterTask fetches it from the server, saves it, and only then opens the screen.
 * On open, the intent extras are read into fields, the contact's unread count is cleared, the chat
 * view is set up and a broadcast receiver appends incoming messages. Holding the talk button
 * records a voice clip through SoundMeter while a handler loop polls its amplitude for the volume
 * icon; releasing either cancels the clip or sends it. Photos from the gallery or camera are
 * compressed on a background thread and sent through the chat view, and the static curSessionId
 * and sessionIds track which conversations have been shown.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.PushMsgImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2ClusterDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2MessageDaoImpl;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.im.app.SoundMeter;
import com.ralsarex.mobile72.js.im.app.V2ChatView;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.Mobile72Client;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatOnetoOneActivity extends BaseActivity2 {
    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_GROUP = 2;

    /**
     * With a delay of zero, mPollTask reposts itself to run again as soon as the handler's queue
     * is free, for as long as recording lasts.
     */
    private static final int POLL_INTERVAL = 0;
	private static final int REQUEST_LIBRARY_PHOTO = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;
	/**
	 * Static, so every instance shares it: start(Context, MsgBean, int) and resolveIntent both
	 * overwrite it, and initParmas and insertToDB read whatever value was written last.
	 */
	private static long buddyId;
	private static String name;
	/**
	 * Set to this screen's "buddy_id" in onResume and reset to 0 in onPause, so it is 0 whenever
	 * no chat screen is in the resumed state.
	 */
	public static long curSessionId = 0;
	/**
	 * Each buddy id whose screen has been resumed is added; nothing in this class removes entries.
	 */
	public static Set<Long> sessionIds = new HashSet<Long>();
	public static final String SDPATH = Environment.getExternalStorageDirectory().toString();
	private V2ChatView mChatView;
	
	private String taskId;
	private int type;    //1表示聊天类型，2表示群组聊天类型
	private TextView mTalk;
	private ImageView volume;
	private View rcChat_popup;
	
	private long startVoiceT, endVoiceT;
	private int time;
	private String voiceName, voiceFilePath;
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading, voice_rcd_hint_tooshort;
	
	/**
	 * Set when a clip is too short; the 300 ms runnable checks it so it won't replace the loading
	 * hint with the recording hint, and the 100 ms runnable clears it.
	 */
	private boolean isShosrt = false;
	/**
	 * Recording state: 1 is idle and 2 is recording. ACTION_DOWN acts only at 1, ACTION_UP only at
	 * 2, and onDestroy stops the recorder if it is still at 2.
	 */
	private int flag = 1;
	
	private Handler mHandler = new Handler();
	/**
	 * Y positions at press and release; a rise of more than 50 pixels between them cancels the
	 * clip.
	 */
	float ddel_y1 = 0 ;
	float ddel_y2 = 0 ;
	private SoundMeter mSensor;
	private File mTempFile;
	private String filePath;
	InputStream in;
	Mobile72Client mobile72Client;
	
	private V2MessageDaoImpl v2MessageDaoImpl;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//有来自服务的消息
			long toChatId = intent.getLongExtra("chat_task_id", 0);
			// Broadcasts for other chats are ignored. The id is read from this screen's own
			// intent.
			if(toChatId==getIntent().getLongExtra("buddy_id", 0)){
				// Appends the message held in the static ChmobileApplication.receive_Message, not
				// anything carried in the intent, then redraws the list.
				mChatView.chatMessagelist.add(ChmobileApplication.receive_Message);
				mChatView.mMessageAdapter.notifyDataSetChanged();
			}
	     }
	};
	/**
	 * Written by the talk button's touch listener and used as the width in onTouchEvent's hit
	 * test. Until that listener has run it is 0, and then no X value can fall inside the range.
	 */
	int mTalk_Width;

    /**
     * Also stores the session id in the static buddyId. Only the path where the cluster is already
     * stored passes the "name" extra, so after a server lookup the screen opens with a null name.
     */
    public static void start(Context from,MsgBean msgBean,int type) {
		V2ClusterDaoImpl clusterDao=new V2ClusterDaoImpl(from);
		buddyId = msgBean.sessionId;
		V2Cluster cluster=clusterDao.getV2ClusterByContackerid(buddyId);
		if(cluster==null){
			new SetUpClusterTask(from, String.valueOf(buddyId), String.valueOf(type)).execute();
		}else{
			Intent intent = new Intent(from, ChatOnetoOneActivity.class);
			intent.putExtra("buddy_id", buddyId);
			intent.putExtra("type", type);
			intent.putExtra("task_id", cluster.taskId);
			intent.putExtra("name", msgBean.name);
			from.startActivity(intent);
		}
	}
    
    /**
     * Unlike the MsgBean overload, this leaves the static buddyId untouched; resolveIntent sets it
     * once the screen opens.
     */
    public static void start(Context from,long buddyId,int type) {
		V2ClusterDaoImpl clusterDao=new V2ClusterDaoImpl(from);
		V2Cluster cluster=clusterDao.getV2ClusterByContackerid(buddyId);
		if(cluster==null){
			new SetUpClusterTask(from, String.valueOf(buddyId), String.valueOf(type)).execute();
		}else{
			Intent intent = new Intent(from, ChatOnetoOneActivity.class);
			intent.putExtra("buddy_id", buddyId);
			intent.putExtra("type", type);
			intent.putExtra("task_id", cluster.taskId);
			from.startActivity(intent);
		}
	}
    
    /**
     * Takes the contact id and chat type as strings and ignores the execute() arguments. Any
     * exception from the server call is swallowed and yields null, and onPostExecute then does
     * nothing, so no screen opens.
     */
    public static class SetUpClusterTask extends AsyncTask<String, Void, V2Cluster>{
    	private Context context;
		private String toUserId;
		private String type;
		
		public SetUpClusterTask(Context context, String toUserId, String type){
			this.context = context;
			this.toUserId = toUserId;
			this.type = type;
		}

		@Override
		protected V2Cluster doInBackground(String... params) {
			V2Cluster cluster = null;
			try {
				cluster = ChmobileApplication.client.getClusterInfo(context, toUserId, type);
			} catch (Exception e) {
			}
			return cluster;
		}
		
		protected void onPostExecute(V2Cluster result) {
			super.onPostExecute(result);
			if (result != null) {
				V2ClusterDaoImpl clusterDao=new V2ClusterDaoImpl(context);
				V2Cluster v2Cluster=new V2Cluster();
				v2Cluster.setContackerId(toUserId);
				// Saved under this contact id, so the next start call finds the cluster locally
				// and skips the server.
				v2Cluster.setUserId(Long.toString(ChmobileApplication.mUser.id));
				v2Cluster.setTaskId(result.taskId);
				clusterDao.insert(v2Cluster);
				
				Intent intent = new Intent(context, ChatOnetoOneActivity.class);
				// The id and type were built with String.valueOf from a long and an int, so
				// parsing them back returns the same values.
				intent.putExtra("buddy_id", Long.parseLong(toUserId));
				intent.putExtra("type", Integer.parseInt(type));
				intent.putExtra("task_id", result.taskId);
				context.startActivity(intent);
			}
		}
    }

	@Override
	protected void initParmas() {
		// resolveIntent runs first, so buddyId here holds the id from this intent.
		resolveIntent(getIntent());
		ImageDownloader.detelefile(AppUtils.getUserProfileSmallUrl(ChmobileApplication.mUser.id));
		ImageDownloader.detelefile(AppUtils.getUserProfileUrl(buddyId));
		
		mTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		mSensor = new SoundMeter();
			try {
				// 点击后将此用户的消息count清空
				PushMsgImpl impl = new PushMsgImpl(context);
				// Only the first matching row is used: its unReadNum is taken off the global
				// IMChatService.msgCount, then set to 0 and saved. Any exception is printed and
				// ignored, so the screen still opens.
				List<MsgBean> msgList = impl.find(null, "session_id=" + buddyId
						+ " and user_id=" + ChmobileApplication.mUser.id,
						null, null, null, null, null);
				if(msgList != null && msgList.size() != 0){
					IMChatService.msgCount -= msgList.get(0).unReadNum;
					msgList.get(0).unReadNum = 0;
					impl.update(msgList.get(0));
				}
				
				if (IMChatService.userIds.contains(buddyId)) {
					//Set消息会移除对象为buddyId的元素，与List不用
					IMChatService.userIds.remove(buddyId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * Missing extras leave buddyId at 0, type at 1 and name and taskId at null.
	 */
	void resolveIntent(Intent intent) {
		buddyId = intent.getLongExtra("buddy_id", 0);
		name = intent.getStringExtra("name");
		type = intent.getIntExtra("type", 1);
		taskId = intent.getStringExtra("task_id");
	}
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_chatview);
	}
	

	@Override
	protected void initView() {
		mChatView = (V2ChatView) findViewById(R.id.chatViewOnetoOne);
		mTalk = (TextView) findViewById(R.id.btnTalk);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
	}

	@Override
	protected void setView() {
		// Only measures the button; returning false leaves the event unconsumed by this listener.
		mTalk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTalk_Width = mTalk.getWidth();
				return false;
			}
		});
		// Passes the values read in resolveIntent. The receiver registered below is unregistered
		// in onDestroy.
		mChatView.initChat(name, buddyId, taskId, type);
		IntentFilter filter = new IntentFilter("com.ralsarex.mobile72.js.intent.action.chat_message");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Method 0 opens a gallery chooser and 1 opens the camera; any other value does nothing.
	 * Exceptions are printed rather than passed on.
	 */
	public void chosePhoto(int method) {
		switch (method) {
		case 0:
			try {
				Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片库");
				startActivityForResult(intent, REQUEST_LIBRARY_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				takePhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void takePhoto() {
		// Store the captured photo directly in the temp file
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Uri uri = Uri.fromFile(mTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches compress the image on a background thread and send the result from
		// onPostExecute on the UI thread. The camera branch reads mTempFile because takePhoto
		// passed it as EXTRA_OUTPUT, so the result intent is not used.
		if (requestCode == REQUEST_LIBRARY_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				final Uri uri = data.getData();
				new AsyncTask<Void, Void, File>() {
					@Override
					protected File doInBackground(Void... params) {
						filePath = BitmapUtil.compressImage(ChatOnetoOneActivity.this, uri);
						return new File(filePath);
					}
					protected void onPostExecute(File result) {
						if(result != null){
							mChatView.sendPhoto(result);
						}else{
							Toast.makeText(ChatOnetoOneActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				final Uri uri = Uri.fromFile(mTempFile);
				new AsyncTask<Void, Void, File>() {
					@Override
					protected File doInBackground(Void... params) {
						filePath = BitmapUtil.compressImage(ChatOnetoOneActivity.this, uri);
						return new File(filePath);
					}
					protected void onPostExecute(File result) {
						if(result != null){
							mChatView.sendPhoto(result);
						}else{
							Toast.makeText(ChatOnetoOneActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		}
	}
	
	
	@Override   
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) {   
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();  
			return false;
		}else{
			int[] mTalk_location = new int[2];
			mTalk.getLocationInWindow(mTalk_location); 
			int tv_Y = mTalk_location[1];
			int tv_X = mTalk_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				ddel_y1 = event.getY() ;  
				// A press counts only below the button's top edge and strictly inside its
				// horizontal span: with tv_X 100 and width 200, X must lie between 100 and 300.
				if (event.getY() > tv_Y && event.getX() > tv_X && event.getX() < (mTalk_Width + tv_X)) {
					mTalk.setBackgroundResource(R.drawable.v2_talkbtn2);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
	                voice_rcd_hint_rcding.setVisibility(View.GONE);
	                voice_rcd_hint_tooshort.setVisibility(View.GONE);
	                // The loading hint shows first; 300 ms later it changes to the recording hint
	                // unless the clip has already been marked too short.
	                mHandler.postDelayed(new Runnable() {
	                    public void run() {
	                        if (!isShosrt) {
	                            voice_rcd_hint_loading.setVisibility(View.GONE);
	                            voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
	                        }
	                    }
	                }, 300);
	                startVoiceT = SystemClock.elapsedRealtime();
					voiceName = FileUtil.getfilename() + ".amr"; 
					voiceFilePath = FileUtil.PHOTO + File.separator + voiceName;
					
					try {
						start(voiceName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only a press that passes the hit test sets recording state, so a release
					// after a press elsewhere is ignored.
					flag = 2;
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP && flag ==2) {
				mTalk.setBackgroundResource(R.drawable.v2_talkbtn1);
				ddel_y2 = event.getY();
				// Sliding up cancels: the recorder stops, the state goes back to idle and the
				// partly written file is deleted.
				if ((ddel_y1 - ddel_y2) > 50) {
					Toast.makeText(this, "向上滑取消录音", Toast.LENGTH_SHORT).show();
					rcChat_popup.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(voiceFilePath);
					if (file.exists()) {
						file.delete();
					}
				}else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
                    stop();
                    endVoiceT = SystemClock.elapsedRealtime();
                    flag = 1;
                    // time counts half-seconds and voicetime whole seconds plus one. For 400 ms,
                    // time is 0, so the clip is too short. For 61,200 ms, time is 122 and
                    // voicetime 62, so the over-a-minute toast shows. For 60,200 ms, time is 120,
                    // so no toast shows, but voicetime is 61 and the clip is still not sent. For
                    // 59,500 ms, voicetime is 60 and the clip is sent.
                    time = (int) ((endVoiceT - startVoiceT) / 500);
					int voicetime = (int) ((endVoiceT - startVoiceT) / 1000) + 1;
					if (time < 1 || voicetime > 60) {
						if (time > 120) {
							Toast.makeText(this, "录音超过1分钟", Toast.LENGTH_LONG).show();
						}else if (time < 1) {
							isShosrt = true;
							voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
							
						}
						voice_rcd_hint_loading.setVisibility(View.GONE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                            	voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }

                        }, 100);
						// Returns without calling super and without sending; the popup and hints
						// are hidden 100 ms later.
						return false;
					}
					rcChat_popup.setVisibility(View.GONE);
					if (voiceFilePath != null) {
						try {
							File vocefile = new File(voiceFilePath);
							// Sends the file built at press time, with its length in whole
							// seconds.
							mChatView.sendVoice(vocefile, voicetime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Starts the recorder and the amplitude polling loop; stop must be called to end that loop.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Both runnables are removed before the recorder stops, so no poll can read amplitude
	 * afterwards. The icon is reset to its lowest level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.v2_amp1);
	}

	/**
	 * The cast truncates, so each pair of whole values maps to one icon: 5.9 becomes 5 and shows
	 * v2_amp3. Values of 12 or more, and negative values, fall to the default v2_amp7.
	 */
	private void updateDisplay(double signalEMA) {		
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.v2_amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.v2_amp2);
			
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.v2_amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.v2_amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.v2_amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.v2_amp6);
			break;
		default:
			volume.setImageResource(R.drawable.v2_amp7);
			break;
		}
	}
	
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself after each update, so it keeps running until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	
	
	@Override
	protected void onResume() {
		// Reads this instance's own intent rather than the shared static buddyId, so each screen
		// reports its own conversation.
		curSessionId = getIntent().getLongExtra("buddy_id", 0);
		
		if(!sessionIds.contains(curSessionId)) {
			sessionIds.add(curSessionId);
		}
		super.onResume();
		mChatView.onResume();
	}

	@Override
	protected void onPause() {
		curSessionId = 0;
		mChatView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in setView. If a clip is still recording, it is stopped so
		// the recorder and poll loop don't outlive the screen.
		unregisterReceiver(receiver);
		if (flag == 2) {
			stop();
			flag = 1;
		}
		mChatView.onDestory();
		ContacksUserInfoActivity.isclose = true;
		super.onDestroy();
	}
	
	/**
	 * Empties FileUtil.PHOTO, which also holds the camera temp file and the voice clips written by
	 * this screen. The folder itself is kept, because deleteFile deletes only the children of the
	 * directory it is given.
	 */
	public static void deleteAllFile() { 
		String path = FileUtil.PHOTO;
        File file = new File(path);  
        deleteFile(file);  
    }  

    /**
     * Recurses depth-first: each subdirectory is emptied before file.delete() removes it. For a
     * plain file, delete runs once in the recursive call and again in the loop.
     */
    public static void deleteFile(File oldPath) {  
        if (oldPath.isDirectory()) {  
            File[] files = oldPath.listFiles();  
            for (File file : files) {  
                deleteFile(file);  
                file.delete();
            }  
        } else {  
        	oldPath.delete();  
        }
    }  
	
    public class InsertToDBTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... param) {
			return null;
		}
		
	}
    
    private void insertToDB(V2Message v2Message){
    	v2MessageDaoImpl = new V2MessageDaoImpl(this);
    	List<V2Message> localMessage = v2MessageDaoImpl.getMessageByContackerid(buddyId);
    	
    	// A null list, or one with one or two rows, gets a new row keyed by the sender's id. An
    	// empty list, or one with more than three rows, matches neither branch, so nothing is
    	// written.
    	if((null == localMessage) || ((localMessage.size() > 0) && (localMessage.size() < 3))){
    		V2Message msg = new V2Message();
    		msg.sendType = Integer.parseInt(v2Message.type);
			msg.content = v2Message.sendContents;
			msg.fromUserid = Long.parseLong(v2Message.fromUserId);
			msg.contackerId = Long.parseLong(v2Message.fromUserId);
			msg.fromUserName = v2Message.fromUserName;
			msg.sendTime = DateFormatUtil.format2(new Date());
			v2MessageDaoImpl.insert(msg);
    	}
    	
    	else if((localMessage.size() <= 3) && (null != localMessage) && (localMessage.size() == 3)){
    		// Keep only the latest three messages: shift older ones down and overwrite the last
    		V2Message msg1 = v2MessageDaoImpl.get(1);
    		V2Message msg2 = v2MessageDaoImpl.get(2);
    		V2Message msg3 = v2MessageDaoImpl.get(3);
    		
    		// Order matters: row 1 takes row 2's values before row 2 is overwritten with row 3's,
    		// and row 3 then takes the new message. Done the other way round, row 3's content
    		// would be copied twice and row 2's lost. The rows are fetched by the fixed ids 1, 2
    		// and 3, not by contact.
    		msg1.sendType = msg2.sendType;
    		msg1.content = msg2.content;
    		msg1.sendTime = msg2.sendTime;
    		v2MessageDaoImpl.update(msg1);
    		
    		msg2.sendType = msg3.sendType;
    		msg2.content = msg3.content;
    		msg2.sendTime = msg3.sendTime;
    		v2MessageDaoImpl.update(msg2);
			
			// Only the type, content and time are replaced, so row 3 keeps its existing sender id
			// and name.
			msg3.sendType = Integer.parseInt(v2Message.type);
			msg3.content = v2Message.sendContents;
			msg3.sendTime = DateFormatUtil.format2(new Date());
			
			v2MessageDaoImpl.update(msg3);
    	}
	
    }

}
