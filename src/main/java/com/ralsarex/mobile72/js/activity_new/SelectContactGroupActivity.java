/*
 * Lists the current account's contact groups so the user can pick groups or single contacts, and
 * returns the chosen remote ids and a short name string to the caller. GetInitDataTask loads
 * groups from the application cache, then the local database, then the server. Pull-to-refresh
 * (RefreshTask) always asks the server. Server results are written to the database and cached per
 * groupType. Tapping a group loads its users into ChmobileApplication.tmpUserList and opens
 * SelectContactorActivity, whose result marks that group's selection in the adapter. Choices are
 * shared through static fields of ChmobileApplication, which are cleared on entry and after a
 * successful refresh.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.BaseSearchAdapter;
import com.ralsarex.mobile72.js.activity.adapter.V2GroupAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactGroupActivity extends BaseActivity2 {
	
	private final String TAG = SelectContactGroupActivity.class.getSimpleName();
	
	/**
	 * Request code for SelectContactorActivity; onActivityResult acts only on this code with
	 * RESULT_OK.
	 */
	public static final int REQUEST_GET_CONTACTOR = 1;
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private GroupDaoImpl groupDaoImpl;
	/**
	 * Groups currently shown; after loading, its indices match adapter.listData, so positions from
	 * the list index straight into it.
	 */
	private List<Group> group;
	
	private V2GroupAdapter adapter;
	private BaseSearchAdapter searchAdapter;
	
	private EditText etSearch;
	private Button btnCancel;
	
	/**
	 * 2 when send_type is 2, otherwise 1; it picks the cache field, the database rows and the
	 * server query.
	 */
	private int groupType; 
	
	/**
	 * Read from the intent with a default of true. When false, the select-all row is hidden,
	 * checkboxes are off, and getContactorNames takes the single-contact path.
	 */
	public static boolean multiSelectable;
	
	/**
	 * isSelectAllInSearch toggles only the filtered rows and is reset each time search mode is
	 * entered.
	 */
	private boolean isSearchMode,isSelectAll, isSelectAllInSearch;
	private long accountId;
	private int sendType;
	/**
	 * Original (unfiltered) index of the last group opened; -1 until a row is tapped.
	 */
	private int selectGroupIndex = -1;

	/**
	 * Latest background task; a refresh starts only once it has finished, and onDestroy cancels
	 * it.
	 */
	private AsyncTask<?, ?, ?> task;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_select_group);
	}

	@Override
	protected void initParmas() {
		// Clears static selections so choices from an earlier visit do not count toward the OK
		// check or the returned ids.
		cleanSendToIds();
		accountId = ChmobileApplication.mUser.id;
		sendType = getIntent().getIntExtra("send_type", 0);
		multiSelectable = getIntent().getBooleanExtra("multi_selectable", true);
		
		if (sendType == 2) {
			groupType = 2;
		} else {
			groupType = 1;
		}
		groupDaoImpl = new GroupDaoImpl(context);
	}

	private void cleanSendToIds() {
		ChmobileApplication.choosedSenderIds.clear();
		ChmobileApplication.tmpUserList.clear();
	}

	@Override
	protected void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
		listView = pullToRefreshListView.getRefreshableView();
		etSearch = (EditText) findViewById(R.id.content);
		btnCancel = (Button) findViewById(R.id.cancel);
	}

	@Override
	protected void setView() {
		if(!multiSelectable){
			findViewById(R.id.rl_select_all).setVisibility(View.GONE);
		}else{
			findViewById(R.id.btn_select_all).setOnClickListener(this);
		}
		// The search field is also a click target; tapping it enters search mode.
		AppUtils.setOnClickForViews(this, new int[]{R.id.back,R.id.cancel,R.id.ok,R.id.content}, this);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		adapter = new V2GroupAdapter(context,this);
		if(!multiSelectable){
			adapter.setCheckbox(false);
		}
		// The search adapter wraps the main adapter, so filtered rows reuse its views and
		// selection state.
		searchAdapter = new BaseSearchAdapter(adapter);
		searchAdapter.setOnSearchListener(onSearchListener);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listItemListener);
		etSearch.addTextChangedListener(textWatcher);
	}

	@Override
	protected void getData() {
		// 获取联系人分组
		task = new GetInitDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			// OK is refused only when there are no single contacts and no selected groups.
			if (ChmobileApplication.choosedSenderIds.size() + adapter.getSelectInfosSize() == 0) {
				AlertUtil.showText(context, "您未选择任何联系人");
				break;
			}
			// Names are built from the selection before addContactorToSender runs; num and ids are
			// read after it.
			String names = getContactorNames();
			adapter.addContactorToSender();
			String ids = "";
			int num = ChmobileApplication.choosedSenderIds.size();
			if (num > 0) {
				for (Long id : ChmobileApplication.choosedSenderIds) {
					// Ids are joined with a trailing comma that is trimmed below. For example, ids
					// 5 and 9 give "5,9," and are sent as "5,9". num > 0 guarantees the trimmed
					// string is not empty.
					ids = ids + String.valueOf(id) + ",";
				}
				Intent in = new Intent();
				in.putExtra("contact_names", names);
				in.putExtra("num", num);
				in.putExtra("ids", ids.substring(0, ids.length() - 1));
				setResult(Activity.RESULT_OK,in);
				finish();
			} else {
				AlertUtil.showText(context, "您没有选择联系人!");
			}
			break;
		case R.id.content:
			// Entering search resets the search-only select-all flag and swaps the list to the
			// filtered adapter.
			isSearchMode = true;
			isSelectAllInSearch = false;
			etSearch.requestFocus();
			btnCancel.setVisibility(View.VISIBLE);
			listView.setAdapter(searchAdapter);
			break;
		case R.id.cancel:
			leaveSearchMode();
			break;
		case R.id.btn_select_all:
			
			// Outside search, all rows are toggled. In search, only the original indices in the
			// search map change. For example, map {0→2, 1→5} sets groups 2 and 5.
			if (!isSearchMode) {
				isSelectAll = !isSelectAll;
				adapter.selectAll(isSelectAll);
				adapter.notifyDataSetChanged();
			} else {
				isSelectAllInSearch = !isSelectAllInSearch;
				Map<Integer, Integer> map = searchAdapter.getMap();
				for (int groupIndex : map.values()) {
					adapter.setSelectedInfo(groupIndex, isSelectAllInSearch);
				}
				searchAdapter.notifyDataSetChanged();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * 获取选择联系人姓名拼接成的字符串
	 * 如果发送包括分组和联系人,则先拼接分组名,如果分组不够3个,再
	 * 拼接联系人姓名,不够3人则全拼,否则拼成3个分组,"张三,jack,..."的格式
	 */
	private String getContactorNames() {

		int groupNameSize = adapter.getSelectInfosSize();
		
		String names = "";
		
		// Single-contact path: uses the nickname of the first chosen id and expects at least one
		// id with a matching user row.
		if(!multiSelectable){
			UserDaoImpl uid = new UserDaoImpl(context);
			List<User> l = uid.find(null, "remote_id="+ChmobileApplication.choosedSenderIds.iterator().next()
					, null, null, null, null, null);
			names = l.get(0).nickname;
		}else{
			// Exactly three groups: the group-name string minus its last character, with no
			// ellipsis.
			if (groupNameSize == 3) {
				names = ""
						+ adapter.getGroupNames().subSequence(0,
								adapter.getGroupNames().length() - 1);
			} else if (groupNameSize > 3) {
				names = adapter.getGroupNames().subSequence(0,
						adapter.getGroupNames().length() - 1)
						+ "...";
			} else {
				StringBuffer name = new StringBuffer(adapter.getGroupNames());
				UserDaoImpl uid = new UserDaoImpl(context);
				// Fills the remaining slots up to three with contact nicknames. For example, with
				// 1 group and 4 contacts, maxPeple is 2, so two nicknames are added; 4 + 1 > 3, so
				// "..." is appended.
				int maxPeple = 3 - groupNameSize;
				int peopleCount = 0;
				for (long id : ChmobileApplication.choosedSenderIds) {
					List<User> l = uid.find(null, "remote_id=" + id, null, null,
							null, null, null);
					// Ids with no user row are skipped and do not use up a slot.
					if (l != null && l.size() != 0) {
						name.append(l.get(0).nickname + "，");
						++peopleCount;
					}

					if (peopleCount == maxPeple) {
						break;
					}
				}

				if (ChmobileApplication.choosedSenderIds.size() + groupNameSize <= 3) {
					names = name.substring(0, name.length() - 1);
				} else {
					names = name.substring(0, name.length() - 1) + "...";
				}
			}
		}

		return names;
	}

	private BaseSearchAdapter.OnSearchListener onSearchListener = new BaseSearchAdapter.OnSearchListener() {
		@Override
		public Map<Integer, Integer> doSearch(String content) {
			// Maps each filtered row index to its original index using a case-sensitive substring
			// match. For example, groups ["A team", "B", "A2"] with "A" give {0→0, 1→2}.
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			int count = 0;
			for (int i = 0; i < adapter.listData.size(); i++) {
				if (adapter.listData.get(i).groupName
						.contains(content)) {
					map.put(count++, i);
				}
			}
			return map;
		}
	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			dorefresh();// 重新拉去联系人
		}
	};

	private void dorefresh() {
		// A pull-to-refresh made while another task is running is ignored.
		if(CleanUtil.isAsynctaskFinished(task)){
			task = new RefreshTask().execute();
		}
	}

	private void cacheGroupData() {
		// The cache lives in application statics, so reopening the screen with the same groupType
		// skips the database and server.
		if (groupType == 1) {
			ChmobileApplication.jjhdContactorGroup = group;
		} else {
			ChmobileApplication.bgdxContactorGroup = group;
		}
	}
	
	private void getCacheGroupData() {
		if (groupType == 1) {
			group = ChmobileApplication.jjhdContactorGroup;
		} else {
			group = ChmobileApplication.bgdxContactorGroup;
		}
	}
	
	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is the pull-to-refresh header, so it is ignored once the position is shifted.
			position -= 1;//去掉headerview后的position
			if (position >= 0) {
				try {
					// 搜索模式下重置为原始position
					if (isSearchMode) {
						// Converts a filtered row back to its index in group.
						position = searchAdapter.getOriPosition(position);
					}
					selectGroupIndex = position;
					// The tapped group's users go into the shared tmpUserList for
					// SelectContactorActivity to read.
					ChmobileApplication.tmpUserList.clear();
					ChmobileApplication.tmpUserList.addAll(getUsersFromDb());
					Intent in = new Intent(context, SelectContactorActivity.class);
					in.putExtra("title", group.get(position).groupName);
					// Passes the group's current checked state so the next screen can start from
					// it.
					in.putExtra("is_group_selected", adapter.getPositionSelectedState(position));
					if(!multiSelectable){
						in.putExtra("multi_selectable", multiSelectable);
					}
					// Search is left before launching, so returning shows the full list that
					// selectGroupIndex indexes.
					leaveSearchMode();
					startActivityForResult(in, REQUEST_GET_CONTACTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private List<User> getUsersFromDb() {
		UserDaoImpl dao = new UserDaoImpl(context);
		// Queries by the group's local _id, which saveGroupAndUsersToDb sets after inserting the
		// group.
		return dao.queryall(group.get(selectGroupIndex).get_id());
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change clears results and searches again on the full current text.
			searchAdapter.clear();
			searchAdapter.search(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	
	private class GetInitDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在获取联系人分组...");
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// 从缓存中获取数据
			getCacheGroupData();
			// 如果缓存中没有数据则从数据库中获取
			if (group == null || group.size() == 0) {
				group = groupDaoImpl.querygroup(
						accountId, "("+groupType+")");
			}
			// 如果数据库中没有数据则从后台取
			if (group == null || group.size() == 0) {
				// Reset so that an empty database result followed by a server exception ends as
				// null and reports failure.
				group = null;
				try {
					group = ChmobileApplication.client
							.getContacts(context, groupType);
				} catch (Exception e) {
					LogUtil.d(TAG, e.getMessage());
				}
				if (group != null) {
					// 保存到数据库
					saveGroupAndUsersToDb();
				}
			}
			if(group == null){
				return false;

			}else{
				// Only a non-null list is cached, but an empty list counts as success and is
				// cached too.
				cacheGroupData();
				return true;
			}
		}
	

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result) {
				if (group.size() == 0) {
					AlertUtil.showText(context, "暂时没有联系人");
				}
				// Rows are appended without clearing, which relies on this task filling a fresh
				// adapter.
				adapter.cleanSelectState();
				adapter.listData.addAll(group);
				adapter.notifyDataSetChanged();
			} else {
				AlertUtil.showText(context, R.string.net_failed);
			}
		}
	}

	
	private void saveGroupAndUsersToDb() {
		// Users are deleted before groups because this subquery reads the groups table; reversing
		// the order would match no rows and leave orphaned users. Only groups of this screen's
		// groupType are wiped.
		getContentResolver().delete(
				Uri.withAppendedPath(
						UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI, String.valueOf(accountId)),
				"groupId in ( select _id from groups WHERE grouptype in ('" + groupType + "') )", null);
		
		groupDaoImpl.execSql("delete from groups where accountId = '" + 
						String.valueOf(accountId) +"' and grouptype in ('" + groupType + "')", null);
		List<User>users;
		// Each group's members are detached before the group row is inserted, then inserted as
		// users carrying the new group id and the account id.
		for (Group tmp : group) {
			tmp.accountId = accountId;
			users = tmp.groupMembers;
			tmp.groupMembers = null;
			// 把分组存入数据库
			long groupid = groupDaoImpl.insert(tmp);
			tmp.set_id((int)groupid);
			// 把每个组里面的联系人分组存入数据库
			ContentValues values;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (User u : users) {
				u.groupId = groupid;
				u.accountId = accountId;
				values = UserTable.getUserContentValues(u);
				ops.add(ContentProviderOperation
						.newInsert(UserContentProvider.CONTENT_URI).withValues(values)
						.build());
			}
			// One batch per group. A failure is only logged, and the loop continues with the next
			// group.
			try {
				getContentResolver().applyBatch(
						"com.ralsarex.mobile72.js.data.provider.usercontentprovider",
						ops);
			} catch (RemoteException e) {
				LogUtil.d(TAG, e.getMessage());
			} catch (OperationApplicationException e) {
				LogUtil.d(TAG, e.getMessage());
			}
		}
	}

	
	private class RefreshTask extends AsyncTask<Void, Void, List<Group>>{
		@Override
		protected List<Group> doInBackground(Void... params) {
			// 从后台获取联系人分组
			List<Group> group = null;
			try {
				group = ChmobileApplication.client
						.getContacts(context, groupType);
			} catch (Exception e) {
				LogUtil.d(TAG, e.getMessage());
			}
			
			return group;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在更新联系人，请稍候...");
			mProgressDialog.show();
		}
		
		@Override
		protected void onPostExecute(List<Group> result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			pullToRefreshListView.onRefreshComplete();
			// A null result from a server failure leaves the list as it was; an empty result shows
			// a message and leaves the database untouched.
			if (result != null) {
				if(result.size() == 0){
					AlertUtil.showText(context, "暂时没有联系人");
				}else {
					group = result;
					/** 缓存并保存到数据库 */
					saveGroupAndUsersToDb();
					cacheGroupData();
					// Selections are cleared because old indices and ids no longer match the
					// replaced list.
					cleanSendToIds();
					adapter.cleanSelectState();
					adapter.listData.clear();
					adapter.listData.addAll(group);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_GET_CONTACTOR && resultCode == Activity.RESULT_OK){
			// If the result omits is_select_all, the group is marked selected.
			adapter.setSelectedInfo(selectGroupIndex, data.getBooleanExtra("is_select_all", true));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, Back only leaves search mode and the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearchMode) {
			leaveSearchMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void leaveSearchMode() {
		isSearchMode = false;
		btnCancel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		adapter.notifyDataSetChanged();
		// The full adapter is restored before the search text is cleared; clearing the text then
		// runs an empty search on the filtered adapter.
		listView.setAdapter(adapter);
		searchAdapter.clear();
		etSearch.setText("");
	}

	@Override
	protected void onDestroy() {
		// Cancels the running task, if any, before teardown.
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}
	
}
