/*
 * Lists the account's class groups or friend groups and opens FriendActivity for the tapped group.
 * RefreshTask fetches the groups from the server and deletes the cached users and groups of types
 * 3, 4 and 5. It then stores class members as type 3 and friends as type 4, and shows the groups
 * of the selected type. The radio toggle switches grouptype and reads again from the local
 * database; the toggle stays unclickable until a refresh has finished. The intent action sets the
 * mode passed to FriendActivity, and an OK result from it is passed on to this activity's caller.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.GroupAdapter;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendgroupActivity extends BasetaskActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = FriendgroupActivity.class
			.getSimpleName();
	private GroupAdapter adapter;
	private ListView list;
	private Button titlebtn_cancel, titlebtn_ok, titlebtn_refresh;
	private long accountid = 0;
	private LinearLayout loadingBar;
	private RadioGroup radiogrouptype;
	private RadioButton btnclass, btnfriend;
	private GroupDaoImpl groupdao;
	/**
	 * The intent's action string; onItemClick maps it to a FriendActivity mode.
	 */
	private String action = "";
	private String grouptype; // 3--班级 4--好友圈 5--学校
	/**
	 * These literals go to querygroup and are forwarded as the "grouptype" extra; FriendActivity
	 * tests for the class value exactly.
	 */
	private final String GROUPTYPE_CLASS = "('3')";
	private final String GROUPTYPE_FRIENG = "('4')";
	private final String GROUPTYPE_SCHOOL = "('5')";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendgroup);
		groupdao = new GroupDaoImpl(this);
		accountid = ChmobileApplication.mUser.id;
		action = getIntent().getAction();
		list = (ListView) findViewById(R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_refresh = (Button) findViewById(R.id.titlebtn_refresh);
		btnclass = (RadioButton) findViewById(R.id.btnclass);
		btnfriend = (RadioButton) findViewById(R.id.btnfriend);
		radiogrouptype = (RadioGroup) findViewById(R.id.radiogrouptype);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_refresh.setOnClickListener(this);
		titlebtn_ok.setVisibility(View.GONE);
		radiogrouptype.setOnCheckedChangeListener(this);
		// Disabled until the first refresh ends; RefreshTask.onPostExecute enables it again
		// whether or not data came back.
		setcheckable(false);
		titlebtn_refresh.setVisibility(View.VISIBLE);
		grouptype = GROUPTYPE_CLASS;
		adapter = new GroupAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		dorefresh();
	}

	/**
	 * A new sync starts only when CleanUtil reports the task held in task as finished, so repeated
	 * refresh taps do not start overlapping syncs.
	 */
	private void dorefresh() {
		if (CleanUtil.isAsynctaskFinished(task)) {
			task = new RefreshTask().execute();
		}
	}

	private class RefreshTask extends AsyncTask<Void, Void, Friends> {
		@Override
		protected Friends doInBackground(Void... params) {
			Friends friends = null;
			try {
				friends = ChmobileApplication.client
						.GetFriendGroup(FriendgroupActivity.this,
								ChmobileApplication.mUser.id);
			} catch (ClientException e) {
				// Errors go to doError and null is returned, which onPostExecute shows as "no
				// contacts".
				doError(e);
			}
			return friends;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Friends result) {
			super.onPostExecute(result);
			if (result != null) {
				// Users are deleted first because their subquery selects the groupIds from groups;
				// deleting the groups first would leave that subquery with no ids to match.
				getContentResolver()
						.delete(Uri.withAppendedPath(
								UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI,
								String.valueOf(accountid)),
								"groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )",
								null);
				groupdao.execSql("delete from groups where accountId = '"
						+ String.valueOf(accountid)
						+ "' and groupType in ('3','4','5')", null);

				// Class members are stored as group type 3 and friends as type 4. Both lists are
				// written before the query below reads them.
				insertDataBase(result.class_members, 3, accountid);
				insertDataBase(result.friend, 4, accountid);

				List<Group> l = groupdao.querygroup(accountid, grouptype);
				if (l != null && l.size() > 0) {
					adapter.add(l);
				}
			} else {
				AlertUtil.showText(FriendgroupActivity.this, "暂无联系人!");
			}
			setcheckable(true);
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes one pass over the members. Entries with id -1 are skipped, members are counted per
	 * groupid in a map keyed by the id as a string, and one user insert is queued per member. For
	 * example, groupids 7, 7 and 9 give group 7 a count of 2, group 9 a count of 1, and three
	 * inserts. A null or empty list writes nothing.
	 */
	private void insertDataBase(List<FriendMem> listfriend, int grouptype,
			long uid) {
		if (listfriend != null && listfriend.size() > 0) {
			Map<String, Group> map = new HashMap<String, Group>();
			ContentValues values;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (FriendMem friendMem : listfriend) {
				if (friendMem.id == -1)
					continue;
				Group g = map.get(String.valueOf(friendMem.groupid));
				if (g != null) {
					g.groupMembersCount++;
				} else {
					g = new Group();
					g.groupMembersCount = 1;
					g.accountId = uid;
					g.groupId = friendMem.groupid;
					g.groupName = friendMem.groupname;
					g.groupType = grouptype;
					map.put(String.valueOf(friendMem.groupid), g);
				}
				values = UserTable
						.getUserContentValuesbyFriend(friendMem, uid);
				ops.add(ContentProviderOperation
						.newInsert(UserContentProvider.CONTENT_URI)
						.withValues(values).build());
			}
			// The user inserts are applied as one provider batch. A failure is only logged, and
			// the groups are still written below.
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
			List<Group> list = new ArrayList<Group>();
			for (Map.Entry<String, Group> e : map.entrySet()) {
				list.add(e.getValue());
			}
			groupdao.insertList(list);
		}
	}

	/**
	 * Reads the groups of the current grouptype off the UI thread; the radios are enabled only
	 * when some are found.
	 */
	private class LoadGroup extends AsyncTask<Void, Void, List<Group>> {
		@Override
		protected List<Group> doInBackground(Void... params) {
			return groupdao.querygroup(accountid, grouptype);
		}

		@Override
		protected void onPostExecute(List<Group> result) {
			if (result != null && result.size() > 0) {
				adapter.add(result);
				setcheckable(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any unmatched action leaves 0, which is CONTACTACTION_VIEW.
		int contactaction = 0;
		if ("com.ralsarex.mobile72.js.contacts.view".equals(action)) {
			contactaction = FriendActivity.CONTACTACTION_VIEW;
		} else if ("com.ralsarex.mobile72.js.contacts.chat".equals(action)) {
			contactaction = FriendActivity.CONTACTACTION_CHAT;
		} else if ("com.ralsarex.mobile72.js.contacts.forat".equals(action)) {
			contactaction = FriendActivity.CONTACTACTION_FORAT;
		}
		Intent intent = new Intent(this, FriendActivity.class);
		Group g = (Group) adapter.getItem(position);
		intent.putExtra("groupid", g.groupId);
		intent.putExtra("groupname", g.groupName);
		intent.putExtra("contactaction", contactaction);
		// Lets FriendActivity show its teacher/parent/student filter for class groups.
		intent.putExtra("grouptype", grouptype);
		// Request code 2 is the one onActivityResult checks.
		this.startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			this.finish();
			break;
		case R.id.titlebtn_refresh:
			dorefresh();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the child's result on, for example the chat user id, so both pickers close
		// together.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			this.setResult(Activity.RESULT_OK, data);
			this.finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.btnclass:
			grouptype = GROUPTYPE_CLASS;
			break;
		case R.id.btnfriend:
			grouptype = GROUPTYPE_FRIENG;
			break;
		default:
			break;
		}
		// The adapter is cleared first, then refilled synchronously on the UI thread from the
		// local database; nothing is fetched from the server here.
		adapter.clean();
		List<Group> l = groupdao.querygroup(accountid, grouptype);
		if (l != null && l.size() > 0) {
			adapter.add(l);
		}
	}

	/**
	 * Toggles the group and both buttons so no tab switch happens while a refresh is running.
	 */
	private void setcheckable(boolean able) {
		radiogrouptype.setClickable(able);
		btnclass.setClickable(able);
		btnfriend.setClickable(able);
	}
}
