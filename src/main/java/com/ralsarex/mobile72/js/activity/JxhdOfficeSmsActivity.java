/*
 * Lists office SMS messages in two boxes, received and sent, reading pages from a local ORMLite
 * table and refreshing that table from the server when the stored sync time for the selected box
 * is older than ApiConfig.requestTimeout. loadMessages starts LoadMessagesTask, whose
 * onPostExecute fills the shared messages list and then calls refreshIfStale. That call may run
 * requestMessages, which inserts the fetched rows into the table and calls loadMessages again. A
 * SharedPreferences timestamp per user and box is written after fetches, deletes and detail opens,
 * and keeps later stale checks from refetching. Single and batch deletes go to the server first,
 * then remove rows from the adapter and the table, while a broadcast or an activity result forces
 * a refetch that ignores the timestamp.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralsarex.common.util.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.adapter.MessageAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.im.receiver.BootupReceiver;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.utils.CommonUtils;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.MessageMonthUtils;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.widget.CommonDialog;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshBase.Mode;
import com.ralsarex.ui.widget.PullToRefreshBase.OnRefreshListener2;
import com.ralsarex.ui.widget.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields are read and written on the main thread, except that LoadMessagesTask.doInBackground
 * reads pageIndex, messageState, account and the adapter count from a background thread.
 */
public class JxhdOfficeSmsActivity extends BaseActivity implements OnClickListener {
	private static final String logTag = JxhdOfficeSmsActivity.class.getSimpleName();

