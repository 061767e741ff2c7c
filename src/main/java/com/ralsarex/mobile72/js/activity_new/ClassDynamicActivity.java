/*
 * Shows a class's feed of dynamics in a refreshable, paged list, with a second list holder
 * prepared for a friend feed, and lets the user open items, comment on them, or start writing new
 * posts from a popup. Each ListViewFrag holds one list's adapter, footer, progress bar, page
 * number and running load task, and GetDynamicTask fills whichever holder it is given. curListFrag
 * is the holder that footer clicks, pull-to-refresh, item taps, comments and resume reloads act
 * on, and it is set only to the class holder. Comment requests arrive from the adapter through
 * handler, open the input frame, and CommentTask posts the text for the item at activePos.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetDyncamicRet;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.task.LogTask;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.RefreshListView;
import com.telnenix.api.school.android.ClientException;

public class ClassDynamicActivity extends BaseActivity2 {

	private RadioGroup rgDynamics;
	private ListViewFrag friendFrag;
	private ListViewFrag classFrag;
	/**
	 * Read from the "class_id" extra in initParmas, defaulting to 0 when absent, and sent with
	 * each class-feed request.
	 */
	private long classId;

	private ListViewFrag curListFrag;
	/**
	 * Only one detail lookup runs at a time; taps on items are ignored until this task has
	 * finished.
	 */
	private AsyncTask<?, ?, ?> getDetailTask;
	private FrameLayout bottomContent;
	protected CommonFrame frame;
	/**
	 * The comment being answered, taken from the handler message; null means the comment goes to
	 * the dynamic itself, which changes the input hint.
	 */
	protected Comment replyComment;
	/**
	 * Adapter position of the dynamic being commented on, copied from msg.arg1; CommentTask reads
	 * the adapter item at this position.
	 */
	protected int activePos;
	/**
	 * Set on the UI thread just before CommentTask starts and read from its background step, since
	 * the task takes no parameters.
	 */
	private String commitContent;
	private PopupWindow popupWindow;
	/**
	 * When true at onResume, page 1 of the current feed is reloaded and the flag is cleared; being
	 * public and static, it can be set without a reference to this activity.
	 */
	public static boolean hasChanged;

	/**
	 * Passes the class id under the same "class_id" key that initParmas reads back.
	 */
	public static void start(Context con, long classId) {
		Intent intent = new Intent(con, ClassDynamicActivity.class);
		intent.putExtra("class_id", classId);
		con.startActivity(intent);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_class_space);
		new LogTask(this, MENU_BJKJ, "0").execute();

	}

	@Override
	protected void initParmas() {
		classId = getIntent().getLongExtra("class_id", 0);

	}

	private void initFrame() {
		frame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {
			@Override
			public void onCommit(String content) {
				// The text is kept and the task started only if TextUtil.checkUserInput accepts it
				// with a limit of 140.
				if (TextUtil.checkUserInput(getApplicationContext(), content, 140)) {
					commitContent = content;
					new CommentTask().execute();
				}
			}
		});
		// bottomContent must already be found before this runs, which initView does just before
		// calling initFrame.
		bottomContent.addView(frame);
	}

	protected void showFrame() {

		if (replyComment != null) {
			frame.setHint("回复" + replyComment.user.name + "：");
			frame.setCommitBtn("发送");
		} else {
			frame.setHint("说点什么吧...");
			frame.setCommitBtn("发送");

		}
		frame.showFrame();
	}

	@Override
	protected void initView() {
		initListFrag();
		
		View add_pop = LayoutInflater.from(context).inflate(R.layout.v2_space_add_pop, null);
		add_pop.findViewById(R.id.fl_shuoshuo).setOnClickListener(this);
		add_pop.findViewById(R.id.fl_photo).setOnClickListener(this);
		
		// The add popup spans the full screen width and is shown or hidden by the add button in
		// onClick.
		popupWindow = new PopupWindow(add_pop, getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		bottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		initFrame();
	}

	private void initListFrag() {

		classFrag = new ListViewFrag();
		classFrag.type = 0;
		classFrag.footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		// Footer clicks reach onClick through the R.id.footer case, which loads the next page of
		// the current holder.
		classFrag.footerView.setOnClickListener(this);
		classFrag.lvDynamic = (RefreshListView) findViewById(R.id.list);
		// The footer is added before setAdapter, which older ListView versions require.
		classFrag.lvDynamic.addFooterView(classFrag.footerView);
		classFrag.adapter = new DynamicListAdapter(this, handler, true);
		classFrag.lvDynamic.setAdapter(classFrag.adapter);
		classFrag.lvDynamic.setOnItemClickListener(onItemClickListener);
		classFrag.lvDynamic.setonRefreshListener(onRefreshListener);
		classFrag.headerView = classFrag.lvDynamic.getHeaderView();
		((ViewGroup) classFrag.headerView.findViewById(R.id.ll_my_space)).setVisibility(View.GONE);
		classFrag.headerView.findViewById(R.id.avatar).setVisibility(View.GONE);
		classFrag.pb = (ProgressBar) findViewById(R.id.progress);
		// The class holder becomes the current one; nothing else in this activity reassigns
		// curListFrag.
		this.curListFrag = classFrag;

		friendFrag = new ListViewFrag();
		friendFrag.type = 1;
		friendFrag.footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		friendFrag.footerView.setOnClickListener(this);
		friendFrag.lvDynamic = (RefreshListView) findViewById(R.id.list1);
		friendFrag.lvDynamic.addFooterView(friendFrag.footerView);
		friendFrag.adapter = new DynamicListAdapter(this, handler, true);
		friendFrag.lvDynamic.setAdapter(friendFrag.adapter);
		friendFrag.lvDynamic.setonRefreshListener(onRefreshListener);
		friendFrag.lvDynamic.setOnItemClickListener(onItemClickListener);
		friendFrag.headerView = friendFrag.lvDynamic.getHeaderView();
		((ViewGroup) friendFrag.headerView.findViewById(R.id.ll_my_space)).setVisibility(View.GONE);
		friendFrag.headerView.findViewById(R.id.avatar).setVisibility(View.GONE);
		friendFrag.pb = (ProgressBar) findViewById(R.id.progress1);

	}

	@Override
	protected void setView() {
		AppUtils.setOnClickForViews(this, new int[] { R.id.back, R.id.add }, this);

	}

	@Override
	protected void getData() {
		// Initial load: page 1 with type 0, so the holder's progress bar shows instead of the
		// footer text.
		classFrag.getDynamicTask = new GetDynamicTask(classFrag, 1, 0).execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:{
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			else {
				popupWindow.showAsDropDown(findViewById(R.id.title_bar_layout));
			}
		}
			break;
		case R.id.footer:
			// Loads page + 1 only when the last result was full and no load is running; for
			// example, after page 2 a click asks for page 3.
			if (!curListFrag.hasMore) {
				AlertUtil.showText(context, "没有更多了");
			} else {
				if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
					curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, curListFrag.page + 1, 1).execute();
				}
			}
			break;
		case R.id.fl_shuoshuo:
			startActivity(new Intent(context, WriteShuoshuoActivity.class));
			break;
		case R.id.fl_photo:
			startActivity(new Intent(context, SendphotoActivityNew.class));
			break;

		default:
			break;
		}

	}

	/**
	 * type 0 selects the class-feed request and 1 the friend-feed request; page is the last page
	 * loaded successfully.
	 */
	private class ListViewFrag {
		int type;
		RefreshListView lvDynamic;
		DynamicListAdapter adapter;
		View footerView;
		ProgressBar pb;
		boolean hasMore = true;
		int page;
		View headerView;
		private AsyncTask<?, ?, ?> getDynamicTask;

	}

	private class GetDetailTask extends AsyncTask<Void, Void, Result2> {

		private Dynamic dynamic;

		public GetDetailTask(Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {

				// Types 1 and 2 fetch the detail from the API, type 4 builds a result with code 0
				// locally, and type 3 or any other value leaves result null for checkResult to
				// judge.
				switch (dynamic.feed_type) {
				case 1:// 博客
					result = getApi().getBlogDetailV2(context, dynamic.source_id);
					break;
				case 2:// 说说
					result = getApi().getShuoshuoDetailV2(context, dynamic.source_id);
					break;
				case 3:// 相册
					break;
				case 4:// 相片
						result = new Result2();
						result.code = 0;
						break;
				default:
					break;
				}

			} catch (ClientException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			if (Result2.checkResult(context, result)) {
				// The viewer is launched only after checkResult accepts the detail response.
				Chmobileutil.launchActivity(context, dynamic);
			}
		}

	}

	private class GetDynamicTask extends AsyncTask<Void, Void, GetDyncamicRet> {
		private int pageNum;
		/**
		 * 0 means a first load or refresh that shows the progress bar; 1 means load more, which
		 * updates the footer instead.
		 */
		private int type;// 加载更多还是下拉
		private ListViewFrag frag;

		private GetDynamicTask(ListViewFrag frag, int pageNum, int type) {
			this.pageNum = pageNum;
			this.type = type;
			this.frag = frag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (type) {
			case 0:
				frag.pb.setVisibility(View.VISIBLE);
				break;
			case 1:
				((TextView) frag.footerView.findViewById(R.id.ask_for_more)).setText("正在加载...");
				frag.footerView.findViewById(R.id.rectangleProgressBar).setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		protected GetDyncamicRet doInBackground(Void... params) {
			GetDyncamicRet result = null;
			try {
				// The holder's type, not the task's, picks which feed is requested; -1 and 0 are
				// passed through to the API as given.
				result = frag.type == 0 ? getApi().getClassDynamicV2(context, classId, 0, pageNum, -1) : getApi().getFriendDynamicV2(context, 0, pageNum, -1);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetDyncamicRet result) {
			super.onPostExecute(result);
			// The progress bar is hidden whatever the type, and the footer reset only for
			// load-more.
			frag.pb.setVisibility(View.INVISIBLE);
			switch (type) {
			case 1:// 加载更多
				((TextView) frag.footerView.findViewById(R.id.ask_for_more)).setText("查看更多");
				frag.footerView.findViewById(R.id.rectangleProgressBar).setVisibility(View.INVISIBLE);
				break;
			}

			if (Result2.checkResult(context, result)) {
				// page changes only on success, so a failed load-more asks for the same next page
				// again.
				frag.page = pageNum;
				if (pageNum == 1) {
					// A page-1 result replaces the list instead of appending to it.
					frag.adapter.clear();
				}
				// A page of 30 or more items suggests more may follow; for example 30 items sets
				// hasMore true, while 12 items or null data sets it false.
				if (result.data != null && result.data.size() >= 30) {
					frag.hasMore = true;
					((TextView) frag.footerView.findViewById(R.id.ask_for_more)).setText("查看更多");
				} else {
					frag.hasMore = false;
					((TextView) frag.footerView.findViewById(R.id.ask_for_more)).setText("没有更多了");
				}
				frag.adapter.addMore(result.data);
				frag.adapter.notifyDataSetChanged();
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 第一项是列表头部
			int index = position - 1;
			// Position 0 is the header, so only positions from 1 up map to items, position 1
			// giving item 0.
			if (index >= 0 && CleanUtil.isAsynctaskFinished(getDetailTask)) {
				getDetailTask = new GetDetailTask((Dynamic) curListFrag.adapter.getItem(index)).execute();
			}
		}
	};

	private RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A pull-to-refresh is ignored while a load is still running for the current holder.
			if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
				curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0).execute();
			}
		}
	};
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COMMENT:// 评论
				// arg1 carries the item position and obj the comment being replied to, or null.
				activePos = msg.arg1;
				replyComment = (Comment) msg.obj;
				showFrame();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		// The input view is refreshed on each resume, before any reload starts.
		frame.refreshInputView();

		// 更为内容变更了，需要手动刷新更新
		if (hasChanged) {
			if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
				curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0).execute();
			}
			hasChanged = false;
		}

		super.onResume();
	}

	private class CommentTask extends AsyncTask<Void, Void, Result2> {
		Dynamic dynamic = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The item is fetched on the UI thread before the background step; a null item makes
			// the task return an empty Result2 without calling the API.
			dynamic = (Dynamic) curListFrag.adapter.getItem(activePos);
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			if (dynamic == null)
				return new Result2();

			Result2 result = null;
			try {
				// The comment goes to the item's app id and source id, addressed to its author,
				// with the validated text.
				result = getApi().addCommentV2(context, dynamic.getAppId(), dynamic.source_id, dynamic.user.id, commitContent);
			} catch (ClientException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			if (Result2.checkResult(context, result, true)) {
				frame.hideFrame();
				AlertUtil.showText(context, "评论成功");

				// After a successful comment, page 1 is reloaded so the new comment appears,
				// unless a load is already running.
				if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
					curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0).execute();
				}
				curListFrag.adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment frame; only a second press leaves the activity.
		if (frame.isShown()) {
			frame.hideFrame();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Each task is handed to CleanUtil.cancelTask and an open popup dismissed before the
		// activity is destroyed, since a shown PopupWindow would otherwise leak its window.
		CleanUtil.cancelTask(getDetailTask);
		if (classFrag != null) {
			CleanUtil.cancelTask(this.classFrag.getDynamicTask);
		}
		if (friendFrag != null) {
			CleanUtil.cancelTask(this.friendFrag.getDynamicTask);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

}
