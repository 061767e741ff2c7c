/*
 * Shows the logged-in account's contacts grouped by school in an expandable list, with one group
 * per school. Schools are read from the database, then each school gets a SchoolContactLoader that
 * queries its contacts off the main thread, followed by a QuickMapBuilder that maps each category
 * label to the first position where it appears. Both paths end by sending message 1 to handler,
 * which counts finished schools and refreshes the adapter once all have reported. The alphabet bar
 * uses those maps to jump inside the currently expanded group.
 */
package com.ralsarex.mobile72.js.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.common.log.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.adapter.SchoolContactAdapter;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.SchoolData;
import com.ralsarex.mobile72.js.data.http.ApplyFriendBean;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastHelper;
import com.ralsarex.mobile72.js.widget.QuickAlphabeticBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolContactActivity extends BaseActivity {

	private static final String TAG = SchoolContactActivity.class.getSimpleName();
	private ExpandableListView listView;
	private SchoolContactAdapter adapter;
	private List<ApplyFriendBean> applyFriends;
	private final int defaultMode = 1;
	private TextView emptyView;
	private QuickAlphabeticBar qbsc;

	private Map<String, HashMap<String, Integer>> quickIndexMap = new HashMap<String, HashMap<String, Integer>>();
	private List<SchoolData> schoolList = new ArrayList<SchoolData>();
	/**
	 * Read once when the activity object is constructed; if it is null, loadSchoolContacts stops
	 * without loading anything.
	 */
	private AccountData accountData = getDefaultAccount();
	/**
	 * Index of the open group, kept in step by the expand listener and read by the alphabet bar.
	 */
	private int expandedGroup = 0;

	/**
	 * schoolList is the same list given to the adapter in onCreate, so adding to it here changes
	 * what the adapter will show after notifyDataSetChanged. With no schools, a toast is shown and
	 * no loader runs, so handler never refreshes the list.
	 */
	private void loadSchoolContacts(boolean showProgress) {
		if (showProgress) {
			DialogUtil.showProgress("", this, true);
		}
		if (accountData == null) {
			DialogUtil.dismissProgress();
			return;
		}
		try {
			List<SchoolData> list = getDbManager().getSchoolDataDao().queryBuilder().query();

			schoolList.addAll(list);
			if (schoolList.size() > 0) {
				for (SchoolData school : schoolList) {
					Logger.info("--->for school " + school.getSchoolName());
					new SchoolContactLoader(accountData.getLoginname(), school).execute();
				}
			} else {
				ToastHelper.showToast(this, R.string.noschool);
				DialogUtil.dismissProgress();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			DialogUtil.dismissProgress();
		}
	}

	/**
	 * Loads one school's contacts in the background and chains to QuickMapBuilder, or reports an
	 * empty school straight to handler, so every school sends exactly one completion message.
	 */
	private class SchoolContactLoader extends AsyncTask<Void, Integer, List<Contact>> {

		String loginName;
		SchoolData school;
		String schoolName;

		public SchoolContactLoader(String loginName, SchoolData school) {
			this.loginName = loginName;
			this.school = school;
			if (school != null) {
				schoolName = school.getSchoolName();
			}

			Logger.info("--->GetSchoolContact schName " + schoolName);
		}

		@Override
		protected List<Contact> doInBackground(Void... params) {
			Logger.info("--->get school " + schoolName + " contact..");
			List<Contact> contacts = new ArrayList<Contact>();
			try {
				QueryBuilder<Contact, Integer> queryBuilder = getDbManager().getContactDao().queryBuilder();
				// Contacts for this login with usertype "2" in this school, sorted by sortKey
				// ascending.
				queryBuilder.orderBy("sortKey", true)
						.where()
						.eq("loginName", loginName)
						.and()
						.eq("usertype", "2")
						.and()
						.eq("schoolName", schoolName);
				contacts = queryBuilder.query();
				if (contacts == null) {
					return contacts;
				}

				// Moves every contact labelled "#" to the end while keeping their relative order;
				// for labels A, #, B, # the result is A, B, #, #.
				if (contacts.size() > 0) {
					List<Contact> temp = null;
					for (Contact c : contacts) {
						if (c.getCategoryLabel().equals("#")) {
							if (temp == null) {
								temp = new ArrayList<Contact>();
							}
							temp.add(c);
						}
					}
					if (temp != null) {
						for (Contact c : temp) {
							contacts.remove(c);
							contacts.add(c);
						}
					}
				}
				return contacts;
			} catch (SQLException e) {
				e.printStackTrace();
				return contacts;
			}
		}

		@Override
		protected void onPostExecute(List<Contact> result) {
			// Both branches end with message 1 to handler: here through onQuickMapReady, otherwise
			// directly.
			if (result != null && result.size() > 0 && school != null) {
				school.setSchContact(result);
				new QuickMapBuilder(schoolName).execute(school.getSchContact());
			} else {
				Logger.warn("---> school has no contact!");
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Builds the label-to-position map for one school's sorted contacts.
	 */
	private class QuickMapBuilder extends AsyncTask<List<Contact>, Integer, HashMap<String, Integer>> {

		private String schoolName;

		public QuickMapBuilder(String schoolName) {
			this.schoolName = schoolName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, Integer> doInBackground(List<Contact>... params) {
			List<Contact> contacts = params[0];
			HashMap<String, Integer> currentQuickMap = new HashMap<String, Integer>();
			Logger.info("RemakeQuickMap, contact len=" + contacts.size() + " SCHOOL NAME=" + schoolName);
			// Records the index where each run of equal labels starts; labels A, A, B, C, C, #
			// give A=0, B=2, C=3, #=5. If a label reappears later, put replaces the earlier index.
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = contacts.get(i);
				Contact preContact = i > 0 ? contacts.get(i - 1) : null;
				if (i == 0 || (preContact != null && !preContact.getCategoryLabel().equals(contact.getCategoryLabel()))) {
					currentQuickMap.put(contact.getCategoryLabel(), i);
				}
			}

			return currentQuickMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Integer> result) {
			onQuickMapReady(result);
		}

		/**
		 * 新建constacts快速索引map ready, 进行回调
		 *
		 * @param result
		 */
		protected void onQuickMapReady(HashMap<String, Integer> result) {
			if (quickIndexMap == null) {
				quickIndexMap = new HashMap<String, HashMap<String, Integer>>();
			}
			// Keyed by school name, so two schools with the same name share one entry.
			quickIndexMap.put(schoolName, result);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schcontact);
		setTitleText("校园通讯录");
		setSubtitle(pageUrl);
		RelativeLayout rl = null;
		//Back button 
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl = (RelativeLayout) findViewById(R.id.search_btn);
		rl.setVisibility(View.VISIBLE);
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalSearchResultActivity.start(context, 2);
			}

		});

		applyFriends = new ArrayList<ApplyFriendBean>();
		listView = (ExpandableListView) findViewById(android.R.id.list);

		listView.setGroupIndicator(null);

		// The adapter receives schoolList itself, which is still empty here and is filled by
		// loadSchoolContacts.
		adapter = new SchoolContactAdapter(this, imageLoader, schoolList);
		listView.setAdapter(adapter);
		listView.setDivider(null);

		emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setText("查无数据");

		// Collapsing every other group keeps at most one school open, which is the only group the
		// alphabet bar can scroll.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupNum) {
				expandedGroup = groupNum;
				// 使得他们的子节点全部是不展开的
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupNum != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.info("onItemClick, arg2=" + position + "　arg3＝" + id);
			}
		});

		qbsc = (QuickAlphabeticBar) findViewById(R.id.qbSchcontacts);

		qbsc.setOnItemClickListener(new QuickAlphabeticBar.OnLetterSelectedListener() {

			// Jumps to the first child with the chosen label in the expanded school; if the school
			// has no map yet or the label is absent, it goes to child 0.
			@Override
			public void onLetterSelected(String s) {
				StatisticsLogger.getInstance(SchoolContactActivity.this).logClick("NSALFirstCharBtn",s,"","","");
				if (listView.isGroupExpanded(expandedGroup)) {
					if (expandedGroup >= 0 && expandedGroup < schoolList.size()) {
						int position = 0;
						String schoolName = schoolList.get(expandedGroup).getSchoolName();
						if (quickIndexMap.containsKey(schoolName) && quickIndexMap.get(schoolName).containsKey(s)) {
							position = quickIndexMap.get(schoolName).get(s);
						}
						listView.setSelectedChild(expandedGroup, position, true);
					} else {
						Logger.debug("invalid expand pos!!");
					}
				} else {
					Logger.info("---> no group expand!");
				}
			}
		});

		// Called last so the listeners and adapter above exist before any loader can report back.
		loadSchoolContacts(true);
	}

	/**
	 * Handles every loader's completion; the list is refreshed only when loadedCount equals the
	 * number of schools, then either the empty view is shown or the first school is opened.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgress();
			if (1 == msg.what) {
				// new quick map created
				loadedCount++;
			}
			if (loadedCount == schoolList.size()) { // All school has loaded.
				adapter.notifyDataSetChanged();
				if (adapter.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);

					listView.expandGroup(0);
					expandedGroup = 0;
				}
			}
		};
	};
	private long loadedCount = 0;

	private String pageUrl = "NewSchoolAddressListViewController";

	@Override
	protected void loadData() {
		if (pageLog == null) {
			pageLog = new PageLog();
		}
		// "G" when logged in, "R" otherwise; the source page is taken from the extras when
		// keyPageUrl is present, else from PageStackManager.
		pageLog.userType = isLoggedIn() ? "G" : "R";
		String keyPageUrl = getIntent().getStringExtra("keyPageUrl");
		if (TextUtils.isEmpty(keyPageUrl)) {
			pageLog.sourceUrl = PageStackManager.getInstance().currentPageUrl();
			pageLog.sourceTitle = PageStackManager.getInstance().currentPageTitle();
		} else {
			pageLog.sourceUrl = getIntent().getStringExtra("keyPageUrl");
			pageLog.sourceTitle = getIntent().getStringExtra("keyPageTitle");
		}
		pageLog.pageUrl = pageUrl;
		pageLog.pageTitle = getTitleText();
		pageLog.enterTime = TimeUtils.currentTime();
		pageLog.pageK1 = "";
		pageLog.pageK2 = "";
		StatisticsLogger.getInstance(this).logPage(pageLog);
	}

	@Override
	protected void releaseResources() {
		if (pageLog != null) {
			pageLog.leaveTime = TimeUtils.currentTime();
			StatisticsLogger.getInstance(this).updatePageLeave(pageLog);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels requests in the application queue tagged with this class's simple name.
		TApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}
}
