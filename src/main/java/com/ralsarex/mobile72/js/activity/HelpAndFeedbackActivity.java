/*
 * Builds a help-and-feedback screen: it inflates the layout, looks up its views, and makes this
 * activity the click listener for back, feedback, search and six topic entries. onClick routes
 * each click by view id, either to a feedback screen or to a question list whose "type" extra is
 * the topic's index in resIds. The FAQ list shows a fixed number of identical placeholder rows.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.util.AlertUtil;

public class HelpAndFeedbackActivity extends BaseActivity2 {
	/**
	 * This is the row count the FAQ adapter reports, so the list shows five rows regardless of any
	 * data.
	 */
	private final int MAX_FAQ_NUM = 5;
	private ListView faqList;
	private Button btnFeedback,btnSearch;
	private EditText etSearch;
	@Override
	protected void setMainView() {
		setContentView(R.layout.help_and_feedback_main_page);

	}

	@Override
	protected void initView() {
		faqList = (ListView)findViewById(R.id.faq_list);
		etSearch = (EditText)findViewById(R.id.search_content);
		btnSearch = (Button)findViewById(R.id.search);
		btnFeedback = (Button)findViewById(R.id.feedback);
		
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.my_feedback).setOnClickListener(this);
		// btnSearch and btnFeedback must already have been found by initView, or these calls throw
		// NullPointerException.
		btnSearch.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		findViewById(R.id.about_version).setOnClickListener(this);
		findViewById(R.id.about_media).setOnClickListener(this);
		findViewById(R.id.about_flesh).setOnClickListener(this);
		findViewById(R.id.about_friend).setOnClickListener(this);
		findViewById(R.id.about_login).setOnClickListener(this);
		findViewById(R.id.about_message).setOnClickListener(this);
		faqList.setAdapter(new MyListAdapter());
		faqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.my_feedback:
			startActivity(new Intent(context,MyFeedbackActivity.class));
			break;
		case R.id.search:
			String content = etSearch.getText().toString();
			// Trimming rejects whitespace-only input such as "  " as empty; non-blank input
			// reaches break with no further action.
			if(content == null || content.trim().length() == 0){
				AlertUtil.showText(context, "搜索内容不能为空");
				return;
			}
			break;
		case R.id.feedback:	
			startActivity(new Intent(context,AskQuestionActivity.class));
			break;
		default:
			// Any id not matched above is checked against resIds; a click on about_friend (index
			// 3) starts QuestionListActivity with type 3.
			for(int i = 0;i < resIds.length;i++){
				if(v.getId() == resIds[i]){
					Intent intent = new Intent(context,QuestionListActivity.class);
					intent.putExtra("type", i);
					startActivity(intent);
				}
					
			}
			break;
		}
	}
	/**
	 * The order here sets the type index sent to QuestionListActivity, so reordering entries
	 * changes which list each topic opens.
	 */
	private int[]resIds = new int[]{R.id.about_version,
			R.id.about_media,R.id.about_flesh,R.id.about_friend,
			R.id.about_login,R.id.about_message}; 
	@Override
	protected void getData() {
	}
	private class MyListAdapter extends BaseAdapter{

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
			// Each row is inflated once and then reused as it is, with no data bound per position.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.faq_item_layout, null);
				
			}
			return convertView;
		}
		
	}
}
