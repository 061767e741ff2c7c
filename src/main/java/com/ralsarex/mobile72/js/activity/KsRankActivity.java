/*
 * Shows a weekly leaderboard for the user's current class, with three tabs for rank types 1, 2 and
 * 3. getData starts one background query per type, and each successful result is stored in
 * rankBeans at index type - 1. The arrival of type 1 draws that tab; tapping a tab calls
 * doForChangeType. doForChangeType restyles the three buttons, loads that type's ranks into
 * RankListAdapter, and toggles the last-week footer and the current-week score panel. All three
 * queries share one progress dialog.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.KsRankBean;
import com.ralsarex.mobile72.js.data.model.KsRankInfo;
import com.ralsarex.mobile72.js.data.model.KsRankRet;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class KsRankActivity extends BaseActivity2 {
	private RankListAdapter adapter;
	/**
	 * Indexed by rank type minus one, so type 1 uses slot 0 and type 3 uses slot 2. A slot stays
	 * null until its query returns result 1.
	 */
	private KsRankBean[] rankBeans = new KsRankBean[3];
	/**
	 * Footer row for last week's rank and best score; doForChangeType decides whether it is
	 * VISIBLE or GONE.
	 */
	private View footView;

	@Override
	protected void setMainView() {
		setContentView(R.layout.ks_rank);
	}

	@Override
	protected void initView() {
		footView = getLayoutInflater().inflate(R.layout.ks_rank_foot_view,
				null);
		footView.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.class_name))
				.setText(ChmobileApplication.mUser.clazz.get(
						HomeActivity.classIndex).name);
		((TextView) findViewById(R.id.name)).setText(ChmobileApplication.mUser.nickname);
		// Swaps the last six characters of profile_url for "big". A 20-character URL keeps its
		// first 14 characters and gets "big" added. A URL shorter than six characters is not
		// downloaded.
		if (ChmobileApplication.mUser.profile_url.length() >= 6) {
			ImageDownloader.getinstace(context).download(
					ChmobileApplication.mUser.profile_url.substring(0,ChmobileApplication.mUser.profile_url.length()-6)+"big",
					(ImageView) findViewById(R.id.avatar));
		}
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.normal_rank).setOnClickListener(this);
		findViewById(R.id.middle_rank).setOnClickListener(this);
		findViewById(R.id.hard_rank).setOnClickListener(this);
		((ListView) findViewById(R.id.list)).addFooterView(footView);
		adapter = new RankListAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	protected void getData() {
		// The three queries run independently and may finish in any order; only the type 1 result
		// redraws the screen when it arrives.
		new GetRankTask(1).execute(new Void[] {});
		new GetRankTask(2).execute(new Void[] {});
		new GetRankTask(3).execute(new Void[] {});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.normal_rank:
			doForChangeType(1);
			break;
		case R.id.middle_rank:
			doForChangeType(2);

			break;
		case R.id.hard_rank:
			doForChangeType(3);

			break;
		default:
			break;
		}
	}

	private void doForChangeType(int type) {
		changeRankTypeView(type);
		// The list is empty and an alert is shown when no data is stored for this tab. That
		// happens if the query has not finished, failed, or returned a code other than 1.
		if (rankBeans[type - 1] == null) {
			footView.setVisibility(View.GONE);
			adapter.setData(null);
			adapter.notifyDataSetChanged();
			AlertUtil.showText(context, "\u6682\u65f6\u8fd8\u6ca1\u6709\u6392\u540d\u6570\u636e");
		} else {
			// The footer appears only when the user scored last week and is not already a row in
			// the list. For example, myPreWeekBestScore 120 with the user absent from ranks shows
			// the footer, while an entry with the user's id hides it.
			if (rankBeans[type - 1].myPreWeekBestScore > 0
					&& !checkIfInTheTwenty(type)) {
				((TextView) footView.findViewById(R.id.last_week_rank))
						.setText(rankBeans[type - 1].myPreWeekRank + "");
				((TextView) footView.findViewById(R.id.score))
						.setText(rankBeans[type - 1].myPreWeekBestScore + "");

				footView.setVisibility(View.VISIBLE);
			} else {
				footView.setVisibility(View.GONE);
			}
			adapter.setData(rankBeans[type - 1].ranks);
			adapter.notifyDataSetChanged();
			// A positive myCurWeekRank shows the score frame and hides both no_cur_week views;
			// zero or less does the reverse.
			if (rankBeans[type - 1].myCurWeekRank > 0) {
				((TextView) findViewById(R.id.my_cur_rank))
						.setText(rankBeans[type - 1].myCurWeekRank + "");
				((TextView) findViewById(R.id.my_best_score))
						.setText(rankBeans[type - 1].myCurWeekBestScore + "");

				findViewById(R.id.fl_cur_week_score).setVisibility(
						View.VISIBLE);
				findViewById(R.id.no_cur_week).setVisibility(View.INVISIBLE);
				findViewById(R.id.no_cur_week_1).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.fl_cur_week_score).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.no_cur_week).setVisibility(View.VISIBLE);
				findViewById(R.id.no_cur_week_1).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true when any entry in this type's ranks has the logged-in user's id; a null ranks
	 * list gives false.
	 */
	private boolean checkIfInTheTwenty(int type) {
		boolean flag = false;
		if (rankBeans[type - 1].ranks != null) {
			for (KsRankInfo bean : rankBeans[type - 1].ranks) {
				if (bean.userId == ChmobileApplication.mUser.id) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * The chosen tab gets its _l background and the other two get _g; any type other than 1 or 2
	 * is drawn as type 3.
	 */
	private void changeRankTypeView(int type) {
		if (type == 1) {
			findViewById(R.id.normal_rank).setBackgroundResource(
					R.drawable.ks_noraml_btn_l);
			findViewById(R.id.middle_rank).setBackgroundResource(
					R.drawable.ks_middle_btn_g);
			findViewById(R.id.hard_rank).setBackgroundResource(
					R.drawable.ks_hard_btn_g);
		} else if (type == 2) {
			findViewById(R.id.normal_rank).setBackgroundResource(
					R.drawable.ks_noraml_btn_g);
			findViewById(R.id.middle_rank).setBackgroundResource(
					R.drawable.ks_middle_btn_l);
			findViewById(R.id.hard_rank).setBackgroundResource(
					R.drawable.ks_hard_btn_g);
		} else {
			findViewById(R.id.normal_rank).setBackgroundResource(
					R.drawable.ks_noraml_btn_g);
			findViewById(R.id.middle_rank).setBackgroundResource(
					R.drawable.ks_middle_btn_g);
			findViewById(R.id.hard_rank).setBackgroundResource(
					R.drawable.ks_hard_btn_l);
		}
	}

	private class RankListAdapter extends BaseAdapter {
		private List<KsRankInfo> data;

		public void setData(List<KsRankInfo> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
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
				convertView = getLayoutInflater().inflate(R.layout.ks_rank_item,
						null);
			}
			// Both branches set a background because convertView may be a recycled row still
			// carrying the other one; odd positions are striped.
			if (position % 2 == 1) {
				convertView.setBackgroundResource(R.drawable.ks_rank_bg);
			} else {
				convertView.setBackgroundResource(0);
			}
			// Positions 0 to 2 get the red mark and the rest get yellow, again set in both
			// branches for recycled rows.
			if (position < 3) {
				convertView.findViewById(R.id.rank_img).setBackgroundResource(
						R.drawable.ks_rank_mark_red);
			} else {
				convertView.findViewById(R.id.rank_img).setBackgroundResource(
						R.drawable.ks_rank_mark_yellow);
			}
			KsRankInfo bean = data.get(position);
			((TextView) convertView.findViewById(R.id.rank_num))
			.setText(bean.number + "");
			((TextView) convertView.findViewById(R.id.name))
					.setText(bean.nickname + "");
			((TextView) convertView.findViewById(R.id.level))
			.setText(bean.passNum + "");
			return convertView;
		}
	}

	/**
	 * Fetches one type's ranking for the class at classIndex off the main thread; type is fixed
	 * when the task is constructed.
	 */
	private class GetRankTask extends AsyncTask<Void, Void, KsRankRet> {
		private int type = 0;

		public GetRankTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.setMessage("\u6b63\u5728\u67e5\u8be2\u6392\u884c...");
			// The isShowing check makes three tasks starting together call show only once.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected KsRankRet doInBackground(Void... params) {
			KsRankRet ret = null;
			// A ClientException leaves ret null, which onPostExecute reports as a connection error
			// alert.
			try {
				ret = getApi().queryRankKs(
						context,
						ChmobileApplication.mUser.clazz.get(
								classIndex).id, type);
			} catch (ClientException e) {

			}
			return ret;
		}

		@Override
		protected void onPostExecute(KsRankRet result) {
			super.onPostExecute(result);

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (result != null) {
				// Only result 1 stores data; any other code shows a failure alert followed by
				// desc, or followed by nothing when desc is null.
				if (result.result == 1) {
					rankBeans[type - 1] = result.data;
					// Type 1 acts as the default tab, so only it redraws the screen here; types 2
					// and 3 appear when their button is tapped.
					if (type == 1) {
						doForChangeType(1);
					}
				} else {
					AlertUtil.showText(context, "\u67e5\u8be2\u5931\u8d25:"
							+ (result.desc != null ? result.desc : ""));
				}
			} else {
				AlertUtil.showText(context, "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519");
			}
		}
	}
}
