/*
 * Lets the user pick contacts, grouped in a pull-to-refresh expandable list, and returns the picks
 * to the calling screen as a result Intent. GetBaseInfoTask fills the shared `group` list, from
 * the local tables when reached via onResume, or from `ChmobileApplication.client` when those are
 * empty or the list is pulled to refresh; network results replace the stored rows. loadData
 * reduces `group` to one entry per remote groupId, and ExListAdapter shows those entries with the
 * current class first, or filtered copies while a search is typed. Checks live in the `checked`
 * flags of the shared Group and User objects, which the OK button's doResult reads, turns into
 * comma-separated strings and then clears.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshQEListView;
import com.ralsarex.mobile72.js.widget.QExListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectContactorActivity2 extends BaseActivity2 {
	/**
	 * Second copy of the same groups as `group`, fetched by a separate query or call so it is a
	 * distinct list.
	 */
	private List<Group> baseGroup;
	private long accountId;
	/**
	 * Working list of groups, shared with the adapter and the result code; member lists are filled
	 * lazily from the database and carry the `checked` flags.
	 */
	private List<Group> group;
	/**
	 * Group type used in every query and delete: 2 when the caller passes send_type 2, otherwise
	 * 1.
	 */
	private int groupType;

	private ExListAdapter classAdapter;
	private PullToRefreshQEListView expandableListView;
	private GroupDaoImpl groupDaoImpl;
	private final String TAG = SelectContactGroupActivity.class.getSimpleName();
	private Button backButton;
	private Button okButton;
	private int sendType;
	/**
	 * Distinct groups keyed by their remote groupId as a string; the first group seen with a given
	 * id is kept.
	 */
	private Map<String, Group> classGroups = new HashMap<String, Group>();
	private QExListView qExListView;
	/**
	 * Expanded state per list position, read by getGroupView to pick the arrow icon; sized by
	 * loadData to the number of distinct groups.
	 */
	private boolean[] isOpen;
	private EditText etSearch;
	/**
	 * Filled by doResult with every picked and selectable user, keyed by remote id, so a user in
	 * two groups appears once here.
	 */
	private Map<String, User> selectedContactor = new HashMap<String, User>();
	/**
	 * Class id from the caller, the fallback when no class id is stored in the sendClassId
	 * preferences.
	 */
	private String classId;

	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.selectcontactor);
	}

	/**
	 * Reads the account and the caller's extras; the DAO must exist here because GetBaseInfoTask
	 * uses it on its first run.
	 */
	protected void initParmas() {
		accountId = ChmobileApplication.mUser.id;
		sendType = getIntent().getIntExtra("send_type", 0);
		classId = getIntent().getStringExtra("class_id");
		if (sendType == 2) {
			groupType = 2;
		}
		else {
			groupType = 1;
		}
		groupDaoImpl = new GroupDaoImpl(context);
		selectedContactor.clear();
	}

	/**
	 * Clears the previous picks before the base class loads data.
	 */
	protected void getData() {
		selectedContactor.clear();
		super.getData();
	};

	protected void initView() {
		expandableListView = (PullToRefreshQEListView) findViewById(R.id.groupExpandableListView);
		backButton = (Button) findViewById(R.id.back);
		okButton = (Button) findViewById(R.id.ok);
		etSearch = (EditText) findViewById(R.id.content);

		super.initView();
	};

	protected void setView() {
		etSearch.addTextChangedListener(textWatcher);
		expandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only one load at a time: a pull while a task is running is ignored. Clearing
				// `group` makes doInBackground skip the local tables and call the network.
				if (baseTask == null
						|| baseTask.getStatus() != AsyncTask.Status.RUNNING) {
					if (SelectContactorActivity2.this.group != null) {
						SelectContactorActivity2.this.group.clear();
					}
					baseTask = new GetBaseInfoTask();
					baseTask.execute(new Boolean[] { true });
				}
			}
		});
		qExListView = expandableListView.getRefreshableView();
		qExListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// Keeps isOpen in step with the list so the group row shows the right
						// arrow; both listeners ignore the calls made before loadData has sized
						// the array.
						if (isOpen != null && isOpen.length > 0) {
							isOpen[groupPosition] = false;
						}
					}
				});
		qExListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						if (isOpen != null && isOpen.length > 0) {
							isOpen[groupPosition] = true;
						}
					}
				});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭软键盘
				CleanUtil.closeSoftKeyboard(context, etSearch);
				finish();
			}
		});

		// The result must be set before finish so the caller receives it.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doResult();
				finish();
			}
		});
		super.setView();
	};

	/**
	 * Builds the result from the current checks. With remote ids 5 and 9 checked, ids becomes
	 * "5,9," and is sent as "5,9". A class id is added only for a group whose own box is checked,
	 * found through the last checked member's local group id, then the remote groupId, then the
	 * class list. When `group` is null or empty no result is set.
	 */
	private void doResult() {
		if (group != null && group.size() > 0) {
			// 找到checked为true的user，整理成经济的id，同时更新本地属组数据
			String ids = "";
			String classids = "";
			int num = 0;
			// Members never opened in the list are loaded here so their (unchecked) state can be
			// read.
			for (Group gp : group) {
				User tmp = null;
				// 当遍历列表时，如果数据库的用户为空，需要从数据库加载用户
				if (gp.groupMembers == null) {
					int get_id = gp.get_id();
					UserDaoImpl impl = new UserDaoImpl(context);
					gp.groupMembers = impl.queryall(get_id);
				}
				for (User user : gp.groupMembers) {
					// Members the current account may not send to are skipped even if their flag
					// is set.
					if (user.checked && checkIfSelectable(user)) {
						selectedContactor.put(user.remote_id + "", user);
						ids += String.valueOf(user.remote_id) + ",";
						num++;
						tmp = user;
					}
				}
				// Duplicate class ids are avoided by comparing with both sides wrapped in commas:
				// with classids "12," the test checks ",12," against ",12," and skips it, while
				// "1" is checked as ",1," and is not matched inside "12". An unknown class yields
				// "-1".
				if (gp.checked && tmp != null) {
					long tempRemoteId = getGroupId(tmp.groupId);
					String tempClassid = String
							.valueOf(getClassId(tempRemoteId));
					// 防止classid重复添加，比如，一个班级全选，那么该classid不用重复添加在classids中去；
					if (!("," + classids).contains("," + tempClassid + ",")) {
						classids += tempClassid + ",";
					}
				}
			}

			Intent in = new Intent();
			// With no picks the keys are still present, with empty strings and 0, so the caller
			// can read them without null checks.
			if (num > 0) {
				in.putExtra("contact_names",
						getContactorNames());
				in.putExtra("num", num);
				in.putExtra("ids", ids.substring(0, ids.length() - 1));
				if (classids.length() > 0) {
					in.putExtra("classids",
							classids.substring(0, classids.length() - 1));
				} else {
					in.putExtra("classids", "");
				}
			} else {
				in.putExtra("contact_names",
						getContactorNames());
				in.putExtra("num", 0);
				in.putExtra("ids", "");
				in.putExtra("classids", "");
			}
			// Clears every group and member flag after the result is built, so a later visit
			// starts with nothing picked.
			for (Group gp : group) {
				gp.checked = false;
				// 当遍历列表时，如果数据库的用户为空，需要从数据库加载用户
				if (gp.groupMembers == null) {
					int get_id = gp.get_id();
					UserDaoImpl impl = new UserDaoImpl(context);
					gp.groupMembers = impl.queryall(get_id);
				}
				for (User user : gp.groupMembers) {
					user.checked = false;
				}
			}

			setResult(Activity.RESULT_OK, in);
		}
	}

	/**
	 * Finds the class whose remote_id equals the given id and returns its local id, or -1 if no
	 * class matches.
	 */
	private long getClassId(long tempRemoteId) {
		long classid = -1;
		for (Clazz clazz : ChmobileApplication.mUser.clazz) {
			if (clazz.remote_id == tempRemoteId) {
				classid = clazz.id;
				break;
			}
		}
		return classid;
	}

	/**
	 * Maps a local group row id to the group's remote groupId; returns 0 if none matches, and if
	 * several match, the last one wins.
	 */
	private long getGroupId(long getId) {
		long gid = 0;
		for (Group item : group) {
			if (item.get_id() == getId) {
				gid = item.groupId;
			}
		}
		return gid;
	}

	/**
	 * Builds the display text: a fully checked group contributes its name (with "||" removed, also
	 * in the stored Group), otherwise each checked selectable member contributes a nickname. With
	 * more than three entries only the first three are kept, so "A,B,C,D," becomes "A,B,C...".
	 */
	private String getContactorNames() {
		String names = "";
		int nameSize = 0;
		for (Group gp : group) {
			if (gp.checked) {
				if (gp.groupName.contains("||")) {
					gp.groupName = gp.groupName.replace("||", "");
				}
				names += gp.groupName + ",";
				nameSize++;
			} else {
				// 当遍历列表时，如果数据库的用户为空，需要从数据库加载用户
				if (gp.groupMembers == null) {
					int get_id = gp.get_id();
					UserDaoImpl impl = new UserDaoImpl(context);
					gp.groupMembers = impl.queryall(get_id);
				}
				for (User user : gp.groupMembers) {
					if (user.checked && checkIfSelectable(user)) {
						names += user.nickname + ",";
						nameSize++;
					}
				}
			}
		}
		if (nameSize > 3) {
			String[] tmp = names.split(",");
			names = tmp[0] + "," + tmp[1] + "," + tmp[2] + "...";
		} else if (names.length() > 0) {
			names = names.substring(0, names.length() - 1);

		}
		return names;
	}

	/**
	 * Replaces the stored groups of this type with `group`. Users are deleted first because their
	 * filter finds group ids in the groups table, which the next delete empties. Each group is
	 * inserted, gets its new local row id, and its members are batch-inserted pointing to that id;
	 * a failed batch is logged and the loop moves on to the next group.
	 */
	private void saveGroupAndUsersToDb() {
		// 清掉本地的同步数据
		getContentResolver()
				.delete(Uri.withAppendedPath(
						UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI,
						String.valueOf(accountId)),
						"groupId in ( select _id from groups WHERE grouptype in ('" + groupType + "') )",
						null);

		// Only groups of this screen's groupType of this account are replaced. They are wiped
		// before the re-insert, so a sync leaves no stale rows.
		groupDaoImpl.execSql("delete from groups where accountId = '"
				+ String.valueOf(accountId) + "' and grouptype in ('" + groupType + "')",
				null);
		for (Group tmp : group) {
			tmp.accountId = accountId;
			List<User> users = tmp.groupMembers;
			long groupid = groupDaoImpl.insert(tmp);
			// The new local id is kept in the Group so later member loads with get_id read the
			// rows just written.
			tmp.set_id((int) groupid);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (User u : users) {
				u.groupId = groupid;
				u.accountId = accountId;
				ContentValues values = UserTable.getUserContentValues(u);
				ops.add(ContentProviderOperation
						.newInsert(UserContentProvider.CONTENT_URI)
						.withValues(values).build());
			}
			try {
				getContentResolver()
						.applyBatch(
								"com.ralsarex.mobile72.js.data.provider.usercontentprovider",
								ops);
			} catch (RemoteException e) {
				LogUtil.d(TAG, e.getMessage());
			} catch (OperationApplicationException e) {
				LogUtil.d(TAG, e.getMessage());
			}
		}
	}

	private void loadData() {
		if (group != null) {
			classGroups.clear();
			for (Group item : group) {
				String key = Long.toString(item.groupId);
				if (classGroups.containsKey(key) == false) {
					classGroups.put(key, item);
				}
			}
			// Sized to the distinct groups, which is the number of rows the adapter shows outside
			// a search.
			isOpen = new boolean[classGroups.size()];
		}
	}

	/**
	 * Adapter for the two-level list; groupList holds what is shown, either the distinct groups or
	 * search copies, while member User objects are shared with `group`.
	 */
	public class ExListAdapter extends BaseExpandableListAdapter {
		public int ccc = 0;
		/** 上下文对象 */
		private Context context;
		private List<Group> groupList = new ArrayList<Group>();

		public ExListAdapter(Context context) {
			this.context = context;
			reload();
		}

		private List<User> getUsersFromDb(int get_id) {
			UserDaoImpl impl = new UserDaoImpl(context);
			return impl.queryall(get_id);
		}

		/**
		 * Rebuilds groupList in two passes over classGroups: first the groups whose class matches
		 * the stored class id (or the caller's one if none is stored), then all others. Inside
		 * each pass the order is that of the HashMap.
		 */
		public void reload() {
			groupList.clear();
			Iterator<Map.Entry<String, Group>> iter = classGroups.entrySet()
					.iterator();
			SharedPreferences sps = getSharedPreferences("sendClassId",
					MODE_PRIVATE);
			String classId2 = sps.getString("class_ids", classId);
			// 先放当前班级的分组，再放其他分组
			while (iter.hasNext()) {
				Map.Entry<String, Group> entry = iter.next();
				Group group = entry.getValue();
				String clazzId = Long
						.toString((getClassId(group.groupId)));
				if (clazzId.equals(classId2)) {
					groupList.add(group);
				}
			}

			iter = classGroups.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Group> entry = iter.next();
				Group group = entry.getValue();
				String clazzId = Long
						.toString((getClassId(group.groupId)));
				if (!clazzId.equals(classId2)) {
					groupList.add(group);
				}
			}
		};

		/**
		 * A non-empty query keeps, for each group in `group`, a new Group holding only the members
		 * whose nickname contains the text (case-sensitive). The copies share the User objects, so
		 * ticking a member in the results changes the real pick.
		 */
		public void search(String search) {
			if (search.length() < 1 || search.equals("")) {// 若搜索为空
				// An empty query rebuilds the list from the loaded groups.
				reload();
				this.notifyDataSetChanged();

			} else {// 搜索不为空
				List<Group> searchList = new ArrayList<Group>();
				int i = 0;
				boolean isExt = false;
				for (Group gp : group) {
					isExt = false;
					if (gp.groupMembers == null) {
						gp.groupMembers = getUsersFromDb(gp.get_id());
					}
					for (User user : gp.groupMembers) {
						if (user.nickname.contains(search)) {
							if (isExt == false) {
								Group tmp = new Group();
								if (tmp != null && tmp.groupName != null
										&& tmp.groupName.contains("||")) {
									tmp.groupName = tmp.groupName.replace("||",
											"");
								}
								tmp.groupId = gp.groupId;
								tmp.checked = gp.checked;
								tmp.accountId = gp.accountId;
								tmp.groupName = gp.groupName;
								tmp.groupMembers = new ArrayList<User>();
								tmp.groupMembersCount = 0;
								searchList.add(tmp);
								i++;
								isExt = true;
							}

							// `i` counts copies made so far, so i - 1 is the copy just created for
							// the current group.
							searchList.get(i - 1).groupMembers.add(user);
							searchList.get(i - 1).groupMembersCount++;
						}
					}
				}
				// Groups with no matching member are left out.
				groupList = searchList;
				this.notifyDataSetChanged();

			}

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object object = null;
			try {
				if (groupList != null && groupList.size() > 0) {
					object = groupList.get(groupPosition).groupMembers
							.get(childPosition);
				}
			} catch (Exception e) {

			}
			return object;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			long id = -1;
			try {
				if (groupList != null && groupList.size() > 0) {
					id = groupList.get(groupPosition).groupMembers
							.get(childPosition).id;
				}
			} catch (Exception e) {

			}
			return id;
		}

		/**
		 * Uses the stored member count, not the list size, because members may not be loaded until
		 * a child view is drawn.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return groupList != null && groupList.size() > 0 ? (groupList
					.get(groupPosition).groupMembersCount) : 0;

		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList != null && groupList.size() > 0 ? groupList
					.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			return groupList != null && groupList.size() > 0 ? groupList.size()
					: 0;
		}

		/**
		 * Remote groupId is the row id, which hasStableIds relies on.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			long groupId = 0;
			if (groupList != null && groupList.size() > 0) {
				Group aa = groupList.get(groupPosition);
				groupId = aa.groupId;
			}
			return groupId;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_contactor_list_group_item, null);
			}
			if (groupList != null && groupList.size() > 0) {
				final Group group = groupList.get(groupPosition);
				TextView groupNameTextView = (TextView) convertView
						.findViewById(R.id.groupNameTextView);
				String groupname = groupList.get(groupPosition).getGroupName();
				if (groupname.contains("||")) {
					groupname = groupname.replace("||", "");
				}
				groupNameTextView.setText(groupname);

				TextView countTextView = (TextView) convertView
						.findViewById(R.id.countTextView);
				int count = groupList.get(groupPosition).groupMembersCount;
				countTextView.setText("(" + Integer.toString(count) + ")");

				ImageView iconImageView = (ImageView) convertView
						.findViewById(R.id.iconImageView);
				// isOpen is indexed by position; outside a search it matches the rows, since both
				// come from classGroups.
				if (isOpen != null && isOpen.length > 0 && isOpen[groupPosition]) {
					iconImageView.setImageResource(R.drawable.v2_arrow03);
				} else {
					iconImageView.setImageResource(R.drawable.v2_arrow01);
				}

				CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
				cb.setChecked(group.checked);

				// A group tick sets or clears the group and all its members. On check, members are
				// loaded first so every one is marked; the refresh then redraws the child boxes.
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						if (cb.isChecked()) {
							// 把该班级以及该班级下面的所有老师、学生都选中
							group.checked = true;
							// Members not yet loaded are loaded first, so all of them are changed.
							if (group.groupMembers == null) {
								group.groupMembers = getUsersFromDb(group.get_id());
							}
							if (group.groupMembers != null) {
								for (User user : group.groupMembers) {
									user.checked = true;
								}
							}
						} else {
							// 把该班级以及该班级下面的所有老师、学生都取消
							group.checked = false;
							if (group.groupMembers != null) {
								for (User user : group.groupMembers) {
									user.checked = false;
								}
							}
						}
						classAdapter.notifyDataSetChanged();
					}
				});

			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Draws one member and lazily loads the group's members; any failure is swallowed and the
		 * view is returned as it is.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.select_contactor_list_child_item, null);
				}

				if (groupList != null && groupList.size() > 0) {
					// Members loaded for a shown group are handed to the group in `group` with the
					// same remote groupId, so doResult reads the same User objects and sees the
					// ticks.
					if (groupList.get(groupPosition).groupMembers == null) {
						int get_id = groupList.get(groupPosition).get_id();
						groupList.get(groupPosition).groupMembers = getUsersFromDb(get_id);
						for (Group gp : group) {
							// 把成员列表同步给group中对应的分组，使勾选结果能被取出
							if (groupList.get(groupPosition).groupId == gp.groupId) {
								gp.groupMembers = groupList.get(groupPosition).groupMembers;
								break;
							}
						}
					} else {
						// A list already loaded, for example in a search copy, is given to the
						// matching group only when that group has none yet, so an existing list
						// and its checks are not replaced.
						for (Group gp : group) {
							// 把成员列表同步给group中对应的分组，使勾选结果能被取出
							if (groupList.get(groupPosition).groupId == gp.groupId && gp.groupMembers == null) {
								gp.groupMembers = groupList.get(groupPosition).groupMembers;
								break;
							}
						}
					}
				}
				if (groupList != null && groupList.size() > 0) {
					final Group gp = groupList.get(groupPosition);
					final User user = gp.groupMembers.get(childPosition);
					TextView groupNameTextView = (TextView) convertView
							.findViewById(R.id.nicknameTextView);
					groupNameTextView.setText("");
					groupNameTextView.setText(groupList.get(groupPosition).groupMembers
							.get(childPosition).nickname);
					final CheckBox cb = (CheckBox) convertView
							.findViewById(R.id.cb);
					// A set flag is shown only if the member is selectable; non-selectable members
					// are drawn gray.
					if (user.checked && checkIfSelectable(user)) {
						cb.setChecked(true);
					} else {
						cb.setChecked(false);
					}

					if (checkIfSelectable(user)) {
						cb.setClickable(true);
						groupNameTextView.setTextColor(Color.BLACK);
					} else {
						cb.setClickable(false);
						groupNameTextView.setTextColor(Color.GRAY);
					}
					// The box itself takes no taps; the whole row handles them below.
					cb.setClickable(false);

					convertView.findViewById(R.id.cbLayout).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (checkIfSelectable(user)) {
										cb.setChecked(!cb.isChecked());
										user.checked = cb.isChecked();
										// Unticking a member clears the shown group and every
										// group in `group` with the same remote groupId, so the
										// group is no longer reported whole in the names or class
										// ids.
										if (user.checked == false) {
											gp.checked = false;
											for (Group g : group) {
												if (g.groupId == gp.groupId) {
													g.checked = false;
												}
											}
										}
									}
								}
							});
				}
			} catch (Exception e) {

			}
			return convertView;
		}

	}

	/**
	 * Loads the groups off the main thread. Parameter false tries the local tables first; true
	 * goes straight to the network, since the refresh path has cleared `group`.
	 */
	public class GetBaseInfoTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在获取联系人分组...");
			mProgressDialog.show();
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Closing the dialog, or any key on it, cancels a running load; onKey returns false so
			// the key is still handled normally.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (baseTask.getStatus() == AsyncTask.Status.RUNNING) {
						baseTask.cancel(true);
					}
				}
			});
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (baseTask.getStatus() == AsyncTask.Status.RUNNING) {
						baseTask.cancel(true);
					}
					dialog.dismiss();
					return false;
				}
			});
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean isres = params[0];
			// If `group` is already filled, as when onResume runs again after a load, nothing is
			// queried and the task returns true, so the list is only redrawn.
			if (!isres) {
				if (SelectContactorActivity2.this.group == null
						|| SelectContactorActivity2.this.group.size() == 0) {
					group = groupDaoImpl.querygroup(accountId, "("
							+ groupType + ")");
					baseGroup = groupDaoImpl.querygroup(
							accountId, "(" + groupType + ")");
				}
			}
			// Reached when the local tables had nothing or a refresh cleared the list; a failure
			// leaves `group` null, which reports failure.
			if (SelectContactorActivity2.this.group == null
					|| SelectContactorActivity2.this.group.size() == 0) {
				try {
					group = ChmobileApplication.client.getContacts(context,
							groupType);
					baseGroup = ChmobileApplication.client.getContacts(context,
							groupType);
				} catch (Exception e) {
					LogUtil.d(TAG, e.getMessage());
					group = null;
				}
				if (group != null) {
					saveGroupAndUsersToDb();
				}
			}
			// An empty list still counts as success; onPostExecute then shows the no-contacts
			// text.
			return group == null ? false : true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			expandableListView.onRefreshComplete();
			if (result) {
				if (group == null || group.size() == 0) {
					AlertUtil.showText(context, "暂时没有联系人");
				}
				loadData();
				// The adapter is created once and reused on later loads; reload picks up the new
				// classGroups built by loadData.
				if (classAdapter == null) {
					classAdapter = new ExListAdapter(context);
				}
				classAdapter.reload();
				classAdapter.notifyDataSetChanged();
				((QExListView) expandableListView.getRefreshableView())
						.setAdapter(classAdapter);
				qExListView.expandGroup(0);
			} else {
				AlertUtil.showText(context, R.string.net_failed);
			}
		}
	}

	/**
	 * When the logged-in account has type 1, only members with issend 1 can be picked; for other
	 * account types every member can.
	 */
	private boolean checkIfSelectable(User user) {
		return ChmobileApplication.mUser.type == 1 ? (user.issend == 1)
				: true;
	}

	/**
	 * Starts a load from local data only when CleanUtil reports that the previous task has
	 * finished.
	 */
	public void onResume() {
		if (CleanUtil.isAsynctaskFinished(baseTask)) {
			baseTask = new GetBaseInfoTask();
			baseTask.execute(new Boolean[] { false });
		}
		super.onResume();
	}

	public void onDestroy() {
		CleanUtil.cancelTask(baseTask);
		super.onDestroy();
	}

	/**
	 * Each keystroke re-runs the search and opens every resulting group so the matching members
	 * are visible.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (null != classAdapter) {
				classAdapter.search(s.toString());
				for (int i = 0; i < classAdapter.getGroupCount(); i++) {
					qExListView.expandGroup(i);
				}
			}
		}
	};

	private GetBaseInfoTask baseTask;

}
