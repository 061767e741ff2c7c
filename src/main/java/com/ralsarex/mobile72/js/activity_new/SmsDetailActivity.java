/*
 * Shows one short message handed over in the launching Intent and offers reply, favourite, forward
 * and voice playback. getData reads the views that initView looks up. It fills them from a
 * RecvBox, SendBox or FavBox, picked by the "msg_type" extra (1, 2 or 3). It also collects picture
 * attachment URLs into pictureArrayList, which mAdapter feeds to the horizontal gallery and
 * onItemClick uses to open a full picture. Taps go through onClick: the favourite action runs
 * favsmstask in the background and sets the static isshare flag on success, and voice playback
 * keeps the current MediaPlayer in mediaplayer.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.HorizontalListView;
import com.ralsarex.mobile72.js.data.model.Attachment;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.utils.VoiceClip;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

/*
*
* 普通短消息 查看详情
* */
public class SmsDetailActivity extends BaseActivity2 implements
		HorizontalListView.OnScrollListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Static, so its value outlives this screen; favsmstask sets it to true after a successful
	 * favourite save.
	 */
	public static boolean isshare = false;

	/**
	 * 1 means received, 2 sent, 3 favourite; only the matching one of send, recv and fav gets set,
	 * and any other value (0 when the extra is absent) leaves all three null.
	 */
	private int msgType;
	private com.ralsarex.mobile72.js.data.model.SendBox send;
	private com.ralsarex.mobile72.js.data.model.RecvBox recv;
	private com.ralsarex.mobile72.js.data.model.FavBox fav;

	/**
	 * Id passed to showDialog and matched in onCreateDialog for the forward type picker.
	 */
	private final int DIALOG_FORWARD_QUERYTYPE = 1;
	private TextView contact_label;
	private TextView contact_name;
	private TextView smstime;
	private TextView sms_content;

	private ImageView yuyinicon;// 播放语音按钮

	private Button smsfav_btn;
	private Button smsreply_btn;
	private Button smsforward_btn;
	private Button titlebtn_cancel;

	private LinearLayout sms_voice_layout;
	private LinearLayout sms_picture_layout;

	private LinearLayout toolbar_layout;

	/**
	 * The latest favourite request; it is cancelled before a new one starts and again in
	 * onDestroy.
	 */
	private AsyncTask<?, ?, ?> task;

	/**
	 * The player for the clip now playing, or null; playAudio, onAudioError and
	 * mediaplayerComplete set it back to null after releasing it.
	 */
	private MediaPlayer mediaplayer;

	private HorizontalListView mPictureListView;
	/**
	 * Full attachment URLs filled by getData; index i here is gallery position i in mAdapter and
	 * onItemClick.
	 */
	private List<String> pictureArrayList = new ArrayList<String>();
	private ImageDownloader myimageLoader;

	/**
	 * Read from "sms_type" with default 0; getReplyType is its only reader.
	 */
	private int smsType;
	private AnimationDrawable animationDrawable;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_sms_detail);
	}

	@Override
	protected void initView() {
		smstime = (TextView) findViewById(R.id.smstime);
		smsreply_btn = (Button) findViewById(R.id.smsreply_btn);

		contact_label = (TextView) findViewById(R.id.contact_label);
		smsfav_btn = (Button) findViewById(R.id.smsfav_btn);
		titlebtn_cancel = (Button) findViewById(R.id.back);
		smsforward_btn = (Button) findViewById(R.id.smsforward_btn);
		contact_name = (TextView) findViewById(R.id.contact_name);
		sms_content = (TextView) findViewById(R.id.sms_content);

		yuyinicon = (ImageView) findViewById(R.id.sms_voice);

		toolbar_layout = (LinearLayout) findViewById(R.id.toolbar_layout);
		sms_voice_layout = (LinearLayout) findViewById(R.id.sms_voice_layout);
		sms_picture_layout = (LinearLayout) findViewById(R.id.sms_picture_layout);

		mPictureListView = (HorizontalListView) findViewById(R.id.myHscroll);
		// Registers this activity as scroll listener, whose reachToResult callback does nothing.
		mPictureListView.addOnScrollListener(this);
		mPictureListView.setOnItemClickListener(this);// 横向ListView画廊

	}

	@Override
	protected void setView() {
		smsreply_btn.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		smsforward_btn.setOnClickListener(this);
		smsfav_btn.setOnClickListener(this);
		sms_voice_layout.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		
		myimageLoader = ImageDownloader.getinstace(context);
	
		Intent intent = getIntent();
		if (intent != null) {
			// Both extras default to 0 when missing; a msgType of 0 matches no case, so the
			// message views stay unfilled.
			smsType = intent.getIntExtra("sms_type", 0);
			msgType = intent.getIntExtra("msg_type", 0);
			switch (msgType) {
			case 1:
				// For a received message the reply button stays visible only when senderid is not
				// null, not empty and not "0".
				recv = (RecvBox) intent.getSerializableExtra("sms_detail");
				contact_label.setText("发件人:");
				sms_content.setText(recv.content);
				contact_name.setText(recv.sendername);
				smstime.setText(recv.timestamp);

				if ("0".equals(recv.senderid) || recv.senderid == null
						|| "".equals(recv.senderid)) {
					smsreply_btn.setVisibility(View.GONE);
				}

				// Only the first attachment decides which row appears: if it is audio the voice
				// row shows, and if it is a picture the loop below adds the URL of every
				// attachment, e.g. three attachments give three gallery entries.
				if (null != recv.attachments && recv.getAttachments().size() > 0 && ((Attachment) recv.getAttachments().get(0)).IsAudio()) {
					sms_voice_layout.setVisibility(View.VISIBLE);
				}

				if (null != recv.attachments && recv.getAttachments().size() > 0 && ((Attachment) recv.getAttachments().get(0)).IsPicture()) {
					sms_picture_layout.setVisibility(View.VISIBLE);

					for (int i = 0; i < recv.getAttachments().size(); i++) {
						String sendFilePath = ((Attachment) recv.getAttachments().get(i))
								.getFullAttachmentUrl();
						pictureArrayList.add(sendFilePath);
					}
				}
				break;
			case 2:
				// A sent message has nothing to reply to or save, so reply, favourite and the
				// whole toolbar are hidden.
				send = (SendBox) intent.getSerializableExtra("sms_detail");
				contact_label.setText("收件人:");
				sms_content.setText(send.content);
				contact_name.setText(send.receiver);
				smstime.setText(send.timestamp);
				smsreply_btn.setVisibility(View.GONE);
				smsfav_btn.setVisibility(View.GONE);

				toolbar_layout.setVisibility(View.GONE);

				if (null != send.attachments && send.getAttachments().size() > 0 && ((Attachment) send.getAttachments().get(0)).IsAudio()) {
					sms_voice_layout.setVisibility(View.VISIBLE);
				}
				if (null != send.attachments && send.getAttachments().size() > 0 && ((Attachment) send.getAttachments().get(0)).IsPicture()) {
					sms_picture_layout.setVisibility(View.VISIBLE);

					for (int i = 0; i < send.getAttachments().size(); i++) {
						String sendFilePath = ((Attachment) send.getAttachments().get(i))
								.getFullAttachmentUrl();
						pictureArrayList.add(sendFilePath);
					}
				}
				break;
			case 3:
				// The message is already a favourite, so only the favourite button is hidden; the
				// reply button follows the same senderid rule as case 1.
				fav = (FavBox) intent.getSerializableExtra("sms_detail");
				smsfav_btn.setVisibility(View.GONE);
				contact_label.setText("发件人:");
				sms_content.setText(fav.content);
				contact_name.setText(fav.sendername);
				smstime.setText(fav.timestamp);
				if ("0".equals(fav.senderid) || fav.senderid == null
						|| "".equals(fav.senderid)) {
					smsreply_btn.setVisibility(View.GONE);
				}
				if (null != fav.attachments && fav.attachments.size() > 0 && fav.attachments.get(0).IsAudio()) {
					sms_voice_layout.setVisibility(View.VISIBLE);
				}

				if (null != fav.attachments && fav.attachments.size() > 0 && fav.attachments.get(0).IsPicture()) {
					sms_picture_layout.setVisibility(View.VISIBLE);

					for (int i = 0; i < fav.attachments.size(); i++) {
						String sendFilePath = fav.attachments.get(i)
								.getFullAttachmentUrl();
						pictureArrayList.add(sendFilePath);
					}
				}
				break;
			}

			// The forward button is hidden whatever the message type.
			smsforward_btn.setVisibility(View.GONE);
		}

		// Attached after pictureArrayList is filled, so the gallery's first layout sees every URL.
		if (null != mAdapter) {
			mPictureListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;

		case R.id.smsreply_btn:// 回复短信
			Intent replyin = new Intent(context, NewWriteSmsActivity.class);
			// getReplyType supplies "send_type"; the reply target and msg_id are added only for
			// received or favourite messages whose model object is set.
			replyin.putExtra("send_type", getReplyType());
			if (msgType == 1 && recv != null) {
				replyin.putExtra("reply_name", recv.sendername);
				replyin.putExtra("reply_id", recv.senderid);
				replyin.putExtra("msg_id", recv.msg_id);
			} else if (msgType == 3 && fav != null) {
				replyin.putExtra("reply_name", fav.sendername);
				replyin.putExtra("reply_id", fav.senderid);
				replyin.putExtra("msg_id", fav.msg_id);
			}
			startActivity(replyin);
			break;

		case R.id.smsfav_btn:// 收藏短信
			// Any earlier favourite request is cancelled first, and a new one starts only for a
			// received message (recv set).
			CleanUtil.cancelTask(task);
			if (recv != null)
				task = new favsmstask().execute();
			break;
		case R.id.sms_voice_layout:// 播放语音
			// Each branch plays the first attachment only if it is audio, the same check that made
			// sms_voice_layout visible in getData.
			if (msgType == 1) {

				if (null != recv.attachments
						&& recv.getAttachments().size() > 0
						&& ((Attachment) recv.getAttachments().get(0)).IsAudio()) {
					String sendFilePath = ((Attachment) recv.getAttachments().get(0))
							.getFullAttachmentUrl();
					LogUtil.i("TAG", "1111111111111111:" + sendFilePath);
					playAudio(sendFilePath);
				}

			} else if (msgType == 2) {

				if (null != send.attachments
						&& send.getAttachments().size() > 0
						&& ((Attachment) send.getAttachments().get(0)).IsAudio()) {
					String sendFilePath = ((Attachment) send.getAttachments().get(0))
							.getFullAttachmentUrl();
					LogUtil.i("TAG", "1111111111111111:" + sendFilePath);
					playAudio(sendFilePath);
				}

			} else if (msgType == 3) {

				if (null != fav.attachments && fav.attachments.size() > 0
						&& fav.attachments.get(0).IsAudio()) {
					String sendFilePath = fav.attachments.get(0)
							.getFullAttachmentUrl();
					LogUtil.i("TAG", "1111111111111111:" + sendFilePath);
					playAudio(sendFilePath);
				}

			}
			break;
		case R.id.smsforward_btn:// 转发短信
			// Users whose type is not 1 forward directly with send type 1; type 1 users first pick
			// a type from the dialog.
			if (ChmobileApplication.mUser.type != 1) {
				forwardsms(1);
			} else {
				showDialog(DIALOG_FORWARD_QUERYTYPE);
			}
			break;
		}
	}

	/**
	 * Releases the player of an earlier tap, then prepares the clip off the UI thread and plays it
	 * when ready. A failure stops the animation and tells the user.
	 */
	private void playAudio(String sendFilePath) {
		// Releasing the earlier player before starting a new one keeps one clip playing at a time.
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}

		// Swaps the icon for the animation drawable and starts it; the completion listener or
		// onAudioError stops it.
		yuyinicon.setImageResource(R.drawable.voicemedia_animation);
		animationDrawable = (AnimationDrawable) yuyinicon.getDrawable();
		animationDrawable.start();

		// The player returned by VoiceClip.play is kept in mediaplayer, and the Runnable sends
		// failures to onAudioError.
		mediaplayer = VoiceClip.play(sendFilePath, new mediaplayerComplete(), new Runnable() {
			@Override
			public void run() {
				onAudioError();
			}
		});
	}

	/**
	 * Releases and clears whatever player mediaplayer holds, stops the icon animation if one was
	 * started, and shows a failure toast.
	 */
	private void onAudioError() {
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		AlertUtil.showText(this, "语音播放失败");
	}

	/**
	 * Runs once playback ends. It frees the completed player, and stops the icon animation only
	 * when that player is still the one held in mediaplayer.
	 */
	private class mediaplayerComplete implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
			if (mp == mediaplayer) {
				mediaplayer = null;
				animationDrawable.stop();
			}
		}
	}

	/**
	 * 计算出该短信的回复类型
	 * 
	 * @return
	 */
	private int getReplyType() {
		// Worked cases: user type 1 with smsType 1 gives 6, user type 1 with any other smsType
		// gives 2, and every other user type gives 5.
		return ChmobileApplication.mUser.type == 1 ?
				(smsType == 1 ? 6 : 2)
				: 5;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FORWARD_QUERYTYPE:
			dialog = new AlertDialog.Builder(this)
					.setTitle("选择短信类型")
					.setItems(getResources().getStringArray(R.array.query_type),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// query_type labels and send_type_id values are read as
									// parallel arrays: tapping the label at index which forwards
									// with the number at that same index, and parseInt throws
									// NumberFormatException if that entry is not an integer.
									String[] list = getResources()
											.getStringArray(R.array.send_type_id);
									int type = Integer.parseInt(list[which]);
									forwardsms(type);
								}
							}).create();

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Opens the writer with the given send type and the shown text as its content; no recipient or
	 * attachments are passed.
	 */
	private void forwardsms(int androidSlipboxJwlistnoticeType) {
		Intent forwardin = new Intent(context, NewWriteSmsActivity.class);
		forwardin.putExtra("send_type", androidSlipboxJwlistnoticeType);
		forwardin.putExtra("content", sms_content.getText().toString());
		startActivity(forwardin);
	}

	private class favsmstask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			Result re = null;
			// Stays 0 when the message has no attachments; otherwise it comes from the first
			// attachment.
			long xt72chMessageId = 0;
			if (null != recv.attachments && recv.getAttachments().size() > 0) {
				xt72chMessageId = ((Attachment) recv.getAttachments().get(0)).xt72chMessageId;
			}
			try {
				re = ChmobileApplication.client
						.addSMSFav(SmsDetailActivity.this, recv.msg_id,
								recv.msg_type, recv.senderid, recv.sendername,
								recv.content, recv.timestamp,
								recv.student_id,xt72chMessageId);
			} catch (ClientException e) {
				// doError handles the exception and re stays null, which onPostExecute reports as
				// a failure.
				doError(e);
			}
			return re;
		}

		@Override
		protected void onPostExecute(Result result) {
			// mProgressDialog is inherited from the base class and was shown in onPreExecute.
			mProgressDialog.dismiss();
			if (result != null) {
				// Only result code 1 counts as success: it shows a toast, sets isshare and closes
				// the screen.
				if (result != null && result.result == 1) {
					AlertUtil.showText(SmsDetailActivity.this, "收藏成功!");
					SmsDetailActivity.isshare = true;
					finish();
				}
			} else {
				AlertUtil.showText(SmsDetailActivity.this, "收藏失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending favourite request through CleanUtil before the screen is torn down.
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}

	@Override
	public void reachToResult(int direction) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tapped position indexes pictureArrayList directly to pick the picture to show full
		// size.
		SmsScrollPicsActivity.showbigphoto(context,pictureArrayList.get(position));
	}

	/**
	 * Gallery adapter over pictureArrayList; each row shows one downloaded picture and a numbered
	 * label.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return pictureArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// First use inflates the row and caches its child views in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v3_sms_picture_list_item, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) convertView
						.findViewById(R.id.image);
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (pictureArrayList.size() > 0) {
				myimageLoader.download(pictureArrayList.get(position),
						holder.ivImage);
				// The label is 1-based: position 0 shows "图1".
				holder.tvName.setText("图" + Integer.toString(position + 1));
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public ImageView ivImage;
		}
	};
}
