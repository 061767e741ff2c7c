package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.http.ConfigurationData;

import java.util.List;

/**
 * The message tab's entrance grid: one cell per configured message type (icon and name), with a
 * red dot on the cells flagged unread.
 */
public class MessageTabHeaderAdapter extends BaseAdapter {

	private final Context context;
	private final List<ConfigurationData> entries;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	private final SparseBooleanArray unread = new SparseBooleanArray();

	public MessageTabHeaderAdapter(Context context, List<ConfigurationData> entries, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.entries = entries;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/** Shows or hides the red dot of the cell at index. */
	public void setUnreadFlag(int index, boolean flag) {
		unread.put(index, flag);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries == null ? 0 : entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_msg_type_entrance, parent, false);
		}
		ConfigurationData entry = entries.get(position);
		imageLoader.displayImage(entry.getConfigurationPic(), (ImageView) view.findViewById(R.id.ivEntranceIcon),
				options);
		((TextView) view.findViewById(R.id.tvEntranceName)).setText(entry.getConfigurationName());
		view.findViewById(R.id.ivEntranceDot).setVisibility(unread.get(position) ? View.VISIBLE : View.GONE);
		return view;
	}
}
