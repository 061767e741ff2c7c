package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

/**
 * Common questions of one help category (extra "type": the index of the category's button on
 * HelpAndFeedbackActivity). Rows are laid out like the help page's own question list; a row opens
 * the question and its answer.
 */
public class QuestionListActivity extends BaseActivity2 {
	private final int MAX_FAQ_NUM = 5;

	@Override
	protected void setMainView() {
		setContentView(R.layout.question_list_page);
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return MAX_FAQ_NUM;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.faq_item_layout, null);
				}
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(context, QuesAndAnsDetailActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