	private Button btnReceive, btnSend;
	/** 新建短信 */
	private ImageView ivRightAdd;
	/**
	 * The same list instance is handed to MessageAdapter; LoadMessagesTask clears it or appends to
	 * it and then passes it back through setItems.
	 */
	private List<JXBean> messages;
	private MessageAdapter adapter;
	private ListView listView;
	/**
	 * At most one load is kept: loadMessages cancels this task before starting the next one, and
	 * onDestroy cancels it as well.
	 */
	private LoadMessagesTask loadTask;
	/** 是否没有更多数据 */
	private boolean noMoreData;
	private Dialog editDialog;
	private LinearLayout llNoData;
	private PullToRefreshScrollView mRefreshRoot;
	private RelativeLayout rlSearch;
	private EditText searchEdit;
	private LinearLayout llChecked, llDel, llCancel, llEdit, llBatchOperate;
	private ImageView ivChecked;
	private TextView tvChecked;
	/**
	 * Id of the message last opened in the detail page; when requestMessages stores a downloaded
	 * copy with this id, it sets that copy's read flag to 1 so the row stays marked read.
	 */
	private long lastReadId;
	/** 已接收(1)或者已发送(0)状态，默认1 */
	private String messageState = "1";
	/** 记录上次操作的时间，间隔未到时下拉不重新获取数据 */
	private String REFRESH_KEY = "officesms_no_refresh_key_";
	/**
	 * Per-box gates that requestMessages checks and clears before sending; the broadcast receiver
	 * and refreshIfStale set the flag of whichever box is selected.
	 */
	private boolean needRefreshReceive = true;
	private boolean needRefreshSend = true;
	/**
	 * 1-based page counter. Page 1 replaces the list and queries from offset 0; any other value
	 * makes the query start at the adapter's current count and append.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private AccountData account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxhd_officesms);
		// Registered here and unregistered in onDestroy, so the receiver only fires while this
		// screen exists.
		registerReceiver(refreshReceiver, new IntentFilter("broadcast_jxhd_office_sms"));
		setTitleValue("办公短信列表");
		setSubtitle("NewOfficeMsgBoxReceivedAndSentVC");
		initViews();
	}

	private void initViews() {
		btnReceive = (Button) findViewById(R.id.btnReceive);
		btnReceive.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		// Starts on the received box, which matches the default messageState of "1".
		selectTab(btnReceive);
		findViewById(R.id.back).setOnClickListener(this);
		// 右边新建短信
		ivRightAdd = (ImageView) findViewById(R.id.ivRightAdd);
		ivRightAdd.setOnClickListener(this);
		// 搜索
		rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
		rlSearch.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.class_info_et_search);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the keyboard search action or an Enter key reloads the local list with
				// the current text; returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loadMessages();
				}
				return true;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each text change restarts the local query; loadMessages cancels any task that is
				// still running.
				loadMessages();
			}
		});
		llNoData = (LinearLayout) findViewById(R.id.llNoneData);
		listView = (ListView) findViewById(R.id.list);
		messages = new ArrayList<JXBean>();
		adapter = new MessageAdapter(context, messages);
		listView.setAdapter(adapter);
		mRefreshRoot = (PullToRefreshScrollView) findViewById(R.id.refresh_root);
		mRefreshRoot.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down goes back to the first page and asks the server only when the box's
				// last sync is stale; otherwise refreshIfStale just closes the spinner.
				pageIndex = 1;
				refreshIfStale(refreshView, false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up advances the page; the task then uses the adapter's current count as
				// offset, e.g. page 2 after 10 rows reads rows 10 to 19.
				pageIndex++;
				loadMessages();
			}

		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The edit/delete menu opens only outside multi-check mode; returning true
					// keeps the long press from also counting as a click.
					if (!adapter.isMultiCheck()) {
						showItemMenu(adapter.getMessage(position), position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// llEdit is visible only outside multi-check mode, because setMultiCheckMode hides
				// it, so this test chooses between opening the detail page and toggling the row's
				// check.
				if (llEdit.getVisibility() == View.VISIBLE) {
					HashMap<String, String> params = new HashMap<String, String>();
					JXBean message = adapter.getMessage(position);
					adapter.markRead(position);
					params.put("messageId", String.valueOf(message.getId()));
					params.put("smsMessageType", String.valueOf(message.getSmsMessageType()));
					// The detail page takes "1" for received and "2" for sent.
					params.put("type", btnReceive.isSelected() ? "1" : "2");
					params.put("time", TimeUtils.formatTime(message.getRecvTime()));
					Intent intent = NewWebViewActivity.buildIntent(context, "办公短信详情", ApiConfig.officeMsgUrl, true,
							ShareHelper.echoParams(params), new WebAppBridge(), "OfficeMessageDetail");
					intent.putExtra("forWhat", 10013);
					intent.putExtra("id", "" + message.getId());
					startActivity(intent);
					// Stamping the box's sync time makes any refreshIfStale call with checkStale
					// true skip the server until ApiConfig.requestTimeout has passed.
					Editor editor = app.getSp().edit();
					editor.putLong(REFRESH_KEY + messageState, System.currentTimeMillis());
					editor.commit(); // 提交修改
					lastReadId = message.getId();
					StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageDetailClickEvent", "",
							ApiConfig.officeMsgUrl, String.valueOf(lastReadId), messageState);
				} else {
					StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageSinglyChooseOrNotOfMultiCheck", "", "", "", messageState);
					JXBean message = adapter.getMessage(position);
					// Multi-check mode: flip this row's checked flag, redraw the list, then bring
					// the select-all control in line with the adapter.
					message.checked = message.checked ? false : true;
					adapter.notifyDataSetChanged();
					updateCheckAllState();
				}
			}
		});
		llChecked = (LinearLayout) findViewById(R.id.llChecked);
		llDel = (LinearLayout) findViewById(R.id.llDel);
		llCancel = (LinearLayout) findViewById(R.id.llCancel);
		llEdit = (LinearLayout) findViewById(R.id.llEdit);
		llBatchOperate = (LinearLayout) findViewById(R.id.llBatchOperate);
		llChecked.setOnClickListener(this);
		llDel.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		llEdit.setOnClickListener(this);
		ivChecked = (ImageView) findViewById(R.id.ivChecked);
		tvChecked = (TextView) findViewById(R.id.tvChecked);

		account = TApplication.getInstance().getDefaultAccount();
		// Scopes the sync-time key to the user, e.g. user 42 reads and writes
		// "officesms_no_refresh_key_42_1" on the received box; messageState is appended at each
		// use.
		REFRESH_KEY += account.getUserId() + "_";
		// Shows the local table first; the task's onPostExecute then decides whether the server is
		// asked as well.
		loadMessages();
	}

	/**
	 * On the broadcast the selected box is marked for refresh and fetched whatever its timestamp
	 * says, because checkStale is false.
	 */
	private BroadcastReceiver refreshReceiver = new BootupReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (btnReceive.isSelected()) {
				needRefreshReceive = true;
			}
			if (!btnReceive.isSelected()) {
				needRefreshSend = true;
			}
			refreshIfStale(mRefreshRoot, false, false);
		}
	};

	/**
	 * Makes the given button selected and blue and the other white, then resets pageIndex so the
	 * next load replaces the list; callers set messageState themselves.
	 */
	private void selectTab(Button btn) {
		btnReceive.setSelected(false);
		btnReceive.setTextColor(getResources().getColor(R.color.white));
		btnSend.setSelected(false);
		btnSend.setTextColor(getResources().getColor(R.color.white));
		btn.setSelected(true);
		btn.setTextColor(getResources().getColor(R.color.normal_text_blue));
		pageIndex = 1;
	}

	/**
	 * Fetches the selected box's messages from the server, stores them in the local table and
	 * reloads page 1 from it; refreshIfStale, which sets the gate flag just before, is its only
	 * caller.
	 */
	private void requestMessages(final PullToRefreshBase<ScrollView> refreshView, boolean showProgress) {
		// 已接收、已发送两种类型各自记录是否需要刷新
		if (btnReceive.isSelected()) {
			if (!needRefreshReceive) {
				return;
			} else {
				needRefreshReceive = false;
			}
		}
		if (!btnReceive.isSelected()) {
			if (!needRefreshSend) {
				return;
			} else {
				needRefreshSend = false;
			}
		}
		// The top row's receive time, or an empty string when the list is empty, is sent as
		// newestMsgTime; the local query orders rows newest first.
		String newestMsgTime = "";
		if (adapter != null && !adapter.isEmpty()) {
			newestMsgTime = adapter.getMessage(0).getRecvTime();
		}
		// The month range setting is keyed "1" for received and "0" for sent, while receiveType
		// below uses "1" and "2".
		int queryRange = MessageMonthUtils.getMessageMonthState(this, btnReceive.isSelected() ? "1" : "0");
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getOfficeMessageList");
		params.put("receiveType", btnReceive.isSelected() ? "1" : "2");
		params.put("queryRange", queryRange + "");
		params.put("newestMsgTime", newestMsgTime);
		// onPostExecute asks for the progress dialog only when the list is empty; pull and
		// broadcast refreshes run without it.
		if (showProgress) {
			DialogUtil.showProgress("", context, false);
		}
		Request request = new JsonPostRequest(ApiConfig.officeMessageListUrl, Request.Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();

						if (response.optInt("ret") == 0) {
							try {
								// 解析json数据
								JSONArray jsonArray = response.optJSONArray("data");
								List<JXBean> result = JXBean.parseFromJson(jsonArray, "", account.getUserId());

								if (result != null) {
									// the box just fetched is fresh: the reload below asks no more
									app.getSp().edit().putLong(REFRESH_KEY + messageState, System.currentTimeMillis()).commit();
									DatabaseHelper helper = getDbManager();
									for (int i = 0; i < result.size(); i++) {
										try {
											JXBean message = result.get(i);
											// Every stored row is tagged "1", the smsMessageType
											// that LoadMessagesTask filters on, so fetched rows
											// show up in the list.
											message.setSmsMessageType("1");
											if (message.getId() == lastReadId) {
												message.setReadFlag(1);
											}
											// Each insert has its own try, so a row that fails to
											// insert is skipped and the remaining rows are still
											// stored.
											helper.getJXBeanDao().create(message);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// 重新加载列表
									pageIndex = 1;
									// Reloading from page 1 shows the inserted rows in their
									// sorted places.
									loadMessages();
									refreshView.onRefreshComplete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// A non-zero ret is passed to ErrorHandler; the local table is
							// untouched and the spinner is still closed below.
							ErrorHandler.handleError(response, context);
						}
						refreshView.onRefreshComplete();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure: close the progress dialog and spinner, leave the list
						// as it is.
						DialogUtil.dismissProgress();
						refreshView.onRefreshComplete();
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * With checkStale true the server is asked only when more than ApiConfig.requestTimeout ms
	 * have passed since the box's stored time, a missing time reading as 0; with checkStale false
	 * it is always asked. For example, if requestTimeout were 30000 and the stamp 10 s old, 10000
	 * is not greater, so only the spinner closes.
	 */
	private void refreshIfStale(PullToRefreshBase<ScrollView> refreshView, boolean showProgress, boolean checkStale) {
		long lastTime = app.getSp().getLong(REFRESH_KEY + messageState, 0);
		long time = System.currentTimeMillis() - lastTime;
		Logger.log(logTag + "time=:" + time);
		if (time > ApiConfig.requestTimeout || !checkStale) {
			// The selected box's flag is set first so that the gate in requestMessages lets this
			// call through.
			if (btnReceive.isSelected()) {
				needRefreshReceive = true;
			}
			if (!btnReceive.isSelected()) {
				needRefreshSend = true;
			}
			requestMessages(refreshView, showProgress);
		} else {
			refreshView.onRefreshComplete();
		}
	}

	/** 删除 */
	private CommonDialog deleteDialog;

	/**
	 * 删除单条信息
	 */
	private void deleteMessage(final JXBean data, final int position) {

		// For deletes "type" is "1" for received and "0" for sent, and the time goes through
		// TimeUtils.toRequestTime rather than formatTime.
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "deleteMessage");
		params.put("type", btnReceive.isSelected() ? "1" : "0");
		params.put("id", String.valueOf(data.getId()));
		params.put("smsMessageType", data.getSmsMessageType());
		params.put("time", TimeUtils.toRequestTime(data.getRecvTime()));

		Request request = new JsonPostRequest(ApiConfig.deleteMessageUrl, Request.Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if (response.optInt("ret") == 0) {
							try {

								// A delete counts as a sync for the box, so a stale check right
								// after it does not refetch.
								Editor editor = app.getSp().edit();
								editor.putLong(REFRESH_KEY + messageState, System.currentTimeMillis());
								editor.commit(); // 提交修改

								// The row is removed by matching its id, as the list may have
								// reloaded since the long-press. The local row is deleted only
								// after the server reports success.
								List<JXBean> allItems = adapter.getAllItems();
								for (int i = 0; i < allItems.size(); i++) {
									if (allItems.get(i).getId() == data.getId()) {
										adapter.removeItem(i);
										break;
									}
								}
								adapter.notifyDataSetChanged();

								// Last row removed: swap the list for the empty-state view and
								// hide the batch controls.
								if (adapter.getCount() == 0) {
									llNoData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									llBatchOperate.setVisibility(View.GONE);
								}
								DatabaseHelper helper = getDbManager();
								DeleteBuilder<JXBean, Integer> builder = helper.getJXBeanDao().deleteBuilder();
								builder.where().eq("id", data.getId() + "");
								builder.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ErrorHandler.handleError(response, context);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, logTag);
	}

	/**
	 * 批量删除确认
	 */
	private void confirmBatchDelete() {
		// At least one row must be checked, otherwise only a toast is shown. The dialog is kept in
		// deleteDialog so its button handlers can dismiss it.
		List<JXBean> checkedItems = adapter.getCheckedItems();
		if (checkedItems.size() == 0) {
			Toast.makeText(context, "请选择删除项", Toast.LENGTH_SHORT).show();
			return;
		}
		deleteDialog = new CommonDialog(this, "提示消息", "确定删除选择的信息？", "取消", "确定");
		deleteDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessagePartialDeletionOfMultiCheckCanceled", "", "", "", messageState);
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
			}
		});
		deleteDialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessagePartialDeletionOfMultiCheckConfirmed", "", "", "", messageState);
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.dismiss();
					// Deletion starts only if the dialog was still showing, so a second tap after
					// dismissal does nothing.
					deleteSelected();
				}
			}
		});
		deleteDialog.show();
	}

	/**
	 * 删除选择项
	 */
	private void deleteSelected() {
		try {
			// Builds parallel comma-separated lists with one entry per checked row in the same
			// order; e.g. rows 5 and 9 in the received box give id "5,9" and type "1,1", with
			// smsMessageType and time lined up the same way.
			List<JXBean> checkedItems = adapter.getCheckedItems();
			final String type = btnReceive.isSelected() ? "1" : "0";
			String id = "";
			String smsType = "";
			String time = "";
			String types = "";
			for (JXBean bean : checkedItems) {
				id += bean.getId() + ",";
				smsType += bean.getSmsMessageType() + ",";
				time += TimeUtils.toRequestTime(bean.getRecvTime()) + ",";
				types += type + ",";
			}

			// id末尾为逗号
			if (!TextUtils.isEmpty(id)) {
				// Drops the trailing comma of each list; with no checked rows id stays empty and
				// no request is sent.
				id = id.substring(0, id.length() - 1);
				smsType = smsType.substring(0, smsType.length() - 1);
				time = time.substring(0, time.length() - 1);
				types = types.substring(0, types.length() - 1);

				Logger.log("批量删除时获取的ids:" + id);
				Logger.log("批量删除时获取的smsMessageType:" + smsType);
				Logger.log("批量删除时获取的time:" + time);
				Logger.log("批量删除时获取的types:" + types);

				Map<String, String> params = new HashMap<String, String>();
				params.put("commandtype", "batchDeleteMessage");
				params.put("type", types);
				params.put("id", id);
				params.put("smsMessageType", smsType);
				params.put("time", time);
				DialogUtil.showProgress("删除中", this, true);
				Request request = new JsonPostRequest(ApiConfig.batchDeleteMessageUrl, Request.Method.POST, params,
						true, new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								DialogUtil.dismissProgress();
								if (response.optInt("ret") == 0) {
									try {

										// Checked rows are read again from the adapter when the
										// response arrives; each is matched by id, removed from
										// the adapter and deleted from the table, and the inner
										// loop stops at its first match.
										List<JXBean> checkedItems = adapter.getCheckedItems();
										List<JXBean> allDynamic = adapter.getAllItems();

										for (JXBean bean : checkedItems) {
											for (int i = 0; i < allDynamic.size(); i++) {
												if (allDynamic.get(i).getId() == bean.getId()) {
													adapter.removeItem(i);
													try {
														DeleteBuilder<JXBean, Integer> builder = getDbManager()
																.getJXBeanDao().deleteBuilder();
														builder.where().eq("id", bean.getId());
														builder.delete();
													} catch (Exception e) {
														e.printStackTrace();
													}
													break;
												}
											}
										}

										// Re-applies the remaining rows, or shows the no-data view
										// when none are left; in both cases multi-check mode then
										// ends.
										List<JXBean> allItems = adapter.getAllItems();
										if (allItems.size() > 0) {
											llNoData.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
											llBatchOperate.setVisibility(View.VISIBLE);
											adapter.setItems(allItems);
											CommonUtils.setTreeViewHeight(listView);
											updateCheckAllState();
										} else {
											llNoData.setVisibility(View.VISIBLE);
											listView.setVisibility(View.GONE);
											llBatchOperate.setVisibility(View.GONE);
										}
										setMultiCheckMode(false);

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									ErrorHandler.handleError(response, context);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DialogUtil.dismissProgress();
								ErrorHandler.handleError(error, context);
							}
						});
				TApplication.getInstance().addToRequestQueue(request, logTag);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills and logs the page-view record: userType is "G" when logged in and "R" otherwise, the
	 * source comes from the keyPageUrl and keyPageTitle extras when present and from
	 * PageStackManager otherwise, and pageK2 stores the selected box as "1" or "0".
	 */
	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getSourceUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getSourceTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = "NewOfficeMsgBoxReceivedAndSentVC";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.now();
		pageLog.pageK1 = "";
		pageLog.pageK2 = btnReceive.isSelected() ? "1" : "0";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	/**
	 * Shows a small edit/delete menu for one row. The dialog is built once and kept, while its
	 * click listeners are set again on every call so they act on the current item; calling it
	 * while the menu is showing closes it instead.
	 */
	public void showItemMenu(final JXBean item, final int position) {

		if (editDialog == null) {
			editDialog = new Dialog(context, R.style.NoFrameDialogStyle);
			editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			editDialog.setContentView(R.layout.dialog_class_jxhd_edit);
			editDialog.setCanceledOnTouchOutside(true);
			Window window = editDialog.getWindow();
			LayoutParams wl = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			wl.width = LayoutParams.WRAP_CONTENT;
			window.setAttributes(wl);
		}
		editDialog.getWindow().findViewById(R.id.tvEdit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageEditEvent", "再次编辑", "", String.valueOf(item.getId()), messageState);
				if (editDialog.isShowing()) {
					editDialog.dismiss();
				}
				// Opens the send screen to edit this message, passing 2 when the item's
				// messageState is "0" (sent) and 1 otherwise.
				JxhdOfficeSmsSendActivity.startEdit(context, item.getId() + "", item.getRecvTime(),
						item.getMessageState().equals("0") ? 2 : 1, item.getShowTime());
			}
		});
		editDialog.getWindow().findViewById(R.id.tvDel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageDeleteEvent", "删除信息", "", String.valueOf(item.getId()), messageState);
				// Delete asks for confirmation first; on confirm both dialogs close and
				// deleteMessage runs.
				final CommonDialog confirmDialog = new CommonDialog(context, "提示消息", "您确定删除该记录？", "取消", "确定");
				confirmDialog.setCancelable(true);
				confirmDialog.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();

						}
					}
				});
				confirmDialog.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (confirmDialog.isShowing()) {
							confirmDialog.dismiss();
							deleteMessage(item, position);
						}
						if (editDialog.isShowing()) {
							editDialog.dismiss();
						}
					}
				});
				confirmDialog.show();
			}
		});
		if (editDialog.isShowing()) {
			editDialog.dismiss();
		} else {
			editDialog.show();
		}
	}

	/**
	 * Completes the page record started in loadData with the leave time; nothing is logged if
	 * loadData never created the record.
	 */
	@Override
	protected void releaseResources() {
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.now();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	/**
	 * Replaces any running load with one for the current search text, or an empty string when the
	 * field is empty; pageIndex as left by the caller decides whether the list is replaced or
	 * appended to.
	 */
	public void loadMessages() {
		CommonUtils.cancelTask(loadTask);
		loadTask = new LoadMessagesTask(TextUtils.isEmpty(searchEdit.getText().toString()) ? "" : searchEdit.getText()
				.toString());
		loadTask.execute();
	}

	/**
	 * Reads one page of the selected box from the local table on a background thread, then updates
	 * the list, the empty view and the pull modes on the main thread.
	 */
	private class LoadMessagesTask extends AsyncTask<Integer, Void, Void> {
		private String keyword = "";
		private List<JXBean> rows;

		public LoadMessagesTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				DatabaseHelper helper = getDbManager();
				QueryBuilder<JXBean, Integer> builder = helper.getJXBeanDao().queryBuilder();
				// messageState: 1已接收，0已发送
				if (TextUtils.isEmpty(keyword)) {
					// Without a keyword: only rows with smsMessageType 1 in the current box that
					// belong to the current user.
					builder.where().eq("smsMessageType", 1).and().eq("messageState", messageState).and()
							.eq("userId", account.getUserId());
				} else {
					// With a keyword: the same three conditions, plus a LIKE match of the keyword
					// anywhere in content, receiver name, subject or show time, e.g. "ab" becomes
					// "%ab%".
					Where<JXBean, Integer> where = builder.where();
					where.and(
							// and里包含3个条件
							where.and(where.eq("smsMessageType", 1),
									where.eq("messageState", messageState),
									where.eq("userId", account.getUserId())),
							// or里包含任一一个条件即可，其中调用like则用通配符匹配，没有通配符就符合数据库做完全匹配。
							where.or(
									where.like("messageContent", "%" + keyword + "%"),
									where.like("recvUserName", "%" + keyword + "%"),
									where.like("subjectName", "%" + keyword + "%"),
									where.like("showTime", "%" + keyword + "%"),
									where.like("recvUserName", "%" + keyword + "%")
									));
				}
				builder.orderBy("showTime", false);
				// The offset is 0 for page 1 and the number of rows already shown otherwise, so
				// each page follows on from what the adapter holds.
				List<JXBean> result = builder
						.offset((long) (pageIndex != 1 ? adapter.getCount() : 0))
						.limit((long) pageSize)
						.orderBy("recvTime", false)
						.query();

				// A page of fewer than 10 rows counts as the end, e.g. 7 rows set noMoreData and
				// pull-up is switched off below.
				noMoreData = result == null || result.isEmpty() || result.size() < 10;
				// rows stays null if the query throws, so onPostExecute leaves the list as it was.
				rows = result;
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
					llNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					llBatchOperate.setVisibility(View.VISIBLE);
					adapter.setItems(messages);
					CommonUtils.setTreeViewHeight(listView);
					// A non-empty list refreshes quietly when stale, while an empty one shows the
					// progress dialog while the server is asked.
					refreshIfStale(mRefreshRoot, false, true);
				} else {
					llNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					llBatchOperate.setVisibility(View.GONE);
					refreshIfStale(mRefreshRoot, true, true);
				}

				// The toast appears only when a later page came back short, never on the first
				// page; after that only pull-down stays enabled.
				if (noMoreData) {
					if (pageIndex != 1) {
						ToastHelper.showToast(JxhdOfficeSmsActivity.this, "没有更多了");
					}
					mRefreshRoot.setMode(Mode.PULL_FROM_START);
				} else {
					mRefreshRoot.setMode(Mode.BOTH);
				}

				super.onPostExecute(result);
			}
		}
	}


	/**
	 * 更新全选状态
	 */
	public void updateCheckAllState() {
		// 更新全选、取消全选状态
		if (adapter.isAllChecked()) {
			// The label shows what the next tap does: "取消全选" when every row is checked. onClick
			// for llChecked reads this label to pick the next state.
			ivChecked.setImageResource(R.drawable.batch_checked);
			tvChecked.setText("取消全选");
		} else {
			ivChecked.setImageResource(R.drawable.batch_unchecked);
			tvChecked.setText("全选");
		}
	}

	/**
	 * 设置编辑模式
	 */
	private void setMultiCheckMode(boolean isMulti) {

		// Entering multi-check hides llEdit, which item clicks test, shows the select, delete and
		// cancel controls, and disables pulling so the list cannot reload during selection.
		// Leaving restores the pull mode from noMoreData.
		if (isMulti) {
			StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageBeginingOfMultiCheck", "", "", "", messageState);
			llChecked.setVisibility(View.VISIBLE);
			llDel.setVisibility(View.VISIBLE);
			llCancel.setVisibility(View.VISIBLE);
			llEdit.setVisibility(View.GONE);
			mRefreshRoot.setMode(PullToRefreshBase.Mode.DISABLED);
			adapter.enterMultiCheck();
		} else {
			StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageEndingOfMultiCheck", "", "", "", messageState);
			llChecked.setVisibility(View.GONE);
			llDel.setVisibility(View.GONE);
			llCancel.setVisibility(View.GONE);
			llEdit.setVisibility(View.VISIBLE);
			if (noMoreData) {
				mRefreshRoot.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mRefreshRoot.setMode(PullToRefreshBase.Mode.BOTH);
			}
			adapter.exitMultiCheck();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Request code 1 waits ApiConfig.requestTimeout ms on a separate thread, then messages
		// refreshHandler, which refetches on the main thread whatever the timestamp says.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Logger.log(logTag + "onActivityResult refresh_root");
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
			}
		}
	}

	/**
	 * The handler is created during construction on the main thread and runs there, so
	 * refreshIfStale touches views on the right thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			refreshIfStale(mRefreshRoot, false, false);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		// Switching box: select the tab, set messageState before loading because the query and the
		// sync key read it, reset the select-all control and reload from page 1.
		case R.id.btnReceive:
			MobclickAgent.onEvent(context, "clickHomeOfficeInBox");
			StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageSegmentOfInBox", btnReceive.getText().toString(), "", "", messageState);
			selectTab(btnReceive);
			messageState = "1";
			adapter.setOutBox(false);
			ivChecked.setImageResource(R.drawable.batch_unchecked);
			tvChecked.setText("全选");
			loadMessages();
			break;
		case R.id.btnSend:
			MobclickAgent.onEvent(context, "clickHomeOfficeOutBox");
			StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageSegmentOfOutBox", btnSend.getText().toString(), "", "", messageState);
			selectTab(btnSend);
			// Sent box uses messageState "0" both in the local query and in the sync-time key.
			messageState = "0";
			adapter.setOutBox(true);
			ivChecked.setImageResource(R.drawable.batch_unchecked);
			tvChecked.setText("全选");
			loadMessages();
			break;
		case R.id.ivRightAdd:
			StatisticsLogger.getInstance(context).logClick("NOMSendOfficeMessageEvent", "", "", "", messageState);
			JxhdOfficeSmsSendActivity.start(context);
			break;
		case R.id.rlSearch:
			StatisticsLogger.getInstance(context).logClick("NOMMsgBoxSearchConfirmEvent", "", "", "", messageState);
			SearchJxhdInfoActivity.start(context, true);
			break;

		// The next state is read from the label: "全选" means check all, any other text unchecks
		// all.
		case R.id.llChecked:// 全选
			StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessageTotallyChooseOrNotOfMultiCheck", "", "", "", messageState);
			boolean checkAll = false;
			if (tvChecked.getText().toString().equals("全选")) {
				ivChecked.setImageResource(R.drawable.batch_checked);
				tvChecked.setText("取消全选");
				checkAll = true;
			} else {
				ivChecked.setImageResource(R.drawable.batch_unchecked);
				tvChecked.setText("全选");
				checkAll = false;
			}
			adapter.setAllChecked(checkAll);
			break;
		case R.id.llDel:// 删除
			StatisticsLogger.getInstance(context).logClick("NOMMsgBoxMessagePartialDeletionOfMultiCheck", "", "", "", messageState);
			confirmBatchDelete();
			break;
		case R.id.llCancel:// 取消
			// Leaving multi-check also clears every row's checked flag.
			setMultiCheckMode(false);
			adapter.setAllChecked(false);
			break;
		case R.id.llEdit: // 编辑
			setMultiCheckMode(true);
			break;
		}
	}

	/**
	 * Stops any running load and unregisters the receiver before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		CommonUtils.cancelTask(loadTask);
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

}
