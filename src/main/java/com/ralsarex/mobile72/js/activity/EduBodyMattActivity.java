/*
 * Shows one education news item, whose id comes from the "id" intent extra. onCreate reads the id,
 * binds the views, then starts GetBodyMattTask, which fetches the detail through the application
 * client off the main thread. On success it fills the title, the section label with publish time
 * and the body. On a null or unsuccessful result it shows a toast and closes the screen.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.EduNewsData;
import com.ralsarex.mobile72.js.data.model.EduNewsDetailRet;
import com.telnenix.api.school.android.ClientException;

public class EduBodyMattActivity extends BaseActivity {
	private ImageButton ibBack, ibRefresh;
	private TextView tvTitle, tvTypeAndTime, tvBodyMatter;
	private long id;
	private EduNewsData data;
	private AsyncTask<Void, Void, EduNewsDetailRet> task;
	private LinearLayout loadingBar;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_news_detail);
		// The task uses id and context from initParams and loadingBar from initView, so both calls
		// must come before prepareData.
		initParams();
		initView();
		prepareData();
	}

	private void initView() {
		ibBack = (ImageButton) findViewById(R.id.back);
		ibRefresh = (ImageButton) findViewById(R.id.refresh);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTypeAndTime = (TextView) findViewById(R.id.type_time);
		tvBodyMatter = (TextView) findViewById(R.id.body_matter);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);

		ibBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ibRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	private void initParams() {
		context = this;
		Intent intent = getIntent();
		// If the extra is absent, id is -1, and the fetch still sends it as "-1".
		id = intent.getLongExtra("id", -1);
	}

	private void prepareData() {
		task = new GetBodyMattTask().execute();
	}

	public void RefreshView() {
		tvTitle.setText(data.sourceTitle);
		// Section 4031 gets a fixed label and no time. Other sections index strTypes by offset
		// 4032, so 4033 maps to index 1, "小学天地"; only 4032 to 4037 fall inside its six entries.
		if (data.sectionId == 4031) {
			tvTypeAndTime.setText("热推新闻 ");
		} else {
			tvTypeAndTime.setText(EduColSubsActivity.strTypes[data.sectionId - 4032]
					+ "     " + data.publishAt);
		}
		// The leading spaces indent the first line of the summary like a paragraph.
		tvBodyMatter.setText("        " + data.sourceSummary);
	}

	private class GetBodyMattTask extends
			AsyncTask<Void, Void, EduNewsDetailRet> {

		@Override
		protected EduNewsDetailRet doInBackground(Void... params) {
			try {
				// The long id is sent as a string; "" + id gives, for example, "42".
				return ChmobileApplication.client.getEduNewsDetail(context, id + "");
			} catch (ClientException e) {
				// Returning null after reporting the error makes onPostExecute take the failure
				// branch.
				doError(e);
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(EduNewsDetailRet result) {
			super.onPostExecute(result);
			// Only a non-null result with code 1 counts as success. Any other case toasts and
			// finishes, so RefreshView never sees a null data.
			if (result != null && result.result == 1) {
				loadingBar.setVisibility(View.INVISIBLE);
				data = result.push_content;
				RefreshView();
			} else {
				Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
}
