/*
 * Looks up one user by the phone number typed into a search box and shows the match as a single
 * list row. A tap on the search button or an editor action reads the text, rejects empty input
 * with a shake and a toast, and otherwise calls searchFriends. searchFriends posts a findFriend
 * request through the application's request queue under a tag named after this class. Its
 * callbacks refill the friends list, notify the adapter and switch between the empty and result
 * views. onStart and onStop log page entry and leave with the statistics logger, and onDestroy
 * cancels requests still pending under the tag.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.adapter.ApplyFriendAdapter;
import com.ralsarex.mobile72.js.adapter.ClassRoomAdapter2;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.http.ApplyFriendBean;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 查找好友
 * 
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag put on every queued search so onDestroy can cancel just this screen's pending requests.
	 */
	private static final String requestTag = AddFriendsActivity.class.getSimpleName();
	private EditText searchEdit;
	private TextView searchButton;
	private PullToRefreshListView pullListView;
	private ApplyFriendAdapter adapter;
	private TextView emptyView;

	/**
	 * Same list instance handed to the adapter in onCreate and in setData; searchFriends mutates
	 * it and then notifies the adapter.
	 */
	private List<ApplyFriendBean> friends;
	/**
	 * Text of the latest search, sent as the phone parameter and stamped onto the returned entry.
	 */
	private String phone;
	private TextView resultView;

	/**
	 * Only a lastId of 0 clears the list before the request; lastId is not put into the request
	 * parameters.
	 */
	private void searchFriends(long lastId) {
		DialogUtil.showProgress("查找中", this);
		if (lastId == 0) {
			friends.clear();
		}
		// Pushes the list to the adapter before the request, so a fresh search shows no stale row
		// while loading.
		adapter.setData(friends, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "findFriend");
		params.put("phone", phone);
		JsonPostRequest request = new JsonPostRequest(ApiConfig.findFriendUrl, Request.Method.POST, params,true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Both callbacks stop the refresh indicator, dismiss the progress dialog
						// and re-enable the search button that onClick disabled.
						pullListView.onRefreshComplete();
						DialogUtil.dismissProgress();
						searchButton.setEnabled(true);
						// A ret of 0 means success; any other value goes to ErrorHandler and
						// leaves the list unchanged.
						if (response.optInt("ret") == 0) {
							friends.clear();
							// The result holds at most one friend, parsed from the data object and
							// replacing whatever was listed.
							friends.add(ApplyFriendBean.parseFromJson(response.optJSONObject("data")));
						// The found entry takes the phone number that was searched for.
						if(!friends.isEmpty())
						friends.get(0).setPhone(phone);
							adapter.notifyDataSetChanged();
							// The result view becomes INVISIBLE, keeping its layout space, while
							// the empty view is toggled with GONE.
							if (adapter.isEmpty()) {
								emptyView.setVisibility(View.VISIBLE);
								resultView.setVisibility(View.INVISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
								resultView.setVisibility(View.VISIBLE);
							}
						} else {
							ErrorHandler.handleResponseError(response, AddFriendsActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server failure the list is left as it was before the
						// response.
						searchButton.setEnabled(true);
						pullListView.onRefreshComplete();
						DialogUtil.dismissProgress();
						ErrorHandler.handleVolleyError(error, AddFriendsActivity.this);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, requestTag);
	}

	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		pageLog.userType = isLoggedIn() ? "G" : "R";
		if (TextUtils.isEmpty(getIntent().getStringExtra("keyPageUrl"))) {
			pageLog.sourceUrl = PageStackManager.getInstance().getCurrentPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().getCurrentPageTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		// Fixed page id, matching the subtitle set in onCreate.
		pageLog.pageUrl = "NewSearchFriendViewController";
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.currentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.currentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	@Override
	public void onBackPressed() {
		// Hides the soft keyboard first so it does not stay open after the screen closes.
		hideKeyboard(searchEdit.getApplicationWindowToken());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvSearch:
				StatisticsLogger.getInstance(this).logClickWithLogin("NSFSearchBtn", searchButton.getText().toString(), "", "");
				// Disabled until a response, an error or the empty-input path re-enables it,
				// blocking repeat searches.
				searchButton.setEnabled(false);
				TimeUtils.hideSoftInput(context, searchEdit);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				phone = searchEdit.getEditableText().toString();
				// Empty input sends no request; for example, a blank box shakes, shows a toast and
				// re-enables the button.
				if (TextUtils.isEmpty(phone)) {
					searchEdit.setText("");
					searchEdit.startAnimation(shake);
					ToastUtils.showTextToast(this, "搜索内容不能为空");
					searchButton.setEnabled(true);
				} else {
					searchFriends(0);
				}
				break;
			case R.id.back:
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		setTitle(R.string.mm_title_add_friend);
		setSubtitle("NewSearchFriendViewController");
		findViewById(R.id.back).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (TextView) findViewById(R.id.tvSearch);
		resultView = (TextView) findViewById(R.id.tvResult);
		pullListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		friends = new ArrayList<ApplyFriendBean>();
		adapter = new ApplyFriendAdapter(this, groupImageLoader, friends);
		pullListView.setAdapter(adapter);
		pullListView.setDivider(getResources().getDrawable(R.color.dark_gray));
		emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setText("查无数据");
		// Pull gestures are off here; the listener below would rerun a fresh search on pull-down
		// and pass the last row's id on pull-up.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				searchFriends(0);
				Logger.debug("---> onPullDownToRefresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				searchFriends(adapter.getItemId(adapter.getCount() - 1));
				Logger.debug("---> onPullUpToRefresh");
			}

		});
		searchButton.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on search, done and go actions or any Enter key event; true is returned
				// for every action, so the editor's default handling never runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// hide virtual keyboard
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					Animation shake = AnimationUtils.loadAnimation(AddFriendsActivity.this, R.anim.shake);
					phone = searchEdit.getEditableText().toString();
					// Unlike the button path, this path never changes the search button's enabled
					// state.
					if (TextUtils.isEmpty(phone)) {
						searchEdit.setText("");
						searchEdit.startAnimation(shake);
						ToastUtils.showTextToast(AddFriendsActivity.this, "搜索内容不能为空");
					} else {
						searchFriends(0);
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onResume, and cancels tagged requests so no callback
		// touches this screen after it is destroyed.
		ClassRoomAdapter2.items.remove(this);
		TApplication.getInstance().cancelPendingRequests(requestTag);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this activity with ClassRoomAdapter2.items on each resume; removal happens
		// only in onDestroy.
		ClassRoomAdapter2.items.add(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each return to the screen logs a new page entry that the next
		// onStop closes.
		loadData();
	}

	@Override
	protected void onStop() {
		releaseResources();
		super.onStop();
	}
}
