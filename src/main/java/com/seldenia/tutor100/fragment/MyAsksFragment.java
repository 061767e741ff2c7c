/*
 * Shows the user's asks in a pull-to-refresh list and pages them from the server with
 * GetAskAllTask. A pull-down refresh, the last row becoming visible, or the adapter's load trigger
 * calls loadAsksData, which fills the task parameters and submits the task. The result comes back
 * through onTaskResult, is posted to mHandler and handled in handleMessage, which replaces or
 * appends rows and updates the adapter. isLoadMore and mLastId carry the paging state between
 * requests, and tapping a row opens AskDetailsActivity.
 */
package com.seldenia.tutor100.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.seldenia.tutor100.activity.AskActivity;
import com.seldenia.tutor100.activity.AskDetailsActivity;
import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.bean.AskAll;
import com.seldenia.tutor100.bean.AskDetails;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.interfaces.OnLoadMoreListener;
import com.seldenia.tutor100.task.GetAskAllTask;
import com.seldenia.tutor100.ui.adapter.MyAsksAdapter;
import com.seldenia.tutor100.utils.ResHelper;

import java.util.ArrayList;

public class MyAsksFragment extends BaseFragment implements TaskListener{
		
		private PullToRefreshListView mRefreshListView;
		private MyAsksAdapter mAskAdapter;
		private ArrayList<AskAll.Ask> mAsksData = new ArrayList<AskAll.Ask>();
		/**
		 * Never reassigned, so load-more calls pass 11 as page; getAskAllTask ignores page in that
		 * mode and uses mLastId.
		 */
		private int mPage = 10;
		private AskActivity mActivity;
		private MyHandler<MyAsksFragment> mHandler;
		/**
		 * Set true only when the last response reported last_page 0; works as a one-shot gate so
		 * onLastItemVisible starts at most one load-more per response.
		 */
		private boolean isLoadMore = false;
		/**
		 * Id of the last ask received, sent as the offset of the next load-more request.
		 */
		private int mLastId = 0;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) { 
			
			// Stored in the inherited field; mOnClickListener resolves the row id through it.
			context = inflater.getContext();
			
			View view = inflater.inflate(ResHelper.getLayoutResIDByName(
					inflater.getContext(), "fragment_myask"), null, true);
			init(view);
			return view;
		}
		
		private void init(View view) {
			mRefreshListView = (PullToRefreshListView) view.findViewById(ResHelper.getIdResIDByName(view.getContext(), "listview"));
			initRefreshListView();
			// onTaskResult posts every result to this handler, so it must exist before the first
			// request.
			mHandler = new MyHandler<MyAsksFragment>(this);
		}

		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// The adapter is created only when the host is AskActivity; under any other host
			// mAskAdapter and mActivity stay null.
			if (getActivity() instanceof AskActivity) {
				mActivity = (AskActivity) getActivity();
				mAskAdapter = new MyAsksAdapter(mActivity,mAsksData);
				// Unlike onLastItemVisible, this path neither checks nor clears isLoadMore.
				mAskAdapter.setLoadMoreListener(new OnLoadMoreListener() {
					
					@Override
					public void onLoad() {
						//加载更多
						loadAsksData(mPage+1, 1);
					}
				});
				mAskAdapter.setOnClickListener(mOnClickListener);
				mRefreshListView.setAdapter(mAskAdapter);
			}
		}
		
		private void initRefreshListView() {

			mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				// 下拉刷新事件
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Page 0 with mode 0 means a full reload from offset 0, shown with a progress
					// dialog.
					loadAsksData(0, 0);
				}
			});

			// 上推加载更多事件
			mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					// Clearing the flag before the request keeps repeated visibility callbacks
					// from starting duplicate loads until a response sets it again.
					if (isLoadMore) {
						isLoadMore = false;
						// Load state 0 is set before the request; handleMessage sets 1 if the load
						// fails.
						mAskAdapter.setLoadState(0);
						loadAsksData( mPage+1, 1);
					}
				}

			});
			mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			
			mRefreshListView.setOnScrollListener(new PauseOnScrollListener( ImageLoader.getInstance(),false,true,new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			}));
			
		}
		
	    //查询列表数据
		public void loadAsksData(int page, int more) {
			getAskAllTask(page, more);
		}

		
		public void getAskAllTask(int page, int more) {
			// Only a full reload shows the progress dialog; the user can cancel it, and
			// handleMessage dismisses it.
			if (more == 0) {
				mProgressDialog = ProgressDialog.show(mActivity, null, "努力加载中...", false, true);
			}

			GetAskAllTask task = new GetAskAllTask(this);
		
			GetAskAllTask.GetAskAllParams params = new GetAskAllTask.GetAskAllParams();
			// Example: a refresh sends offset 0; if its last ask has id 57 and more pages remain,
			// the next load-more sends offset 57 with page_size 10.
			if (more == 0) {
				params.offset = page;
			}else{
				params.offset = mLastId;
			}
			params.page_size = 10;
			// arg1 carries the mode back with the task so handleMessage can tell a reload (0) from
			// an append (1).
			task.arg1 = more;
			
			task.what = Constant.TaskAction.CODE_GET_ASKALL;
			task.param = params;
			task.execu();
			
		}
		
		private int getLastId(ArrayList<AskAll.Ask> asksData){
			// Requires a non-empty list; returns the id of its last element.
			AskAll.Ask ask = asksData.get(asksData.size() - 1);
			return ask.id;
		}

		@Override
		public void onTaskResult(Task task) {
			// The task may finish on an executor thread, so it is passed as the Message obj and
			// processed in handleMessage instead of here.
			Message msg = new Message();
			msg.what = task.what;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
		
		@Override
		void handleMessage(BaseFragment f, Message msg) {
			super.handleMessage(f, msg);
			Task task = (Task) msg.obj;
			
			// Reload branch: the dialog is dismissed whether or not the task succeeded.
			if (task.what == Constant.TaskAction.CODE_GET_ASKALL && task.arg1 == 0) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				if(task.isSuccess){
					AskAll askAllData = (AskAll) task.resData;
					// The list is replaced only when the response carries asks; a null list keeps
					// the current rows.
					if(askAllData.askAll != null){
						mAsksData.clear();
						mAsksData.addAll(askAllData.askAll);
					}
					
					if(mAsksData.size() != 0){
						mAskAdapter.notifyDataSetChanged();
					}
					
					// A last_page of 0 means more pages exist, so load-more is enabled and the
					// last id becomes the next offset.
					if(askAllData.last_page == 0){
						isLoadMore = true;
						mLastId = getLastId(mAsksData);
						mAskAdapter.addData();
					}else{
						isLoadMore = false;
					}
					mAskAdapter.notifyDataSetChanged();
					mRefreshListView.setVisibility(View.VISIBLE);
					mRefreshListView.getRefreshableView().setVisibility(View.VISIBLE);
				}else{
					tipShow("加载数据失败，请稍后再试...");
				}
				// Stops the pull-to-refresh indicator on both success and failure.
				mRefreshListView.onRefreshComplete();
			} else if(task.what == Constant.TaskAction.CODE_GET_ASKALL && task.arg1 == 1){
				// Append branch: the gate stays closed unless this response reports more pages.
				isLoadMore = false;
				if( task.isSuccess){
					AskAll askAllData = (AskAll) task.resData;
					if(askAllData != null){
						// The new page goes to the adapter with mode 1; this branch does not
						// modify mAsksData itself.
						mAskAdapter.addData(askAllData.askAll,1);
						if(askAllData.last_page == 0){
							isLoadMore = true;
							mLastId = getLastId(askAllData.askAll);
							mAskAdapter.addData();
						}else{
							isLoadMore = false;
						}
					}
					mAskAdapter.notifyDataSetChanged();
				}else{
					// Load state 1 marks the failed load on the adapter; isLoadMore stays false,
					// so onLastItemVisible will not start another load.
					mAskAdapter.setLoadState(1);
				}
			}
		}
		
		private void tipShow(String str){
			Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
		}

		
		private View.OnClickListener mOnClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 // Rows are matched by an id resolved by name at click time, and their tag holds
				 // the AskAll.Ask to open.
				 if(v.getId() == ResHelper.getIdResIDByName(context, "myask_listitem_view")){
					 AskAll.Ask ask = (AskAll.Ask)v.getTag();
					 Log.d("info", "ask="+ask);
					 gotoAskDetails(ask);
				 }
			}
		};
		
		private void gotoAskDetails(AskAll.Ask ask){
			AskDetails askDetails = new AskDetails();
			// AskContent is a non-static inner class, so it is created through an AskDetails
			// instance.
			AskDetails.AskContent askContent = askDetails.new AskContent();
			askContent.id = ask.id;
			// is_ask is fixed to 1 for every ask opened from this list; grade and subject ids are
			// copied from the row's ask.
			askContent.is_ask = 1;
			askContent.grade = ask.grade_id;
			askContent.subject = ask.subject_id;						
			askContent.content = ask.content;
			askContent.create_time = ask.create_time;
			askDetails.questioner = askContent;
			Intent intent = new Intent(getActivity(), AskDetailsActivity.class);
			Bundle bundle = new Bundle();
		    // AskDetailsActivity receives the object as a Serializable extra under the key
		    // AskDetails.
		    bundle.putSerializable("AskDetails",askDetails);
		    intent.putExtras(bundle);
			startActivity(intent);
		}
	}
