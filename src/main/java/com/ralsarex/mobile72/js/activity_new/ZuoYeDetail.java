/*
 * Shows the detail screen for one posted item passed in through the launch intent: its author,
 * relative time, text, and a first attachment that is either played as audio or shown as a
 * picture. The base activity drives the screen through the overridden hooks: initParmas reads the
 * intent, getHeaderView builds the header and setView fills it. Praise state is held in
 * isPraisedByMe plus the praises list of other users. Taps flip that state at once, and
 * AddOrCancelPraiseTask reverts it if the request fails. Deletion goes through a confirm dialog
 * and DelShuoShuoTask, and list screens are told to reload through their static hasChanged flags.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.DetailBaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.Praise;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.ShuoShuoBeanNew;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.ralsarex.mobile72.js.utils.VoiceClip;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZuoYeDetail extends DetailBaseActivity<ShuoShuoBeanNew>{
	/**
	 * True when the signed-in user has praised this item; that user is then kept out of praises
	 * and shown through spanOfMyPraise instead.
	 */
	private boolean isPraisedByMe = false;
	private TextView tvPraiseName;
	/**
	 * Praisers other than the signed-in user, taken from the praise list reply; null until that
	 * reply arrives.
	 */
	public List<Praise> praises;
	private Dynamic dynamic;
	/**
	 * Player for the current audio attachment, or null when none is playing or it has been
	 * released.
	 */
	private MediaPlayer mediaplayer;
	
	/**
	 * initParmas reads these extras back, and initParmas and setView dereference dynamic, so a
	 * null dynamic fails when the screen opens.
	 */
	public static void start(Context context, User user, long stream_id, Dynamic dynamic) {
		Intent intent = new Intent(context, ZuoYeDetail.class);
		intent.putExtra("stream_id", stream_id);
		intent.putExtra("user", user);
		intent.putExtra("dynamic", dynamic);
		context.startActivity(intent);
	}
	
	@Override
	protected void refreshList() {
		ShuoShuoListActivity.hasChanged = true;
	}
	
	@Override
	protected void initParmas() {
		super.initParmas();
		// appId and streamId identify this item in the praise and delete requests.
		appId = 3010L;
		streamId = getIntent().getLongExtra("stream_id", 0);
		dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
		LogUtil.i("TAG", "ZuoYeDetail dynamic.description："+dynamic.description);
	}
	
	@Override
	protected String getDetailHeadName() {
		return "发作业";
	}
	
	@Override
	protected View getHeaderView() {
		headerView = LayoutInflater.from(context).inflate(R.layout.v2_zuoye_detail_head, null);
		int[] views = new int[] { R.id.avatar, R.id.nickname , R.id.iv_delete , R.id.delete , R.id.iv_good , 
				R.id.good, R.id.iv_give_comment, R.id.give_comment, R.id.yuyinkuang};
		// The delete controls are made invisible rather than removed, so they are shown only to
		// the item's author.
		if(user.id != ChmobileApplication.mUser.id){
			headerView.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
			headerView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		}
		tvPraiseName = (TextView)headerView.findViewById(R.id.give_good_names);
		AppUtils.setOnClickForViewsOfView(headerView, views, this);
		return headerView;
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		switch (view.getId()) {
		case R.id.avatar:
		case R.id.nickname:
			UserSpaceActivity.start(context, user, 1); 
			break;
		case R.id.iv_give_comment:
		case R.id.give_comment:
			operateType = 0;
			showFrame();
			break;
		case R.id.delete:
		case R.id.iv_delete:
			AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除", posAndNegButtonClickListener);
			break;
		case R.id.yuyinkuang://语音播放
			// Playback starts only when the first attachment is audio; any other attachment is
			// ignored here.
			if(dynamic.attachment != null && dynamic.attachment.size() > 0 && dynamic.attachment.get(0).IsAudio()){
				String sendFilePath = dynamic.attachment.get(0).getFullAttachmentUrl();
				playAudio(sendFilePath);
			}
			break;
		case R.id.good:
		case R.id.iv_good:{
			// The view changes before the request finishes; the task puts the old state back if
			// the request fails.
			isPraisedByMe = !isPraisedByMe;
			setPraiseSpan();
			new AddOrCancelPraiseTask(isPraisedByMe).execute();
		}
			
			break;
		default:
			break;
		}
	}
	
	private void playAudio(String sendFilePath) {
		// A new player is created on every tap; the one of an earlier tap is released first.
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}
		mediaplayer = VoiceClip.play(sendFilePath, new mediaplayerComplete(), new Runnable() {
			@Override
			public void run() {
				onAudioError();
			}
		});
	}

	private void onAudioError() {
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}
		AlertUtil.showText(this, "语音播放失败");
	}
	
	/**
	 * Releases the finished player, but clears the field only if it still points to that player,
	 * so a newer player started by a later tap is kept.
	 */
	private class mediaplayerComplete implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer arg0) {
			arg0.release();
			if (arg0 == mediaplayer) {
				mediaplayer = null;
			}
		}
	}
	
	@Override
	protected void onListItemClick(View adapterView, int position) {
		
	}
	
	/**
	 * On confirm, the delete request starts and the screen closes without waiting for the
	 * request's result.
	 */
	private OnPosAndNegButtonClickListener posAndNegButtonClickListener = new OnPosAndNegButtonClickListener() {
		@Override
		public void onPosButtonClick() {
			new DelShuoShuoTask().execute();
			ShuoShuoListActivity.hasChanged = true;
			finish();
		}
		
		@Override
		public void onNegButtonClick() {
			
		}
	};
	
	@Override
	protected void setView() {
		super.setView();
		ImageDownloader.getinstace(context).download(
				AppUtils.getUserProfileUrl(user.id),
				(ImageView) headerView.findViewById(R.id.avatar));
		((TextView) headerView.findViewById(R.id.nickname)).setText(user.nickname);
		try {
			// If the stored time cannot be parsed, the raw string is shown in place of a relative
			// time.
			Date timeDate = DateFormatUtil.parseDate(dynamic.update_time,"yyyy-MM-dd HH:mm:ss");
			((TextView) headerView.findViewById(R.id.time)).setText(DateFormatUtil.getRelativeDate(timeDate));
		} catch (Exception e) {
			((TextView) headerView.findViewById(R.id.time)).setText(dynamic.update_time);
		}
		((TextView) headerView.findViewById(R.id.content)).setText(TextUtil.formatContent(context, dynamic.description));
		// Both the audio and the picture checks look only at the first attachment.
		if(dynamic.attachment!=null && dynamic.attachment.size()>0 && dynamic.attachment.get(0).IsAudio()){
			headerView.findViewById(R.id.yuyinkuang).setVisibility(View.VISIBLE);
		}
		if(dynamic.attachment!=null && dynamic.attachment.size()>0 && dynamic.attachment.get(0).IsPicture()){
			headerView.findViewById(R.id.pic).setVisibility(View.VISIBLE);
			ImageDownloader.getinstace(context).download(dynamic.attachment.get(0).getFullAttachmentUrl(), (ImageView) headerView.findViewById(R.id.pic));
		}
	}
	
	@Override
	protected ShuoShuoBeanNew getDetail() {
		return new ShuoShuoBeanNew();
	}
	@Override
	protected void showDetail() {
		
	}
	
	@Override
	protected void onGetPraiseListSuccess(GetPraiseListRet ret) {
		praises = ret.data.praiseList;
		setPraiseText();
	}
	
	private void setPraiseText() {
		if (praises != null) {
			// The loop breaks after the first match, so only one entry for the signed-in user is
			// removed.
			for (int i = 0; i < praises.size(); i++) {
				if (praises.get(i).userid == ChmobileApplication.mUser.id) {
					isPraisedByMe = true;
					praises.remove(i);
					break;
				}
			}
			setPraiseSpan();
		} else {
			headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
		}
	}
	
	private void setPraiseSpan() {
		// With no praise at all, the button is reset to the unpraised look and the whole praise
		// row is hidden.
		if(!isPraisedByMe && (praises == null || praises.size() == 0)){
			((ImageView)headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
			((TextView)headerView.findViewById(R.id.good)).setText("赞");
			headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
			return;
		}
		// The user praised the item before any list arrived, so an empty list lets the code below
		// run.
		if(praises == null){
			praises = new ArrayList<Praise>();
		}
		headerView.findViewById(R.id.ll_good).setVisibility(View.VISIBLE);
		// At most 10 names are shown, or one fewer when the user's own praise takes the first
		// place.
		int praise_name_length = 10;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		if(isPraisedByMe){
			praise_name_length -- ;
			spannableStringBuilder.append(spanOfMyPraise);
			((ImageView)headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_a);
			((TextView)headerView.findViewById(R.id.good)).setText("已赞");
		}else{
			((ImageView)headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
			((TextView)headerView.findViewById(R.id.good)).setText("赞");
		}
		
		// Example: with the user's own praise and 12 other praisers, the limit is 9, so 9 names
		// are listed and the suffix reports 13 people.
		long count = praises.size()>praise_name_length?praise_name_length:praises.size();
		
		for(int i = 0; i< count ; i++){
			SpannableString ss = new SpannableString(praises.get(i).userNickName+"、");
	        ss.setSpan(new NoLineClickSpan(praises.get(i).userid , context), 0, praises.get(i).userNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        spannableStringBuilder.append(ss);
		}
		// Drops the separator that follows the last appended name.
		spannableStringBuilder.delete(spannableStringBuilder.length()-1, spannableStringBuilder.length());
		if (praises.size() > praise_name_length) {
			spannableStringBuilder.append("等"
					+ (isPraisedByMe ? praises.size() + 1 : praises.size()) + "人觉得很赞");
		}
		tvPraiseName.setText(spannableStringBuilder);
		// Link movement is needed for the NoLineClickSpan name spans to receive taps.
		tvPraiseName.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 添加、取消赞的任务
	 */
	private class AddOrCancelPraiseTask extends AsyncTask<Void, Void, Result2>{
		private boolean isAdd;//是否添加赞，否则为取消赞
		public AddOrCancelPraiseTask(boolean isAdd){
			this.isAdd = isAdd;
		}
		
		@Override
		protected Result2 doInBackground(Void... params){
			Result2 result2 = null;
			try {
				// Ids are sent as strings here, while the delete request takes streamId as a long.
				result2 = isAdd ?
						getApi().addPraise(context, appId+"", streamId+"") :
						getApi().cancelPraise(context, appId+"", streamId+"");
			} catch (ClientException e) {}
			return result2;
		}
		
		@Override
		protected void onPostExecute(Result2 result2) {
			super.onPostExecute(result2);
			if(Result2.checkResult(context, result2, true)){
				// On success, other screens that show praises are flagged to reload.
				UserSpaceActivity.hasChanged = true;
				ClassDynamicActivity.hasChanged = true;
			} else {
				// On failure, the flag returns to its state before this toggle: a failed add means
				// the item is not praised.
				isPraisedByMe = !isAdd;
				setPraiseSpan();
			}
		}
	}
	
	/**
	 * 删除说说的任务
	 */
	private class DelShuoShuoTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				result = getApi().deleteMood(context, streamId);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A null result means the request threw.
			if (result != null) {
				// A result code of 1 means success; any other code shows the server message, or a
				// fallback message when none is given.
				if (result.result == 1) {
					ShuoShuoListActivity.hasChanged = true;
					UserSpaceActivity.hasChanged = true;
					finish();
				} else {
					AlertUtil.showText(context, result.msg != null ? result.msg : "未知错误");
				}
			} else {
				AlertUtil.showText(context, "未知错误");
			}
		}
	}

}
