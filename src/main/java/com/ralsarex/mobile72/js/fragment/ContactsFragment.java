/*
 * Shows the signed-in user's contacts in two switchable lists: class groups in a pull-to-refresh
 * list, and personal friend groups in a pull-to-refresh expandable list, with a search box and an
 * add-friend button above them. GetBaseInfoTask fetches a Friends object in the background. On
 * success, loadData splits its class_members and friend lists into the classGroups and
 * friendGroups maps, and each adapter's reload copies the groups it keeps out of those maps before
 * the lists are bound. onCreateView, pull-to-refresh and onResume each start that task, but the
 * refresh listeners skip starting one while the current task is RUNNING. onStop cancels a running
 * load and flags it so that onResume starts it again.
 */
package com.ralsarex.mobile72.js.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.ContacksAddFriendActivity;
import com.ralsarex.mobile72.js.activity_new.ContacksClassActivity;
import com.ralsarex.mobile72.js.activity_new.ContacksSearchFriendActivity;
import com.ralsarex.mobile72.js.activity_new.ContacksUserInfoActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.V2Group;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.ralsarex.mobile72.js.widget.PullToRefreshQEListView;
import com.ralsarex.mobile72.js.widget.QExListView;
import com.telnenix.api.school.android.ClientException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends BaseFragment {
	/**
	 * Tag passed to LogUtil when the background load starts.
	 */
	private String TAG = "ContactsFragment";

	// 搜索框
	private Button cancelButton;
	private EditText searchEditText;
	/**
	 * Root view inflated in onCreateView; initSearch and every findViewById go through it, so it
	 * must be assigned first.
	 */
	private View v;

	private PullToRefreshListView classListView; // 班级分组列表
	private RadioButton classRadioButton;
	/**
	 * Only reference to the current load; refresh, onStop, onResume and onDestroy each check or
	 * replace it, and a new task is created for each run because an AsyncTask can execute only
	 * once.
	 */
	private GetBaseInfoTask baseTask; // 获取联系人后台操作

	/**
	 * Written on the background thread by doInBackground and read on the main thread by
	 * onPostExecute and loadData; null after a failed request.
	 */
	private Friends baseCollections;// 数据
	// 分组
	private Map<String, V2Group> classGroups = new HashMap<String, V2Group>();
	private ClassAdapter classAdapter; // 班级分组适配器
	private ExListAdapter friendAdapter; // 好友分组适配器

	private Button addFriendButton; // 添加好友
	/**
	 * One flag per friend-group position, set by the expand and collapse listeners and read by
	 * getGroupView to pick the arrow. loadData recreates it on each successful load, so it is null
	 * until then and all flags start false.
	 */
	private boolean isOpen[]; // false 关闭 true 打开
	private InputMethodManager inputMethodManager;// 软键盘监听器
	private V2ContacksDaoImpl contacksDaoImpl;

	/**
	 * Header of the friend expandable list; the radio listener rewrites its title when the visible
	 * list changes.
	 */
	private View headerView;// 列表头部

	/**
	 * Public and static; whenever it is true at onResume, a reload is started and the flag is
	 * cleared.
	 */
	public static boolean hasChanged = false;

	/**
	 * Set only by onStop after cancelling a running load, so onResume knows the data was never
	 * delivered.
	 */
	private boolean reloadOnResume = false; // 停止时取消了加载

	private RadioGroup typeRadioGroup;

	private RadioButton friendRadioButton;

	private PullToRefreshQEListView expandableListView;

	private QExListView qExListView;
	/**
	 * Friend groups keyed by groupid as a decimal string, rebuilt by loadData from
	 * baseCollections.friend.
	 */
	private Map<String, V2Group> friendGroups = new HashMap<String, V2Group>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.v2_contacks, container, false);
		contacksDaoImpl = new V2ContacksDaoImpl(getActivity());
		// initSearch looks its views up through v, so it has to run after the inflate above.
		initSearch();
		// 添加好友
		addFriendButton = (Button) v.findViewById(R.id.addFriendButton);
		addFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ContacksAddFriendActivity.class);
				startActivity(intent);
			}
		});
		expandableListView = (PullToRefreshQEListView) v
				.findViewById(R.id.groupExpandableListView);
		// Starts hidden because the class list is shown first, matching the "班级分组" title set on
		// both headers below.
		expandableListView.setVisibility(View.GONE);
		expandableListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Starts a load only when none exists or the last one is no longer
						// running, so two tasks never both come from pulling.
						if (baseTask == null
								|| baseTask.getStatus() != AsyncTask.Status.RUNNING) {
							baseTask = new GetBaseInfoTask();
							baseTask.execute();
						}
					}
				});
		qExListView = expandableListView.getRefreshableView();
		qExListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						// groupPosition indexes isOpen directly, so the array must have at least
						// as many entries as the adapter has groups.
						isOpen[groupPosition] = false;

					}
				});
		qExListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				isOpen[groupPosition] = true;
			}
		});
		// 二级列表点击
		qExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getActivity(),
						ContacksUserInfoActivity.class);
				// The long id the list reports for the clicked child is sent under the key ID.
				intent.putExtra("ID", id);
				startActivity(intent);
				return true;
			}
		});
		// 班级列表
		classListView = (PullToRefreshListView) v
				.findViewById(R.id.classListView);
		classListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (baseTask == null
								|| baseTask.getStatus() != AsyncTask.Status.RUNNING) {
							baseTask = new GetBaseInfoTask();
							baseTask.execute();
						}
					}
				});
		classRadioButton = (RadioButton) v.findViewById(R.id.classRadioButton);
		friendRadioButton = (RadioButton) v
				.findViewById(R.id.friendRadioButton);
		typeRadioGroup = (RadioGroup) v.findViewById(R.id.typeRadioGroup);
		typeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Swaps which list is visible and retitles headerView. This only fires on
						// later user checks, after headerView has been assigned further down.
						if (checkedId == friendRadioButton.getId()) {
							classListView.setVisibility(View.GONE);
							expandableListView.setVisibility(View.VISIBLE);
							((TextView) headerView
									.findViewById(R.id.titleTextView))
									.setText("好友分组");
						} else if (checkedId == classRadioButton.getId()) {
							classListView.setVisibility(View.VISIBLE);
							expandableListView.setVisibility(View.GONE);
							((TextView) headerView
									.findViewById(R.id.titleTextView))
									.setText("班级分组");

						}
					}
				});
		// 初始化头部
		headerView = inflater.inflate(R.layout.v2_contacks_list_header, null);
		// Header of the friend list; its title is switched by the radio listener above.
		qExListView.addHeaderView(headerView);
		// 班级列表头部
		View classHeaderView = inflater.inflate(R.layout.v2_contacks_list_header, null);
		((TextView) classHeaderView.findViewById(R.id.titleTextView)).setText("班级分组");
		// The class list gets its own header instance with a fixed title, because one view cannot
		// be a header in two lists.
		classListView.getRefreshableView().addHeaderView(classHeaderView);
		((TextView) headerView.findViewById(R.id.titleTextView)).setText("班级分组");
		// 获取联系人
		baseTask = new GetBaseInfoTask();
		// The first load is started unconditionally, without the RUNNING check used by the refresh
		// listeners.
		baseTask.execute();

		// Cleared here because the load just started already covers any change flagged before the
		// view was created.
		hasChanged = false;
		v.findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The keyboard is hidden while the search box still has a window token,
						// before the host is finished.
						closeSoftKeyboard();
						context.finish();
					}
				});
		return v;
	}

	/**
	 * 关闭软键盘
	 */
	private void closeSoftKeyboard() {
		// Fetched on each call and kept in the field; only searchEditText's window is used as the
		// token.
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				searchEditText.getWindowToken(), 0);
	}

	@Override
	public void onStop() {
		// A load cut off here would never deliver its result, so it is cancelled with interruption
		// and flagged for onResume to restart.
		if (baseTask != null && baseTask.getStatus() == AsyncTask.Status.RUNNING) {
			baseTask.cancel(true);
			reloadOnResume = true;
		}
		super.onStop();
	}

	/**
	 * 初始化搜索框
	 */
	private void initSearch() {
		cancelButton = (Button) v.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing, unfocusing and hiding the keyboard returns the search box to rest; the
				// focus listener would also hide the button on focus loss.
				searchEditText.setText("");
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				cancelButton.setVisibility(View.GONE);

			}
		});
		searchEditText = (EditText) v.findViewById(R.id.searchEditText);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cancel button is visible exactly while the search box holds focus.
				if (hasFocus) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}

			}
		});
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action is handled; any other action falls
						// through to return false.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									searchEditText.getWindowToken(), 0);
							String text = searchEditText.getText().toString();
							// An empty query shows a toast and opens nothing; a query of just
							// spaces is not empty and is sent on.
							if (text.length() == 0) {
								Toast.makeText(getActivity(), "昵称不能为空",
										Toast.LENGTH_LONG).show();
							} else {
								String searchText = searchEditText.getText()
										.toString();
								Intent intent = new Intent(getActivity(),
										ContacksSearchFriendActivity.class);
								intent.putExtra("SEARCH_TEXT", searchText);
								startActivity(intent);

							}

						}
						// Returning false leaves the editor's default action handling in place.
						return false;
					}
				});

	}

	// 加载并解析数据
	private void loadData() {
		// 获取分组班级
		if (baseCollections != null) {
			// 解析班级
			List<FriendMem> classMembers = baseCollections.class_members;
			// Both maps are rebuilt from scratch on every load, so groups that vanished on the
			// server disappear here too.
			classGroups.clear();
			if (classMembers != null) {
				boolean inGroup;
				for (FriendMem item : classMembers) {
					// A "||" in groupname marks a member that belongs to a group. The marker is
					// stripped on the FriendMem itself, e.g. "Class A||" becomes "Class A" and
					// joins a group, while "Class B" without the marker is skipped.
					if (item.groupname.contains("||")) {
						item.groupname = item.groupname.replace("||", "");
						inGroup = true;
					} else {
						inGroup = false;
					}
					if (inGroup) {
						// Members with type 2 are never placed in a class group.
						if (item.type != 2) {
							V2Group group;
							// The groupid becomes the key, e.g. 15 gives "15". The first member
							// seen with an id creates the group under that member's name, later
							// members join it, and every group created here holds at least one
							// member.
							String key = Long.toString(item.groupid);
							if (classGroups.containsKey(key)) {
								group = classGroups.get(key);
							} else {
								group = new V2Group(item.groupid, item.groupname,
										new ArrayList<FriendMem>());
								classGroups.put(key, group);
							}
							group.userList.add(item);
						}
					}
				}
			}
			// 个人分组
			List<FriendMem> friends = baseCollections.friend;
			// The friend list is parsed by the same rules as the class list above: the "||"
			// marker, excluding type 2, and keying by groupid.
			friendGroups.clear();
			if (friends != null) {
				boolean inGroup;
				for (FriendMem item : friends) {
					if (item.groupname.contains("||")) {
						item.groupname = item.groupname.replace("||", "");
						inGroup = true;
					} else {
						inGroup = false;
					}
					if (inGroup) {
						if (item.type != 2) {
							V2Group group;
							String key = Long.toString(item.groupid);
							if (friendGroups.containsKey(key)) {
								group = friendGroups.get(key);
							} else {
								group = new V2Group(item.groupid, item.groupname,
										new ArrayList<FriendMem>());
								friendGroups.put(key, group);
							}
							group.userList.add(item);
						}
					}
				}
			}

			// Sized from every friend group, including any that ExListAdapter.reload later filters
			// out.
			isOpen = new boolean[friendGroups.size()];
		}
	}

	public class GetBaseInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				LogUtil.d(TAG, "调GetBaseInfoTask任务");
				// If the request throws, baseCollections is cleared, so onPostExecute shows the
				// error toast and the lists keep their previous content.
				baseCollections = ChmobileApplication.client.GetFriendGroup(
						getActivity(), ChmobileApplication.mUser.id);

			} catch (ClientException e) {
				baseCollections = null;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onRefreshComplete is called on both branches.
			if (baseCollections != null) { // 网络无异常
				// The maps are rebuilt first, because each adapter's reload copies from them.
				loadData();
				// 好友分组二级列表
				if (friendAdapter == null) {
					// Each adapter is created only once and then reloaded in place on later
					// successful loads.
					friendAdapter = new ExListAdapter(getActivity());
				}
				friendAdapter.reload();
				friendAdapter.notifyDataSetChanged();
				expandableListView.getRefreshableView()
						.setAdapter(friendAdapter);
				// 班级分组列表
				if (classAdapter == null) {
					classAdapter = new ClassAdapter(getActivity());
				}
				classAdapter.reload();
				classAdapter.notifyDataSetChanged();
				classListView.getRefreshableView()
						.setAdapter(classAdapter);
				// The pull-to-refresh indicators are stopped on both lists, whichever one started
				// the load.
				classListView.onRefreshComplete();
				expandableListView.onRefreshComplete();

			} else {
				// 网络异常
				Toast.makeText(context, "网络异常，获取联系人失败！", Toast.LENGTH_SHORT)
						.show();
				classListView.onRefreshComplete();
				expandableListView.onRefreshComplete();

			}
		}
	}

	/**
	 * 班级分组适配器
	 */
	public class ClassAdapter extends BaseAdapter {

		/**
		 * Snapshot of classGroups taken by reload; the adapter reads only this list between
		 * reloads.
		 */
		private List<V2Group> groupList = new ArrayList<V2Group>();
		private Context context;

		public ClassAdapter(Context context) {
			super();
			this.context = context;
			// The constructor reloads so getCount is correct before the adapter is first bound.
			this.reload();
		}

		public void reload() {
			groupList.clear();
			Iterator<Map.Entry<String, V2Group>> iter = classGroups.entrySet()
					.iterator();
			// HashMap iteration order is unspecified, so the group order on screen is not fixed
			// between loads.
			while (iter.hasNext()) {
				Map.Entry<String, V2Group> entry = iter.next();
				V2Group group = entry.getValue();
				if (group.GetUserCount() > 0) {
					groupList.add(group);
				}
			}
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The group id serves as the row id.
			return groupList.get(position).groupId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; every field and the listener are set again below, so nothing
			// leaks from a previous position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v2_contacts_class_list_item, null);
			}
			// 分组名称
			TextView groupNameTextView = (TextView) convertView
					.findViewById(R.id.groupNameTextView);
			// Declared final so the click listener below can capture the name for this position.
			final String groupName = groupList.get(position).getGroupName();
			groupNameTextView.setText(groupName);

			// 数目
			TextView countTextView = (TextView) convertView
					.findViewById(R.id.countTextView);
			int count = groupList.get(position).GetUserCount();
			countTextView.setText(Integer.toString(count));
			// 按钮事件
			final List<FriendMem> userList = groupList.get(position).userList;
			// The listener is replaced on each bind, so a recycled row opens its current group,
			// not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ContacksClassActivity.class);
					// The member list is passed as a Serializable extra together with the group
					// name for ContacksClassActivity.
					intent.putExtra("USERLIST", (Serializable) userList);
					intent.putExtra("GROUPNAME", groupName);
					startActivity(intent);

				}
			});
			return convertView;
		}
	}

	public class ExListAdapter extends BaseExpandableListAdapter {
		private List<V2Group> groupList = new ArrayList<V2Group>();
		private Context context;

		public ExListAdapter(Context context) {
			super();
			this.context = context;
			this.reload();
		}

		public void reload() {
			groupList.clear();
			Iterator<Map.Entry<String, V2Group>> iter = friendGroups.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, V2Group> entry = iter.next();
				V2Group group = entry.getValue();
				// 跳过只含占位成员(id为-1)的分组
				if ((group.GetUserCount() != 1 || group.userList.get(0).id != -1)) {
					// Empty groups are dropped as well, so getGroupCount counts only groups with
					// members.
					if (group.GetUserCount() > 0) {
						groupList.add(group);
					}
				}
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupList.get(groupPosition).userList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The member id serves as the child id.
			return groupList.get(groupPosition).userList.get(childPosition).id;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v2_contacks_friend_list_child_item, null);
			}
			// 昵称
			TextView groupNameTextView = (TextView) convertView
					.findViewById(R.id.nicknameTextView);
			// The recycled child view is rebound with the member's name.
			groupNameTextView.setText(groupList.get(groupPosition).userList
					.get(childPosition).name);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupList.get(groupPosition).GetUserCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupList.get(groupPosition).groupId;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v2_contacts_friend_list_item, null);
			}
			// 分组名称
			TextView groupNameTextView = (TextView) convertView
					.findViewById(R.id.groupNameTextView);
			String groupname = groupList.get(groupPosition).getGroupName();
			// loadData already stripped the marker from grouped members; this removes any "||"
			// still left in the name before it is shown.
			if (groupname.contains("||")) {
				groupname = groupname.replace("||", "");
			}
			groupNameTextView.setText(groupname);

			// 数目
			TextView countTextView = (TextView) convertView
					.findViewById(R.id.countTextView);
			int count = groupList.get(groupPosition).GetUserCount();
			countTextView.setText(Integer.toString(count));

			// 箭头
			ImageView iconImageView = (ImageView) convertView
					.findViewById(R.id.iconImageView);
			// The arrow follows isOpen, which the expand and collapse listeners update, not the
			// isExpanded argument.
			if (isOpen[groupPosition]) {
				iconImageView.setImageResource(R.drawable.v2_arrow03);
			} else {
				iconImageView.setImageResource(R.drawable.v2_arrow01);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are group ids and member ids taken from the data, so they stay tied to the same
			// items across reloads.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onResume() {
		// A reload is wanted when another screen set hasChanged or when onStop cancelled a load.
		if (hasChanged || reloadOnResume) {
			// A new task is started only when CleanUtil reports the last one finished, or when it
			// was cancelled.
			if (CleanUtil.isAsynctaskFinished(baseTask)
					|| (baseTask != null && baseTask.isCancelled())) {
				baseTask = new GetBaseInfoTask();
				baseTask.execute();
			}
			// Both flags are cleared even when no task was started because one is still running.
			hasChanged = false;
			reloadOnResume = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The last task is handed to CleanUtil.cancelTask before the fragment is torn down.
		CleanUtil.cancelTask(baseTask);
		super.onDestroy();
	}
}
