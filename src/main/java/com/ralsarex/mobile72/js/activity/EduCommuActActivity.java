/*
 * Shows the detail of one community activity, fetched by the "id" intent extra through the same
 * news-detail call used for education news. While GetCommActTask runs, the content is hidden, the
 * loading bar is shown and the visit button is disabled. On success the image, summary, title and
 * link are filled in and revealed. The visit button then opens sourceLink with an ACTION_VIEW
 * intent. A failed fetch shows a toast and closes the screen.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.EduNewsData;
import com.ralsarex.mobile72.js.data.model.EduNewsDetailRet;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

/**
 * 网络课堂社区活动Activity
 */
public class EduCommuActActivity extends BaseActivity {
	private Button ibBack;
	private ImageView ivPic, ivVisit;
	private TextView tvDetail, tvTitle, tvLink;
	private long id;
	private EduNewsData data;
	private AsyncTask<Void, Void, EduNewsDetailRet> task;
	private LinearLayout loadingBar;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activities_detail);
		initParams();
		initView();
		// Started after initParams and initView, since the task reads id and touches ivVisit,
		// loadingBar and the sv_cover view.
		task = new GetCommActTask().execute();
	}

	private void initView() {
		ibBack = (Button) findViewById(R.id.back);
		ivPic = (ImageView) findViewById(R.id.act_pic);
		tvDetail = (TextView) findViewById(R.id.act_detail);
		ivVisit = (ImageView) findViewById(R.id.visit);
		tvTitle = (TextView) findViewById(R.id.title);
		tvLink = (TextView) findViewById(R.id.link);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);

		loadingBar.setVisibility(View.GONE);

		ibBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both null checks are needed: data stays null until a fetch succeeds, and an item may
		// carry no link.
		ivVisit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至网站
				if (data != null && data.sourceLink != null) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					// ACTION_VIEW with the parsed URI lets the system pick the app. startActivity
					// throws ActivityNotFoundException if no app can handle it.
					Uri uri = Uri.parse(data.sourceLink);
					it.setData(uri);
					startActivity(it);
				} else {
					Toast.makeText(context, "暂无链接", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void initParams() {
		context = this;
		Intent intent = getIntent();
		id = intent.getLongExtra("id", -1);
	}

	/**
	 * Requires data to be non-null; it is called only from the success branch of the task.
	 */
	public void refreshView() {
		// 设置ImageView图片
		ImageDownloader.getinstace(context).download(data.sourceImgUrl, ivPic);
		tvDetail.setText("        " + data.sourceSummary);
		tvTitle.setText(data.sourceTitle);
		tvLink.setText(data.sourceLink);
		// The content container was hidden in onPreExecute and is shown only once every field has
		// been filled.
		findViewById(R.id.sv_cover).setVisibility(View.VISIBLE);
	}

	private class GetCommActTask extends
			AsyncTask<Void, Void, EduNewsDetailRet> {

		@Override
		protected EduNewsDetailRet doInBackground(Void... params) {
			try {
				return ChmobileApplication.client.getEduNewsDetail(context, String.valueOf(id));
			} catch (ClientException e) {
				doError(e);
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the visit button from acting on an empty page until the fetch succeeds.
			ivVisit.setEnabled(false);
			loadingBar.setVisibility(View.VISIBLE);
			findViewById(R.id.sv_cover).setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(EduNewsDetailRet result) {
			super.onPostExecute(result);
			// Code 1 means success. A null result, from a ClientException, or any other code
			// closes the screen.
			if (result != null && result.result == 1) {
				ivVisit.setEnabled(true);
				loadingBar.setVisibility(View.INVISIBLE);
				data = result.push_content;
				refreshView();
			} else {
				Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

}
