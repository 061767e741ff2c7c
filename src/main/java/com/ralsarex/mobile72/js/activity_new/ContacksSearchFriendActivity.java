package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.V2Contacks;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's contacts (kept locally in V2Contacks) whose nickname contains the text in
 * extra SEARCH_TEXT. Tapping one opens its profile.
 */
public class ContacksSearchFriendActivity extends BaseActivity2 {
	public static final String INTENT_PARAM_SEARCH_TEXT = "SEARCH_TEXT";

	private String searchText;
	private List<V2Contacks> contacks = new ArrayList<V2Contacks>();

	@Override
	protected void getIntentParams() {
		searchText = getIntent().getStringExtra(INTENT_PARAM_SEARCH_TEXT);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_search_friend);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.titleTextView)).setText(searchText);
		((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contacks = new V2ContacksDaoImpl(this).find(null, "userid = ? and nickname like ?",
				new String[] { String.valueOf(ChmobileApplication.mUser.id), "%" + searchText + "%" },
				null, null, null, null);
		List<String> names = new ArrayList<String>();
		for (V2Contacks item : contacks) {
			names.add(item.nickname);
		}
		ListView userListView = (ListView) findViewById(R.id.userListView);
		userListView.setEmptyView(findViewById(R.id.emptyTextView));
		userListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ContacksUserInfoActivity.class);
				intent.putExtra(ContacksUserInfoActivity.INTENT_PARAM_ID, contacks.get(position).contackerid);
				startActivity(intent);
			}
		});
	}
}
