package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.Person;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Row of the chosen receivers followed by an add button. A checked group shows as one entry
 * under its name; in an unchecked group each checked person shows as an entry. Tapping an entry
 * unchecks it, drops groups left with nothing checked, and reports the deletion.
 */
public class SelectContacts extends LinearLayout {

	public interface OnAddListener {
		void onAdd();
	}

	public interface OnDelListener {
		void onDelete();
	}

	private final LinearLayout entries;
	private ArrayList<Group> groups = new ArrayList<Group>();
	private OnAddListener onAddListener;
	private OnDelListener onDelListener;

	public SelectContacts(Context context) {
		this(context, null);
	}

	public SelectContacts(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.setHorizontalScrollBarEnabled(false);
		entries = new LinearLayout(context);
		scroller.addView(entries);
		addView(scroller, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		TextView addButton = entryView("+");
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAddListener != null) {
					onAddListener.onAdd();
				}
			}
		});
		addView(addButton);
	}

	public void setOnAddListener(OnAddListener listener) {
		this.onAddListener = listener;
	}

	public void setOnDelListener(OnDelListener listener) {
		this.onDelListener = listener;
	}

	/** Shows the receivers of these groups. The list is kept and edited in place. */
	public void setChildren(ArrayList<Group> groups) {
		this.groups = groups != null ? groups : new ArrayList<Group>();
		refresh();
	}

	public ArrayList<Group> getGroups() {
		return groups;
	}

	/** Number of entries shown, groups and persons together. */
	public int getContactCount() {
		return entries.getChildCount();
	}

	private void refresh() {
		entries.removeAllViews();
		for (final Group group : groups) {
			if (group.isChecked()) {
				addEntry(group.getName(), new Runnable() {
					@Override
					public void run() {
						group.setChecked(false);
					}
				});
			} else if (group.getPersons() != null) {
				for (final Person person : group.getPersons()) {
					if (person.isChecked()) {
						addEntry(person.getName(), new Runnable() {
							@Override
							public void run() {
								person.setChecked(false);
							}
						});
					}
				}
			}
		}
	}

	private void addEntry(String name, final Runnable uncheck) {
		TextView entry = entryView(name + " ×");
		entry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uncheck.run();
				dropEmptyGroups();
				refresh();
				if (onDelListener != null) {
					onDelListener.onDelete();
				}
			}
		});
		entries.addView(entry);
	}

	private void dropEmptyGroups() {
		Iterator<Group> it = groups.iterator();
		while (it.hasNext()) {
			Group group = it.next();
			boolean anyPerson = false;
			if (!group.isChecked() && group.getPersons() != null) {
				for (Person person : group.getPersons()) {
					anyPerson |= person.isChecked();
				}
			}
			if (!group.isChecked() && !anyPerson) {
				it.remove();
			}
		}
	}

	private TextView entryView(String text) {
		TextView view = new TextView(getContext());
		int pad = CommonDialog.dp(getContext(), 6);
		view.setPadding(pad * 2, pad, pad * 2, pad);
		view.setText(text);
		view.setTextColor(Color.DKGRAY);
		view.setBackgroundColor(0xFFEAEAEA);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = pad;
		view.setLayoutParams(params);
		return view;
	}
}
