/*
 * Binds a list of group members to grid cells, reusing cells through a ViewHolder kept in each
 * view's tag. Each member cell shows an avatar and a name and, on tap, opens a profile page chosen
 * from the current account, the member's role and mode. In mode ApiConfig.discussionGroup the last
 * cell instead gathers the other members' ids, leaving out the current user, and opens the
 * discussion-create screen for this group.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.activity.DiscussCreateActivity;
import com.ralsarex.mobile72.js.activity.NewWebViewActivity;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.Parent;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.StatisticsLogger;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of group members. In mode ApiConfig.discussionGroup the last list entry is not drawn as a member
 * but as the add-member button, so that slot needs a non-null placeholder contact at the end of
 * the list.
 */
public class ContactGridAdapter extends BaseAdapter {
	/**
	 * Must be non-null, since getCount reads its size; it is assigned only in the constructor and
	 * setContacts.
	 */
	private List<Contact> contacts;
	private Context context;
	/**
	 * Passed unchanged to the discussion-create screen when the add button is tapped.
	 */
	private String groupId;
	private int mode;
	/**
	 * The hosting activity's default account, read once in the constructor; its user id is left
	 * out of the add list and selects the own-profile page.
	 */
	private AccountData accountData = null;

	public ContactGridAdapter(Context context, List<Contact> contanctsList,
                              String groupId, int mode) {
		this.context = context;
		this.groupId = groupId;
		this.contacts = contanctsList;
		this.mode = mode;
		// The cast needs a BaseActivity as context; any other Context throws ClassCastException
		// here.
		this.accountData = ((BaseActivity) context).getDefaultAccount();
	}

	public Contact getContact(int position) {
		return contacts.get(position);
	}

	public void setContacts(List<Contact> contacts) {
		// notifyDataSetChanged makes the grid ask for every cell again with the new list.
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as id, so ids do not follow a member when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// In mode discussionGroup the add-button slot is always inflated fresh instead of reusing
		// convertView.
		if (convertView == null
				|| (mode == ApiConfig.discussionGroup && position == contacts.size() - 1)) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_item_img, null);
			holder = new ViewHolder();
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.item_img);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.item_nickname);
			// Stored as the tag so that a reused convertView hands back its holder without another
			// view search.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final Contact contact = contacts.get(position);
		// A null entry binds nothing, so the cell keeps whatever the fresh layout or the recycled
		// view already shows.
		if (contact != null) {
			if (mode == ApiConfig.discussionGroup && position == contacts.size() - 1) {
				holder.avatar.setBackgroundResource(R.drawable.add_round);
				holder.nickname.setText("");
				// Both branches set a new listener on each bind, so a tap acts on the contact now
				// in this cell.
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(context).logClick(
								"GCAddMemberBtn", "", "",
								contact.getId() + "", "");
						StringBuffer groupMemberIds = new StringBuffer();
						List<Contact> selectedContacts = new ArrayList<Contact>();
						// Stops before the last index to skip the placeholder, and drops the
						// current user. Example: ids 5, 9, 12 then the placeholder, with user id
						// 9, keep 5 and 12.
						for (int i = 0; i < contacts.size() - 1; i++) {
							if (contacts.get(i).getId() != accountData.userId) {
								selectedContacts.add(contacts.get(i));
							}
						}
						for (int i = 0; i < selectedContacts.size(); i++) {
							// The comma goes before every id but the first, so 5 and 12 give
							// "5,12".
							if (i > 0)
								groupMemberIds.append(",");
							groupMemberIds.append(selectedContacts.get(i)
									.getId());
						}
						String ids = groupMemberIds.toString();
						// Opens discussion creation for this group with those ids and the fixed
						// value 1.
						DiscussCreateActivity.startWithGroup(context, groupId,
								ids, 1);
					}
				});
			} else {
				// grid_item_img's background, in place of an add icon left by a recycled add-button cell
				holder.avatar.setBackgroundColor(0xFF84C5EB);
				ImageLoader.getInstance().displayImage(contact.getAvatar(),
						holder.avatar, BitmapUtils.buildUserIconOptions());

				holder.nickname.setText(contact.getName());

				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsLogger.getInstance(context).logClick(
								"GCMemberDetailBtn", "",
								ApiConfig.friendProfileUrl,
								contact.getId() + "", "");

						long userId = contact.getId();
						List<Parent> parentList = contact.getParentList();

						// Tapping one's own cell opens the personal profile page with empty params
						// and returns before the role checks.
						if (accountData.getUserId() == userId) {
							NewWebViewActivity.startWithClass(context,
									"个人资料", ApiConfig.friendProfileUrl, true,
									ShareHelper.emptyParams(),
									new WebAppBridge(), "PersonInformation");
							return;
						}
						// Roles 1 and 2 open the member's own profile. In mode classGroup a role-3
						// member opens the first parent's profile, and the tap does nothing when
						// there are no parents. Every other case uses the member's id.
						if (contact.getMemberRole() == 1
								|| contact.getMemberRole() == 2) {
							// Each friend-profile call passes the chosen id as the userid entry
							// through ShareHelper.echoParams.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("userid",
									String.valueOf(contact.getId()));
							NewWebViewActivity.startWithClass(context, "好友信息",
									ApiConfig.friendProfileUrl, true,
									ShareHelper.echoParams(params),
									new WebAppBridge(), "FriendInfo");
						} else {// 此模式下角色为3的成员跳转到其第一位家长的信息页面
							if (mode == ApiConfig.classGroup
									&& contact.getMemberRole() == 3) {
								if (parentList != null && parentList.size() > 0) {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("userid",
											String.valueOf(parentList.get(0).parentId));
									NewWebViewActivity.startWithClass(context,
											"好友信息",
											ApiConfig.friendProfileUrl, true,
											ShareHelper.echoParams(params),
											new WebAppBridge(), "FriendInfo");
								}
							} else {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("userid",
										String.valueOf(contact.getId()));
								NewWebViewActivity.startWithClass(context,
										"好友信息", ApiConfig.friendProfileUrl,
										true, ShareHelper.echoParams(params),
										new WebAppBridge(), "FriendInfo");
							}
						}
					}
				});
			}
		}
		
		return convertView;
	}

	public final class ViewHolder {
		public CircularImage avatar;
		public TextView nickname;
	}
}
