/*
 * Shows a paged list of education news for the sections the current user subscribes to, and opens
 * the link of the chosen item. onResume reads a per-user bitmask from the local subscription
 * table, inserting 63 when no row exists, and turns it into a comma-separated string of section
 * ids. It then starts GetEduNewsTask, which fetches page `page` and appends the rows to
 * listDataOfOthers. ListAdapter draws that list plus one footer row, and tapping the footer loads
 * the next page. The title buttons cancel the running task; one also resets paging and opens the
 * subscription screen, so onResume rebuilds the ids on return.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.ColSubsImpl;
import com.ralsarex.mobile72.js.data.model.ColsubsResult;
import com.ralsarex.mobile72.js.data.model.EduNewsData;
import com.ralsarex.mobile72.js.data.model.EduNewsRet;
import com.ralsarex.mobile72.js.data.model.LogRet;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 教育快讯 */
public class EduNewsActivity extends BaseActivity {
	private Context context;
	private ListView newsListView;
	private List<EduNewsData> listDataOfOthers;
	public View bottomView;
	private LinearLayout loadingBar;
	/**
	 * Comma-separated section ids built in onResume, each followed by a comma; it is empty when no
	 * section is subscribed, and then the footer loads nothing more.
	 */
	private StringBuffer sectionIds;
	private AsyncTask<Void, Void, EduNewsRet> task;
	/**
	 * True only from the end of one fetch until the next fetch starts; the footer click checks it
	 * so that two page requests never run at once.
	 */
	private boolean isFinish = false;
	private boolean firstCreate = false;
	/**
	 * Set before leaving for the subscription screen so that onResume rebuilds sectionIds and
	 * fetches again on return; other returns, such as coming back from a link, skip the rebuild.
	 */
	private boolean isGotoColSubs = false;

