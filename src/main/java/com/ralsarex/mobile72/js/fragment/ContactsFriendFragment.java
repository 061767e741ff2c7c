/*
 * Shows the user's friend contacts in a swipeable list with a header row of shortcuts and a letter
 * bar for jumping to a section. Each resume reads the stored contacts of type 1 for the current
 * login name from the local database, hands them to the adapter and builds a letter-to-position
 * map in the background. With refresh on, it then posts a request for the joined friend list. It
 * splits the reply by user type, replaces the stored rows of each type and reloads the local list
 * without refresh, so a reload never triggers another server fetch. A new-friend badge in the
 * header follows the "Friend_req" preference, which is reread on creation, on a broadcast and on
 * return from the friend confirmation screen.
 */
package com.ralsarex.mobile72.js.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.lib.log.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.DiscussCreateActivity;
import com.ralsarex.mobile72.js.activity.DiscussMyActivity;
import com.ralsarex.mobile72.js.activity.MainActivity;
import com.ralsarex.mobile72.js.activity.NewFriendsActivity;
import com.ralsarex.mobile72.js.activity.SchoolContactActivity;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.adapter.ContactListAdapter;
import com.ralsarex.mobile72.js.app.BaseFragment;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.http.ClassInfoBean;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.widget.QuickAlphabeticBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactsFriendFragment extends BaseFragment {

	public static final String TAG = ContactsFriendFragment.class.getSimpleName();

	private List<Contact> contactList;// 联系人集合

	private SwipeListView listView;

	private ContactListAdapter adapter;

	private QuickAlphabeticBar alphabeticBar;

	/**
	 * Maps a category label to the index of its first contact in the adapter data (header rows not
	 * counted); BuildQuickMapTask replaces it, and the letter bar reads it.
	 */
	private Map<String, Integer> categoryIndex = new HashMap<String, Integer>();

	private RelativeLayout confirmLayout;

	private RelativeLayout schoolContactLayout;

	private ImageView unreadBadge;

	private RelativeLayout myGroupLayout;
	
	private RelativeLayout groupChatLayout;

	/**
	 * Replaces the stored contacts of one user type for the current login name with the given
	 * list, then reloads the local list on the UI thread.
	 */
	class SaveContactsTask extends AsyncTask<Void, Integer, Boolean> {
		private List<Contact> contacts;
		private int userType;
		private boolean success;

		SaveContactsTask(List<Contact> contacts, int userType, boolean success) {
			this.contacts = contacts;
			this.userType = userType;
			// The success flag is passed through and returned unchanged; saveContacts always
			// passes true, so every save ends in a reload.
			this.success = success;
		}

		protected Boolean saveContactsInBackground(Void... args) {
			DatabaseHelper helper = DatabaseHelper
					.getInstance(getActivity());
			String loginname = TApplication.getInstance().getDefaultAccount()
					.getLoginname();
			if (contacts == null || contacts.size() < 0) {
				return success;
			}
			try {

				// Existing rows for this login name and type are deleted first, so a contact
				// dropped on the server also leaves the database; if this throws a SQLException,
				// no inserts are made.
				DeleteBuilder<Contact, Integer> deleteBuilder = helper
						.getContactDao().deleteBuilder();
				deleteBuilder.where().eq("loginName", loginname).and()
						.eq("usertype", userType);
				int deleteLen = deleteBuilder.delete();
				Logger.info("ContactData().deleteBuilder().delete():" + deleteLen);
				for (Contact contact : contacts) {
					// Each contact is stamped with the type it was saved under, and a failed
					// insert is printed and skipped so the rest still get stored.
					contact.setUsertype(userType);
					try {
						helper.getContactDao().create(contact);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			return success;
		}

		protected void onContactsSaved(Boolean saved) {
			if (saved) {
				// Reloads with refresh false, so the reload does not fetch from the server again;
				// loadFriendList saves two lists, so each reply causes two reloads.
				loadLocalContacts(false);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return saveContactsInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onContactsSaved(result);
		}
	}

	/**
	 * 保存联系人数据
	 * 
	 * @param contacts
	 */
	private void saveContacts(List<Contact> contacts, int userType) {
		new SaveContactsTask(contacts, userType, true).execute();
	}

	/**
	 * 加载本地数据
	 * 
	 * @param refresh
	 *            是否刷新列表
	 */
	private void loadLocalContacts(boolean refresh) {
		Logger.debug("loadLocalContacts");
		new LoadLocalContactsTask(refresh).execute();
	}

	/**
	 * 从本地数据库查询联系人
	 * 
	 */
	private class LoadLocalContactsTask extends
			AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Decides whether the friend list is fetched from the server after the local load; the
		 * constructor always overwrites the default.
		 */
		private boolean refresh = true;

		private List<Contact> contacts;

		public LoadLocalContactsTask(boolean refresh) {
			this.refresh = refresh;
		}

		protected Boolean queryLocalContacts(Integer... data) {
			DatabaseHelper helper = getDbManager();
			DatabaseHelper database = DatabaseHelper
					.getInstance(getActivity());
			String loginname = TApplication.getInstance().getDefaultAccount()
					.getLoginname();
			try {
				QueryBuilder<Contact, Integer> queryBuild = helper
						.getContactDao().queryBuilder();
				// Reads only rows of user type "1" for this login name, sorted by sortKey, so rows
				// saved with type 2 are stored but not listed here.
				queryBuild.orderBy("sortKey", true).where()
						.eq("loginName", loginname).and()
						.eq("usertype", "1");
				contacts = queryBuild.query();
				if (contacts != null && contacts.size() > 0) {
					List<Contact> list = null;
					for (Contact contact : contacts) {
						if (contact.getCategoryLabel().equals("#")) {
							if (list == null) {
								list = new ArrayList<Contact>();
							}
							list.add(contact);
						}
					}
					{
						// contacts labelled "#" are moved to the end
						if (list != null) {
							for (Contact contact : list) {
								contacts.remove(contact);
								contacts.add(contact);
							}
						}
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Always returns true; on a SQLException contacts stays null, and onContactsLoaded
			// then shows an empty list.
			return true;
		}

		protected void onContactsLoaded(Boolean result) {
			if (contacts == null) {
				contacts = new ArrayList<Contact>();
			}
			adapter.setData(contacts);
			// Rebuilds the letter map from the same list the adapter now shows, so letter
			// positions match the rows.
			new BuildQuickMapTask().execute(contacts);

			if (refresh) {
				loadFriendList();
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return queryLocalContacts(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onContactsLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

	/**
	 * Returns a fragment with an empty argument bundle.
	 */
	public static ContactsFriendFragment newInstance() {
		ContactsFriendFragment fragment = new ContactsFriendFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private class BuildQuickMapTask extends
			AsyncTask<List<Contact>, Integer, HashMap<String, Integer>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Records the index of the first contact in each run of equal labels. For labels [A, A, B,
		 * #], it yields {A:0, B:2, #:3}. A label that appears again after another run is
		 * overwritten with its later start.
		 */
		protected HashMap<String, Integer> buildQuickMap(
				List<Contact>... params) {
			List<Contact> contacts = params[0];
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			Logger.info("RemakeQuickMap, contact len=" + contacts.size());
			Contact lastContact = null;
			for (int i = 0; i < contacts.size(); i++) {
				Contact bean = contacts.get(i);

				if (i == 0) {
					map.put(bean.getCategoryLabel(), i);
				} else if (lastContact != null) {
					if (!lastContact.getCategoryLabel().equals(
							bean.getCategoryLabel())) {
						map.put(bean.getCategoryLabel(), i);
					}
				}
				lastContact = bean;
			}

			return map;
		}

		/**
		 * Runs on the UI thread and swaps the whole map in, so the letter bar never sees a
		 * half-built map; a null result becomes an empty map.
		 */
		protected void applyQuickMap(HashMap<String, Integer> map) {
			categoryIndex = map;
			if (categoryIndex == null) {
				categoryIndex = new HashMap<String, Integer>();
			}

		}

		@Override
		protected HashMap<String, Integer> doInBackground(List<Contact>... params) {
			return buildQuickMap(params);
		}

		@Override
		protected void onPostExecute(HashMap<String, Integer> result) {
			applyQuickMap(result);
		}
	}

	/**
	 * Adds the header row as list position 0, which is why clicks and letter jumps adjust
	 * positions by the header count.
	 */
	private void initHeaderView() {
		View headView = View.inflate(getActivity(), R.layout.contact_head_view,
				null);
		listView.addHeaderView(headView);
		confirmLayout = (RelativeLayout) headView
				.findViewById(R.id.rlyFriendConfirm);
		confirmLayout.setOnClickListener(confirmClickListener);

		schoolContactLayout = (RelativeLayout) headView
				.findViewById(R.id.rlySchContact);
		schoolContactLayout.setOnClickListener(schoolContactClickListener);

		myGroupLayout = (RelativeLayout) headView.findViewById(R.id.rlyMyGroup);
		myGroupLayout.setOnClickListener(myGroupClickListener);
		
		groupChatLayout = (RelativeLayout) headView.findViewById(R.id.rlyUpGpChat);
		groupChatLayout.setOnClickListener(groupChatClickListener);
		
		SharedPreferences sp=TApplication.getInstance().getSp();
		int accountType;
		   // A missing default account gives type 0.
		   if(getDefaultAccount()!=null)
		   {
		    accountType = getDefaultAccount().getUserType();
		   }else{
		    accountType = 0;
		   }
		// The school contacts row shows only when the office SMS menu flag is "1" and the user
		// type is above 3, or is 1 with the contact permission preference set to 1. For example,
		// type 4 shows it, and type 1 with the preference at 0 hides it.
		if ("1".equals(getDefaultAccount().getOfficeSmsMenu())
				&& (accountType > 3 || (accountType == 1 && sp.getInt(
						ApiConfig.KEY_CONTACT_PERMISSION, 0) == 1))) {
			schoolContactLayout.setVisibility(View.VISIBLE);
		} else {
			schoolContactLayout.setVisibility(View.GONE);
		}
		
		unreadBadge = (ImageView) headView.findViewById(R.id.new_friend_unread);
		// The preferences file is named by the account's user id, so each account keeps its own
		// new-friend flag.
		SharedPreferences share = TApplication.getInstance().getApplication().getSharedPreferences(TApplication.getInstance().getDefaultAccount().getUserId()+"", Context.MODE_PRIVATE);
		if(share.getInt("Friend_req", 0)==1)
		{
			unreadBadge.setVisibility(View.VISIBLE);
		}
		else
		{
			unreadBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载好友列表
	 */
	private void loadFriendList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getJoinedFriendList");
		JsonPostRequest friendListReq = new JsonPostRequest(
		ApiConfig.joinedFriendListUrl, Request.Method.POST, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The pull-to-refresh indicator is ended on success, on error codes and on
						// network failure alike.
						finishRefresh();

						if (response.optInt("ret") == 0) {
							List<Contact> friends = Contact.parseFromJson(response
									.optJSONArray("data"));

							// Contacts of user type 1 go to one list and every other type goes to
							// the other. Both lists are saved even when empty, so an empty reply
							// clears the stored friends of both types.
							List<Contact> cours = new ArrayList<Contact>();
							List<Contact> parents = new ArrayList<Contact>();
							if (friends != null && friends.size() > 0) {
								for (Contact c : friends) {
									if (c.getUsertype() == 1) {
										cours.add(c);
									} else {
										parents.add(c);
									}
								}
							}
							saveContacts(cours, 1);
							saveContacts(parents, 2);
						} else {
							ErrorHandler.handleError(response, getActivity());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						finishRefresh();

						ErrorHandler.handleError(error, getActivity());
					}
				});
		TApplication.getInstance().addToRequestQueue(friendListReq, TAG);

	}

	/**
	 * Ends the list's refresh animation after 500 ms through the fragment's handler, so it runs on
	 * the main thread.
	 */
	private void finishRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();

			}
		}, 500);
	}

	/**
	 * 好友确认
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			StatisticsLogger.getInstance(getActivity()).logClick(
					"CPushConfirmApplicationClick", "好友确认", "", "", "");
			// Request code 1 is matched in onActivityResult, which updates the badge and may
			// reload the list.
			startActivityForResult(new Intent(getActivity(),
					NewFriendsActivity.class), 1);
		}
	};

	/**
	 * 我的群
	 */
	private View.OnClickListener myGroupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticsLogger.getInstance(getActivity()).logClick(
					"CPushMyGroupClick", "我的讨论组", "", "", "");
			DiscussMyActivity.start(context);
		}
	};
	
	/**
	 * 发起群聊
	 */
	private View.OnClickListener groupChatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticsLogger.getInstance(getActivity()).logClick(
									"CPushChatClick", "发起群聊", "", "", "");
			DiscussCreateActivity.startWithGroup(context, null, null, 0);
		}
	};
	
	
	/**
	 * 校园通讯录
	 */
	private View.OnClickListener schoolContactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticsLogger.getInstance(getActivity()).logClick(
					"CPushSchoolContactsClick", "校园通讯录", "", "", "");
			startActivity(new Intent(getActivity(), SchoolContactActivity.class));
		}
	};

	/**
	 * The adapter is given this handler. Message 1 fetches the friend list from the server, and
	 * message 2 rebuilds the letter map from the adapter's current contacts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Logger.info("---> getmsg, what=" + msg.what);
			switch (msg.what) {
			case 1:
				loadFriendList();
				break;

			case 2:
				new BuildQuickMapTask().execute(adapter.getContacts());
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and the badge is always reread from the per-account
		// preferences, whatever the result code.
		switch (requestCode) {
		case 1: {
			SharedPreferences share = TApplication.getInstance().getApplication().getSharedPreferences(TApplication.getInstance().getDefaultAccount().getUserId()+"", Context.MODE_PRIVATE);
			if(share.getInt("Friend_req", 0)==1)
			{
				unreadBadge.setVisibility(View.VISIBLE);
			}
			else
			{
				unreadBadge.setVisibility(View.GONE);
			}
			// Only on RESULT_OK is the friend list fetched again.
			if (resultCode == Activity.RESULT_OK) {
				// 好友确认
				loadFriendList();
			}
		}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the adapter with an empty list until the first local load replaces its data.
		contactList = new ArrayList<Contact>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_friends, container,
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels friend list requests still in the queue, and unregisters the receiver that
		// onViewCreated registered.
		TApplication.getInstance().cancelPendingRequests(TAG);
		getActivity().unregisterReceiver(unreadReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the local contacts and then fetches from the server, because
		// refresh is true.
		loadLocalContacts(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (SwipeListView) view.findViewById(R.id.example_lv_list);
		// Sets the swipe offset to two thirds of the screen width; for example, 1080 pixels gives
		// 720.
		listView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 2 / 3);
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		IntentFilter intentFilter = new IntentFilter("broadcast_action_update_unread");
		getActivity().registerReceiver(unreadReceiver, intentFilter);
		initHeaderView();
		adapter = new ContactListAdapter(getActivity(), handler,imageLoader,listView, contactList);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new SwipeListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				// The pull-to-refresh handler starts a friend list fetch and ends the refresh
				// indicator once the task completes.
				new AsyncTask<Void, Void, Void>()
				{

					@Override
					protected Void doInBackground(Void... params) {
				try {
					loadFriendList();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						finishRefresh();
					};
					
				}.execute(null,null,null);

			}
		});
		listView.setSwipeListViewListener(new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {

			@Override
			public void onClickFrontView(int position) {
				// Position 0 is the header row, so item position - 1 is read from the adapter. For
				// example, tapping row 3 opens item 2.
				if(position != 0){
					super.onClickFrontView(position);
					listView.closeOpenedItems();
					Object data = adapter.getItem(position-1);
					if(data instanceof Contact){
						Logger.debug("*************buddyId***********"+((Contact)data).getId());
						
						// A Contact opens a chat using its own type, while a ClassRoom opens one
						// with type 0 and flag 1.
						Intent intent = NewChatActivity.newIntent(getActivity(), ((Contact)data).getId(), ((Contact)data).getName(), ((Contact)data).getType(), 0,0, "");
						
						getActivity().startActivity(intent);
					}else if(data instanceof ClassRoom){
						ClassRoom classRoom = (ClassRoom)(data);
						ClassInfoBean classInfo = new ClassInfoBean();
						classInfo.setClassroomId(classRoom.getId());
						classInfo.setClassroomName(classRoom.getName());
						classInfo.setAvatar(classRoom.getAvatar());
						classInfo.setDescription(classRoom.getName());
						Intent intent = NewChatActivity.newIntent(getActivity(), ((ClassRoom)data).getId(), ((ClassRoom)data).getName(), 0, 1 ,0, "");
						
						getActivity().startActivity(intent);
					}
				}
			}

			@Override
			public void onOpened(int position, boolean isLeft) {
				super.onOpened(position, isLeft);
				
				// close MenuLayout Drag event
				MainActivity.mDraweLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				super.onDismiss(reverseSortedPositions);
				
				// Only the first of the dismissed positions is removed from the adapter.
				if (reverseSortedPositions.length>0) {
					adapter.removeItem(reverseSortedPositions[0]);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onClosed(int position, boolean isLeft) {
				super.onClosed(position, isLeft);
				
				// open MenuLayout Drag event
				MainActivity.mDraweLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			
			
		});
		

		alphabeticBar = (QuickAlphabeticBar) view
				.findViewById(R.id.contacts_bladeview);

		alphabeticBar
				.setOnItemClickListener(new QuickAlphabeticBar.OnLetterSelectedListener() {
					@Override
					public void onLetterSelected(String s) {
						
						StatisticsLogger.getInstance(getActivity()).logClick("CFirstCharBtn", "", "", "", "");
						int position;
						// Uses the first row of the tapped letter's section, or the top when the
						// letter has no contacts. The header count is added, so with one header,
						// letter B at index 2 selects list row 3.
						if (categoryIndex.containsKey(s)) {
							position = categoryIndex.get(s);
						} else {
							position = 0;
						}
						if(listView.getHeaderViewsCount()>0){
							listView.setSelectionFromTop(position
									+ listView.getHeaderViewsCount(), 0);
						}else{
							listView.setSelectionFromTop(position, 0);
						}

					}

				});

	}

	/**
	 * Rereads the per-account "Friend_req" flag on each matching broadcast, so the badge follows
	 * changes made elsewhere while this view is shown.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences share = TApplication.getInstance().getApplication().getSharedPreferences(TApplication.getInstance().getDefaultAccount().getUserId()+"", Context.MODE_PRIVATE);
			if (share.getInt("Friend_req", 0) == 1) {
				unreadBadge.setVisibility(View.VISIBLE);
			} else {
				unreadBadge.setVisibility(View.GONE);
			}
		}
	};

}
