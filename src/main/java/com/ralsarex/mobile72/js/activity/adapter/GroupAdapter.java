/*
 * Backs a list of contact groups where each row shows the group name, its member count in brackets
 * and a check image. Two flags set from outside drive the check image: setAllSelectVisible decides
 * whether it is shown, and setAllSelected forces the checked image on every row. Otherwise a row
 * is checked only when every member marked for sending is in the application-wide
 * ChmobileApplication.choosedSenderIds. add replaces the whole list and clean empties it, and both
 * refresh the view.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	/**
	 * The adapter owns this list; add copies the given elements into it, so later changes to the
	 * caller's list do not show here until add is called again.
	 */
	private List<Group> listdata = new ArrayList<Group>();
	private LayoutInflater mInflater;
	private boolean isAllSelected;
	private boolean showSelector;
	/**
	 * Set during getView to the nickname of the first sending member found in the chosen set; it
	 * is only assigned while null, so it keeps that first value, and getName returns null until
	 * then.
	 */
	private String name;

	public GroupAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	public void clean() {
		listdata.clear();
		notifyDataSetChanged();
	}

	/**
	 * Clearing first makes add a replace rather than an append; an empty argument leaves the
	 * adapter empty.
	 */
	public void add(List<Group> data) {
		listdata.clear();
		listdata.addAll(data);
		notifyDataSetChanged();
	}
	
	public String getName(){
		return name;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	/**
	 * Only stores the flag; rows already on screen keep their image until they are drawn again.
	 */
	public void setAllSelected(boolean selectAllOrNot) {
		isAllSelected = selectAllOrNot;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the group's _id, so list callbacks receive that id rather than the position.
		return listdata.get(position).get_id();
	}

	public void setAllSelectVisible(boolean visible) {
		showSelector = visible;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder holder;

		// A row is inflated only when there is no view to reuse; the holder stored as the tag
		// saves repeated findViewById calls on reused rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grouplayout, null);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.groupName);
			holder.group_num = (TextView) convertView
					.findViewById(R.id.groupCount);
			holder.selectallgroup = (ImageView) convertView
					.findViewById(R.id.selectallgroup);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// Visibility and image are set on every call because a reused row still shows whatever the
		// previous group left on it.
		if (!showSelector) {
			holder.selectallgroup.setVisibility(View.GONE);
		} else {
			holder.selectallgroup.setVisibility(View.VISIBLE);
		}

		if (isAllSelected) {
			holder.selectallgroup.setImageResource(R.drawable.contact_yes);
		} else {
			// own starts true and is cleared by the first sending member who is not chosen; all
			// counts chosen members. Example: issend values 1,1,0 with both sending ids chosen
			// gives all=2 and a checked row, while one unchosen sender breaks out with an
			// unchecked row.
			boolean own = true;
			int all = 0;
			if (listdata.get(position).groupMembers != null) {
				for (User u : listdata.get(position).groupMembers) {
					// Members with issend 0 are skipped and count neither for nor against the
					// group.
					if(u.issend ==0)continue;
					if (ChmobileApplication.choosedSenderIds
							.contains(u.remote_id)) {
						all++;
					} else {
						own = false;
						break;
					}
					if(name == null){
						name = u.nickname;
					}
				}
				// A group with no sending members, or a null member list, shows unchecked, so it
				// never appears selected.
				if (all == 0) {
					own = false;
				}
			} else {
				own = false;
			}
			if (own) {
				holder.selectallgroup.setImageResource(R.drawable.contact_yes);
			} else {
				holder.selectallgroup.setImageResource(R.drawable.contact_no);
			}
		}

		holder.title.setText(listdata.get(position).groupName);
		// The bracketed number comes from groupMembersCount, not from the size of groupMembers,
		// e.g. "[12]".
		holder.group_num.setText("[" + listdata.get(position).groupMembersCount
				+ "]");

		return convertView;
	}

	class GroupHolder {
		TextView title;
		TextView group_num;
		ImageView selectallgroup;
	}

}
