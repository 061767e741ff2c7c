package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView holding clickable spans (names). A touch that lands on a span sets hasLink (the click
 * handler reads and clears it). With setClickFlag(false) touches outside the spans are left to
 * the parent, e.g. the list row.
 */
public class TextViewHasLink extends TextView {

	public boolean hasLink;
	private boolean clickFlag = true;

	public TextViewHasLink(Context context) {
		super(context);
	}

	public TextViewHasLink(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickFlag(boolean clickFlag) {
		this.clickFlag = clickFlag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hasLink = onSpan(event);
		}
		boolean handled = super.onTouchEvent(event);
		return (clickFlag || hasLink) && handled;
	}

	private boolean onSpan(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null || !(getText() instanceof Spanned)) {
			return false;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		return ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
	}
}
