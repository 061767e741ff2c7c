package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.AccountChild;

import java.util.List;

/**
 * Children to join a class with. A showType 1 entry is a child of the account and shows its name;
 * a showType 2 entry is a new child whose name is typed in and kept in its name field.
 */
public class ChildAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<AccountChild> children;

	public ChildAdapter(Context context, List<AccountChild> children) {
		this.inflater = LayoutInflater.from(context);
		this.children = children;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return children.get(position).showType == 1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountChild child = children.get(position);
		if (child.showType == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_class_select_child, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tvName)).setText(child.name);
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_add_child, parent, false);
			final EditText nameInput = (EditText) convertView.findViewById(R.id.etName);
			// The row's current child is the input's tag, so a recycled row writes to its new child.
			nameInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					((AccountChild) nameInput.getTag()).name = s.toString();
				}
			});
		}
		EditText nameInput = (EditText) convertView.findViewById(R.id.etName);
		nameInput.setTag(child);
		nameInput.setText(child.name);
		return convertView;
	}
}
