/*
 * Shows one class's message list from a local ORMLite cache, keeps that cache in step with the
 * server, and supports type tabs, keyword search, paging, a detail page, and single or batch
 * deletion. The list is filled by MessageQueryTask, which queries the cache on a background
 * thread. Its onPostExecute then calls loadFromServer, which posts the newest local time, stores
 * the returned rows in the cache and starts a new query. The needRefresh flag lets that server
 * step run once, so the query that follows a fetch does not fetch again. pageIndex, currentType
 * and the search text together decide which rows the next query reads, and a per-class timestamp
 * in shared preferences limits how often pull-down fetches run.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.JxhdSendContainActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.adapter.MessageAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountAdv;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.MessageMonthUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshBase.Mode;
import com.ralsarex.ui.widget.PullToRefreshBase.OnRefreshListener2;
import com.ralsarex.ui.widget.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One list screen for a single class. It also acts as the click listener for the tabs, search bar,
 * floating ad and batch-edit buttons, and onClick tells them apart by view id.
 */
public class ClazzJxhdInfoFragment extends BaseFragment implements
		OnClickListener {

	private static final String TAG = ClazzJxhdInfoFragment.class
			.getSimpleName();

	/**
	 * Read from the "classId" argument set by newInstance. It filters every cache query and is
	 * sent to the server as classroomId.
	 */
	private long classId = 0;

	private RelativeLayout allLayout;

	private RelativeLayout homeworkLayout;

	private RelativeLayout coursewareLayout;

	private RelativeLayout noticeLayout;

	private RelativeLayout scoreLayout;

	private RelativeLayout replyLayout;

	private View allIndicator;

	private View homeworkIndicator;

	private View coursewareIndicator;

	private View noticeIndicator;

	private View scoreIndicator;

	private View replyIndicator;

	/**
	 * Selected tab: 0 means all five message types, and any other value is the single
	 * smsMessageType code that switchType stores.
	 */
	private int currentType = 0;

	/**
	 * Set by MessageQueryTask when a page comes back with fewer than 10 rows. While it is true,
	 * pull-up paging is turned off; setBatchMode reads it again when leaving batch mode.
	 */
	private boolean noMoreData;

	/**
	 * Only the latest query task is kept, so loadMessages can pass the previous one to
	 * CommonUtils.cancelTask before starting a new one.
	 */
	private MessageQueryTask queryTask;

	private LinearLayout emptyLayout;

	private ListView listView;

	/**
	 * The same list object is given to MessageAdapter. onPostExecute clears it or appends to it
	 * and then hands it back through setItems.
	 */
	private List<JXBean> messages;

	private MessageAdapter adapter;

	private PullToRefreshScrollView refreshLayout;

	private Dialog editDialog;
	
	private EditText searchEdit;
	
	private RelativeLayout searchLayout;

	// 刷新间隔
	private String noRefreshKey = "jxhd_no_refresh_key_";

	/**
	 * Id of the last message opened in detail. loadFromServer marks a fetched copy with this id as
	 * read before storing it, so a fresh download does not show it as unread again.
	 */
	private long selectedMessageId = 0;

	private RelativeLayout floatAdvLayout;
	private ImageView floatAdvImage;
	private List<AccountAdv> advList;

	// 编辑状态按钮
	private LinearLayout checkedLayout;

	private LinearLayout deleteLayout;

	private LinearLayout cancelLayout;

	private LinearLayout editLayout;

	private LinearLayout batchLayout;

	private ImageView checkIcon;
	private TextView checkText;

	// 编辑确认窗口
	private CommonDialog confirmDialog;

	/**
	 * One-shot gate for loadFromServer: it must be true for a fetch to run, and the fetch clears
	 * it at once. It starts true so the first local query leads to one server fetch.
	 */
	private boolean needRefresh = true;
	
	/**
	 * Set by setBatchMode: false while multi-select is active and true otherwise.
	 */
	private boolean normalMode = true;

	// start from 1
	private int pageIndex = 1;
	/**
	 * Rows per page. The offset in MessageQueryTask is the adapter's current count, so with 10
	 * rows shown, page 2 reads rows 11 to 20.
	 */
	private int pageSize = 10;

	/**
	 * 接收刷新广播，重新标记，并及时刷新列表
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast resets paging to the first page and reopens the fetch gate. Passing
			// delay=false makes refreshIfStale skip the time check and always go to the server.
			needRefresh = true;
			pageIndex = 1;
			refreshIfStale(refreshLayout, false, false);
		};
	};
	/**
	 * Receives the delayed message sent by onActivityResult, so the refresh runs on the thread
	 * whose looper this Handler is bound to, not on the sleeping worker thread.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshIfStale(refreshLayout, false, false);
		}
	};

	/**
	 * Stores classId in the fragment arguments; onCreateView reads it back from there.
	 */
	public static ClazzJxhdInfoFragment newInstance(long classId) {
		ClazzJxhdInfoFragment fragment = new ClazzJxhdInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("classId", classId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_clazz_jxhdinfo,
				null);

		classId = getArguments().getLong("classId");
		// The timestamp key is made per class, so each class keeps its own throttle. For example,
		// classId 42 gives "jxhd_no_refresh_key_42".
		noRefreshKey = "jxhd_no_refresh_key_" + classId;

		// 注册接收器
		this.getActivity().registerReceiver(refreshReceiver,
				new IntentFilter("RECEIVER_QUERY_JXHD"));

		allLayout = (RelativeLayout) rootView.findViewById(R.id.ll_all);
		homeworkLayout = (RelativeLayout) rootView.findViewById(R.id.ll_zuoye);
		coursewareLayout = (RelativeLayout) rootView
				.findViewById(R.id.ll_kejian);
		noticeLayout = (RelativeLayout) rootView.findViewById(R.id.ll_tongzhi);
		scoreLayout = (RelativeLayout) rootView.findViewById(R.id.ll_chengji);
		replyLayout = (RelativeLayout) rootView.findViewById(R.id.ll_reply);

		allIndicator = rootView.findViewById(R.id.ll_all_bottom);
		homeworkIndicator = rootView.findViewById(R.id.ll_zuoye_bottom);
		coursewareIndicator = rootView.findViewById(R.id.ll_kejian_bottom);
		noticeIndicator = rootView.findViewById(R.id.ll_tongzhi_bottom);
		scoreIndicator = rootView.findViewById(R.id.ll_chengji_bottom);
		replyIndicator = rootView.findViewById(R.id.ll_reply_bottom);

		allLayout.setOnClickListener(this);
		homeworkLayout.setOnClickListener(this);
		coursewareLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		replyLayout.setOnClickListener(this);

		searchLayout = (RelativeLayout) rootView.findViewById(R.id.rlSearch);
		searchEdit = (EditText) rootView.findViewById(R.id.class_info_et_search);
		
		// A search action or an Enter key press reloads page 1 with the current text. Returning
		// true consumes the event in every case.
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
	    			|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					pageIndex = 1;
					loadMessages(currentType);
	    		}
				return true;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			// Every edit also starts a new page-1 query. Each call cancels the previous task, so
			// fast typing leaves only the last query to update the list.
			@Override
			public void afterTextChanged(Editable s) {
				pageIndex = 1;
				loadMessages(currentType);
			}
		});
		
		searchLayout.setOnClickListener(this);
		
		// Pull Refresh
		refreshLayout = (PullToRefreshScrollView) rootView
				.findViewById(R.id.refresh_root);
		// Both directions start enabled. onPostExecute and setBatchMode later narrow this to
		// pull-from-start once noMoreData is set.
		refreshLayout.setMode(Mode.BOTH);
		refreshLayout
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					// Pull-down resets to page 1 but passes delay=true. The server is contacted
					// only if the last stored timestamp is older than ApiConfig.requestTimeout;
					// otherwise the spinner is just closed.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pageIndex = 1;
						refreshIfStale(refreshView, false, true);
					}

					// Pull-up only reads the next page from the local cache. The query offset
					// comes from how many rows the adapter already holds.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pageIndex++;
						loadMessages(currentType);
					}
				});

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.llNoneData);
		listView = (ListView) rootView.findViewById(R.id.list);
		messages = new ArrayList<JXBean>();

		adapter = new MessageAdapter(context, messages);
		adapter.setLoggedIn(isLoggedIn());
		listView.setAdapter(adapter);
		// A long press opens the edit/delete dialog only outside multi-check mode. Returning true
		// stops a normal click from also firing.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (!adapter.isMultiCheck()) {
						showMessageDialog(adapter.getMessage(position), position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// editLayout is visible only in normal mode, because setBatchMode hides it. So
				// this branch opens the detail page, and the else branch toggles a check box in
				// batch mode.
				if (editLayout.getVisibility() == View.VISIBLE) {
					// 获取数据
					HashMap<String, String> datas = new HashMap<String, String>();
					JXBean message = adapter.getMessage(position);
					// The "type" parameter is "2" when messageState is "0" and "1" otherwise, and
					// it is forced to "1" for smsMessageType "6". For example, state "0" with type
					// "14" sends "2".
					String type = message.getMessageState().equals("0") ? "2"
							: "1";
					type = message.getSmsMessageType().equals("6") ? "1"
							: type;
					datas.put("messageId", String.valueOf(message.getId()));
					datas.put("smsMessageType", message.getSmsMessageType());
					datas.put("type", type);
					datas.put("time", TimeUtils.toRequestTime(message.getRecvTime()));
					datas.put("studentId", message.getRecvuserid() + "");
					Intent intent = null;

					String title = null ;
					String pageId = "";
					// Each type code gets its own title and web page id. A code outside these five
					// leaves title null and pageId empty.
					if ("2".equals(message.getSmsMessageType())) {//通知
						title = "通知详情";
						pageId = "HomeSHNotification";
					}else if ("4".equals(message.getSmsMessageType())) {//成绩
						title = "成绩详情";
						pageId = "HomeSHResult";
					}else if ("6".equals(message.getSmsMessageType())) {//回复
						title = "回复详情";
						pageId = "HomeSHReply";
					}else if ("14".equals(message.getSmsMessageType())) {//作业
						title = "作业详情";
						pageId = "HomeSHHomework";
					} else if ("16".equals(message.getSmsMessageType())) {//课件
						title = "课件详情";
						pageId = "HomeSHCourseware";
					} 
					
					intent = NewWebViewActivity.buildIntent(context, title,
							ApiConfig.homeSchoolUrl, true,
							ShareHelper.echoParams(datas), new WebAppBridge(),pageId);
					
					intent.putExtra("forWhat", 10004);
					intent.putExtra("id", "" + message.getId());
					selectedMessageId = message.getId();
					startActivity(intent);
					// 记录本地数据的更新时间
					Editor edit = app.getSp().edit();
					edit.putLong(noRefreshKey, System.currentTimeMillis());
					edit.commit();
					// Marks the row read in memory only; the cached row is updated when a later
					// fetch stores a copy with selectedMessageId.
					message.setReadFlag(1);
					adapter.notifyDataSetChanged();
					//进入详情
					StatisticsLogger
							.getInstance(context)
							.logClick(
									"ECMsgBoxMessageDetailClickEvent",
									"", ApiConfig.homeSchoolUrl,
									String.valueOf(message.getId()),
									isLoggedIn() ? "0" : "1");
										
					
				} else {
					StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxMessageSinglyChooseOrNotOfMultiCheck",
							"",
							"",
							String.valueOf(adapter.getMessage(position)),
							isLoggedIn() ? "0" : "1");
					// Flips this row's check flag and then recomputes the select-all label, so
					// checking the last unchecked row by hand switches it to the cancel wording.
					JXBean msg = adapter.getMessage(position);
					msg.checked = !msg.checked;
					adapter.notifyDataSetChanged();
					updateCheckAllState();
				}
			}
		});
		floatAdvLayout = (RelativeLayout) rootView
				.findViewById(R.id.class_contain_rl_float_adv);
		floatAdvImage = (ImageView) rootView
				.findViewById(R.id.class_contain_iv_float_adv);
		rootView.findViewById(R.id.class_contain_iv_float_adv_close)
				.setOnClickListener(this);
		floatAdvLayout.setOnClickListener(this);

		// The floating ad is requested only while the preference flag is true. Closing the ad
		// writes false, so later views of this screen no longer request it.
		SharedPreferences sp = getActivity().getSharedPreferences(
				"float_adv_config_sp_name", Context.MODE_PRIVATE);
		boolean isClassAdvShow = sp.getBoolean("isClassAdvShow", false);
		if (isClassAdvShow) {
			loadFloatAds(2);
		}

		checkedLayout = (LinearLayout) rootView.findViewById(R.id.llChecked);
		deleteLayout = (LinearLayout) rootView.findViewById(R.id.llDel);
		cancelLayout = (LinearLayout) rootView.findViewById(R.id.llCancel);
		editLayout = (LinearLayout) rootView.findViewById(R.id.llEdit);
		batchLayout = (LinearLayout) rootView.findViewById(R.id.llBatchOperate);
		checkedLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);

		checkIcon = (ImageView) rootView.findViewById(R.id.ivChecked);
		checkText = (TextView) rootView.findViewById(R.id.tvChecked);

		// The first load reads the cache. Its onPostExecute then fetches from the server because
		// needRefresh starts true.
		loadMessages(currentType);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Cancels any running query and unregisters the receiver registered in onCreateView, so no
		// broadcast reaches this fragment after it is destroyed.
		CommonUtils.cancelTask(queryTask);
		this.getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private void loadFromServer(final PullToRefreshBase<ScrollView> refreshView, boolean force) {
		// Returning early here is what ends the cycle in which a query triggers a fetch and the
		// fetch triggers another query. Only needRefresh=true lets the request go out.
		if (!needRefresh) {
			return;
		}
		needRefresh = false;
		
		String newestTime = "";
		// newestMsgTime is empty when nothing is shown. Otherwise it is the receive time of the
		// first row, which is the newest because queries sort by showTime descending.
		if (adapter == null || adapter.isEmpty()) {
			newestTime = "";
		}else{
			newestTime = adapter.getMessage(0).getRecvTime();
		}
		int queryRange = MessageMonthUtils.getClassQueryRange(getActivity(), classId+"", isLoggedIn()?"0":"1");
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "classroomMessage");
		params.put("queryRange", queryRange+"");
		params.put("classroomId", "" + classId);
		params.put("newestMsgTime", newestTime);

		// force is true only when the local list came back empty, so a progress dialog covers the
		// wait when there is nothing else to show.
		if (force) {
			DialogUtil
					.showProgress("", this.context, false);
		}
		JsonPostRequest request = new JsonPostRequest(ApiConfig.classroomMessageUrl,
				Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						if (response.optInt("ret") == 0) {
							try {
								List<JXBean> list = JXBean.parseFromJson(
										response.optJSONArray("data"), "",
										getDefaultAccount().getUserId());
								if (list != null) {
									DatabaseHelper db = getDbManager();
									// Each row is inserted inside its own try block, so a failure
									// on one row does not stop the rest. Reply messages (type "6")
									// get messageState "0" before storage.
									for (int i = 0; i < list.size(); i++) {
										try {
											JXBean message = list.get(i);
											if (message.getSmsMessageType().equals(
													"6")) {
												message.setMessageState("0");
											}
											if(selectedMessageId == message.getId()){
												message.setReadFlag(1);
											}
											db.getJXBeanDao().create(message);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// After storing, the first page is read again from the cache.
									// Because needRefresh is now false, that query's onPostExecute
									// does not start another fetch.
									pageIndex = 1;
									loadMessages(currentType);
									refreshView.onRefreshComplete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							//取消网络请求,必须把pageIndex控制住
							if (pageIndex > 1) {
								pageIndex--;
							}
							ErrorHandler.handleResponse(response, context);
						}
						refreshView.onRefreshComplete();
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//取消网络请求,必须把pageIndex控制住
						if (pageIndex > 1) {
							pageIndex--;
						}
						DialogUtil.dismissProgress();
						refreshView.onRefreshComplete();
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * if the time interval > ApiConfig.requestTimeout or delay is false, refresh from server,
	 * otherwise only completes the refresh
	 * @param refreshView 
	 * @param force => 是否显示progressDialog
	 * @param delay => 是否检查刷新间隔
	 */
	private void refreshIfStale(final PullToRefreshBase<ScrollView> refreshView, final boolean force, boolean delay) {
		try {
			// A missing key reads as 0, so the interval is then the full current time in
			// milliseconds. The time check passes unless requestTimeout is larger than that.
			long time = app.getSp().getLong(noRefreshKey, 0);
			long now = System.currentTimeMillis();
			long interval = now - time;
			Logger.log(TAG + "time=:" + interval);

			// delay=false always fetches. With delay=true, a timestamp written 30000 ms ago
			// fetches only if requestTimeout is below 30000; otherwise the pull spinner is simply
			// closed.
			if (interval > ApiConfig.requestTimeout || !delay) {
				needRefresh = true;
				loadFromServer(refreshView, force);
			} else {
				refreshView.onRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadMessages(int type) {
		CommonUtils.cancelTask(queryTask);
		// An empty search box becomes "", which makes the task build the plain filter with no LIKE
		// clauses.
		queryTask = new MessageQueryTask(TextUtils.isEmpty(searchEdit.getText().toString()) ? "" : searchEdit.getText().toString());
		queryTask.execute(type);
	}

	/**
	 * Builds a query from the type, the search keyword, the login state and the current user. It
	 * reads one page on a background thread and updates the views in onPostExecute on the main
	 * thread.
	 */
	private class MessageQueryTask extends AsyncTask<Integer, Void, Void> {

		private String keyword;
		/**
		 * Stays null if the query throws. onPostExecute then leaves the shown list unchanged but
		 * still updates the rest of the screen.
		 */
		private List<JXBean> rows;
		
		public MessageQueryTask(String keyword) {
			super();
			this.keyword = keyword;
		}
				
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				DatabaseHelper db = getDbManager();
				QueryBuilder<JXBean, Integer> qb = db.getJXBeanDao()
						.queryBuilder();
				int type = params[0];
				Logger.log(TAG + TAG + ":TYPE:" + type);
				// Type 0 matches any of the five codes through an IN clause; any other type
				// matches that one code.
				if (type == 0) {
					Object allTypes[] = { 2, 4, 6, 14, 16 };
					if (TextUtils.isEmpty(keyword)) {
						// Logged-in users see rows with messageState "0" and other users see rows
						// with "1", always limited to this classroom and the default account's
						// userId.
						if (isLoggedIn()) {
							qb.where().eq("classroomId", classId + "").and()
									.in("smsMessageType", allTypes).and()
									.eq("messageState", "0").and()
									.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId());
						} else {
							qb.where().eq("classroomId", classId + "").and()
									.in("smsMessageType", allTypes).and()
									.eq("messageState", "1").and()
									.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId());
						}
					} else {
						if (isLoggedIn()) {
							// With a keyword, the same filters are ANDed with an OR of LIKE
							// matches on content, receiver name, subject name and show time. For
							// example, "math" becomes the pattern "%math%".
							Where<JXBean, Integer> where = qb.where();
							where.and(where.and(where.eq("classroomId", classId + ""),
									where.in("smsMessageType", allTypes), 
									where.eq("messageState", "0"), 
									where.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId())), 
									where.or(where.like("messageContent", "%"+keyword+"%"),
											where.like("recvUserName", "%"+keyword+"%"), 
											where.like("subjectName", "%" + keyword + "%"), 
											where.like("showTime", "%" + keyword + "%"),
											where.like("recvUserName", "%" + keyword + "%")));
						} else {
							Where<JXBean, Integer> where = qb.where();
							where.and(where.and(where.eq("classroomId", classId + ""),
									where.in("smsMessageType", allTypes),
									where.eq("messageState", "1"),
									where.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId())), 
								where.or(where.like("messageContent", "%"+keyword+"%"),
										where.like("recvUserName", "%"+keyword+"%"), 
										where.like("subjectName", "%" + keyword + "%"),
										where.like("showTime", "%" + keyword + "%"), 
										where.like("recvUserName", "%" + keyword + "%")));
						}
					}
				} else {
					if (TextUtils.isEmpty(keyword)) {
						if (isLoggedIn()) {
							qb.where().eq("classroomId", classId + "").and()
									.eq("smsMessageType", type).and()
									.eq("messageState", "0").and()
									.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId());
						} else {
							qb.where().eq("classroomId", classId + "").and()
									.eq("smsMessageType", type).and()
									.eq("messageState", "1").and()
									.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId());
						}
					} else {
						if (isLoggedIn()) {
							Where<JXBean, Integer> where = qb.where();
							where.and(where.and(where.eq("classroomId", classId + ""),
									where.in("smsMessageType", type), 
									where.eq("messageState", "0"),
									where.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId())), 
								where.or(where.like("messageContent", "%"+keyword+"%"),
										where.like("recvUserName", "%"+keyword+"%"), 
										where.like("subjectName", "%" + keyword + "%"), 
										where.like("showTime", "%" + keyword + "%"),
										where.like("recvUserName", "%" + keyword + "%")));
						} else {
							Where<JXBean, Integer> where = qb.where();
							where.and(where.and(where.eq("classroomId", classId + ""),
									where.in("smsMessageType", type),
									where.eq("messageState", "1"),
									where.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId())), 
								where.or(where.like("messageContent", "%"+keyword+"%"),
										where.like("recvUserName", "%"+keyword+"%"), 
										where.like("subjectName", "%" + keyword + "%"), 
										where.like("showTime", "%" + keyword + "%"),
										where.like("recvUserName", "%" + keyword + "%")));
						}
					}
				}
				// Page 1 starts at offset 0. Later pages skip the rows already shown, so with 20
				// rows displayed the next page reads rows 21 to 30, newest showTime first.
				List<JXBean> list = qb
						.offset(
								(long) (pageIndex != 1 ? adapter.getCount() : 0))
						.limit((long) pageSize).orderBy("showTime", false).query();
				rows = list;

				// A short page means the cache is used up. For example, 7 rows sets noMoreData,
				// and onPostExecute then turns off pull-up.
				if (list == null || list.isEmpty() || list.size() < 10) {
					noMoreData = true;
				} else {
					noMoreData = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Page 1 replaces the list; later pages append to it (on the main thread, as the
			// adapter reads it).
			if (rows != null) {
				if (pageIndex == 1) {
					messages.clear();
				}
				messages.addAll(rows);
			}
			if (messages != null) {
				if (messages.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					batchLayout.setVisibility(View.VISIBLE);
					adapter.setItems(messages);
					CommonUtils.setTreeViewHeight(listView);
					updateCheckAllState();
					refreshLayout.onRefreshComplete();
					// A non-empty list still calls loadFromServer, but without a progress dialog.
					// It does nothing unless needRefresh was reopened.
					loadFromServer(refreshLayout, false);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					batchLayout.setVisibility(View.GONE);
					refreshLayout.onRefreshComplete();
					CommonUtils.setTreeViewHeight(listView);
					// An empty list asks for a fetch with force=true, so the progress dialog is
					// shown while the server is queried.
					loadFromServer(refreshLayout, true);
				}
				if (noMoreData) {
					// The "no more" toast appears only after a pull-up. A first-page load that is
					// simply short stays silent.
					if (pageIndex != 1) {
						ToastHelper.showToast(getActivity(), "没有更多了");
					}
					refreshLayout.setMode(Mode.PULL_FROM_START);
				} else {
					refreshLayout.setMode(Mode.BOTH);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Batch mode shows the select-all, delete and cancel buttons, hides the edit button, and turns
	 * off pull refresh so paging cannot change the list while items are checked.
	 */
	private void setBatchMode(boolean batchMode){
		if (batchMode) {
			normalMode = false;
			checkedLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			refreshLayout.setMode(Mode.DISABLED);
			adapter.enterMultiCheck();
		} else {
			normalMode = true;
			checkedLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			// When leaving batch mode, the refresh mode that matches noMoreData is restored, in
			// the same way onPostExecute sets it.
			if(noMoreData){
				refreshLayout.setMode(Mode.PULL_FROM_START);
			}else{
				refreshLayout.setMode(Mode.BOTH);
			}
			adapter.exitMultiCheck();
		}
	}
	
	private void deleteMessage(final JXBean message, final int position) {
		// The server type flag is "0" when logged in and "1" otherwise, and type "6" messages
		// always send "1". For example, a logged-out user deleting type "14" sends "1".
		String type = isLoggedIn() ? "0" : "1";
		type = message.getSmsMessageType().equals("6") ? "1" : type;

		Map<String, String> datas = new HashMap<String, String>();
		datas.put("commandtype", "deleteMessage");
		datas.put("type", type);
		datas.put("id", String.valueOf(message.getId()));
		datas.put("smsMessageType", message.getSmsMessageType());
		datas.put("time", TimeUtils.toRequestTime(message.getRecvTime()));
		// The logged label is read from the shared edit dialog's delete button, so this method
		// depends on showMessageDialog having created editDialog first.
		StatisticsLogger
				.getInstance(context)
				.logClick(
						"ECMsgBoxMessageDeleteEvent",
						((TextView) editDialog.getWindow().findViewById(
								R.id.tvDel)).getText().toString(), "",
						String.valueOf(message.getId()), type);
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.deleteMessageUrl, Method.POST,
				datas, true, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("ret") == 0) {
							try {
								// The row holding this message's id is removed only after the
								// server confirms, and then the cached row is deleted by id.
								long msgId = message.getId();
								List<JXBean> items = adapter.getAllItems();
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).getId() == msgId) {
										adapter.remove(i);
										break;
									}
								}
								adapter.notifyDataSetChanged();
								CommonUtils.setTreeViewHeight(listView);
								if (adapter.getCount() == 0) {
									emptyLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									batchLayout.setVisibility(View.GONE);
								}

								DatabaseHelper db = getDbManager();
								DeleteBuilder<JXBean, Integer> deleteBuilder = db
										.getJXBeanDao().deleteBuilder();
								deleteBuilder.where().eq("id", msgId);
								deleteBuilder.delete();
								// Writing the timestamp after a delete makes an immediate
								// pull-down skip the server. Otherwise the just-deleted row could
								// be fetched again before the server state settles.
								Editor edit = app.getSp().edit();
								edit.putLong(noRefreshKey,
										System.currentTimeMillis());
								edit.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ErrorHandler.handleResponse(response, context);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	/**
	 * Creates the dialog once and reuses it. Each call sets its listeners again so they act on the
	 * message passed in this time.
	 */
	public void showMessageDialog(final JXBean message, final int position) {
		if (editDialog == null) {
			editDialog = new Dialog(getActivity(),
					R.style.NoFrameDialogStyle);
			editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			editDialog.setContentView(R.layout.dialog_class_jxhd_edit);
			editDialog.setCanceledOnTouchOutside(true);
			Window window = editDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			wl.width = LayoutParams.WRAP_CONTENT;
			window.setAttributes(wl);
		}
		// Because the dialog is reused, the edit button's visibility is set on every call. It is
		// hidden when logged out or for types "4" and "6", and shown again only when logged in
		// with another type.
		if (!isLoggedIn()) {
			editDialog.getWindow().findViewById(R.id.tvEdit)
					.setVisibility(View.GONE);
		}
		if (message.getSmsMessageType().equals("4")
				|| message.getSmsMessageType().equals("6")) {
			editDialog.getWindow().findViewById(R.id.tvEdit)
					.setVisibility(View.GONE);
		} else {
			if (isLoggedIn()) {
				editDialog.getWindow().findViewById(R.id.tvEdit)
						.setVisibility(View.VISIBLE);
			}
		}
		editDialog.getWindow().findViewById(R.id.tvEdit)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsLogger
						.getInstance(context)
						.logClick(
								"ECMsgBoxMessageEditEventOnlyForTeachers",
								((TextView) editDialog.getWindow().findViewById(
										R.id.tvEdit)).getText().toString(), "",
								String.valueOf(message.getId()), "0");
						if (editDialog.isShowing()) {
							editDialog.dismiss();
						}
						// Only types "14", "16" and "2" map to an editor mode (1, 2 and 3). Any
						// other type closes the dialog without opening anything.
						int type = 0;
						if (message.getSmsMessageType().equals("14")) {
							type = 1;
							MobclickAgent.onEvent(getActivity(),
									"clickHomeXXTSentHomework");
						} else if (message.getSmsMessageType().equals("16")) {
							type = 2;
							MobclickAgent.onEvent(getActivity(),
									"clickHomeXXTSentCourseware");
						} else if (message.getSmsMessageType().equals("2")) {
							type = 3;
							MobclickAgent
									.onEvent(getActivity(), "clickHomeXXTSentNotice");
						}
						if (type != 0) {
							JxhdSendContainActivity.startEdit(context, type,
									message.getId() + "",
									message.getRecvTime(),
									message.getShowTime());
						}
					}
				});
		editDialog.getWindow().findViewById(R.id.tvDel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除
						final CommonDialog deleteDialog = new CommonDialog(context,
								"提示消息", "您确定删除该记录？", "取消", "确定");
						deleteDialog.setCancelable(true);
						deleteDialog.setCancelListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (deleteDialog.isShowing()) {
									deleteDialog.dismiss();
									editDialog.dismiss();
								}
							}
						});
						deleteDialog.setOkListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (deleteDialog.isShowing()) {
									deleteDialog.dismiss();
									deleteMessage(message, position);
								}
								if (editDialog.isShowing()) {
									editDialog.dismiss();
								}
							}
						});
						deleteDialog.show();
					}
				});
		// Calling this while the dialog is already showing closes it instead of opening it again.
		if (editDialog.isShowing()) {
			editDialog.dismiss();
		} else {
			editDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlSearch :
			//搜索模块统计
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxSearchConfirmEvent",
							"", "", "", isLoggedIn() ? "0" : "1");
			break;
		case R.id.ll_all:
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxExpandingListRowOfAllCheck",
							getResources().getString(R.string.message_all), "",
							"", "");
			switchType(0);
			break;
		case R.id.ll_zuoye:
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxExpandingListRowOfHomework",
							getResources().getString(R.string.message_homework),
							"", "", "");
			switchType(14);
			break;
		case R.id.ll_kejian:
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxExpandingListRowOfCourseware",
							getResources().getString(
									R.string.message_courseware), "", "", "");
			switchType(16);
			break;
		case R.id.ll_tongzhi:
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxExpandingListRowOfNotification",
							getResources().getString(
									R.string.message_notification), "", "", "");
			switchType(2);
			break;
		case R.id.ll_chengji:
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxExpandingListRowOfScore",
							getResources().getString(
									R.string.message_achievement), "", "", "");
			switchType(4);
			break;
		case R.id.ll_reply:
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxExpandingListRowOfReply",
							getResources().getString(R.string.message_reply),
							"", "", "");
			switchType(6);
			break;
		case R.id.class_contain_rl_float_adv:
			// Opens the first stored ad. advList is filled only by loadFloatAds, and this layout
			// is made visible only after that list has a first entry with a picture URL.
			NewWebViewActivity.start(context, advList.get(0).title,
					advList.get(0).actionUrl, advList.get(0).monitorParam == 1,
					ShareHelper.emptyParams(), "AdvertisementSuspensionEnter");
			break;
		case R.id.class_contain_iv_float_adv_close:
			floatAdvLayout.setVisibility(View.GONE);
			// Stores false so that onCreateView no longer requests the floating ad on later
			// visits.
			SharedPreferences sp = getActivity().getSharedPreferences(
					"float_adv_config_sp_name", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putBoolean("isClassAdvShow", false);
			editor.commit();
			break;
		case R.id.llChecked:
			StatisticsLogger
					.getInstance(context)
					.logClick(
							"ECMsgBoxMessageTotallyChooseOrNotOfMultiCheck",
							"", "", "", isLoggedIn() ? "0" : "1");
			boolean checked = true;
			// The button's own label decides the direction. "全选" checks every row and switches to
			// "取消全选"; any other label unchecks every row and switches back.
			if (checkText.getText().toString().equals("全选")) {
				checkIcon.setImageResource(R.drawable.batch_checked);
				checkText.setText("取消全选");
			} else {
				checked = false;
				checkIcon.setImageResource(R.drawable.batch_unchecked);
				checkText.setText("全选");
			}
			adapter.setAllChecked(checked);
			break;
		case R.id.llDel:
			StatisticsLogger.getInstance(context)
					.logClick("ECMsgBoxMessagePartialDeletionOfMultiCheck", "删除", "", "",
							isLoggedIn() ? "0" : "1");
			// 确认删除已选择的内容
			confirmBatchDelete();
			break;
		case R.id.llCancel:
			StatisticsLogger.getInstance(context)
					.logClick("ECMsgBoxMessageEndingOfMultiCheck", "放弃", "", "",
							isLoggedIn() ? "0" : "1");
			// 取消编辑状态
			setBatchMode(false);
			// Exiting batch mode alone does not clear the check flags. This call clears them so
			// the next batch session starts empty.
			adapter.setAllChecked(false);
			break;
		case R.id.llEdit:
			StatisticsLogger.getInstance(context)
					.logClick("ECMsgBoxMessageBeginingOfMultiCheck", "编辑", "", "",
							isLoggedIn() ? "0" : "1");
			setBatchMode(true);
			break;
		}
	}

	/**
	 * Selecting the current tab does nothing. Otherwise the page resets and a server fetch is
	 * forced. The local list is requeried at once and again from that fetch's success path.
	 */
	private void switchType(int type) {
		// Reselecting the current tab is ignored, so repeated taps cause no extra fetch.
		if (currentType != type) {
			pageIndex = 1;
			currentType = type;
			needRefresh = true;
			updateTabIndicator(currentType);
			refreshIfStale(refreshLayout, false, false);
			loadMessages(currentType);
		}
	}
	
	/**
	 * Each branch acts only if its indicator is not already visible. The other five are set
	 * INVISIBLE rather than GONE, so the tab row keeps its layout; an unknown type changes
	 * nothing.
	 */
	private void updateTabIndicator(int type){
		if (type == 0) {
			if(allIndicator.getVisibility() != View.VISIBLE){
				allIndicator.setVisibility(View.VISIBLE);
				homeworkIndicator.setVisibility(View.INVISIBLE);
				coursewareIndicator.setVisibility(View.INVISIBLE);
				noticeIndicator.setVisibility(View.INVISIBLE);
				scoreIndicator.setVisibility(View.INVISIBLE);
				replyIndicator.setVisibility(View.INVISIBLE);
			}
		} else if (type == 14) {
			if(homeworkIndicator.getVisibility() != View.VISIBLE){
				homeworkIndicator.setVisibility(View.VISIBLE);
				allIndicator.setVisibility(View.INVISIBLE);
				coursewareIndicator.setVisibility(View.INVISIBLE);
				noticeIndicator.setVisibility(View.INVISIBLE);
				scoreIndicator.setVisibility(View.INVISIBLE);
				replyIndicator.setVisibility(View.INVISIBLE);
			}
		} else if (type == 16) {
			if(coursewareIndicator.getVisibility() != View.VISIBLE){
				coursewareIndicator.setVisibility(View.VISIBLE);
				allIndicator.setVisibility(View.INVISIBLE);
				homeworkIndicator.setVisibility(View.INVISIBLE);
				noticeIndicator.setVisibility(View.INVISIBLE);
				scoreIndicator.setVisibility(View.INVISIBLE);
				replyIndicator.setVisibility(View.INVISIBLE);
			}
		} else if (type == 2) {
			if(noticeIndicator.getVisibility() != View.VISIBLE){
				noticeIndicator.setVisibility(View.VISIBLE);
				allIndicator.setVisibility(View.INVISIBLE);
				homeworkIndicator.setVisibility(View.INVISIBLE);
				coursewareIndicator.setVisibility(View.INVISIBLE);
				scoreIndicator.setVisibility(View.INVISIBLE);
				replyIndicator.setVisibility(View.INVISIBLE);
			}
		} else if (type == 4) {
			if(scoreIndicator.getVisibility() != View.VISIBLE){
				scoreIndicator.setVisibility(View.VISIBLE);
				allIndicator.setVisibility(View.INVISIBLE);
				homeworkIndicator.setVisibility(View.INVISIBLE);
				coursewareIndicator.setVisibility(View.INVISIBLE);
				noticeIndicator.setVisibility(View.INVISIBLE);
				replyIndicator.setVisibility(View.INVISIBLE);
			}
		} else if (type == 6) {
			if(replyIndicator.getVisibility() != View.VISIBLE){
				replyIndicator.setVisibility(View.VISIBLE);
				allIndicator.setVisibility(View.INVISIBLE);
				homeworkIndicator.setVisibility(View.INVISIBLE);
				coursewareIndicator.setVisibility(View.INVISIBLE);
				noticeIndicator.setVisibility(View.INVISIBLE);
				scoreIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Fetches ads for the given type, replaces the cached ads of that type, then reads the cached
	 * type-2 ads and shows the first one if it has a picture URL.
	 */
	private void loadFloatAds(final int type) {
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("commandtype", "getRollAds");
		datas.put("radsType", type + "");
		JsonPostRequest request = new JsonPostRequest(
				ApiConfig.rollAdsUrl, Method.POST, datas,
				true, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("ret") == 0) {
							List<AccountAdv> data = AccountAdv
									.parseFromJsonList(response
											.optJSONArray("advertisingList"));
							if (data != null && data.size() > 0) {
								try {
									// Rows of this radsType are deleted before the new list is
									// inserted, so the cache holds only the latest response and no
									// duplicates.
									DeleteBuilder<AccountAdv, Integer> deleteBuilder = app.mHelper
											.getAccountAdvDao().deleteBuilder();
									deleteBuilder.where().eq("radsType", type);
									deleteBuilder.delete();
									for (int i = 0; i < data.size(); i++) {
										AccountAdv adv = data.get(i);
										app.mHelper.getAccountAdvDao().create(
												adv);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
								DatabaseHelper db = getDbManager();
								try {
									QueryBuilder<AccountAdv, Integer> queryBuilder = db
											.getAccountAdvDao().queryBuilder();
									// The display query is fixed to radsType 2, the only value
									// passed from onCreateView, whatever the type argument was.
									queryBuilder.where().eq("radsType", 2);
									advList = queryBuilder.query();
									if (advList != null && advList.size() > 0) {
										if (!TextUtils.isEmpty(advList.get(0).picUrl)) {
											floatAdvLayout
													.setVisibility(View.VISIBLE);
											TApplication
													.getInstance()
													.imageLoader
													.displayImage(
															advList.get(0).picUrl,
															floatAdvImage,
															app.defaultOptionsPhoto2);
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						} else {
							ErrorHandler.handleResponse(response, context);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 waits ApiConfig.requestTimeout on a worker thread, then hands the refresh
		// to refreshHandler. refreshIfStale gets delay=false there, so the server is queried no
		// matter how recent the timestamp is.
		case 1:
			Logger.log(TAG + "onActivityResult refresh_root");
			// 延时后刷新
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(ApiConfig.requestTimeout);
						refreshHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case 2:
			// Request code 2 only reads the cache again, and only when the started screen returned
			// RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				loadMessages(currentType);
			}
			break;
		}
	}

	// 更新全选按钮状态
	public void updateCheckAllState() {
		// Keeps the select-all label in step with the adapter. The llChecked handler reads this
		// text to decide which way to toggle.
		if (adapter.isAllChecked()) {
			checkIcon.setImageResource(R.drawable.batch_checked);
			checkText.setText("取消全选");
		} else {
			checkIcon.setImageResource(R.drawable.batch_unchecked);
			checkText.setText("全选");
		}
	}

	/**
	 * 批量删除
	 */
	public void confirmBatchDelete() {
		// 批量删除
		if (adapter.getCheckedItems().size() == 0) {
			// An empty selection shows a toast and opens no dialog.
			Toast.makeText(context, "请选择删除项", Toast.LENGTH_SHORT).show();
		} else {
			confirmDialog = new CommonDialog(getActivity(), "提示消息",
					"确定删除选择的信息？",
					"取消", "确定");
			confirmDialog.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (confirmDialog != null && confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
					StatisticsLogger
							.getInstance(context)
							.logClick(
									"ECMsgBoxMessagePartialDeletionOfMultiCheckCanceled",
									"取消", "", "", isLoggedIn() ? "0" : "1");
				}
			});
			confirmDialog.setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The guard ignores the tap if the dialog has already been dismissed, so a
					// second quick tap cannot send a second batch request.
					if (confirmDialog == null || !confirmDialog.isShowing()) {
						return;
					}
					confirmDialog.dismiss();
					StatisticsLogger
							.getInstance(context)
							.logClick(
									"ECMsgBoxMessagePartialDeletionOfMultiCheckConfirmed",
									"确定", "", "", isLoggedIn() ? "0" : "1");
					batchDelete();
				}
			});
			confirmDialog.show();
		}
	}
	
	private void batchDelete() {
		try {
			List<JXBean> deleteItems = adapter.getCheckedItems();
			String ids = "";
			String smsMessageTypes = "";
			String time = "";
			String typeFlags = "";
			// Builds four parallel comma lists in the same item order. For ids 5 and 9 this gives
			// "5,9,", and the trailing comma is cut below. The type flags follow the same rule as
			// deleteMessage.
			for (JXBean item : deleteItems) {
				ids += item.getId() + ",";
				smsMessageTypes += item.getSmsMessageType() + ",";
				time += TimeUtils.toRequestTime(item.getRecvTime()) + ",";
				String typeFlag = isLoggedIn() ? "0" : "1";
				typeFlag = item.getSmsMessageType().equals("6") ? "1" : typeFlag;
				typeFlags += typeFlag + ",";
			}
			// No checked items means an empty ids string, and then no request is sent.
			if (!TextUtils.isEmpty(ids)) {
				ids = ids.substring(0, ids.length() - 1);
				smsMessageTypes = smsMessageTypes.substring(0, smsMessageTypes.length() - 1);
				time = time.substring(0, time.length() - 1);
				typeFlags = typeFlags.substring(0,
						typeFlags.length() - 1);
				Logger.log("批量删除时获取的ids:" + ids);
				Logger.log("批量删除时获取的smsMessageType:" + smsMessageTypes);
				Logger.log("批量删除时获取的time:" + time);
				Logger.log("批量删除时获取的types:" + typeFlags);
				Map<String, String> params = new HashMap<String, String>();
				params.put("commandtype", "batchDeleteMessage");
				params.put("type", typeFlags);
				params.put("id", ids);
				params.put("smsMessageType", smsMessageTypes);
				params.put("time", time);

				DialogUtil.showProgress("删除中", getActivity(),
						true);
				JsonPostRequest request = new JsonPostRequest(
						ApiConfig.batchDeleteMessageUrl, Method.POST,
						params, true,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								DialogUtil.dismissProgress();
								if (response.optInt("ret") == 0) {
									try {
										// Checked items are read again here, since their check
										// flags are still set. Each match is removed from the
										// adapter by id, and the inner loop stops at the first
										// match.
										List<JXBean> deleteItems = adapter.getCheckedItems();
										List<JXBean> allMessages = adapter
												.getAllItems();
										for (JXBean item : deleteItems) {
											for (int i = 0; i < allMessages
													.size(); i++) {
												if (allMessages.get(i).getId() == item
														.getId()) {
													// 从adapter中剔除
													adapter.remove(i);
													// 从数据库中剔除
													try {
														// Each cached row is deleted inside its own try
														// block, so a failed database delete still lets the
														// adapter removals continue.
														DatabaseHelper db = getDbManager();
														DeleteBuilder<JXBean, Integer> deleteBuilder = db
																.getJXBeanDao()
																.deleteBuilder();
														deleteBuilder.where()
																.eq("id",
																		item.getId());
														deleteBuilder.delete();
													} catch (Exception e1) {
														e1.printStackTrace();
													}
													break;
												}
											}
										}
										List<JXBean> messages = adapter.getAllItems();
										if (messages.size() > 0) {
											emptyLayout
													.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
											batchLayout
													.setVisibility(View.VISIBLE);
											adapter.setItems(messages);
											CommonUtils
													.setTreeViewHeight(listView);
											updateCheckAllState();
										} else {
											emptyLayout.setVisibility(View.VISIBLE);
											listView.setVisibility(View.GONE);
											batchLayout.setVisibility(View.GONE);
										}
										// The batch ends only after a successful response. On
										// failure, the checks and batch mode stay as they were so
										// the user can try again.
										setBatchMode(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									ErrorHandler.handleResponse(response, context);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DialogUtil.dismissProgress();
								ErrorHandler.handleError(error, context);
							}
						});
				TApplication.getInstance().addToRequestQueue(request, TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
