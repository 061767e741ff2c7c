/*
 * A simple list adapter that shows the user name of each phone contact pair in an address_item
 * row.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.http.PhoneNameValuePair;

import java.util.List;

public class PhoneContactAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PhoneNameValuePair> pairs;
	private Context context;

	public PhoneContactAdapter2(Context context, List<PhoneNameValuePair> pairs) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.pairs = pairs;
	}

	public PhoneNameValuePair getPair(int position) {
		return pairs.get(position);
	}

	@Override
	public int getCount() {
		return pairs.size();
	}

	@Override
	public Object getItem(int position) {
		return getPair(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Any non-null recycled view is reused, and its child views are looked up again on each
		// call.
		if (view == null) {
			view = inflater.inflate(R.layout.address_item, parent, false);
		}
		TextView text_name = (TextView) view.findViewById(R.id.text_name);
		Button button = (Button) view.findViewById(R.id.join);
		PhoneNameValuePair pair = getPair(position);
		// A null pair leaves the name from whatever row this view showed before.
		if (pair != null) {
			text_name.setText(pair.getUserName());
		}
		return view;
	}
}
