package com.ralsarex.mobile72.js.activity.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.CommonCommentAdapter;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.CommonComment;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.LayeringCommentV2;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

/**
 * Detail screen of one feed item (a photo, a homework post): the subclass's header above the
 * item's comments, and the comment bar. The "user" extra is the item's owner; the subclass sets
 * appId (kind of item) and streamId (its id) in initParmas, loads the item in getDetail (off the
 * main thread) and shows it in showDetail. A tap on a comment replies to it, or offers to delete
 * it when it is the user's own.
 */
public abstract class DetailBaseActivity<T> extends BaseActivity2 {

	protected long appId;
	protected long streamId;
	protected User user;
	protected View headerView;
	protected T detail;
	/** 0: comment on the item; 1: reply to the tapped comment. */
	protected int operateType;
	/** The user's own name, first in the praise row. */
	protected SpannableString spanOfMyPraise;

	private ListView mListView;
	private CommonFrame frame;
	private CommonCommentAdapter mAdapter;
	private CommonComment mReplyComment;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 34) {
				onCommentTap(mAdapter.getDelOrReplyComment());
			}
		}
	};

	protected abstract String getDetailHeadName();

	protected abstract View getHeaderView();

	/** Loads the item, off the main thread; null if that failed. */
	protected abstract T getDetail();

	protected abstract void showDetail();

	protected abstract void onGetPraiseListSuccess(GetPraiseListRet ret);

	/** Marks the list the item came from for reloading. */
	protected abstract void refreshList();

	protected abstract void onListItemClick(View view, int position);

	@Override
	protected void initParmas() {
		user = (User) getIntent().getSerializableExtra("user");
		String me = ChmobileApplication.mUser.nickname;
		spanOfMyPraise = new SpannableString(me + "、");
		spanOfMyPraise.setSpan(new NoLineClickSpan(ChmobileApplication.mUser.id, this), 0, me.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_detail_base);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title)).setText(getDetailHeadName());
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.addHeaderView(getHeaderView());
		mAdapter = new CommonCommentAdapter(this, handler);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(view, position - mListView.getHeaderViewsCount());
			}
		});
		frame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {
			@Override
			public void onCommit(String content) {
				if (TextUtil.checkUserInput(context, content, 140)) {
					new CommentTask(content).execute();
				}
			}
		});
		((FrameLayout) findViewById(R.id.bottom_container)).addView(frame);
	}

	@Override
	protected void getData() {
		new LoadTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	/** Opens the comment bar: a comment on the item (operateType 0) or a reply to the tapped comment. */
	protected void showFrame() {
		frame.setHint(operateType == 1 ? "回复" + mReplyComment.srcUserName + "：" : "说点什么吧...");
		frame.showFrame();
	}

	private void onCommentTap(final CommonComment comment) {
		if (comment.srcuserId == ChmobileApplication.mUser.id) {
			AppUtils.showAlertDialog(context, "删除提示", "确认删除该条评论么？", "删除", new OnPosAndNegButtonClickListener() {
				@Override
				public void onPosButtonClick() {
					new DeleteCommentTask(comment.id).execute();
				}

				@Override
				public void onNegButtonClick() {
				}
			});
		} else {
			mReplyComment = comment;
			operateType = 1;
			showFrame();
		}
	}

	/** The item, its praises and its comments. */
	private class LoadTask extends AsyncTask<Void, Void, List<LayeringCommentV2>> {
		private GetPraiseListRet praises;

		@Override
		protected List<LayeringCommentV2> doInBackground(Void... params) {
			detail = getDetail();
			try {
				praises = getApi().getPraiseList(context, appId + "", streamId + "");
				return getApi().getCommentsV2(context, (int) appId, streamId);
			} catch (ClientException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<LayeringCommentV2> comments) {
			if (detail != null) {
				showDetail();
			}
			if (Result2.checkResult(context, praises)) {
				onGetPraiseListSuccess(praises);
			}
			if (comments != null) {
				mAdapter.clear();
				mAdapter.addAll(comments);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private class CommentTask extends AsyncTask<Void, Void, Result2> {
		private final String content;

		CommentTask(String content) {
			this.content = content;
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			try {
				return operateType == 1
						? getApi().replyCommentV2(context, (int) appId, streamId, mReplyComment.id,
								mReplyComment.srcuserId, content)
						: getApi().addCommentV2(context, (int) appId, streamId, user.id, content);
			} catch (ClientException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result2 result) {
			if (Result2.checkResult(context, result, true)) {
				frame.hideFrame();
				AlertUtil.showText(context, "评论成功");
				refreshList();
				new LoadTask().execute();
			}
		}
	}

	private class DeleteCommentTask extends AsyncTask<Void, Void, Result2> {
		private final long commentId;

		DeleteCommentTask(long commentId) {
			this.commentId = commentId;
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			try {
				return getApi().deleteCommentV2(context, commentId);
			} catch (ClientException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result2 result) {
			if (Result2.checkResult(context, result)) {
				refreshList();
				new LoadTask().execute();
			}
		}
	}
}
