package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list inside PullToRefreshQEListView (groups of contacts or of suggested apps).
 */
public class QExListView extends ExpandableListView {

	public QExListView(Context context) {
		super(context);
	}

	public QExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
