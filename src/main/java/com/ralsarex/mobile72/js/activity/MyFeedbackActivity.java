/*
 * Shows a list screen, setting up its adapter, scroll listener and item clicks through the
 * BaseActivity2 hooks setMainView, initView and setView. Scrolling to the end of a list longer
 * than two rows shows the footer progress indicator and starts a GetDataTask unless the previous
 * one is still running. Tapping any row opens QuestionCloselyActivity.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.database.CursorJoiner;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.util.CleanUtil;

public class MyFeedbackActivity extends BaseActivity2 {
	private ListView lvQuestions;
	private MylistAdapter adapter;
	private View footView;
	/**
	 * Last started load task, kept so that a new load starts only after CleanUtil reports this one
	 * finished.
	 */
	private AsyncTask<?, ?, ?> task;

	@Override
	protected void setMainView() {
		setContentView(R.layout.my_feedback_page);
	}

	@Override
	protected void initView() {
		lvQuestions = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void setView() {

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new MylistAdapter();
		lvQuestions.setAdapter(adapter);

		lvQuestions.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totlatotalItemCounteCount) {
				// Fires when the last visible row reaches the total, e.g. first 8 + visible 4 = 12
				// >= total 12; lists of two rows or fewer never trigger a load.
				if (totlatotalItemCounteCount != 1
						&& totlatotalItemCounteCount > 2
						&& (firstVisibleItem + visibleItemCount >= totlatotalItemCounteCount)) {
					footView.findViewById(R.id.pull_to_refresh_progress)
							.setVisibility(View.VISIBLE);
					// The progress indicator is shown on every qualifying scroll event, but only
					// one task runs at a time.
					if (CleanUtil.isAsynctaskFinished(task)) {
						((TextView) footView.findViewById(R.id.has_more))
								.setText("正在加载...");
						task = new GetDataTask().execute();
					}
				}
			}
		});

		lvQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(context,
						QuestionCloselyActivity.class));
			}
		});

	}

	@Override
	protected void getData() {

	}

	/**
	 * Reports a count of zero, so the ListView draws no rows; getView reuses convertView when it
	 * is given one and otherwise inflates the rank list item layout.
	 */
	private class MylistAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sqks_rank_list_item, null);
			}
			return convertView;
		}

	}

	/**
	 * Its background step yields null and onPostExecute only calls the superclass, so a run
	 * changes no list data; task still holds it until it finishes, which gates the next load.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, CursorJoiner.Result> {

		@Override
		protected CursorJoiner.Result doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(CursorJoiner.Result result) {
			super.onPostExecute(result);
		}
	}
}
