package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.NewFriend;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友确认. Lists the friend invitations waiting for an answer (ContactsFriendFragment, request 1)
 * and clears the new-friend badge flag ("Friend_req" in the preferences named after the user id).
 */
public class NewFriendsActivity extends BaseActivity {

	private static final String TAG = NewFriendsActivity.class.getSimpleName();

	private ListView listView;
	private View emptyView;
	private final List<NewFriend> friends = new ArrayList<NewFriend>();
	private ArrayAdapter<String> adapter;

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
		// Accept/reject rows come with adapter.NewFriendAdapter when it joins the build.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);

		TApplication.getInstance().getApplication()
				.getSharedPreferences(String.valueOf(getDefaultAccount2().getUserId()), 0)
				.edit().putInt("Friend_req", 0).commit();
		sendBroadcast(new Intent("broadcast_action_update_unread"));

		loadFriends();
	}

	private void loadFriends() {
		DialogUtil.showProgress("正在加载...", this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getWaitApproveFriendList");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.waitApproveFriendListUrl, 1,
				params, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						if (response.optInt("ret") == 0) {
							friends.clear();
							adapter.clear();
							JSONArray data = response.optJSONArray("data");
							for (int i = 0; data != null && i < data.length(); i++) {
								NewFriend friend = NewFriend.parseFromJson(data.optJSONObject(i));
								friends.add(friend);
								adapter.add(friend.getUserName());
							}
							if (friends.isEmpty()) {
								showEmptyView();
							}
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
