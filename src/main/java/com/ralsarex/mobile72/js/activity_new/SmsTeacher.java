/*
 * Shows one account's messages in three swipeable pages (received, sent and favourites), loading
 * each from the remote client and caching the rows in local tables. onCreate builds the pages and
 * starts one GetTask per page, and GetTask.onPostExecute hands the fetched lists to the matching
 * adapter. The received and sent pages are filtered by a year and month chosen through a date
 * picker, while favourites load in pages of 25 through a footer row. Every running GetTask is
 * registered as an observer of taskmanager, so onStop can cancel all of them with one broadcast.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.FavBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.ListPagerAdapter;
import com.ralsarex.mobile72.js.activity.adapter.RecvBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.SendBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.ralsarex.mobile72.js.widget.ToolbarRelativeLayout;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * 该Activity承载了三个界面：收到的消息、发送的消息、收藏的消息
 * 
 */
public class SmsTeacher extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private int FAVBOXLIMIT = 10;

	private ViewPager mPager;
	private List<View> listViews;
	private Button back_btn, newmsg_btn, searchmsg_btn;
	private ToolbarRelativeLayout toolbarrelativelayout;
	private RecvBoxDaoImpl recvboxdao;
	private SendBoxDaoImpl sendboxdao;
	private FavBoxDaoImpl favboxdao;
	private RecvBoxAdapter recvadapter;
	private SendBoxAdapter sendadapter;
	private FavBoxAdapter favadapter;
	private TextView title;
	private int query_type, delPos;
	private LayoutInflater mInflater;
	private View revbox_btn, sendbox_btn, favbox_btn;

	private TextView tvDate;
	// 定义一个全局自定义的AsyncTask数组
	private AsyncTask<?, ?, ?> task;
	/**
	 * One slot per page index, so getdata can cancel the earlier unfinished task for the same page
	 * before starting a new one.
	 */
	private AsyncTask<?, ?, ?>[] tasks = new AsyncTask<?, ?, ?>[3];
	/**
	 * Observable that every GetTask joins; a task leaves it in onPostExecute or onCancelled.
	 */
	private TaskManager taskmanager = new TaskManager();
	private int currIndex = 0; // 当前pager的第几页

	private int[] yearMOnthOfSend = new int[2];// [0] 年 [1] 月
	private int[] yearMOnthOfRecv = new int[2];// [0] 年 [1] 月
	/**
	 * Index 0 holds the received-page month and index 1 the sent-page month, so a page index
	 * selects its own year and month; the favourites page (index 2) has no entry.
	 */
	private List<int[]> yearMOnthList = new ArrayList<int[]>();
	private Calendar c;
	private int[] monthnum;
	private boolean[] inited;
	/**
	 * One footer view is inflated per page, but only footer[2] is attached, as the "load more" row
	 * of the favourites list.
	 */
	View[] footer;
	int tab_num;
	{
		// Instance initializer; the order of these two adds fixes the page-index mapping used
		// throughout.
		yearMOnthList.add(yearMOnthOfRecv); // 0
		yearMOnthList.add(yearMOnthOfSend); // 1
	}

	private List<RecvBox> listrecv = new ArrayList<RecvBox>();

	private List<SendBox> listsend = new ArrayList<SendBox>();
	private List<FavBox> listfav = new ArrayList<FavBox>();
	private long accountid = 0;

	/**
	 * Number of favourites returned by the latest fetch; a count below 25 marks the end of the
	 * list.
	 */
	private int curTimeCountFav = 0;

	/**
	 * True when the next favourites fetch should append a page after the current one; false when
	 * it should reload from scratch.
	 */
	private boolean isMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ChmobileApplication.mUser.type == 1) {
			setContentView(R.layout.v3_smsteacher);
		} else {
			setContentView(R.layout.v3_smsteacher);
		}
		mInflater = this.getLayoutInflater();
		monthnum = new int[3];
		inited = new boolean[3];
		footer = new View[3];
		// 先进行初始化
		accountid = ChmobileApplication.mUser.id;

		c = Calendar.getInstance();
		yearMOnthOfRecv[0] = c.get(Calendar.YEAR);
		yearMOnthOfRecv[1] = c.get(Calendar.MONTH);
		yearMOnthOfSend[0] = c.get(Calendar.YEAR);
		yearMOnthOfSend[1] = c.get(Calendar.MONTH);
		// 创建数据库
		recvboxdao = new RecvBoxDaoImpl(this);
		sendboxdao = new SendBoxDaoImpl(this);
		favboxdao = new FavBoxDaoImpl(this);// 收藏
		// Empties the cached favourites table before any fetch, so the favourites page starts with
		// no cached rows.
		favboxdao.execSql("delete from favbox", null);
		tab_num = 3;

		// 根据query_type查询相应短信
		query_type = getIntent().getIntExtra("query_type", 1);
		title = (TextView) this.findViewById(R.id.title);
		// Account type 3 viewing query_type 1 gets a fixed inbox title; otherwise the title comes
		// from a string array, where query_type 1 maps to index 0.
		if (ChmobileApplication.mUser.type == 3
				&& query_type == 1) {
			title.setText("老师来信");// 重命名收件箱名字
		} else {
			title.setText(this.getResources().getStringArray(R.array.jjhd_title)[query_type - 1]);
		}
		// 定义了控件，设置了监听器，初始化Tab之间的切换
		initview();
		// 设置viewpage
		InitViewPager();
		// 创建收件箱、发件箱、收藏的Adapter
		initlistview();
		// 启动asynctask 开始同步
		taskmanager.addTask((GetTask) new GetTask(0).execute());
		// The three startup loads are registered only with taskmanager and not stored in tasks[],
		// so onStop can still cancel them.
		taskmanager.addTask((GetTask) new GetTask(1).execute());
		if (tab_num == 3) {
			taskmanager.addTask((GetTask) new GetTask(2).execute());
		}

		Intent intent = getIntent();
		// With a curPage extra the pager jumps to that page, and one second later the toolbar
		// highlights button 1 and the sent box is reloaded.
		if (intent.hasExtra("curPage")) {
			int curPage = intent.getIntExtra("curPage", 0);
			mPager.setCurrentItem(curPage);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					toolbarrelativelayout.setbutton(1);
					getdata(1, false);
				}
			}, 1000);
		} else {
			mPager.setCurrentItem(0);
		}
	}

	private void initview() {
		newmsg_btn = (Button) this.findViewById(R.id.newmsg_btn);
		back_btn = (Button) this.findViewById(R.id.back_btn);
		revbox_btn = this.findViewById(R.id.revbox_btn);
		sendbox_btn = this.findViewById(R.id.sendbox_btn);
		favbox_btn = this.findViewById(R.id.favbox_btn);
		searchmsg_btn = (Button) this.findViewById(R.id.searchmsg_btn);
		tvDate = (TextView) findViewById(R.id.date);

		// Calendar months are zero-based, so indexes 0–8 become "01"–"09" with a leading zero; for
		// example, index 8 shows "-09" and index 9 shows "-10".
		if (yearMOnthOfRecv[1] < 9) {
			tvDate.setText(yearMOnthOfRecv[0] + "-0"
					+ (yearMOnthOfRecv[1] + 1));
		} else {
			tvDate.setText(yearMOnthOfRecv[0] + "-" + (yearMOnthOfRecv[1] + 1));
		}
		searchmsg_btn.setOnClickListener(this);
		newmsg_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		sendbox_btn.setOnClickListener(this);
		revbox_btn.setOnClickListener(this);
		favbox_btn.setOnClickListener(this);
		tvDate.setOnClickListener(this);
		toolbarrelativelayout = (ToolbarRelativeLayout) this
				.findViewById(R.id.toolbarrelativelayout);
		// When mUser.clazz is empty, the new-message and search buttons are hidden.
		if (ChmobileApplication.mUser.clazz.size() < 1) {
			newmsg_btn.setVisibility(View.GONE);
			searchmsg_btn.setVisibility(View.GONE);
		}
	}

	/** 设置viewpage */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// 给listViews赋界面值
		listViews = new ArrayList<View>();
		// Each page gets its own pull-to-refresh list and loading row, kept in a ViewHold stored
		// as the page view's tag for later lookup by index.
		for (int i = 0; i < tab_num; i++) {
			View view = mInflater.inflate(R.layout.pulltorefreshlist, null);
			footer[i] = mInflater.inflate(R.layout.simplelistview_footer, null);
			ViewHold viewhold = new ViewHold();
			viewhold.listview = (PullToRefreshListView) view
					.findViewById(R.id.list);
			viewhold.llloading = (LinearLayout) view
					.findViewById(R.id.llloading);
			view.setTag(viewhold);
			listViews.add(view);
		}

		mPager.setAdapter(new ListPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currIndex = position;
				// Only pages 0 and 1 have a month, so the date row is shown with that page's own
				// year and month; the favourites page hides the date row.
				if (currIndex < 2) {
					findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
					if (yearMOnthList.get(currIndex)[1] < 9) { // 小于10月
						tvDate.setText(yearMOnthList.get(currIndex)[0] + "-0"
								+ (yearMOnthList.get(currIndex)[1] + 1));
					} else {
						tvDate.setText(yearMOnthList.get(currIndex)[0] + "-"
								+ (yearMOnthList.get(currIndex)[1] + 1));
					}

				} else {
					findViewById(R.id.rl_date).setVisibility(View.GONE);
				}
				toolbarrelativelayout.setbutton(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** 创建公共的adapter 开始设置各listview的adapter */
	private void initlistview() {
		// 先设置recvlist
		recvadapter = new RecvBoxAdapter(this, listrecv);
		View view = listViews.get(0);
		ViewHold viewhold = (ViewHold) view.getTag();
		// The list's tag holds its page index, which onItemClick and the search button read back
		// to find out which box was used.
		viewhold.listview.getRefreshableView().setTag(0);
		viewhold.listview.getRefreshableView().setAdapter(recvadapter);
		viewhold.listview.getRefreshableView().setOnItemClickListener(this);
		viewhold.listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getdata(0, false);
					}
				});

		// 设置sendlist
		sendadapter = new SendBoxAdapter(this, listsend);
		View view1 = listViews.get(1);
		ViewHold viewhold1 = (ViewHold) view1.getTag();
		viewhold1.listview.getRefreshableView().setTag(1);
		viewhold1.listview.getRefreshableView().setAdapter(sendadapter);
		viewhold1.listview.getRefreshableView().setOnItemClickListener(this);
		viewhold1.listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getdata(1, false);
					}
				});

		favadapter = new FavBoxAdapter(this, listfav);
		View view2 = listViews.get(2);
		ViewHold viewhold2 = (ViewHold) view2.getTag();
		viewhold2.listview.getRefreshableView().setTag(2);
		// The footer is added before setAdapter, as older ListView versions require.
		viewhold2.listview.getRefreshableView().addFooterView(footer[2]);
		viewhold2.listview.getRefreshableView().setAdapter(favadapter);
		viewhold2.listview.getRefreshableView().setOnItemClickListener(this);
		viewhold2.listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull-down on favourites always reloads from the first page instead of
						// appending.
						isMore = false;
						getdata(2, false);
					}
				});

		if (favadapter.getCount() > 0) {
			setfootview(2, true);
		}
	}

	/**
	 * 获取不同的数据 index==0 获取接收的短信 index==1 获取发送短信 index==2 获取收藏短信
	 * isreflash 不影响任务的执行
	 */
	private void getdata(int tabindex, boolean isreflash) {
		// Cancels the previous task for this page only if it is still unfinished, then registers
		// the new one so onStop can cancel it too.
		if (tasks[tabindex] != null && !CleanUtil.isAsynctaskFinished(tasks[tabindex])) {
			tasks[tabindex].cancel(true);
		}

		tasks[tabindex] = new GetTask(tabindex, isreflash).execute();
		taskmanager.addTask((Observer) tasks[tabindex]);

	}

	/** 将msg_id相同的发送记录合并为一条，接收人以逗号连接 */
	public void mergeSendList(List<SendBox> listsend) {
		// Folds later entries that share a msg_id into the first one. For example, ids [5, 7, 5]
		// with receivers A, B, C become [5 with "A,C", 7 with B].
		if (listsend != null) {
			for (int i = 0; i < listsend.size(); i++) {
				StringBuffer receivers = new StringBuffer();
				receivers.append(listsend.get(i).receiver);
				long msgId = listsend.get(i).msg_id;
				for (int j = i + 1; j < listsend.size(); j++) {
					if (listsend.get(j).msg_id == msgId) {
						receivers.append("," + listsend.get(j).receiver);
						listsend.remove(j);
						listsend.get(i).receiver = receivers.toString();
						// Removing element j shifts the next element into slot j, so j is stepped
						// back to check that element as well.
						j--;
					}
				}
			}
		}
	}

	/**
	 * Fetches one page's data in the background and stores it in the local tables, then updates
	 * that page's adapter on the UI thread. It also listens to taskmanager so that a cancel-all
	 * broadcast stops it.
	 */
	private class GetTask extends AsyncTask<Void, Void, Boolean> implements
			Observer {

		private int tabindex = 0;
		private List<FavBox> fetchedFav;
		private boolean appendFav;

		public GetTask(int tab) {
			this.tabindex = tab;
		}

		/**
		 * isreflash is accepted but not kept; both constructors only record the page index.
		 */
		public GetTask(int tab, boolean isreflash) {
			this.tabindex = tab;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				long maxmsgid = 0;
				switch (tabindex) {
				case 0: // 获取接收的短信
					// Month parameter as year followed by the two-digit month; for example, month
					// index 2 gives the year followed by "03".
					listrecv = ChmobileApplication.client
							.getRecvBox(
									SmsTeacher.this,
									yearMOnthList.get(tabindex)[1] < 9 ? yearMOnthList
											.get(tabindex)[0] + "0"
											+ (yearMOnthList.get(tabindex)[1] + 1)
											: ""
													+ yearMOnthList
															.get(tabindex)[0]
													+ (yearMOnthList
															.get(tabindex)[1] + 1),
									query_type, maxmsgid);

					if (listrecv != null) {
						for (int i = 0; i < listrecv.size(); i++) {
							// Inserts rows in list order and stops at the first msg_id already
							// present in recvbox; the whole fetched list is still shown.
							if (recvboxdao
									.isExist(
											"select * from recvbox where msg_id=?",
											new String[] { String
													.valueOf(listrecv.get(i).msg_id) })) {
								break;
							}
							listrecv.get(i).accountId = accountid;
							listrecv.get(i).query_type = query_type;
							LogUtil.i("TAG",
									"senderid" + ":"
											+ listrecv.get(i).senderid);
							LogUtil.i("TAG",
									"sendername" + ":"
											+ listrecv.get(i).sendername);
							LogUtil.i("TAG",
									"student_id" + ":"
											+ listrecv.get(i).student_id);
							recvboxdao.insert(listrecv.get(i));
						}
						// A non-null but empty list still counts as success.
						return true;
					}
					return false;
				case 1: // 获取发送的短信
					listsend = ChmobileApplication.client
							.getSendBox(
									SmsTeacher.this,
									yearMOnthList.get(tabindex)[1] < 9 ? yearMOnthList
											.get(tabindex)[0] + "0"
											+ (yearMOnthList.get(tabindex)[1] + 1)
											: ""
													+ yearMOnthList
															.get(tabindex)[0]
													+ (yearMOnthList
															.get(tabindex)[1] + 1),
									query_type, maxmsgid);
					if (listsend != null) {
						for (int i = 0; i < listsend.size(); i++) {
							if(sendboxdao
									.isExist(
											"select * from sendbox where msg_id=?",
											new String[] { String
													.valueOf(listsend.get(i).msg_id) })){
									// On a duplicate msg_id the cache loop stops; a null list
									// breaks out of the switch and falls through to return false.
									break;
							}
							listsend.get(i).accountId = accountid;
							listsend.get(i).query_type = query_type;
							sendboxdao.insert(listsend.get(i));
						}
						return true;
					}
					break;
				case 2: // 获取收藏短信
					curTimeCountFav = 0;
					// For a "more" fetch the id of the adapter's first favourite is sent as
					// maxmsgid; otherwise the cached table is wiped and maxmsgid stays 0.
					if (isMore) {
						if (favadapter.favList.size() > 0) {
							maxmsgid = favadapter.favList.get(0).id;
						}
					} else {
						favboxdao.execSql("delete from favbox", null);
					}
					List<FavBox> listf = ChmobileApplication.client.getFavBox(
							SmsTeacher.this, 25, query_type, maxmsgid);
					if (listf != null) {
						curTimeCountFav = listf.size();
						if (curTimeCountFav > 0) {

							for (FavBox b : listf) {
								b.query_type = query_type;
								b.accountId = accountid;
							}
							// isMore is copied here so that onPostExecute appends or replaces
							// according to the state at fetch time, even if isMore changes
							// meanwhile.
							appendFav = isMore;
							fetchedFav = listf;
							favboxdao.insertList(listf);
						}
						// An empty page also succeeds, leaving curTimeCountFav at 0 so the footer
						// switches to "no more".
						return true;
					}
					break;
				default:
					break;
				}
			} catch (ClientException e) {
				SmsTeacher.this.doError(e);
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			// The inline loading row is shown only for "load more" fetches; pull-to-refresh has
			// its own indicator.
			if (isMore) {
				View view = listViews.get(tabindex);
				ViewHold viewhold = (ViewHold) view.getTag();
				viewhold.llloading.setVisibility(View.VISIBLE);
			}

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Leaves taskmanager first, so a later cancel-all does not reach a finished task.
			taskmanager.deleteObserver(this);
			if (result) {
				// 更新adapter
				switch (tabindex) {
				case 0:
					recvadapter.clear();
					recvadapter.addCommentList(listrecv);
					break;
				case 1:
					sendadapter.clear();
					sendadapter.addCommentList(listsend);
					break;
				case 2:
					// A page shorter than the request size of 25 means the server has nothing
					// further.
					if (curTimeCountFav < 25) {
						TextView tv = (TextView) footer[2]
								.findViewById(R.id.has_more);
						tv.setText("没有更多了");
					}
					if (fetchedFav != null) {
						// A fresh load replaces the list, while a "more" load appends to it.
						if (!appendFav) {
							listfav.clear();
						}
						listfav.addAll(fetchedFav);
					}
					favadapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else {
				AlertUtil.showText(SmsTeacher.this, "加载失败，检查网络后再试");
			}
			View view = listViews.get(tabindex);
			ViewHold viewhold = (ViewHold) view.getTag();
			viewhold.listview.getRefreshableView().setSelection(0);
			// Runs on both success and failure so the refresh spinner and loading row always stop.
			dofinish(tabindex);
			viewhold.listview.getRefreshableView().setSelection(0);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still leaves the observer list and resets the page's loading
			// indicators.
			taskmanager.deleteObserver(this);
			dofinish(tabindex);
			super.onCancelled();
		}

		@Override
		public void update(Observable observable, Object data) {

			// taskmanager always notifies with an Integer; only CANCLE_ALL is acted on, and only
			// while the task is running.
			int message = (Integer) data;
			switch (message) {
			case TaskManager.CANCLE_ALL:
				if (this.getStatus() == AsyncTask.Status.RUNNING) {

					this.cancel(true);
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Broadcasts a cancel to every registered GetTask.
	 */
	private class TaskManager extends Observable {
		public static final int CANCLE_ALL = 0;

		public void cancleAll() {

			// Observable ignores notifyObservers unless setChanged was called first.
			setChanged();
			notifyObservers(CANCLE_ALL);
		}

		public void addTask(Observer task) {
			this.addObserver(task);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date:
			new DatePickerDialog(SmsTeacher.this, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view,
								int year, int monthOfYear,
								int dayOfMonth) {

							GregorianCalendar g = new GregorianCalendar();
							int sysMonth = g.get(Calendar.MONTH) + 1;

							int sysYear = g.get(Calendar.YEAR);
							// Rejects any month after the current one; for example, a later month
							// of this year or any month of a later year shows the toast and keeps
							// the old month.
							if (year >= sysYear
									&& (year > sysYear || monthOfYear + 1 > sysMonth)) {
								Toast.makeText(SmsTeacher.this,
										"对不起，不能选择超过当前时间!",
										Toast.LENGTH_SHORT).show();
								return;
							}

							
							// The date row is visible only on pages 0 and 1, so currIndex selects
							// that page's month entry, which is then reloaded.
							yearMOnthList.get(currIndex)[0] = year;
							yearMOnthList.get(currIndex)[1] = monthOfYear;
							if (yearMOnthList.get(currIndex)[1] < 9) { // 小于10月
								tvDate.setText(yearMOnthList.get(currIndex)[0]
										+ "-0"
										+ (yearMOnthList.get(currIndex)[1] + 1));
							} else {
								tvDate.setText(yearMOnthList.get(currIndex)[0]
										+ "-"
										+ (yearMOnthList.get(currIndex)[1] + 1));
							}

							
							getdata(currIndex, true);

						}
					}, yearMOnthList.get(currIndex)[0],
					yearMOnthList.get(currIndex)[1], 1).show();
			break;
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.searchmsg_btn:
			View view = listViews.get(mPager.getCurrentItem());
			ViewHold viewhold = (ViewHold) view.getTag();
			// The page index stored as the list's tag is passed as smsbox_tag.
			int type = (Integer) viewhold.listview.getRefreshableView()
					.getTag();
			Intent searchin = new Intent(this, SmsSearchActivity.class);
			searchin.putExtra("smsbox_tag", type).putExtra("query_type",
					query_type);
			startActivity(searchin);
			break;
		case R.id.newmsg_btn:
			Intent newsms = new Intent(this, NewWriteSmsActivity.class);
			int sendType;
			// query_type 1 sends type 3 for account type 1 and type 1 otherwise; any other
			// query_type sends type 2.
			if (query_type == 1) {
				if (ChmobileApplication.mUser.type == 1) {
					sendType = 3;
				} else {
					sendType = 1;
				}
			} else {
				sendType = 2;
			}
			newsms.putExtra("send_type", sendType);
			startActivity(newsms);

			break;
		case R.id.revbox_btn:
			findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
			mPager.setCurrentItem(0);
			break;
		case R.id.sendbox_btn:
			findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
			mPager.setCurrentItem(1);
			break;
		case R.id.favbox_btn:
			// When SmsDetailActivity.isshare is set, opening favourites reloads them from the
			// first page.
			if (SmsDetailActivity.isshare) { // 分享刷新
				isMore = false;
				taskmanager.addTask((GetTask) new GetTask(2).execute()); // 刷新
				favadapter.notifyDataSetChanged();
			}
			findViewById(R.id.rl_date).setVisibility(View.GONE);
			mPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Formats the first day of a zero-based month at 00:01, padding single-digit months the same
	 * way as the date label.
	 */
	private String getStdTime(int year, int month) {
		if (month < 9) { // 小于10月
			return year + "-0" + (month + 1) + "-01 00:01";
		} else {
			return year + "-" + (month + 1) + "-01 00:01";
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int tag = (Integer) parent.getTag();
		Intent intent = new Intent(this, SmsDetailActivity.class);
		intent.putExtra("msg_type", tag + 1);
		intent.putExtra("sms_type", 1);
		// The clicked position is shifted down by one, so position 0 never maps to an item.
		int realPositoin = position - 1;
		String timestamp;
		switch (tag) {
		case 0: // 接收列表
			// A position one past the last item is the row after the list; it loads older messages
			// from the local table, starting at the last shown item's timestamp, or at the current
			// time if the list is empty.
			if (realPositoin == recvadapter.getCount()) {
				if (realPositoin == 0) {
					timestamp = DateFormatUtil.format4(new Date());
				} else {
					RecvBox recv = (RecvBox) recvadapter.getItem(recvadapter
							.getCount() - 1);
					timestamp = recv.timestamp;
				}

				List<RecvBox> listrecv = recvboxdao.recvlistquerylastmonth(
						query_type, accountid, timestamp);
				if (listrecv == null || listrecv.size() == 0) {
					AlertUtil.showText(this, R.string.nomore);
				} else {
					recvadapter.addCommentList(listrecv);
				}

			} else {
				intent.putExtra("sms_detail",
						(RecvBox) recvadapter.getItem(realPositoin));
				startActivity(intent);
			}

			break;
		case 1: // 发送列表
			if (realPositoin == sendadapter.getCount()) {
				if (realPositoin == 0) {
					timestamp = DateFormatUtil.format4(new Date());
				} else {
					SendBox send = (SendBox) sendadapter.getItem(sendadapter
							.getCount() - 1);
					timestamp = send.timestamp;
				}

				List<SendBox> listsend = sendboxdao.sendlistquerylastmonth(
						query_type, accountid, timestamp);
				if (listsend == null || listsend.size() == 0) {
					AlertUtil.showText(this, R.string.nomore);
				} else {
					sendadapter.addCommentList(listsend);
				}

			} else {
				intent.putExtra("sms_detail",
						(SendBox) sendadapter.getItem(realPositoin));
				startActivity(intent);
			}

			break;
		case 2: // 收藏列表
			// The row after the last favourite is the "load more" footer, which appends the next
			// page.
			if (realPositoin == favadapter.getCount()) {
				isMore = true;
				getdata(2, true);
			} else {
				intent.putExtra("sms_detail",
						(FavBox) favadapter.getItem(realPositoin));
				startActivity(intent);
			}

			break;
		}

	}

	/**
	 * Ends the pull-to-refresh state and hides the inline loading row for the given page.
	 */
	private void dofinish(int tabindex) {
		View view = listViews.get(tabindex);
		ViewHold viewhold = (ViewHold) view.getTag();
		viewhold.listview.onRefreshComplete();
		viewhold.llloading.setVisibility(View.GONE);
	}

	/**
	 * Kept as the tag of each page view so the list and loading row can be found by page index.
	 */
	private class ViewHold {
		public PullToRefreshListView listview;
		public LinearLayout llloading;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every task still registered, so no result is delivered after the activity stops.
		taskmanager.cancleAll();
	}

	// 删除收藏
	private AdapterView.OnItemLongClickListener msgItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 gives -1 and opens no dialog.
			delPos = position - 1;
			if (delPos != -1) {
				AppUtils.showAlertDialog(SmsTeacher.this, "删除提示", "确定删除？","删除", listener);
			}
			return true;
		}

		private OnPosAndNegButtonClickListener listener = new OnPosAndNegButtonClickListener() {

			@Override
			public void onPosButtonClick() {
				// Starts the server delete and, at the same time, reloads favourites from the
				// first page.
				new DeldeteFavTask(listfav.get(delPos).msg_id).execute();
				favadapter.notifyDataSetChanged(); // 刷新adapter
				isMore = false;
				getdata(2, true); // 刷新
			}

			@Override
			public void onNegButtonClick() {
			}
		};

	};

	/**
	 * Asks the client to remove one favourite by msg_id and shows a success or failure toast; a
	 * ClientException counts as failure.
	 */
	public class DeldeteFavTask extends AsyncTask<Void, Void, Boolean> {
		private long msg_id = 0;

		public DeldeteFavTask(long msg_id) {
			this.msg_id = msg_id;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = false;
			try {
				ret = ChmobileApplication.client.deleteFavBox(SmsTeacher.this,
						msg_id);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				favadapter.notifyDataSetChanged();
				AlertUtil.showText(SmsTeacher.this, "取消收藏成功！");
			} else {
				AlertUtil.showText(SmsTeacher.this, "取消收藏失败！");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Shows or hides a page's footer; it is removed before being added so it is never attached
	 * twice.
	 */
	private void setfootview(int index, boolean need) {
		ViewHold viewhold = (ViewHold) listViews.get(index).getTag();
		if (need) {
			viewhold.listview.getRefreshableView()
					.removeFooterView(footer[index]);
			viewhold.listview.getRefreshableView().addFooterView(footer[index]);
		} else {
			viewhold.listview.getRefreshableView()
					.removeFooterView(footer[index]);

		}
	}
}
