package com.fentero.datepicker.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format;

	private String label;

	private WheelView wheelView;

	/**
	 * Without a format, values are shown as plain decimal numbers.
	 */
	public NumericWheelAdapter(Context context, int minValue,
			int maxValue, WheelView wheelView) {
		this(context, minValue, maxValue, null, wheelView);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue,
			String format, WheelView wheelView) {
		super(context);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.wheelView = wheelView;
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = createView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				// The label is appended after each number's text.
				text = String.valueOf(text) + (label != null ? label : "");
				textView.setText(text);

				// The parent's marker for a TextView built in code. Only such views get the
				// current-item highlighting.
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureCurrentTextView(textView, index, wheelView);
				}
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

	@Override
	public CharSequence getItemText(int index) {
		CharSequence text = null;
		if (index >= 0 && index < getItemsCount()) {
			// Example: minValue 1990 and index 5 give 1995. With format "%02d", minValue 1 and
			// index 0 give "01".
			int value = minValue + index;
			text = this.format != null ? String.format(this.format, value)
					: Integer.toString(value);
		}
		return text;
	}

	/**
	 * Observers are notified so the wheel can redraw which item is highlighted.
	 */
	public void setWheelView(WheelView wheelView) {
		this.wheelView = wheelView;
		notifyDataChanged();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: min 1 and max 12 give 12 items. A max below min gives a count of
		// zero or less.
		return maxValue - minValue + 1;
	}
}
