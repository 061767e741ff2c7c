/*
 * Builds styled TextView text: fake bold on the paint, color or link HTML parsed by Html.fromHtml,
 * and HrefSpan, a ClickableSpan that hands a listener its value plus a category taken from the
 * value's first character. hrefHtmlToSpannable replaces the parsed link span with an HrefSpan.
 */
package com.seldenia.tutor100.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class MultiStyleText {

	public static void setBold(TextView text) {
		text.getPaint().setFakeBoldText(true);
	}
	
	public static CharSequence toHrefHtml(String str) {
		return Html.fromHtml("<a style=\"#ff0000\" href=\"\">"+str+"</a>");
	}
	public static CharSequence toColorHtml(String str, String color) {
		return Html.fromHtml("<font color=\""+color+"\">"+str+"</font>");
	}
	/**
	 * Unparsed form of toColorHtml's markup, so several pieces can be joined before a single
	 * fromHtml call.
	 */
	public static String getColorHtmlStr(String str, String color) {
		return "<font color=\""+color+"\">"+str+"</font>";
	}
	/**
	 * htmlText must be Spannable and hold at least one URLSpan, or the cast or the [0] index
	 * throws; clearSpans removes every span, colors included, before the HrefSpan covers the first
	 * link's range.
	 */
	public static SpannableStringBuilder hrefHtmlToSpannable(CharSequence htmlText, HrefSpan hrefSpan) {
		Spannable sp = (Spannable)htmlText;
		URLSpan urls1 = sp.getSpans(0, htmlText.length(), URLSpan.class)[0];
		SpannableStringBuilder sb = new SpannableStringBuilder(htmlText);
		sb.clearSpans();
		sb.setSpan(hrefSpan,sp.getSpanStart(urls1), sp.getSpanEnd(urls1),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		return sb;
	}
	
	public static class HrefSpan extends ClickableSpan {
		public static final byte HREF_NAME = 0x01;
		public static final byte HREF_HUATI = 0x02;
		private String mUrl;
		private OnHrefSpanClickListener onHrefSpanClickListener;
		public HrefSpan(String url, OnHrefSpanClickListener onHrefSpanClickListener) {
			mUrl = url;
			this.onHrefSpanClickListener = onHrefSpanClickListener;
		}
		@Override
		public void onClick(View widget) {
			// Stays -1 unless the value starts with "@" (HREF_NAME, 1) or "#" (HREF_HUATI, 2).
			int event = -1;
			if(mUrl.startsWith("@")) {
				event = HREF_NAME;
			} else if(mUrl.startsWith("#")) {
				event = HREF_HUATI;
			}
			if (onHrefSpanClickListener != null) {
				onHrefSpanClickListener.onHrefSpanClick(event, mUrl);
			}
		}
		
	}

	public interface OnHrefSpanClickListener {
		public void onHrefSpanClick(int event, String value);
	}
}
