package com.ralsarex.mobile72.js.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.DiscussionData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群. Searches the locally stored discussion groups by name (MyContactActivity popup) and
 * opens the chosen group's chat, as DiscussMyActivity does.
 */
public class SearchGroupActivity extends BaseActivity implements View.OnClickListener {

	private EditText searchInput;
	private View emptyView;
	private List<DiscussionData> groups = new ArrayList<DiscussionData>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group);
		findViewById(R.id.search_group_back).setOnClickListener(this);
		findViewById(R.id.search_group_btn).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.search_group_input);
		emptyView = findViewById(R.id.search_group_empty);
		ListView listView = (ListView) findViewById(R.id.search_group_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DiscussionData group = groups.get(position);
				startActivity(NewChatActivity.createIntent(context, Long.valueOf(group.taskid),
						group.discussionGroupName, 0, 1, 0, ApiConfig.discussionGroup,
						Long.valueOf(group.discussionGroupId)));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_group_back) {
			finish();
		} else if (v.getId() == R.id.search_group_btn) {
			search(searchInput.getText().toString().trim());
		}
	}

	private void search(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(this, "搜的内容不能为空的", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			QueryBuilder<DiscussionData, Integer> qb = getDbManager().getDiscussionDataDao()
					.queryBuilder();
			// Same rows as DiscussionData.getAccountDiscussionList, narrowed by name.
			qb.where().ne("taskid", 0).and().ne("taskid", "").and().ne("taskid", "null").and()
					.like("discussionGroupName", new SelectArg("%" + keyword + "%"));
			groups = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			groups = new ArrayList<DiscussionData>();
		}
		adapter.clear();
		for (DiscussionData group : groups) {
			adapter.add(group.discussionGroupName);
		}
		emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
