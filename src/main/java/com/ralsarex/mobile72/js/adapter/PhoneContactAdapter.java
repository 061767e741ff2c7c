package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.PhoneContact;

import java.util.List;

/**
 * Phone book rows: photo, name, number and an invite button, with the category letter above the
 * first contact of each letter. Contacts already invited show a disabled "已邀请".
 */
public class PhoneContactAdapter extends BaseAdapter {

	public interface InviteClickListener {
		void onInviteClick(int pos);
	}

	private final LayoutInflater inflater;
	private final List<PhoneContact> contacts;
	private final InviteClickListener inviteClickListener;

	public PhoneContactAdapter(Context context, List<PhoneContact> contacts, InviteClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		this.inviteClickListener = listener;
	}

	public PhoneContact getContact(int position) {
		return contacts.get(position);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.phone_contact_item, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.phone_contact_label);
			holder.head = (ImageView) convertView.findViewById(R.id.phone_contact_head);
			holder.name = (TextView) convertView.findViewById(R.id.phone_contact_name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_contact_phone);
			holder.invite = (TextView) convertView.findViewById(R.id.phone_contact_invite);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhoneContact contact = getContact(position);
		String label = contact.getCategoryLabel();
		boolean firstOfLetter = position == 0
				|| !TextUtils.equals(label, getContact(position - 1).getCategoryLabel());
		holder.label.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
		holder.label.setText(label);
		holder.name.setText(contact.getName());
		holder.phone.setText(contact.getPhone());
		ImageLoader.getInstance().displayImage(
				contact.getHeadUri() != null ? contact.getHeadUri().toString() : null, holder.head);
		boolean invited = contact.getIsInvited() == 1;
		holder.invite.setText(invited ? "已邀请" : "邀请");
		holder.invite.setEnabled(!invited);
		holder.invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inviteClickListener != null) {
					inviteClickListener.onInviteClick(position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView label;
		ImageView head;
		TextView name;
		TextView phone;
		TextView invite;
	}
}
