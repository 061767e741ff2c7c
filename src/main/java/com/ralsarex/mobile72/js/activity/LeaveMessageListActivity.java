/*
 * Lists mUser's guestbook messages twenty per page through SimpleListActivity, using getList for
 * page 1 and getMore for page mCurrentPage + 1. Tapping a message opens MessagePanelActivity with
 * request code 0. onActivityResult then reads the reply text and runs ReplyMessageTask, whose
 * listener shows progressDialog and re-fetches the list on success. When mUser is not the
 * logged-in user, a write button opens the compose screen. On one's own board, a long press offers
 * deletion through a confirm dialog and a background delete call.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.OnUserProfileImageClick;
import com.ralsarex.mobile72.js.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.LeaveMessage;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.task.GeneraTask;
import com.ralsarex.mobile72.js.task.TaskAdapter;
import com.ralsarex.mobile72.js.task.TaskListener;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.leavemsg.LMReplyRequestParam;

import java.util.Date;
import java.util.List;

public class LeaveMessageListActivity extends SimpleListActivity<LeaveMessage> {
	private ProgressDialog progressDialog;

	/**
	 * putExtra needs User to be Serializable or Parcelable to accept it as the "user" extra.
	 */
	public static void start(Context context, User user) {
		Intent intent = new Intent(context, LeaveMessageListActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	public CommonListAdapter<LeaveMessage> getAdapter() {
		LeaveMessageAdapter adapter = new LeaveMessageAdapter(this);
		// Profile taps open UserProfileActivity; bindView fires this only for senders other than
		// mUser.
		adapter.setOnUserImageClickListener(new OnUserProfileImageClick() {
			@Override
			public void onClick(View view, User user) {
				UserProfileActivity.start(LeaveMessageListActivity.this,
						user);
			}
		});
		return adapter;
	}

	@Override
	public List<LeaveMessage> getList() throws ClientException {
		return getApi().getLeaveMessages(this, mUser.id, 1, 20);
	}

	@Override
	public List<LeaveMessage> getMore() throws ClientException {
		// Fetches the page after mCurrentPage with the same page size of 20 used by getList.
		return getApi()
				.getLeaveMessages(this, mUser.id, mCurrentPage + 1, 20);
	}

	@Override
	public void onListItemClick(LeaveMessage t) {
		// MessagePanelActivity returns this same intent with reply_content added, so
		// onActivityResult can read leave_msg_id and reply_to back from it.
		Intent intent = new Intent(this, MessagePanelActivity.class);
		intent.putExtra("replyed_name", t.sender.nickname);
		intent.putExtra("leave_msg_id", t.id);
		intent.putExtra("reply_to", t.sender.id);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.pull_bottom_to_top, 0);
	}

	@Override
	public String getSuffix() {
		return "\u7559\u8a00\u677f";
	}

	/**
	 * Shared by every ReplyMessageTask. Success needs a non-null result with result 1, and then
	 * doRetrieve reloads the list so the reply shows.
	 */
	private TaskListener<com.ralsarex.mobile72.js.data.model.Result> mListener = new TaskAdapter<com.ralsarex.mobile72.js.data.model.Result>() {
		@Override
		public void onPreExecute(
				GeneraTask<com.ralsarex.mobile72.js.data.model.Result> task) {
			progressDialog.show();
		}

		@Override
		public void onPostExecute(
				GeneraTask<com.ralsarex.mobile72.js.data.model.Result> task,
				com.ralsarex.mobile72.js.data.model.Result result) {
			progressDialog.dismiss();
			if (result != null && result.result == 1) {
				AlertUtil.showText(LeaveMessageListActivity.this, "\u56de\u590d\u7559\u8a00\u6210\u529f");
				doRetrieve();
			} else {
				AlertUtil.showText(LeaveMessageListActivity.this, "\u56de\u590d\u7559\u8a00\u5931\u8d25");
			}
		}
	};

	/**
	 * params must be a Long recipient id, a Long message id and a String content, in that order.
	 * onActivityResult passes replyTo, leaveMsgId and replyContent, which autobox to match; any
	 * other order or type fails the casts with ClassCastException.
	 */
	private class ReplyMessageTask extends
			GeneraTask<com.ralsarex.mobile72.js.data.model.Result> {
		@Override
		public com.ralsarex.mobile72.js.data.model.Result _doInBackground(
				Object... params) throws ClientException {
			long toID = (Long) params[0];
			long leaveMessageId = (Long) params[1];
			String content = (String) params[2];
			LMReplyRequestParam param = new LMReplyRequestParam(mUser.id, toID,
					leaveMessageId, content);
			com.ralsarex.mobile72.js.data.model.Result result = getApi()
					.replyMessage(LeaveMessageListActivity.this,
							param.getParams());
			return result;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A panel closed with back never calls setResult, so it returns without RESULT_OK and
		// nothing is sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				Bundle bundle = data.getExtras();
				long leaveMsgId = bundle.getLong("leave_msg_id");
				long replyTo = bundle.getLong("reply_to");
				String replyContent = bundle.getString("reply_content");
				ReplyMessageTask replyTask = new ReplyMessageTask();
				replyTask.setTaskListener(mListener);
				replyTask.execute(replyTo, leaveMsgId, replyContent);
				break;
			}
		}
	}

	private class LeaveMessageAdapter extends CommonListAdapter<LeaveMessage> {
		public LeaveMessageAdapter(Activity ctx) {
			super(ctx);
		}

		@Override
		public void bindView(int position,
				CommonListAdapter.CommonViewHolder holder, final LeaveMessage data) {

			// Same rule as the rank screen: the last six characters of profile_url are replaced by
			// "big"; a URL shorter than six characters is not downloaded.
			if (data.sender.profile_url.length() >= 6) {
				mImageLoader.download(
						data.sender.profile_url.substring(0,
								data.sender.profile_url.length() - 6) + "big",
						holder.profileView);
			}
			holder.profileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called only when the sender is not mUser and a listener has
					// been set.
					if (mUser.id != data.sender.id
							&& mUserImageClkListener != null) {

						mUserImageClkListener.onClick(v, data.sender);
					}
				}
			});
			holder.prefixView.setText("\u7559\u8a00\u4eba:");
			holder.titleView.setText(data.sender.nickname);
			holder.contentView.setText(mFace.replaceFace(data.content,
					getResources()));

			// Timestamps in yyyyMMdd,HH:mm:ss form are shown as relative dates; if parsing throws
			// ClientException, the raw string is shown instead.
			try {
				Date date = DateFormatUtil.parseDate(data.timestamp,
						"yyyyMMdd,HH:mm:ss");
				holder.dateView.setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				holder.dateView.setText(data.timestamp);
			}

			holder.commentCountView.setVisibility(View.GONE);
			holder.shareCountView.setVisibility(View.GONE);
			holder.replyIcon.setVisibility(View.VISIBLE);
			holder.replyIcon.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.reply_icon), null,
					null, null);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The write button appears only when viewing another user's board.
		if (mUser.id != ChmobileApplication.mUser.id) {
			Button writeBtn = (Button) findViewById(R.id.camera_button);
			writeBtn.setBackgroundResource(R.drawable.newmsgbtn_right);
			writeBtn.setVisibility(View.VISIBLE);
			writeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(
							"com.ralsarex.mobile72.js.write.guestbook");
					intent.putExtra("userid", mUser.id);
					startActivity(intent);
				}
			});
		}

		// Built here, before any reply task can run, because mListener calls show and dismiss on
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("\u6b63\u5728\u56de\u590d\u7559\u8a00...");

	}

	@Override
	public void onListItemLongClick(final LeaveMessage t, final int position) {
		// Deletion is offered only on the logged-in user's own board; elsewhere a long press does
		// nothing.
		if(mUser.id == ChmobileApplication.mUser.id){
			CustomDialog dialog = new CustomDialog(this);
			dialog.setCustomTitle("\u7cfb\u7edf\u63d0\u793a");

			dialog.setMessage("\u786e\u5b9a\u5220\u9664\uff1f").setPositiveButton(
					"\u786e\u5b9a",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result>() {

								@Override
								protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
									Log.v("t.id",t.id+"");
									com.ralsarex.mobile72.js.data.model.Result result = null;
									try {
										result = ChmobileApplication.client.deleteGuestBook(LeaveMessageListActivity.this, t.id);
									} catch (ClientException e) {
									}
									return result;
								}

								@Override
								protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
									// On success the row is removed locally with no re-fetch. A
									// non-1 result shows result.msg, and a null result from a
									// ClientException shows a generic failure text.
									if(result!=null&&result.result==1){
										Toast.makeText(LeaveMessageListActivity.this, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
										((LeaveMessageAdapter)mAdapter).removeItem(position-1);
										mAdapter.notifyDataSetChanged();
									}else if(result!=null){
										Toast.makeText(LeaveMessageListActivity.this, result.msg, Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(LeaveMessageListActivity.this, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT)
										.show();
									}

								}
								
							}.execute();

						}
					}).setNegativeButton("\u53d6\u6d88",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
}
