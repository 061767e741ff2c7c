/*
 * Lists the users of one group for the signed-in account and acts on a tapped user according to
 * the "contactaction" extra. The users come from UserContentProvider through one cursor,
 * usercursor. FriendAdapter draws the rows from it, and the click handlers move it to a row and
 * parse that row into a User. In view mode, tapping a row opens the user's details and tapping an
 * avatar opens an SMS/call popup. In chat mode, the tapped user's id is returned to the caller. In
 * the "at" mode, tapping toggles the user in the shared ChmobileApplication.chooseAtIds map, and
 * OK confirms the choice.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.ActionItem;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.activity.base.QuickAction;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.task.PtpDialTask;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.IntentUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

public class FriendActivity extends BasetaskActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private Button titlebtn_cancel, titlebtn_ok, titlebtn_refresh;
	private ListView list;
	private LinearLayout loadingBar;
	private UserDaoImpl userdao;
	/**
	 * Set from ChmobileApplication.mUser in onCreate, so mUser must already be set when this
	 * activity starts; every query filters on it.
	 */
	private long accountid = 0;
	private TextView title;
	private String names = "";
	/**
	 * Chooses both how bindView draws a row and what onItemClick does; it defaults to
	 * CONTACTACTION_VIEW when the extra is missing.
	 */
	private int contactaction = 0;
	public static final int CONTACTACTION_VIEW = 0;
	public static final int CONTACTACTION_CHAT = 1;
	public static final int CONTACTACTION_FORAT = 2;
	/**
	 * The user whose avatar was tapped last; actionBarClickListener reads its phone number when a
	 * popup item is chosen later.
	 */
	private User u;
	private long groupid;
	private RadioGroup radiogrouptype;
	private RadioButton btnteacher, btnparent, btnstudent;
	/**
	 * Shared by the adapter and the click handlers; each handler moves it to the clicked row
	 * before parsing, and onCheckedChanged replaces it.
	 */
	private Cursor usercursor;
	/**
	 * The type value sent with class-group queries: onCheckedChanged maps btnteacher to 1,
	 * btnstudent to 2 and btnparent to 3.
	 */
	int user_type;
	private FriendAdapter adapter;
	private LayoutInflater mInflater;
	private QuickAction mQuickAction;
	public static final int QUICKACTION_SMS = 1;
	public static final int QUICKACTION_CALL = 2;
	public static final int QUICKACTION_P2PCALL = 3;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist);
		accountid = ChmobileApplication.mUser.id;
		userdao = new UserDaoImpl(this);
		mInflater = LayoutInflater.from(getApplicationContext());
		list = (ListView) findViewById(R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_refresh = (Button) findViewById(R.id.titlebtn_refresh);
		titlebtn_ok.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_refresh.setOnClickListener(this);
		// Defaults to 0 and is appended to the provider URI as a path segment, so groupid 12
		// queries GROUPID_FIELD_CONTENT_URI/12.
		groupid = getIntent().getLongExtra("groupid", 0);
		contactaction = getIntent().getIntExtra("contactaction",
				CONTACTACTION_VIEW);
		title.setText(getIntent().getStringExtra("groupname"));
		String grouptype = getIntent().getStringExtra("grouptype");
		// Compared to the exact text FriendgroupActivity sends for its class tab. Only class
		// groups show the type toolbar and add a type filter, which starts at 1, the value given
		// to btnteacher.
		if ("('3')".equals(grouptype)) {
			RelativeLayout toolbar_layout = (RelativeLayout) findViewById(R.id.toolbar_layout);
			toolbar_layout.setVisibility(View.VISIBLE);
			btnteacher = (RadioButton) findViewById(R.id.btnteacher);
			btnparent = (RadioButton) findViewById(R.id.btnparent);
			btnstudent = (RadioButton) findViewById(R.id.btnstudent);
			radiogrouptype = (RadioGroup) findViewById(R.id.radiogrouptype);
			radiogrouptype.setOnCheckedChangeListener(this);
			user_type = 1;
			usercursor = getContentResolver()
					.query(Uri.withAppendedPath(
							UserContentProvider.GROUPID_FIELD_CONTENT_URI,
							String.valueOf(groupid)), UserTable.TABLE_COLUMNS,
							"accountId = ? and type = ?",
							new String[] { String.valueOf(accountid),
									String.valueOf(user_type) }, null);
		} else {
			usercursor = getContentResolver().query(
					Uri.withAppendedPath(
							UserContentProvider.GROUPID_FIELD_CONTENT_URI,
							String.valueOf(groupid)), UserTable.TABLE_COLUMNS,
					"accountId = ? ", new String[] { String.valueOf(accountid) },
					null);
		}
		// OK only confirms an "at" selection, so it is hidden in the other modes.
		if (contactaction != CONTACTACTION_FORAT) {
			titlebtn_ok.setVisibility(View.GONE);
		}
		titlebtn_refresh.setVisibility(View.GONE);
		// mQuickAction is built only here, and only view-mode rows attach the avatar listener that
		// shows it.
		if (contactaction == CONTACTACTION_VIEW) {
			initquickactionbar();
		}
		adapter = new FriendAdapter(this, usercursor);
		list.setAdapter(adapter);
		// A null cursor and a cursor with zero rows both get the "no contacts" notice.
		if (usercursor == null || usercursor.getCount() <= 0) {
			AlertUtil.showText(this, "暂无联系人!");
		}
		// Lets the activity deactivate, requery and close the cursor along with its own lifecycle.
		startManagingCursor(usercursor);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list's only data source is this adapter, so the list position is also the cursor
		// row.
		usercursor.moveToPosition(position);
		final User user = UserTable.parseCursor(usercursor);
		// profile_url must be non-null, and one shorter than 6 characters is skipped. Its last 6
		// characters are replaced by "big", so "p/1_middle" becomes "p/1_big". This is the same key
		// bindView downloads, and its stored file is deleted whenever the key is non-empty.
		if (user.profile_url.length() >= 6 && !TextUtil.isstringnull(user.profile_url.substring(0,
				user.profile_url.length() - 6)
				+ "big"))
			ImageDownloader.detelefile(user.profile_url.substring(0,
					user.profile_url.length() - 6)
					+ "big");
		switch (contactaction) {
		case CONTACTACTION_VIEW: {
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		}
		// Returns the chosen id as extra "id"; FriendgroupActivity passes this result on to its
		// own caller.
		case CONTACTACTION_CHAT: {
			Intent in = new Intent();
			in.putExtra("id", user.id);
			this.setResult(Activity.RESULT_OK, in);
			this.finish();
			break;
		}
		// chooseAtIds is static application state keyed by user id with the name as value, so the
		// choice outlives this screen. Calling notifyDataSetChanged rebinds the rows so their
		// check icons show the new state.
		case CONTACTACTION_FORAT:
			if (ChmobileApplication.chooseAtIds.containsKey(user.id)) {
				ChmobileApplication.chooseAtIds.remove(user.id);
			} else {
				ChmobileApplication.chooseAtIds.put(user.id, user.name);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			this.finish();
			break;
		case R.id.titlebtn_ok:
			// The selection itself stays in chooseAtIds, so the returned intent carries no extras.
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			break;
		// Only view mode sets this listener on the row avatars.
		case R.id.avatar:
			showquickactionbar(v);
			break;
		default:
			break;
		}
	}

	/**
	 * The avatar's tag is the row position set in getView. The parsed user is cached in u because
	 * the popup's listener runs only after the user picks an item.
	 */
	private void showquickactionbar(View v) {
		Integer i = (Integer) v.getTag();
		usercursor.moveToPosition(i);
		u = UserTable.parseCursor(usercursor);
		mQuickAction.show(v);
	}

	/**
	 * Builds a popup with an SMS item and a call item; their ids are what actionBarClickListener
	 * dispatches on.
	 */
	public void initquickactionbar() {
		mQuickAction = new QuickAction(this);

		ActionItem smsItem = new ActionItem(QUICKACTION_SMS, "短信", getResources()
				.getDrawable(R.drawable.smsbtn));
		ActionItem callItem = new ActionItem(QUICKACTION_CALL, "电话",
				getResources().getDrawable(R.drawable.callbtn));

		mQuickAction.addActionItem(smsItem);
		mQuickAction.addActionItem(callItem);
		mQuickAction.setOnActionItemClickListener(actionBarClickListener);

	}

	/**
	 * Sends the chosen action to the system SMS or dial intent for u.tel.
	 */
	private QuickAction.OnActionItemClickListener actionBarClickListener = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			source.getActionItem(pos);
			if (actionId == QUICKACTION_SMS) {
				IntentUtil.startsmsIntent(FriendActivity.this, u.tel);
			} else if (actionId == QUICKACTION_CALL) {
				IntentUtil.startcallIntent(FriendActivity.this, u.tel);
			} else if (actionId == QUICKACTION_P2PCALL) {
				task = PtpDialTask
						.doPtpDial(FriendActivity.this, u.tel, u.remote_id);
			}
		}
	};

	/**
	 * newView inflates a row and caches its child views in a holder. bindView fills the row for
	 * the current mode, and getView tags the avatar with its position.
	 */
	private class FriendAdapter extends CursorAdapter {
		public FriendAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, final Context context,
				final Cursor cursor) {
			ChinldHolder childHolder = (ChinldHolder) view.getTag();
			User user = UserTable.parseCursor(cursor);
			final String num = user.tel;
			// Uses the same 6-character truncation as onItemClick, so "p/1_middle" downloads
			// "p/1_big"; a URL shorter than 6 characters gets no download.
			if (user.profile_url.length() >= 6) {
				ImageDownloader.getinstace(getApplicationContext()).download(
						user.profile_url.substring(0,
								user.profile_url.length() - 6)
								+ "big", childHolder.avatar);
			}
			childHolder.name.setText(User.getName(user));
			// Rows are recycled, so both views are reset on every bind before the mode decides
			// what to show.
			childHolder.selectchild.setVisibility(View.GONE);
			childHolder.avatar.setVisibility(View.VISIBLE);
			switch (contactaction) {
			case CONTACTACTION_VIEW: {
				childHolder.avatar.setOnClickListener(FriendActivity.this);
				// With no number, the number and both buttons are hidden. Otherwise new listeners
				// capture this row's number and replace those of the row the view showed before.
				if (num == null || num.length() == 0) {
					childHolder.num.setVisibility(View.GONE);
					childHolder.btnCall.setVisibility(View.GONE);
					childHolder.btnMessage.setVisibility(View.GONE);
				} else {
					childHolder.num.setVisibility(View.VISIBLE);
					childHolder.num.setText(num);
					childHolder.btnCall.setVisibility(View.VISIBLE);
					childHolder.btnMessage.setVisibility(View.VISIBLE);
					childHolder.btnCall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentUtil.startcallIntent(FriendActivity.this,
									num);
						}
					});
					childHolder.btnMessage
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									IntentUtil.startsmsIntent(
											FriendActivity.this, num);
								}
							});
				}
				break;
			}
			// In the "at" mode, a check icon replaces the avatar. contact_yes is used when the
			// user's id is already in chooseAtIds.
			case CONTACTACTION_FORAT: {
				childHolder.selectchild.setVisibility(View.VISIBLE);
				childHolder.avatar.setVisibility(View.GONE);
				if (ChmobileApplication.chooseAtIds.containsKey(user.id)) {
					childHolder.selectchild
							.setBackgroundResource(R.drawable.contact_yes);
					names = User.getName(user);
				} else {
					childHolder.selectchild
							.setBackgroundResource(R.drawable.contact_no);
				}
				break;
			}
			default:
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
			childHolder.num = (TextView) convertView.findViewById(R.id.num);
			childHolder.btnCall = (ImageView) convertView.findViewById(R.id.call);
			childHolder.btnMessage = (ImageView) convertView.findViewById(R.id.message);
			convertView.setTag(childHolder);
			return convertView;
		}

		/**
		 * The position tag is set after super has bound the row, so showquickactionbar can find
		 * the tapped row later.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View view = super.getView(position, convertView, parent);
		    ChinldHolder childHolder = (ChinldHolder) view.getTag();
		    childHolder.avatar.setTag(position);		    
		    return view;
		}

		/**
		 * Holds the child views found once in newView, so bindView skips the findViewById lookups.
		 */
		class ChinldHolder {
			ImageView selectchild;
			TextView name;
			TextView num;
			ImageView avatar;
			ImageView btnCall;
			ImageView btnMessage;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unmatched id keeps the previous user_type, but the list is still queried again.
		switch (checkedId) {
		case R.id.btnteacher:
			user_type = 1;
			break;
		case R.id.btnparent:
			user_type = 3;
			break;
		case R.id.btnstudent:
			user_type = 2;
			break;
		default:
			break;
		}
		// the cursor closed below by changeCursor must no longer be requeried at a restart
		stopManagingCursor(usercursor);
		usercursor = getContentResolver().query(
				Uri.withAppendedPath(
						UserContentProvider.GROUPID_FIELD_CONTENT_URI,
						String.valueOf(groupid)), UserTable.TABLE_COLUMNS,
				"accountId = ? and type = ?",
				new String[] { String.valueOf(accountid),
						String.valueOf(user_type) }, null);
		startManagingCursor(usercursor);
		// changeCursor closes the old cursor, and the adapter then draws rows of the new type.
		adapter.changeCursor(usercursor);
		adapter.notifyDataSetChanged();
		if (usercursor == null || usercursor.getCount() <= 0)
			AlertUtil.showText(this, "暂无联系人!");
	}
}
