/*
 * Searches the contacts stored in the local database by keyword and lists the matches. The "type"
 * extra picks the search: type 1 looks for usertype "1" contacts by name or phone, and type 2
 * looks for usertype "2" contacts by name, phone or school name. Both searches are limited to the
 * logged-in account's loginName. onCreate builds the views and checks whether the account has chat
 * receiving turned off. Tapping a result then opens either a chat or a friend-profile web page,
 * based on the type and that flag.
 */
package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.im.NewChatActivity;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.webview.WebViewCallback;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalSearchResultActivity extends BaseActivity implements View.OnClickListener {
	private EditText searchInput;
	private Button searchButton;

	private LinearLayout noDataLayout;
	private PullToRefreshListView listView;
	private ContactAdapter adapter;
	private List<Contact> contacts = new ArrayList<Contact>();

	private static final String TAG = LocalSearchResultActivity.class.getSimpleName();

	private int pageIndex = 1;

	/**
	 * onCreate overwrites this from the "type" extra, which defaults to 1. Values other than 1 and
	 * 2 make doSearch run no query and make item taps do nothing.
	 */
	private int searchType = 0;

	private String loginName = null;

	private String keyword;

	// 是否可以收到聊天信息。
	private boolean canReceiveChat = true;

	public static void start(Context context, int type) {
		Intent starter = new Intent(context, LocalSearchResultActivity.class);
		starter.putExtra("type", type);
		context.startActivity(starter);
	}

	private void initViews() {

		findViewById(R.id.back).setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.search_input);
		searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);

		noDataLayout = (LinearLayout) findViewById(R.id.llNoneData);

		listView = (PullToRefreshListView) findViewById(R.id.base_pull_list);

		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (searchType) {
				case 1:

					// A type-1 result opens a chat only if the contact's receiveMessage is not 0
					// and this account can receive chat. Example: receiveMessage 1 with
					// canReceiveChat true opens NewChatActivity. receiveMessage 0, or
					// canReceiveChat false, opens the profile page instead.
					if (!(contacts.get(position).getReceiveMessage() == 0) && canReceiveChat) {
						Intent chat = NewChatActivity.createIntent(LocalSearchResultActivity.this,
								contacts.get(position).getId(), contacts.get(position).getName(),
								contacts.get(position).getType(), 0, 0, "");
						startActivity(chat);
					} else {
						bindSeachFriendInfo(position);
					}
					break;
				case 2:
					bindSeachFriendInfo(position);
					break;
				default:
					
					break;
				}

			}

		});
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

	}

	/**
	 * 打开好友信息页
	 */
	private void bindSeachFriendInfo(int position) {
		// The contact id is sent as the "userid" parameter, encoded by ShareHelper.echoParams, to
		// the friend-profile URL in a web view.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", String.valueOf(contacts.get(position).getId()));
		NewWebViewActivity.startWithClass(LocalSearchResultActivity.this,
				"好友信息", ApiConfig.friendProfileUrl, true,
				ShareHelper.echoParams(data), new WebViewCallback(), "FriendInfo");
	}

	/**
	 * Chat receiving is off when any AccountData row has the current userId and receive_chat "0".
	 * If the query throws, canReceiveChat keeps its previous value, which starts as true.
	 */
	private void loadAccountInfo() {
		// 当前登录用户的帐号
		loginName = TApplication.getInstance().getDefaultAccount().getLoginname();

		DatabaseHelper mHelper = DatabaseHelper.getInstance(context);

		try {
			QueryBuilder<AccountData, Integer> accountQb = mHelper.getAccountDataDao()
					.queryBuilder();
			Where<AccountData, Integer> where = accountQb.where();
			where.eq("userId", TApplication.getInstance().getDefaultAccount().getUserId()).and()
					.eq("receive_chat", "0");
			List<AccountData> accounts = accountQb.query();
			if (accounts != null && accounts.size() > 0) {
				canReceiveChat = false;
			} else {
				canReceiveChat = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void doSearch() {

		// An empty keyword only shows a toast. The previous results and no-data state stay as they
		// were.
		keyword = searchInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(this, "搜的内容不能为空的", Toast.LENGTH_SHORT).show();
			return;
		}

		if (searchType == 1) {
			try {
				QueryBuilder<Contact, Integer> qb = app.mHelper.getContactDao()
						.queryBuilder();
				Where<Contact, Integer> condition = qb.where();

				// Each eq and like call adds a clause to the builder, and the and/or calls that
				// take clauses combine them. The final query is loginName = current AND usertype =
				// "1" AND (name LIKE %k% OR phone LIKE %k%). Example: keyword "li" matches any
				// name or phone containing "li".
				Where<Contact, Integer> where1 = condition.eq("loginName", loginName);
				Where<Contact, Integer> where2 = condition.eq("usertype", "1");

				Where<Contact, Integer> where3 = condition.or(
						condition.like("name", "%" + keyword + "%"),
						condition.like("phone", "%" + keyword + "%"));
				condition.and(condition.and(where1, where2), where3);
				// The field gets the new result list. The adapter reads this field directly, so
				// isEmpty (count zero) already reflects the new results when the no-data view is
				// toggled. If the query throws, the old list and view state stay.
				contacts = qb.query();

				if (adapter.isEmpty()) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if (searchType == 2) {
			try {
				QueryBuilder<Contact, Integer> qb = app.mHelper.getContactDao()
						.queryBuilder();
				Where<Contact, Integer> condition = qb.where();

				Where<Contact, Integer> where1 = condition.eq("loginName", loginName);
				Where<Contact, Integer> where2 = condition.eq("usertype", "2");

				// Same as the type-1 query, except for usertype "2" and a third OR branch that
				// also matches schoolName.
				Where<Contact, Integer> where3 = condition.or(
						condition.like("name", "%" + keyword + "%"),
						condition.like("phone", "%" + keyword + "%"),
						condition.like("schoolName", "%" + keyword + "%"));
				condition.and(condition.and(where1, where2), where3);
				contacts = qb.query();

				if (adapter.isEmpty()) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * All methods index into the activity's contacts field rather than a copy of it. Swapping that
	 * list and calling notifyDataSetChanged is therefore enough to refresh the rows.
	 */
	class ContactAdapter extends BaseAdapter {
		class ViewHolder {
			private CircularImage avatarView;
			private TextView nameView;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		public Contact getContact(int position) {
			return contacts.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the contact's database id, not the list position.
			return contacts.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Contact contact = getContact(position);
			ViewHolder holder;
			// A recycled view is reused only when it carries a ViewHolder tag. A view without one
			// is inflated fresh and tagged.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_localsearch, parent,
						false);
				holder = new ViewHolder();
				holder.avatarView = (CircularImage) convertView.findViewById(R.id.avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null list element leaves the recycled row's previous name and avatar in place.
			if (contacts.get(position) != null) {
				holder.nameView.setText(contact.getName());
				ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView,
						BitmapUtils.buildDefaultOptions());
			}

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_btn:
			// 点击搜索的时候，应该重置pageIndex，
			pageIndex = 1;
			doSearch();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localsearchresult_layout);
		// The type must be read before any search or tap, because both doSearch and the item click
		// listener branch on searchType.
		searchType = getIntent().getIntExtra("type", 1);

		initViews();
		loadAccountInfo();
	}

}
