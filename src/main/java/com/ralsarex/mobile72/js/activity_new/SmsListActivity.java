/*
 * Shows either one month of an account's inbox or sent messages, or pages of favorites, in a
 * pull-to-refresh list. The "msg_type" extra (1, 2 or 3) picks the box and "sms_type" picks the
 * query type. Each load runs a GetTask that fetches rows from ChmobileApplication.client, stores
 * new rows through the matching DAO, then refills the adapter on the UI thread. Pull-to-refresh,
 * month picking and tapping the favorites footer all go through getListData. Running tasks
 * register with a TaskManager observable so that onDestroy can cancel them all, and tapping a row
 * opens SmsDetailActivity.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.FavBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.RecvBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.SendBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SmsListActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {
	/**
	 * Page size asked of the server for favorites; a page with fewer than 10 rows ends the paging
	 * in onPostExecute.
	 */
	private final int FAVBOXLIMIT = 10;
	/**
	 * Indexed by msgType - 1, so msgType must be 1, 2 or 3 before setDateTitle runs.
	 */
	private final String titles[] = { "收件箱", "已发送", "收藏夹" };
	private ListView listView;
	private TextView tvTitle;
	private Button btnBack, btnSelectMonth;
	private RecvBoxAdapter recvadapter;
	private SendBoxAdapter sendadapter;
	private FavBoxAdapter favadapter;

	private int smsType;
	private int msgType;
	/**
	 * Points at whichever of the three adapters initParmas built; stays null when msgType is not 1
	 * to 3.
	 */
	private BaseAdapter adapter;

	private long accountid = 0;
	/**
	 * Index 0 holds the year and index 1 the zero-based month, from Calendar or the date picker;
	 * together they pick the month that is fetched.
	 */
	private int[] yearMOnth = new int[2];

	private List<FavBox> listfav;
	private List<RecvBox> listrecv;
	private List<SendBox> listsend;

	private RecvBoxDaoImpl recvboxdao;
	private SendBoxDaoImpl sendboxdao;
	private FavBoxDaoImpl favboxdao;

	private PullToRefreshListView pullToRefreshListView;
	CustomerDatePickerDialog mDialog;
	private boolean isOnListRefreshing;
	/**
	 * Each GetTask observes this, and onDestroy notifies it to cancel every task still running.
	 */
	private TaskManager taskmanager = new TaskManager();
	private View footerView;
	/**
	 * The most recent load, which getListData cancels before it starts another.
	 */
	private AsyncTask<?, ?, ?> task;
	/**
	 * Row count of the last favorites page, written in doInBackground and read in onPostExecute.
	 */
	private int curTimeCountFav = 0;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_sms_list);
	}

	@Override
	protected void initParmas() {

		// Both extras default to 0, and with 0 every adapter and DAO stays null.
		smsType = getIntent().getIntExtra("sms_type", 0);
		msgType = getIntent().getIntExtra("msg_type", 0);
		accountid = ChmobileApplication.mUser.id;
		yearMOnth[0] = Calendar.getInstance().get(Calendar.YEAR);
		yearMOnth[1] = Calendar.getInstance().get(Calendar.MONTH);
		switch (msgType) {
		case 1://收件箱
			recvboxdao = new RecvBoxDaoImpl(this);
			listrecv = new ArrayList<RecvBox>();
			recvadapter = new RecvBoxAdapter(context, listrecv);
			adapter = recvadapter;
			break;
		case 2://已发送
			sendboxdao = new SendBoxDaoImpl(this);
			listsend = new ArrayList<SendBox>();
			sendadapter = new SendBoxAdapter(context, listsend);
			adapter = sendadapter;
			break;
		case 3://收藏夹
			favboxdao = new FavBoxDaoImpl(this);
			listfav = new ArrayList<FavBox>();
			// The local favorites table is emptied on open, so it only holds pages fetched on this
			// screen.
			favboxdao.execSql("delete from favbox", null);
			favadapter = new FavBoxAdapter(context, listfav);
			adapter = favadapter;
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		footerView = LayoutInflater.from(context).inflate(R.layout.simplelistview_footer, null);
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (Button) findViewById(R.id.back);
		btnSelectMonth = (Button) findViewById(R.id.date_select);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
		listView = pullToRefreshListView.getRefreshableView();

	}

	@Override
	protected void setView() {

		setDateTitle();
		btnBack.setOnClickListener(this);
		btnSelectMonth.setOnClickListener(this);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		// Favorites are not grouped by month, so the month button is hidden and a footer row
		// serves as the load-more trigger.
		if (msgType == 3) {
			btnSelectMonth.setVisibility(View.INVISIBLE);
			listView.addFooterView(footerView);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void setDateTitle() {
		if (msgType == 3) {
			tvTitle.setText(titles[msgType - 1]);
		} else {
			// The month index is zero-based, so indexes 0 to 8 get a leading zero: index 2 shows
			// "-03" and index 10 shows "-11".
			if (yearMOnth[1] < 9) {
				tvTitle.setText(titles[msgType - 1] + "-0" + (yearMOnth[1] + 1));
			} else {
				tvTitle.setText(titles[msgType - 1] + "-" + (yearMOnth[1] + 1));
			}
		}
	}

	@Override
	protected void getData() {
		task = new GetTask(false).execute();
		taskmanager.addTask((Observer) task);
	}

	/**
	 * isMore true appends the next favorites page; false reloads from the start.
	 */
	private void getListData(boolean isMore) {
		// Only one load runs at a time: a task that CleanUtil reports unfinished is cancelled
		// before the new one starts.
		if (!CleanUtil.isAsynctaskFinished(task)) {
			task.cancel(true);
		}
		task = new GetTask(isMore).execute();
		taskmanager.addTask((Observer) task);
	}

	private class GetTask extends AsyncTask<Void, Void, Boolean> implements Observer {

		private boolean isMore = true;
		private List<FavBox> favResult;

		public GetTask(boolean isMore) {
			super();
			this.isMore = isMore;
		}

		@Override
		protected Boolean doInBackground(Void... argc) {

			try {
				// Stays 0 for inbox and sent; for favorites it becomes the id the server uses as
				// the paging anchor.
				long maxmsgid = 0;
				switch (msgType) {
				// The month argument is the year followed by a two-digit month, so month index 8
				// of year Y becomes Y then "09".
				case 1://收件箱
					// 从服务器拉取，存储到数据库
					listrecv = ChmobileApplication.client.getRecvBox(context, yearMOnth[1] < 9 ? yearMOnth[0] + "0" + (yearMOnth[1] + 1) : "" + yearMOnth[0] + (yearMOnth[1] + 1), smsType, maxmsgid);
					// Fetched rows are stored in order up to the first msg_id already in recvbox;
					// that row and all later ones are not inserted, though the whole fetched list
					// is still shown.
					if (listrecv != null) {
						for (int i = 0; i < listrecv.size(); i++) {
							if (recvboxdao.isExist("select * from recvbox where msg_id=?", new String[] { listrecv.get(i).msg_id + "" })) {
								break;
							} else {
								listrecv.get(i).accountId = accountid;
								listrecv.get(i).query_type = smsType;
								recvboxdao.insert(listrecv.get(i));
							}
						}
						return true;
					}
					break;
				case 2://已发送
					// 从服务器拉取，存储到数据库
					listsend = ChmobileApplication.client.getSendBox(context, yearMOnth[1] < 9 ? yearMOnth[0] + "0" + (yearMOnth[1] + 1) : "" + yearMOnth[0] + (yearMOnth[1] + 1), smsType, maxmsgid);
					if (listsend != null) {
						for (int i = 0; i < listsend.size(); i++) {
							// Same rule as the inbox: inserting stops at the first msg_id already
							// stored.
							if (sendboxdao.isExist("select * from sendbox where msg_id=?", new String[] { listsend.get(i).msg_id + "" })) {
								break;
							} else {
								listsend.get(i).accountId = accountid;
								listsend.get(i).query_type = smsType;
								sendboxdao.insert(listsend.get(i));
							}
						}
						return true;
					}
					break;
				case 3://收藏夹
					curTimeCountFav = 0;
					// Loading more anchors on the id of the adapter's first favorite, while a
					// fresh load empties the local table instead.
					if (isMore) {
						if (favadapter.favList.size() > 0) {
							maxmsgid = favadapter.favList.get(0).id;
						}
					} else {
						favboxdao.execSql("delete from favbox", null);
					}
					// A null result means failure; an empty list still returns true and leaves
					// favResult null.
					List<FavBox> listf = ChmobileApplication.client.getFavBox(context, FAVBOXLIMIT, smsType, maxmsgid);
					if (listf != null) {
						curTimeCountFav = listf.size();
						if (curTimeCountFav > 0) {
							for (FavBox b : listf) {
								b.query_type = smsType;
								b.accountId = accountid;
							}
							favResult = listf;
							favboxdao.insertList(listf);
						}
						return true;
					}
					break;
				default:
					break;
				}

			} catch (ClientException e) {
				// A ClientException goes to doError and any other exception is only printed; both
				// fall through to false, which shows the failure toast.
				doError(e);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			// A load started by pull-to-refresh skips the progress dialog.
			if (isMore) {
				mProgressDialog.setMessage("正在加载更多...");
				mProgressDialog.show();
			} else {
				if (!isOnListRefreshing) {
					mProgressDialog.setMessage("正在加载...");
					mProgressDialog.show();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog, the observer registration and the refresh state are cleared whether or
			// not the load succeeded.
			onfinish();

			if (result) {
				switch (msgType) {
				case 1://收件箱
					// Inbox and sent replace their rows with the whole fetched list, including
					// rows the database loop did not insert.
					recvadapter.clear();
					recvadapter.addCommentList(listrecv);
					break;
				case 2://已发送
					sendadapter.clear();
					sendadapter.addCommentList(listsend);
					break;
				case 3://收藏夹
					// Fewer than 10 rows means there is no further page; later loads do not reset
					// the footer text.
					if (curTimeCountFav < 10) {
						((TextView)footerView.findViewById(R.id.has_more)).setText("没有更多了");
					}
					// The favorite rows fetched in doInBackground are added to listfav here.
					if (favResult != null) {
						if (!isMore) {
							listfav.clear();
						}
						listfav.addAll(favResult);
					}
					favadapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else {
				AlertUtil.showText(context, "加载失败，检查网络后再试");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so it must unregister from taskmanager
			// here.
			taskmanager.deleteObserver(this);
			super.onCancelled();
		}

		/**
		 * Used by the finish path, and also unregisters the task from taskmanager.
		 */
		private void onfinish() {
			mProgressDialog.dismiss();
			taskmanager.deleteObserver(this);
			if (isOnListRefreshing) {
				pullToRefreshListView.onRefreshComplete();
				isOnListRefreshing = false;
			}
		}

		@Override
		public void update(Observable observable, Object data) {
			// Only the CANCLE_ALL signal cancels the task, and only while it is still running.
			if (((Integer) data) == TaskManager.CANCLE_ALL && getStatus() == Status.RUNNING) {
				cancel(true);
			}
		}
	}

	/**
	 * Folds entries that share a msg_id into the first one and joins their receivers with commas,
	 * in place: [A id 1, B id 2, C id 1] becomes [A with receivers "a,c" id 1, B id 2].
	 */
	public void mergeSendList(List<SendBox> listsend) {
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
						// Removing an entry shifts later items left, so j steps back to recheck
						// the same index.
						j = j - 1;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			Intent searchin = new Intent(context, SmsSearchActivity.class);
			// smsbox_tag is 0, 1 or 2, the same index used for titles.
			searchin.putExtra("smsbox_tag", msgType - 1).putExtra("query_type", smsType);
			startActivity(searchin);
			break;
		case R.id.date_select:
			// Only the year and month of the picked date are kept, and that month is reloaded from
			// scratch.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					yearMOnth[0] = year;
					yearMOnth[1] = monthOfYear;
					setDateTitle();
					getListData(false);
				}
			}, yearMOnth[0], yearMOnth[1], 1).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Searches the view tree depth-first for the first DatePicker; returns null when group is null
	 * or contains none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, SmsDetailActivity.class);
		intent.putExtra("sms_type", smsType).putExtra("msg_type", msgType);
		// Positions are shifted down by one before indexing the adapter, so an i equal to the item
		// count is the row past the last item.
		int i = position - 1;
		switch (msgType) {
		case 1://收件箱
			if (i == recvadapter.getCount()) {
				String timestamp = "";
				// With an empty list the current time is the anchor; otherwise the anchor is the
				// last item's timestamp.
				if (i == 0) {
					// 第一次加载
					timestamp = DateFormatUtil.format4(new Date());
				} else {
					RecvBox recv = (RecvBox) recvadapter.getItem(recvadapter.getCount() - 1);
					timestamp = recv.timestamp;
				}
				// 查询上个月的数据
				List<RecvBox> listrecv = recvboxdao.recvlistquerylastmonth(smsType, accountid, timestamp);
				// Older rows come from the local database, not the server, and are appended after
				// the current ones.
				if (listrecv == null || listrecv.size() == 0) {
					AlertUtil.showText(context, R.string.nomore);
				} else {
					recvadapter.addCommentList(listrecv);
				}
			} else {
				intent.putExtra("sms_detail", (RecvBox) recvadapter.getItem(i));
				startActivity(intent);
			}
			break;
		case 2://已发送
			if (i == sendadapter.getCount()) {
				String timestamp = "";
				if (i == 0) {
					// 第一次加载
					timestamp = DateFormatUtil.format4(new Date());
				} else {
					SendBox send = (SendBox) sendadapter.getItem(sendadapter.getCount() - 1);
					timestamp = send.timestamp;
				}
				// 查询上个月的数据
				List<SendBox> listsend = sendboxdao.sendlistquerylastmonth(smsType, accountid, timestamp);
				if (listsend == null || listsend.size() == 0) {
					AlertUtil.showText(context, R.string.nomore);
				} else {
					sendadapter.addCommentList(listsend);
				}
			} else {
				intent.putExtra("sms_detail", (SendBox) sendadapter.getItem(i));
				startActivity(intent);
			}
			break;
		case 3://收藏夹
			// The row past the last favorite loads the next server page.
			if (i == favadapter.getCount()) {

				getListData(true);
			} else {
				intent.putExtra("sms_detail", (FavBox) favadapter.getItem(i));
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Notifies every registered GetTask to cancel itself.
		taskmanager.cancleAll();
	}

	/**
	 * Retitles the dialog with the year and the one-based month whenever the picker moves.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			mDialog.setTitle(year + "年" + (month + 1) + "月");
		}

	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		public void onRefresh() {
			// Set before the load so that onPreExecute skips the dialog and onfinish calls
			// onRefreshComplete.
			isOnListRefreshing = true;
			getListData(false);
		}
	};

	/**
	 * Observable whose observers are GetTask instances; without setChanged, notifyObservers would
	 * reach none of them.
	 */
	private static class TaskManager extends Observable {
		public static final int CANCLE_ALL = 0;

		public void cancleAll() {
			setChanged();
			notifyObservers(CANCLE_ALL);
		}

		public void addTask(Observer task) {
			this.addObserver(task);
		}
	}
}
