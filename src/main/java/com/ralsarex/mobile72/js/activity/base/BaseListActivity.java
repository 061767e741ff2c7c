/*
 * Base for paged list screens about one user. onCreate reads a serialized User from the intent
 * extras, builds the list, title, back and menu buttons and a bottom comment frame, then fetches
 * the first page. Subclasses supply the adapter, getList for the first page, getMore for later
 * pages, and the item click handlers. Both fetches run as GeneraTask instances sharing one
 * listener, which tells them apart by identity: a retrieve passes items to addNew and resets
 * mCurrentPage to 1, while a load-more appends through addMore and advances the page. Tapping the
 * footer row at the end of the list triggers load-more.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.task.GeneraTask;
import com.ralsarex.mobile72.js.task.TaskAdapter;
import com.ralsarex.mobile72.js.task.TaskListener;
import com.ralsarex.mobile72.js.task.TaskManager;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.text.MessageFormat;
import java.util.List;

public abstract class BaseListActivity<T, H> extends BaseActivity {

	protected User mUser;

	protected CommonFrame frame;

	private FrameLayout bottomContent;

	protected PullToRefreshListView mListView;
	protected TextView mTitleView;
	public AbstractStreamAdapter<T, H> mAdapter;
	protected int mCurrentPage = 1;

	protected boolean baseCheck;
	/**
	 * Static, so code anywhere can set it to make the next resume of a list activity refetch;
	 * onCreate and onResume clear it.
	 */
	public static boolean hasChanged = false;
	private View mFooterView;
	private ProgressBar mTopGIF;
	private ProgressBar mBottomGIF;
	private TextView mBottomText;
	private GeneraTask<List<T>> mRetrieveTask;
	private GeneraTask<List<T>> mMoreTask;

	private TaskManager mTaskManager = new TaskManager();

	private void initFrame() {
		frame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {

			@Override
			public void onCommit(String content) {
				// Only content accepted by TextUtil.checkUserInput, called here with 140, reaches
				// onCommitBtnClick; rejected input goes no further.
				if (TextUtil.checkUserInput(getApplicationContext(), content, 140)) {
					onCommitBtnClick(content);
				}
			}
		});
		bottomContent.addView(frame);
	}

	/**
	 * 输入框内容通过校验后调用。
	 */
	protected void onCommitBtnClick(String content) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseCheck = true;

		hasChanged = false;
		// When the required extras are missing, the activity finishes before any view is built,
		// and baseCheck is left false for subclasses to check after super.onCreate returns.
		if (!checkSomething()) {
			AlertUtil.showText(this, "找不到信息");
			finish();
			baseCheck = false;
			return;
		}

		setContentView(R.layout.base_listview_layout);
		bottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		initFrame();
		setupViews();
		registerList(getListView());
		if (shuldRetrieve()) {
			doRetrieve();
		}
	}

	private void setupViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				doRetrieve();
			}
		});
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		final ProgressBar bottomGIF = (ProgressBar) mFooterView.findViewById(R.id.rectangleProgressBar);

		final TextView bottomText = (TextView) mFooterView.findViewById(R.id.ask_for_more);
		mBottomGIF = bottomGIF;
		mBottomText = bottomText;

	
		// The footer is added here, so it is the last item of the list, and the click handler
		// treats position count - 1 as the load-more row.
		mListView.getRefreshableView().addFooterView(mFooterView, null, true);

		mAdapter = getAdapter();
		mListView.getRefreshableView().setAdapter(mAdapter);

		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setSelected(true);
		onSetupTitle(mTitleView);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setMenu();

		findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMenuClick();
			}
		});

	}

	protected void setMenu() {
		findViewById(R.id.menu).setVisibility(View.GONE);
	}

	protected void onMenuClick() {
	}

	protected boolean shuldRetrieve() {
		return true;
	}

	/**
	 * @return true if has already get all extra info by intent, false otherwise.
	 */
	protected boolean checkSomething() {
		// Null extras and a missing or null "user" entry both count as failure; the second case
		// shows its own message, so the user sees two messages.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return false;
		} else {
			mUser = (User) extras.getSerializable("user");
			if (mUser == null) {
				AlertUtil.showText(this, "找不到信息.");
				return false;
			}

			return true;
		}

	}

	protected void onRetrieveFail() {

		AlertUtil.showText(this, MessageFormat.format("获取{0}失败", getSuffix()));
	}

	public abstract String getSuffix();

	protected void onSetupTitle(TextView titleView) {
		String titleHint = null;
		// Example: with suffix X, the title is "我的X" when the viewed user is the logged-in user
		// and "N的X" for another user with nickname N; mUser must already be set by checkSomething.
		if (ChmobileApplication.mUser != null && mUser.id == ChmobileApplication.mUser.id) {

			titleHint = "我的{0}";
		} else {
			titleHint = mUser.nickname + "的{0}";
		}
		titleView.setText(MessageFormat.format(titleHint, getSuffix()));

	}

	public abstract List<T> getMore() throws ClientException;

	public abstract List<T> getList() throws ClientException;

	public abstract AbstractStreamAdapter<T, H> getAdapter();

	public abstract void onListItemClick(T item);

	public abstract void onListItemLongClick(T item, int position);

	public AbstractStreamAdapter getListAdapter() {
		return mAdapter;
	}

	public void goTop() {
		mListView.getRefreshableView().setSelection(1);
	}

	public ListView getListView() {
		return mListView.getRefreshableView();
	}

	public void showList() {
		mListView.setVisibility(View.VISIBLE);
		findViewById(R.id.empty).setVisibility(View.GONE);
	}

	public void showEmpty() {
		mListView.setVisibility(View.GONE);
		findViewById(R.id.empty).setVisibility(View.VISIBLE);
	}

	private void registerList(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// count includes the footer row, so the last position is the load-more footer
				// rather than a data item.
				int count = mListView.getRefreshableView().getCount();
				// 最后一项是“更多”底栏
				if (position == count - 1) {
					doMore();
				} else {
					@SuppressWarnings("unchecked")
					T item = (T) parent.getItemAtPosition(position);
					BaseListActivity.this.onListItemClick(item);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int count = mListView.getRefreshableView().getCount();
				// Long clicks on position 0 and on the footer row are consumed without a callback;
				// returning true also keeps a normal click from firing afterwards.
				if (position == 0 || position == count - 1) {

				} else {
					@SuppressWarnings("unchecked")
					T item = (T) parent.getItemAtPosition(position);
					BaseListActivity.this.onListItemLongClick(item, position);
				}
				return true;
			}
		});
	}

	private TaskListener<List<T>> mRetrieveListener = new TaskAdapter<List<T>>() {

		@Override
		public void onPreExecute(GeneraTask<List<T>> task) {
			// Comparing identity against the two task fields tells which fetch this is, since both
			// tasks share this listener.
			if (task == mRetrieveTask) {
				mCurrentPage = 1;
			}

			if (task == mMoreTask) {
				mBottomGIF.setVisibility(View.VISIBLE);
				mBottomText.setText("正在加载...");
			}

		}

		@Override
		public void onPostExecute(GeneraTask<List<T>> task, List<T> result) {

			if (task == mRetrieveTask) {
				findViewById(R.id.loadingBar).setVisibility(View.GONE);
				mListView.onRefreshComplete();
				// A non-null result resets the footer text. A non-empty one is handed to addNew
				// and the list is scrolled up, an empty one switches to the empty view, and null
				// reports failure through onRetrieveFail.
				if (result != null) {
					mBottomText.setText("更多");
					if (result.size() > 0) {
						mAdapter.addNew(result);
						showList();
						goTop();
					} else {
						showEmpty();
					}
				} else {
					onRetrieveFail();
				}
			} else if (task == mMoreTask) {
				mBottomGIF.setVisibility(View.GONE);
				if (result != null) {
					if (result.size() > 0) {
						mAdapter.addMore(result);
						// The page counter advances only when a load-more returned items; an empty
						// page leaves it unchanged and the footer says there is nothing more.
						mCurrentPage++;
						mBottomText.setText("更多");
					} else {
						mBottomText.setText(MessageFormat.format("没有更多{0}了", getSuffix()));
					}
				} else {
					mBottomText.setText("获取更多失败");
				}
			}
		}
	};

	public void doRetrieve() {
		// A retrieve that is already running is left alone, so repeated pulls do not stack
		// requests; otherwise a new task is created, because an AsyncTask instance can execute
		// only once.
		if (mRetrieveTask != null && mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING) {

		} else {
			mRetrieveTask = new RetrieveTask();
			mRetrieveTask.setTaskListener(mRetrieveListener);
			mRetrieveTask.execute();
			mTaskManager.addTask(mRetrieveTask);
		}

	}

	public void doMore() {
		// Same guard as in doRetrieve: taps on the footer while a load-more is running are
		// ignored.
		if (mMoreTask != null && mMoreTask.getStatus() == AsyncTask.Status.RUNNING) {

		} else {
			mMoreTask = new MoreTask();
			mMoreTask.setTaskListener(mRetrieveListener);
			mMoreTask.execute();
			mTaskManager.addTask(mMoreTask);
		}
	}

	private class RetrieveTask extends GeneraTask<List<T>> {

		@Override
		public List<T> _doInBackground(Object... params) throws ClientException {
			return getList();
		}

	}

	private class MoreTask extends GeneraTask<List<T>> {

		@Override
		public List<T> _doInBackground(Object... params) throws ClientException {
			return getMore();
		}

	}

	@Override
	protected void onResume() {
		// A pending change flag triggers a fresh first page, and the flag is cleared so only one
		// resume reacts to it.
		if (hasChanged) {
			doRetrieve();
			hasChanged = false;
		}
		frame.refreshInputView();
		super.onResume();
	}
}
