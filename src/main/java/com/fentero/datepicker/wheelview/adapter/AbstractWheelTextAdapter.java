package com.fentero.datepicker.wheelview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;
import com.ralsarex.common.log.Logger;
import com.ralsarex.ui.R;

/**
 * Text adapter whose item layout is chosen by itemResourceId. -1 builds a plain TextView in code
 * and styles it. 0 builds no view. Any other value inflates that layout. An itemTextResourceId of
 * 0 means the item view itself is the TextView.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	/**
	 * Default text color
	 */
	public static final int DEFAULT_TEXT_COLOR = 0xFFa9a9a9;

	/**
	 * Default text size
	 */
	public static final int DEFAULT_TEXT_SIZE = 18;

	// Text settings
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected Context context;
	protected LayoutInflater inflater;

	// Resources
	protected int itemResourceId;
	protected int itemTextResourceId;
	protected int textViewResourceId;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	protected AbstractWheelTextAdapter(Context context) {
		// The default builds each item as a TextView in code.
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param itemResource
	 *            the resource ID for a layout file containing a TextView to use
	 *            when instantiating items views
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param itemResource
	 *            the resource ID for a layout file containing a TextView to use
	 *            when instantiating items views
	 * @param itemTextResource
	 *            the resource ID for a text view in the item layout
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		// An index outside 0..getItemsCount()-1 yields null instead of a view.
		if (index >= 0 && index < getItemsCount()) {
			if(convertView == null) {
				convertView = createView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				textView.setText(text);

				// Only code-built TextViews are styled here. Inflated layouts keep their own
				// styling.
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Marker meaning "build a TextView in code instead of inflating".
	 */
	protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	public View createView(int itemResource, ViewGroup parent) {
		View view = null;
		switch (itemResource) {
		case TEXT_VIEW_ITEM_RESOURCE:
			view = new TextView(context);
			break;
		// A resource of 0 yields no view, so callers may receive null.
		case 0:
			view = null;
			break;
		default:
			view = inflater.inflate(itemResource, parent, false);
			break;
		}
		return view;
	}

	@Override
	public View getEmptyItemView(View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// textViewResourceId defaults to 0, and for 0 createView returns null.
			view = createView(textViewResourceId, parent);
		} else {
			view = convertView;
		}
		if ((textViewResourceId == TEXT_VIEW_ITEM_RESOURCE)
				&& (view instanceof TextView)) {
			configureTextView((TextView) view);
		}
		return view;
	}

	/**
	 * Returns text view used to show item content
	 */
	public TextView getTextView(View view, int textResource) {
		TextView textView = null;
		try {
			// With textResource 0 the view itself must be a TextView, or null is returned.
			// Otherwise the child with that id is looked up, and a cast failure is rethrown as
			// IllegalStateException.
			if (textResource == 0 && view instanceof TextView) {
				textView = (TextView) view;
			} else if (textResource != 0) {
				textView = (TextView) view.findViewById(textResource);
			}
		} catch (ClassCastException e) {
			Logger.log("AbstractWheelAdapter-You must supply a resource ID for a TextView");
			throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
		}

		return textView;
	}

	/**
	 * Returns text for specified item
	 * @param index
	 *            the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Styling for code-built items: default color and size, centered, cut with an ellipsis at the
	 * end.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setLines(2); //两行
	}
	
	/**
	 * The wheel's current item is drawn black and all others in textColor. With a null wheel every
	 * item keeps textColor.
	 */
	protected void configureCurrentTextView(TextView view, int index, WheelView wheelView) {
		view.setTextColor(textColor);
		if(null != wheelView && index == wheelView.getCurrentItem()){
			view.setTextColor(context.getResources().getColor(R.color.black));
		}
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setLines(2); //两行
	}
	
}
