package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.NewFriendAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.NewFriend;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友确认. Lists the friend invitations waiting for an answer (ContactsFriendFragment, request 1)
 * with NewFriendAdapter's accept and reject buttons; a long press deletes an invitation
 * (deleteApply). Opening the screen clears the new-friend badge flag ("Friend_req" in the
 * preferences named after the user id).
 */
public class NewFriendsActivity extends BaseActivity {

	private static final String TAG = NewFriendsActivity.class.getSimpleName();

	private ListView listView;
	private View emptyView;
	private final List<NewFriend> friends = new ArrayList<NewFriend>();
	private NewFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		findViewById(R.id.new_friends_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.new_friends_list);
		emptyView = findViewById(R.id.new_friends_empty);
		adapter = new NewFriendAdapter(this, imageLoader, friends);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(friends.get(position));
				return true;
			}
		});

		TApplication.getInstance().getApplication()
				.getSharedPreferences(String.valueOf(getDefaultAccount().getUserId()), MODE_PRIVATE)
				.edit().putInt("Friend_req", 0).commit();
		sendBroadcast(new Intent("broadcast_action_update_unread"));

		loadFriends();
	}

	private void loadFriends() {
		DialogUtil.showProgress("正在加载...", this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getWaitApproveFriendList");
		post(ApiConfig.waitApproveFriendListUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				friends.clear();
				JSONArray data = response.optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					if (data.optJSONObject(i) != null) {
						friends.add(NewFriend.parseFromJson(data.optJSONObject(i)));
					}
				}
				showFriends();
			}
		});
	}

	private void confirmDelete(final NewFriend friend) {
		final CommonDialog dialog = new CommonDialog(this, "提示消息", "删除该好友申请吗？", "取消", "删除");
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteApply(friend);
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Deletes the invitation at the server; the row goes when the server has done so. */
	private void deleteApply(final NewFriend friend) {
		DialogUtil.showProgress("通讯中", this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "deleteApply");
		params.put("friendId", String.valueOf(friend.getUserId()));
		post(ApiConfig.deleteApplyUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				friends.remove(friend);
				showFriends();
			}
		});
	}

	/**
	 * Sends a request whose progress dialog is up; when the server answers, the dialog goes and a
	 * reply with ret 0 goes to done, any other reply or failure is shown.
	 */
	private void post(String url, HashMap<String, String> params, final Response.Listener<JSONObject> done) {
		JsonPostRequest request = new JsonPostRequest(url, 1, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						if (response.optInt("ret") == 0) {
							done.onResponse(response);
						} else {
							ErrorHandler.handleError(response, context);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/** Shows the invitations left, or the empty view when none is. */
	private void showFriends() {
		adapter.notifyDataSetChanged();
		if (friends.isEmpty()) {
			showEmptyView();
		}
	}

	/** Shown when no invitation is left. */
	public void showEmptyView() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TApplication.getInstance().cancelPendingRequests(TAG);
	}
}
