package com.seldenia.tutor100.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs. A tapped tab becomes the selected one and is reported to the listener;
 * finishAdd shares the given width out among the tabs.
 */
public class NavTabBar extends LinearLayout {
	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = Color.DKGRAY;

	public interface OnNavTabBarSelectedListener {
		void onTabSelected(int position);
	}

	private OnNavTabBarSelectedListener mListener;
	private int mSelected = 0;

	public NavTabBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public NavTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnNavTabSelectedListener(OnNavTabBarSelectedListener listener) {
		mListener = listener;
	}

	/** Adds a tab with this text and, unless iconResId is 0, this icon above it. */
	public void addNavChildText(String text, int iconResId) {
		final int position = getChildCount();
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tab.setPadding(0, padding, 0, padding);
		if (iconResId != 0) {
			tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(position, true);
			}
		});
		addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setSelected(mSelected, false);
	}

	/** Gives every tab an equal share of width, less margin at either end. */
	public void finishAdd(int width, int margin) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int tabWidth = (width - 2 * margin) / count;
		for (int i = 0; i < count; i++) {
			View tab = getChildAt(i);
			LayoutParams params = (LayoutParams) tab.getLayoutParams();
			if (params.width != tabWidth) {
				params.width = tabWidth;
				tab.setLayoutParams(params);
			}
		}
	}

	/** Marks the tab at position as selected; tells the listener only if notify. */
	public void setSelected(int position, boolean notify) {
		mSelected = position;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		if (notify && mListener != null) {
			mListener.onTabSelected(position);
		}
	}
}
