/*
 * Shows the users of one contact group, read through UserContentProvider, and lets the user switch
 * groups from a popup under the title. In select mode, tapping rows or the header's select-all
 * icon adds or removes remote ids in the shared ChmobileApplication.choosedSenderIds. The first
 * change to each id is recorded in modifyIds, so that cancel or back can undo this visit. OK
 * returns the chosen ids as a comma-separated string. In P2P mode, tapping a row dials that user
 * through PtpDialTask instead. When the group has no rows, onCreate starts a RefreshTask, which
 * replaces the stored rows of that group.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.ActionItem;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.activity.base.QuickAction;
import com.ralsarex.mobile72.js.activity.base.QuickAction.OnActionItemClickListener;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.task.PtpDialTask;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.IntentUtil;
import com.ralsarex.mobile72.js.widget.SimpleListPopupWindow;
import com.ralsarex.mobile72.js.widget.SimpleListPopupWindow.PopupWinAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the title buttons and the select-all icon, and as the item
 * listener for the contact rows.
 */
public class ContactUserActivity extends BasetaskActivity implements
		View.OnClickListener, OnItemClickListener {

	private TextView title;

	private Button titlebtn_cancel;

	private Button titlebtn_ok;

	private Button titlebtn_refresh;

	private ListView list;

	/**
	 * 加载对话框.
	 */
	private LinearLayout loadingBar;

	private SimpleListPopupWindow mPopupWin;

	private List<Group> groups;

	private UserAdapter adapter;

	private UserDaoImpl userdao;

	private LayoutInflater mInflater;

	private Cursor usercursor;

	private long groupid;

	/**
	 * Stays 0 in this class, and RefreshTask uses it both to delete old rows and to stamp inserted
	 * ones.
	 */
	private long account_id = 0;

	public static final int CONTACTACTION_SELECT = 0;

	public static final int CONTACTACTION_P2P = 1;

	/**
	 * Read from the "contactaction" extra, it decides which title buttons are visible, whether the
	 * header row exists, how rows look and what a row tap does.
	 */
	private int contactaction = 0;

	/**
	 * bindView overwrites this with every selected user it binds, so OK reports whichever selected
	 * name was bound last, e.g. "X等3人".
	 */
	private String names = "";

	/** 标记当前批处理中同组是点击的全选还是全不选 */
	private boolean selecteall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist);
		userdao = new UserDaoImpl(ContactUserActivity.this);
		mInflater = LayoutInflater.from(getApplicationContext());
		list = (ListView) findViewById(R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		title = (TextView) this.findViewById(R.id.title);
		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_refresh = (Button) this.findViewById(R.id.titlebtn_refresh);
		titlebtn_ok.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_refresh.setOnClickListener(this);
		title.setBackgroundResource(R.drawable.spinner_white_holo_light);
		// The intent must carry extras with a "groups" list, because getExtras() returns null
		// without them. The popup adapter and its click handler index into this same list.
		groups = (List<Group>) getIntent().getExtras().get("groups");
		// groupid is the group's local _id and goes into the query URI, while group_Id is the
		// groupId sent back as "group_id". Both default to 0.
		groupid = getIntent().getLongExtra("groupid", 0);
		group_Id = getIntent().getLongExtra("group_Id", 0);
		contactaction = getIntent().getIntExtra("contactaction",
				CONTACTACTION_SELECT);
		title.setText(getIntent().getStringExtra("groupname"));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWin.show(title);
			}

		});
		/**
		 * 弹出联系人组
		 */
		mPopupWin = new SimpleListPopupWindow(ContactUserActivity.this);
		mPopupWin.setAdapter(new PopupWinAdapter<Group>(
				ContactUserActivity.this, groups) {
			@Override
			public void bindData(int position, TextView view, Group data) {
				view.setText(data.groupName);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
		});
		mPopupWin.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup adapter was built over groups, so the popup position indexes that list
				// directly.
				groupid = groups.get(position).get_id();
				group_Id = groups.get(position).groupId;
				// a select-all of the group left behind is no longer the last action
				selecteall = false;
				// the cursor closed below by changeCursor must no longer be requeried at a restart
				stopManagingCursor(usercursor);
				usercursor = getContentResolver().query(
						Uri.withAppendedPath(
								UserContentProvider.GROUPID_FIELD_CONTENT_URI,
								String.valueOf(groupid)), UserTable.TABLE_COLUMNS,
						null, null, null);
				startManagingCursor(usercursor);
				title.setText(groups.get(position).groupName);
				adapter.changeCursor(usercursor);
				// Select-state icons come from the shared id set, so they stay correct across the
				// switch.
				adapter.notifyDataSetChanged();
			}
		});
		// OK is shown only when selecting; refresh is hidden in both modes and is reached only
		// through dorefresh.
		if (contactaction == CONTACTACTION_SELECT) {
			titlebtn_ok.setVisibility(View.VISIBLE);
			titlebtn_refresh.setVisibility(View.GONE);
		} else {
			titlebtn_ok.setVisibility(View.GONE);
			titlebtn_refresh.setVisibility(View.GONE);
		}
		if (contactaction == CONTACTACTION_SELECT) {
			// The header is added before setAdapter, because older platform versions reject
			// addHeaderView after an adapter is set. It takes list position 0, which onItemClick
			// skips.
			View header = mInflater.inflate(R.layout.grouplayout, null);
			selectallgroup = (ImageView) header.findViewById(R.id.selectallgroup);
			selectallgroup.setOnClickListener(this);
			selectednum = (TextView) header.findViewById(R.id.groupName);
			list.addHeaderView(header);
			settitle();
		}
		// For groupid 5 this queries GROUPID_FIELD_CONTENT_URI with "/5" appended.
		usercursor = getContentResolver().query(
				Uri.withAppendedPath(
						UserContentProvider.GROUPID_FIELD_CONTENT_URI,
						String.valueOf(groupid)), UserTable.TABLE_COLUMNS,
				null, null, null);
		// When the group has no cached rows, a refresh runs as well; the adapter then shows none.
		if (usercursor == null || usercursor.getCount() <= 0) {
			dorefresh();
		}
		adapter = new UserAdapter(this, usercursor);
		list.setAdapter(adapter);
		// The cursor is managed only after the null check, so a null cursor reaches both the
		// adapter and startManagingCursor.
		startManagingCursor(usercursor);
		list.setOnItemClickListener(this);
	}

	ImageView selectallgroup;

	private TextView selectednum;
	
	private long group_Id;

	/**
	 * Counts the whole shared set, not just the current group, e.g. two ids picked here plus one
	 * from another group shows "已选3人".
	 */
	private void settitle() {
		selectednum.setText("已选"
				+ String.valueOf(ChmobileApplication.choosedSenderIds.size())
				+ "人");
	}

	/**
	 * Shows loadingBar while running and hides it in onPostExecute, where it saves whatever list
	 * doInBackground returns.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected List<User> doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);
			// A null or empty result leaves the stored rows untouched and only shows a message.
			if (result == null || result.size() <= 0) {
				AlertUtil.showText(ContactUserActivity.this, "暂无联系人!");
				return;
			}
			// Clears this account's rows of the current group before inserting, so each refresh
			// replaces the data instead of appending to it. Every inserted user is stamped with the
			// current groupid and account_id.
			userdao.execSql("delete from user where accountId = ? and groupId = ?",
					new String[] { String.valueOf(account_id), String.valueOf(groupid) });
			for (User u : result) {
				u.groupId = groupid;
				u.accountId = account_id;
				userdao.insert(u);
			}
		}

	}

	/**
	 * newView inflates a row and caches its views in a ChinldHolder tag, and bindView fills that
	 * row from the cursor's current user.
	 */
	private class UserAdapter extends CursorAdapter {

		public UserAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ChinldHolder childHolder = (ChinldHolder) view.getTag();
			User user = UserTable.parseCursor(cursor);
			childHolder.name.setText(User.getName(user));
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(User.getName(user));
			// Users with issend 0 are greyed; in select mode a type-1 user cannot add them.
			if (user.issend == 0) {
				name.setTextColor(Color.rgb(128, 128, 105));
			}else{
				name.setTextColor(Color.rgb(0, 0, 0));
			}
			switch (contactaction) {
			case CONTACTACTION_SELECT:
				childHolder.selectchild.setVisibility(View.VISIBLE);
				childHolder.avatar.setVisibility(View.GONE);
				// The check icon reflects the shared set, so choices made in other groups or
				// earlier visits show here too.
				if (ChmobileApplication.choosedSenderIds.contains(user.remote_id)) {
					childHolder.selectchild
							.setBackgroundResource(R.drawable.contact_yes);
					names = User.getName(user);
				} else {
					childHolder.selectchild
							.setBackgroundResource(R.drawable.contact_no);
				}
				break;
			case CONTACTACTION_P2P:
				childHolder.selectchild.setVisibility(View.GONE);
				childHolder.avatar.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.childlayout, null);
			ChinldHolder childHolder = new ChinldHolder();
			childHolder.selectchild = (ImageView) convertView
					.findViewById(R.id.selectchild);
			childHolder.name = (TextView) convertView.findViewById(R.id.name);
			childHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(childHolder);
			return convertView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Stores the adapter position (header excluded) on the avatar, where
			// showquickactionbar reads it to move usercursor.
			View view = super.getView(position, convertView, parent);
			ChinldHolder childHolder = (ChinldHolder) view.getTag();
			childHolder.avatar.setTag(Integer.valueOf(position));
			return view;
		}

		class ChinldHolder {
			TextView name;

			ImageView avatar;

			ImageView selectchild;
		}

	}

	/**
	 * Keeps the first change per remote_id for this visit, with true meaning the id was not in the
	 * shared set before it. Cancel and back replay it in reverse to restore the shared set.
	 */
	private Map<Long, Boolean> modifyIds = new HashMap<Long, Boolean>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the header row occupies position 0 in select mode
		if (contactaction == CONTACTACTION_SELECT) {
			// Position 0 is the header, so after the decrement the position matches the cursor
			// row.
			if (position == 0) {
				return;
			}
			position--;
		}
		// Any single-row change means OK no longer reports the group as fully selected.
		selecteall = false;
		usercursor.moveToPosition(position);

		User user = UserTable.parseCursor(usercursor);
		switch (contactaction) {
		case CONTACTACTION_SELECT:
			boolean addFlag = true;
			if (ChmobileApplication.choosedSenderIds.contains(user.remote_id)) {
				ChmobileApplication.choosedSenderIds.remove(user.remote_id);
				addFlag = false;
			} else {
					// When mUser.type is not 1, at most one id may be chosen. For example, with
					// one id already chosen, tapping another only shows the alert. Type 1 may add
					// any user whose issend is 1.
					if (ChmobileApplication.mUser.type != 1) {
						if (ChmobileApplication.choosedSenderIds.size() >= 1) {
							AlertUtil
						.showText(ContactUserActivity.this, "每次只能给一个老师发消息。");
						} else {
							ChmobileApplication.choosedSenderIds
									.add(user.remote_id);
						}
					} else if (user.issend == 1) {
						ChmobileApplication.choosedSenderIds.add(user.remote_id);
					} else {
						AlertUtil
								.showText(ContactUserActivity.this, "该联系人无法发送。");
					}
			}
			// Only the first change per id is kept, so undoing restores the state from before this
			// visit even after repeated toggles.
			if (!modifyIds.containsKey(user.remote_id)) {
				modifyIds.put(user.remote_id, addFlag);
			}
			settitle();
			adapter.notifyDataSetChanged();
			break;
		case CONTACTACTION_P2P:
			// The dial task is kept in task, the same field dorefresh checks before starting a
			// refresh.
			task = PtpDialTask
					.doPtpDial(ContactUserActivity.this, user.tel, user.remote_id);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel undoes this visit's changes, adding back ids that were removed and removing ids
		// that were added, then closes without setting a result.
		case R.id.titlebtn_cancel:
			for (long id:modifyIds.keySet()) {
				if (modifyIds.get(id)) {
					ChmobileApplication.choosedSenderIds.remove(id);
				} else {
					ChmobileApplication.choosedSenderIds.add(id);
				}
			}
			finish();
			break;
		case R.id.titlebtn_ok:
			// Builds the ids as "7,9," and trims the last comma to "7,9". With no ids chosen, no
			// result is set before finish.
			String ids = "";
			int num = ChmobileApplication.choosedSenderIds.size();
			if (num > 0) {
				for (long id : ChmobileApplication.choosedSenderIds) {
					ids = ids + String.valueOf(id) + ",";
				}
				Intent in = new Intent();
					in.putExtra("contacts", names + "等" + String.valueOf(num)
							+ "人");
				in.putExtra("num", num);
				in.putExtra("ids", ids.substring(0, ids.length() - 1));
				// group_id is sent only when the last selection action was select-all, so the
				// caller can treat the whole group as the target.
				if(selecteall){
					in.putExtra("group_id", String.valueOf(group_Id));
				}
				setResult(RESULT_OK, in);
			}
			finish();
			break;
		case R.id.titlebtn_refresh:
			dorefresh();
			break;
		case R.id.selectallgroup:
			// Only a type-1 user can use select-all, matching the rule in onItemClick that only
			// type 1 may pick more than one id.
			if (ChmobileApplication.mUser.type == 1) {
				seleteall();
			}
			break;
		}
	}

	/**
	 * Each call flips selecteall. Switching on with a non-empty cursor adds every row whose issend
	 * is 1. An id is recorded as added only when add reports a change and the id has no earlier
	 * entry. The else branch also runs for a null or empty cursor. It records each chosen id not
	 * yet in modifyIds as removed, then clears the whole shared set, including ids from other
	 * groups.
	 */
	private void seleteall() {
		selecteall = !selecteall;
		if (selecteall && usercursor != null && usercursor.getCount() > 0) {
			int idindex = usercursor
					.getColumnIndex("remote_id");
			int issend = usercursor.getColumnIndex("issend");
			if (usercursor.moveToFirst()) {
				do {
						if (usercursor.getInt(issend) == 1) {
							long id = usercursor.getLong(idindex);
							if (ChmobileApplication.choosedSenderIds.add(id)
									&& !modifyIds.containsKey(id)) {
								modifyIds.put(id, true);
							}
						}
				} while (usercursor.moveToNext());
			}
			selectallgroup.setImageResource(R.drawable.contact_yes);
		} else {
			for (long id : ChmobileApplication.choosedSenderIds) {
				if (!modifyIds.containsKey(id)) {
					modifyIds.put(id, false);
				}
			}
			ChmobileApplication.choosedSenderIds.clear();
			selectallgroup.setImageResource(R.drawable.contact_no);
		}
		settitle();
		adapter.notifyDataSetChanged();
	}

	private void dorefresh() {
		// A new RefreshTask starts only when CleanUtil.isAsynctaskFinished(task) passes, which
		// keeps refreshes from overlapping with the task already held in task.
		if (CleanUtil.isAsynctaskFinished(task)) {
			task = new RefreshTask().execute();
		}
	}

	// 快速操作
	public static final int QUICKACTION_SMS = 1;
	public static final int QUICKACTION_CALL = 2;
	public static final int QUICKACTION_P2PCALL = 3;

	private QuickAction mQuickAction;

	private QuickAction mQuickActionP2p;

	/**
	 * Builds two menus that share the SMS and call items and one listener. The P2P menu adds a
	 * third item for point-to-point dialing.
	 */
	public void initquickactionbar() {
		mQuickAction = new QuickAction(this);
		mQuickActionP2p = new QuickAction(this);
		ActionItem smsItem = new ActionItem(QUICKACTION_SMS, "短信",
				getResources().getDrawable(R.drawable.smsbtn));
		ActionItem callItem = new ActionItem(QUICKACTION_CALL, "电话",
				getResources().getDrawable(R.drawable.callbtn));
		ActionItem p2pcallItem = new ActionItem(QUICKACTION_P2PCALL, "点击拨号",
				getResources().getDrawable(R.drawable.ptpcallbtn));
		mQuickAction.addActionItem(smsItem);
		mQuickAction.addActionItem(callItem);
		mQuickAction.setOnActionItemClickListener(actionBarClickListener);
		mQuickActionP2p.addActionItem(smsItem);
		mQuickActionP2p.addActionItem(callItem);
		mQuickActionP2p.addActionItem(p2pcallItem);
		mQuickActionP2p.setOnActionItemClickListener(actionBarClickListener);
	}

	/**
	 * Set by showquickactionbar before a menu opens, and read by the shared listener for the phone
	 * number and remote id.
	 */
	private User u;

	private OnActionItemClickListener actionBarClickListener = new OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			source.getActionItem(pos);
			if (actionId == QUICKACTION_SMS) {
				IntentUtil.startsmsIntent(ContactUserActivity.this, u.tel);
			} else if (actionId == QUICKACTION_CALL) {
				IntentUtil.startcallIntent(ContactUserActivity.this, u.tel);
			} else if (actionId == QUICKACTION_P2PCALL) {
				task = PtpDialTask
						.doPtpDial(ContactUserActivity.this, u.tel, u.remote_id);
			}
		}
	};

	private void showquickactionbar(View v) {
		// The Integer tag is the position getView put on the avatar, so v must be that avatar
		// view.
		Integer i = (Integer) v.getTag();
		usercursor.moveToPosition(i);
		u = UserTable.parseCursor(usercursor);
		// Chmobileutil.showptpaction(u.type) decides whether the menu with the P2P dial item is
		// shown.
		if (Chmobileutil.showptpaction(u.type)) {
			mQuickActionP2p.show(v);
		} else {
			mQuickAction.show(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same undo as cancel before super handles the key, so leaving by back also
		// discards this visit's changes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (long id:modifyIds.keySet()) {
				if (modifyIds.get(id)) {
					ChmobileApplication.choosedSenderIds.remove(id);
				} else {
					ChmobileApplication.choosedSenderIds.add(id);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
