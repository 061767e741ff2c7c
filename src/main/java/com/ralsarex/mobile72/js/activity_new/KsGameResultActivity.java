/*
 * Shows a game score passed in as the "my_score" extra, with avatar, name, level reached and
 * difficulty label, and lets the user share it as a mood post or open the class ranking.
 * getIntentParams calls finish when the extra is absent. setView fills the same avatar and name
 * views that initView fills from the logged-in user, this time from myScore. The difficulty label
 * and the share text both index degreeStr with KsQuestionBankActivity.degreeOfDiffcult minus one,
 * so that value must be 1 to 3.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.KsScore;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

public class KsGameResultActivity extends BaseActivity2 {

	/**
	 * Labels for difficulty 1, 2 and 3; for example, degreeOfDiffcult 2 selects index 1.
	 */
	private String[] degreeStr = new String[] { "简单", "中等", "困难" };
	private KsScore myScore;

	@Override
	protected void setMainView() {
		setContentView(R.layout.ks_game_result);
	}

	@Override
	protected void getIntentParams() {
		myScore = (KsScore) getIntent().getSerializableExtra("my_score");
		if (myScore == null) {
			finish();
		}
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.name))
				.setText(ChmobileApplication.mUser.nickname);
		// The large avatar URL is the profile URL with its last six characters replaced by "big",
		// so the profile URL must be at least six characters long.
		ImageDownloader
				.getinstace(context)
				.download(
						ChmobileApplication.mUser.profile_url.substring(0,
								ChmobileApplication.mUser.profile_url.length() - 6)
								+ "big",
						(ImageView) findViewById(R.id.avatar));

	}

	@Override
	protected void setView() {
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.class_rank).setOnClickListener(this);

		// isUp equal to 1 shows the success panel with the rank; any other value shows the other
		// panel and leaves the rank text untouched.
		if (myScore.isUp == 1) {
			findViewById(R.id.ll_well_done).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_not_done_well).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.rank)).setText(myScore.rank + "");
		} else {
			findViewById(R.id.ll_well_done).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_not_done_well).setVisibility(View.VISIBLE);
		}
		ImageDownloader.getinstace(context).download(myScore.profileUrl,
				(ImageView) findViewById(R.id.avatar));
		((TextView) findViewById(R.id.name)).setText(myScore.nickname + "");
		((TextView) findViewById(R.id.level)).setText(myScore.passNum + "");
		((TextView) findViewById(R.id.model))
				.setText(degreeStr[KsQuestionBankActivity.degreeOfDiffcult - 1]);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			// While a share task is pending or running, a new submit is refused and a wait message
			// is shown.
			if (shareTask != null && shareTask.getStatus() != AsyncTask.Status.FINISHED) {
				AlertUtil.showText(context, "正在提交，请耐心等一下吧...");
			} else {
				shareTask = new ShareMyScoreTask().execute();
			}

			break;
		case R.id.class_rank:
			startActivity(new Intent(context, KsRankActivity.class));
			break;
		default:
			break;
		}
	}

	private AsyncTask<?, ?, ?> shareTask;

	private class ShareMyScoreTask extends AsyncTask<Void, Void, Result> {

		private String content;

		@Override
		protected Result doInBackground(Void... params) {
			// The text depends on the outcome. With no level passed it is an invitation, and with
			// a rank above 20 it mentions only the level. Otherwise it also names the class at
			// HomeTabActivity.classIndex and the rank, for example rank 5 at level 8.
			if (myScore.passNum == 0) {
				content = "我正在玩《口算大比拼》，小伙伴们快来pk吧！！";
			} else if (myScore.rank > 20) {
				content = "我在《口算大比拼》"
						+ degreeStr[KsQuestionBankActivity.degreeOfDiffcult - 1]
						+ "模式中闯到了第" + myScore.passNum + "关，小伙伴们不服来战！！";
			} else {
				content = "我在《口算大比拼》"
						+ degreeStr[KsQuestionBankActivity.degreeOfDiffcult - 1]
						+ "模式中闯到了第" + myScore.passNum + "关，成功晋级"
						+ ChmobileApplication.mUser.clazz
								.get(HomeTabActivity.classIndex).name + "第"
						+ myScore.rank + "名啦，小伙伴们不服来战！！";
			}
			Result result = null;
			try {
				// A ClientException becomes null, which is reported as a share failure.
				result = ChmobileApplication.client.addMood(context, content);
			} catch (ClientException e) {
				// 请求失败
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog shown in onPreExecute is dismissed before the outcome message; only a
			// result of 1 counts as success.
			mProgressDialog.dismiss();
			if (result != null && result.result == 1) {
				AlertUtil.showText(context, "分享成功!");
			} else {
				AlertUtil.showText(context, "分享失败!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

	}
}
