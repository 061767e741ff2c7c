package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;

/**
 * A user's name in a text, shown in the link colour without underline: a tap opens that user's
 * space. The tap also sets isClickSpan, so the text view's own click handler (which runs after
 * the span) knows to ignore it and clears the flag.
 */
public class NoLineClickSpan extends ClickableSpan {

	public static boolean isClickSpan = false;

	private final long userId;
	private final Context context;

	public NoLineClickSpan(long userId, Context context) {
		this.userId = userId;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		isClickSpan = true;
		Spanned text = (Spanned) ((TextView) widget).getText();
		String name = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString();
		UserSpaceActivity.start(context, userId, name.startsWith("@") ? name.substring(1) : name, 1);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