	/** 当前读取到第几页 */
	private int page = 1;
	/** 每页条数 */
	private int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_news_main);
		firstCreate = true;
		initParams();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter creates bottomView lazily, so it stays null until the list has been drawn
		// once.
		if (bottomView != null) {
			((TextView) bottomView.findViewById(R.id.ask_for_more)).setText("更多");
		}

		if (isGotoColSubs || firstCreate) {
			isGotoColSubs = false;
			int result = 63;
			ColSubsImpl colSubsDao = new ColSubsImpl(context);
			// Only the first matching row is used.
			List<ColsubsResult> mList = colSubsDao.rawQuery("select * from colsubsresult WHERE id = ?", new String[] { String.valueOf(ChmobileApplication.mUser.id) });
			if (mList == null || mList.size() == 0) {
				// 没有查到，则新建一条数据
				ColsubsResult colsubsResult = new ColsubsResult();
				colsubsResult.id = ChmobileApplication.mUser.id;
				// 63 sets all six low bits, so a new user starts subscribed to every section.
				colsubsResult.result = 63;
				colSubsDao.insert(colsubsResult);
			} else {
				result = mList.get(0).result;
			}
			sectionIds = new StringBuffer("");
			if (result != 0) {
				// 每一位对应一个订阅栏目，栏目号从4032开始
				for (int i = 0; i < 6; i++) {
					// Bit i selects section 4032+i; for example, result 5 (bits 0 and 2) gives
					// "4032,4034,".
					int bit = 1 << i;
					if ((bit & result) > 0) {
						sectionIds.append("403" + (i + 2) + ",");
					}
				}
				// 准备数据
				prepareData();
			} else {
				Toast.makeText(context, "订阅栏目为空，请重新设置", Toast.LENGTH_LONG).show();
				((ListAdapter) newsListView.getAdapter()).notifyDataSetChanged();
				// On the first creation a fetch still runs, with an empty section string.
				if (firstCreate) {
					prepareData();
				}
			}
			firstCreate = false;
		}
	}

	private void prepareData() {
		task = new GetEduNewsTask().execute();
	}

	private void initParams() {
		context = this;
		listDataOfOthers = new ArrayList<EduNewsData>();
	}

	private void initView() {
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		findViewById(R.id.titlebtn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task.cancel(true);
				finish();
			}
		});
		findViewById(R.id.titlebtn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling before the list is cleared means a pending page cannot land in the
				// reset list, because a cancelled AsyncTask skips onPostExecute.
				if (task != null) {
					task.cancel(true);
				}
				// 刷新数据
				isGotoColSubs = true;
				listDataOfOthers.clear();
				page = 1;
				loadingBar.setVisibility(View.INVISIBLE);
				((ListAdapter) newsListView.getAdapter()).notifyDataSetChanged();
				// 进入订阅栏目界面
				Intent intent = new Intent(EduNewsActivity.this, EduColSubsActivity.class);
				startActivity(intent);
			}
		});
		initNewsListView();
	}

	private void initNewsListView() {
		newsListView = (ListView) findViewById(R.id.listView);

		newsListView.setAdapter(new ListAdapter(context));
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below the list size are news rows; the single extra position is the
				// footer row.
				if (position < listDataOfOthers.size()) {
					isGotoColSubs = false;
					if (listDataOfOthers.get(position).sourceLink == null) {
						Toast.makeText(context, "暂无链接", Toast.LENGTH_SHORT).show();
					} else if (!listDataOfOthers.get(position).sourceLink.startsWith("http://")) {
						Toast.makeText(context, "链接地址出错", Toast.LENGTH_SHORT).show();
					} else {
						// 如果是否是blog
						if (listDataOfOthers.get(position).other1.equals("blog")) {
							String url = listDataOfOthers.get(position).sourceLink;
							int spaceIndex = url.indexOf("space");
							int userIdIndex = url.indexOf("userId");
							if (spaceIndex != -1) {
								StringBuffer strId = new StringBuffer();
								StringBuffer strBlogId = new StringBuffer();
								StringBuffer strtemp = strId;
								// Skips "space" and the character after it; characters go to strId
								// until the first 'b', then all the rest go to strBlogId. For
								// example, the tail "123/blog/456" gives strId "123/" and
								// strBlogId "blog/456".
								for (int i = spaceIndex + 6; i < url.length(); i++) {
									if (url.charAt(i) == 'b') {
										strtemp = strBlogId;
									}
									strtemp.append(url.charAt(i));
								}
								// Drops the last character of strId and the first five of
								// strBlogId, so the example gives userId 123 and blogId 456.
								long userId = Long.parseLong(strId.substring(0, strId.length() - 1).toString());
								long BlogId = Long.parseLong(strBlogId.substring(5));
								new OpenBlogTask(userId, BlogId).execute();

							} else if (userIdIndex != -1) {
								StringBuffer strId = new StringBuffer();
								StringBuffer strBlogId = new StringBuffer();
								StringBuffer strtemp = strId;
								// Skips "userId="; characters go to strId until the first '&',
								// then the rest go to strBlogId, whose first eight characters are
								// skipped. For example, "userId=12&blogId=34" gives userId 12 and
								// blogId 34.
								for (int i = userIdIndex + 7; i < url.length(); i++) {
									if (url.charAt(i) == '&') {
										strtemp = strBlogId;
									}
									strtemp.append(url.charAt(i));
								}
								long userId = Long.parseLong(strId.toString());
								long BlogId = Long.parseLong(strBlogId.substring(8));
								new OpenBlogTask(userId, BlogId).execute();
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(listDataOfOthers.get(position).sourceLink);
								intent.setData(uri);
								startActivity(intent);
								new AddLogTask(15, url).execute();
							}
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(listDataOfOthers.get(position).sourceLink);
							intent.setData(uri);
							startActivity(intent);
						}

					}
				} else {
					// Footer tap: the next page is fetched only when no fetch is running and at
					// least one section is subscribed.
					if (isFinish && sectionIds.length() != 0) {
						task.cancel(true);
						task = new GetEduNewsTask().execute();
					}
				}
			}
		});
	}

	private class GetEduNewsTask extends AsyncTask<Void, Void, EduNewsRet> {
		@Override
		protected EduNewsRet doInBackground(Void... params) {
			try {
				// Runs on a worker thread and reads page and sectionIds as they stand at that
				// moment.
				return ChmobileApplication.client.getEduNews(context, sectionIds.toString(), page, pageSize);
			} catch (ClientException e) {
				// On a client error it returns null, which onPostExecute reports as a failure.
				doError(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isFinish = false;
			loadingBar.setVisibility(View.VISIBLE);
			// Blocks taps, including the footer, while the page loads.
			newsListView.setEnabled(false);
		}

		@Override
		protected void onPostExecute(EduNewsRet result) {
			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);
			newsListView.setEnabled(true);
			isFinish = true;

			// A result value of 1 means success; null or any other value shows a failure toast and
			// leaves page unchanged.
			if (result == null || result.result != 1) {
				Toast.makeText(context, "获取失败", Toast.LENGTH_LONG).show();
			} else {
				newsListView.setVisibility(View.VISIBLE);
				if (result.push_contents == null || result.push_contents.size() == 0) {
					((TextView) bottomView.findViewById(R.id.ask_for_more)).setText("没有更多了");
				} else {
					// page moves on only when rows arrived; after an empty page the footer says
					// there is no more, and a later tap asks for the same page again.
					page++;
					for (int i = 0; i < result.push_contents.size(); i++) {
						listDataOfOthers.add(result.push_contents.get(i));
					}
					((ListAdapter) newsListView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	private class ListAdapter extends BaseAdapter {
		private Context context;

		public ListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Adds one extra row for the footer.
			return listDataOfOthers.size() + 1;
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
			View v = null;
			// The footer view is inflated once and kept in bottomView, so onResume and
			// onPostExecute can change its text.
			if (position == listDataOfOthers.size()) {
				if (bottomView == null) {
					bottomView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
				}
				v = bottomView;
			} else {
				// The section label is taken from EduColSubsActivity.strTypes at sectionId - 4032,
				// so section 4032 maps to index 0.
				v = LayoutInflater.from(context).inflate(R.layout.edu_news_list_item, null);
				// Alternates the row background by even and odd position.
				v.setBackgroundResource(position % 2 == 0 ? R.drawable.act_item_sel : R.drawable.act_item_sel_rev);
				((TextView) v.findViewById(R.id.title)).setText(listDataOfOthers.get(position).sourceTitle);
				((TextView) v.findViewById(R.id.content)).setText(listDataOfOthers.get(position).sourceSummary);
				((TextView) v.findViewById(R.id.type)).setText(EduColSubsActivity.strTypes[listDataOfOthers.get(position).sectionId - 4032]);
				Date date;
				try {
					// If publishAt cannot be parsed, the raw string is shown in place of the
					// relative time.
					date = DateFormatUtil.parseDate(listDataOfOthers.get(position).publishAt, "yyyy-MM-dd HH:mm:ss");
					String s = DateFormatUtil.getRelativeDate(date);
					((TextView) v.findViewById(R.id.time)).setText(s);
				} catch (ClientException e) {
					((TextView) v.findViewById(R.id.time)).setText(listDataOfOthers.get(position).publishAt);
					e.printStackTrace();
				}

			}
			return v;
		}
	}

	/** Fetches the blog's author off the main thread, then opens the blog and logs the visit. */
	private class OpenBlogTask extends GetUserTask {
		private long blogId;

		public OpenBlogTask(long userId, long blogId) {
			super(context, userId);
			this.blogId = blogId;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			// A null user result opens nothing and logs nothing.
			if (result != null) {
				BlogDetail.start(context, result.user, blogId);
				new AddLogTask(15, blogId + "").execute();
			}
		}
	}

	/**
	 * Records a visit through the API in the background; client errors are swallowed and the
	 * returned LogRet is never used.
	 */
	class AddLogTask extends AsyncTask<Void, Void, LogRet> {
		private long source_type;
		private String source_id;

		public AddLogTask(long sourcetype, String sourceid) {
			source_type = sourcetype;
			source_id = sourceid;
		}

		@Override
		protected LogRet doInBackground(Void... params) {
			LogRet ret = null;
			try {
				ret = getApi().addLog(getApplicationContext(), 500002, source_type, source_id);
			} catch (ClientException e) {

			}
			return ret;
		}

	}
}
