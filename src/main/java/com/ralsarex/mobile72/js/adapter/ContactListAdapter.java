package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list rows: avatar and name, with the category letter above the first contact of each
 * letter. After a row is removed the owner's handler gets what 2 so it rebuilds its letter
 * index.
 */
public class ContactListAdapter extends BaseAdapter {
	private static final int MSG_REBUILD_INDEX = 2;

	private final LayoutInflater inflater;
	private final Handler handler;
	private final ImageLoader imageLoader;
	private List<Contact> contacts;

	/**
	 * The list is passed for its owner's convenience; rows here have no swipe-out parts, so the
	 * adapter does not use it.
	 */
	public ContactListAdapter(Context context, Handler handler, ImageLoader imageLoader,
			SwipeListView listView, List<Contact> contacts) {
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.imageLoader = imageLoader;
		this.contacts = contacts != null ? contacts : new ArrayList<Contact>();
	}

	public void setData(List<Contact> contacts) {
		this.contacts = contacts != null ? contacts : new ArrayList<Contact>();
		notifyDataSetChanged();
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void removeItem(int position) {
		if (position >= 0 && position < contacts.size()) {
			contacts.remove(position);
			handler.sendEmptyMessage(MSG_REBUILD_INDEX);
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.contact_list_label);
			holder.avatar = (ImageView) convertView.findViewById(R.id.contact_list_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.contact_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = contacts.get(position);
		String label = contact.getCategoryLabel();
		// The letter shows only where it differs from the previous row's letter.
		boolean firstOfLetter = position == 0
				|| !TextUtils.equals(label, contacts.get(position - 1).getCategoryLabel());
		holder.label.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
		holder.label.setText(label);
		holder.name.setText(contact.getName());
		imageLoader.displayImage(contact.getAvatar(), holder.avatar);
		return convertView;
	}

	private static class ViewHolder {
		TextView label;
		ImageView avatar;
		TextView name;
	}
}
