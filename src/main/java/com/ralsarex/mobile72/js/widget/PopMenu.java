package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down menu of text items shown under a view; a tap closes it and reports the item's index.
 */
public class PopMenu {

	public interface OnPopMenuItemSelectedListener {
		void onItemSelected(int index);
	}

	private final Context context;
	private final PopupWindow window;
	private final ListView listView;
	private OnPopMenuItemSelectedListener listener;

	public PopMenu(Context context) {
		this.context = context;
		listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				if (listener != null) {
					listener.onItemSelected(position);
				}
			}
		});
		window = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		window.setOutsideTouchable(true);
	}

	public void setItems(String[] items) {
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
	}

	public void setItemSelectedListener(OnPopMenuItemSelectedListener listener) {
		this.listener = listener;
	}

	public void showAt(View anchor, int xOffset, int yOffset) {
		window.showAsDropDown(anchor, xOffset, yOffset);
	}
}
