/*
 * Base for message list adapters that show a name and content, and highlight a search keyword when
 * one is set. setKeywords stores the term. Each setnameandcontent overload shows plain text when
 * the term is empty or null, and otherwise hands off to setkeywords. The attachment overloads also
 * show or hide an attachment label.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.database.DataSetObserver;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.js.data.model.Attachment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseSmsAdapter extends BaseAdapter {

	protected String keywords;

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * Without keywords the text is set as given; with keywords every match in both strings is
	 * colored.
	 */
	protected void setnameandcontent(TextView tv_name, TextView tv_content,
                                     String name, String content) {
		if (TextUtils.isEmpty(keywords)) {
			tv_name.setText(name);
			tv_content.setText(content);
		} else {
			setkeywords(tv_name, tv_content, name, content);

		}

	}

	protected void setnameandcontent(TextView tv_name, TextView tv_content,
                                     TextView tv_fujian, String name, String content, String fujian) {
		if (TextUtils.isEmpty(keywords)) {
			tv_name.setText(name);
			tv_content.setText(content);
			// INVISIBLE rather than GONE keeps the label's space in the row layout.
			if (fujian == null) {
				tv_fujian.setVisibility(View.INVISIBLE);
			} else {
				tv_fujian.setVisibility(View.VISIBLE);
			}
		} else {
			setkeywords(tv_name, tv_content, name, content);
			if (fujian == null) {
				tv_fujian.setVisibility(View.INVISIBLE);
			} else {
				tv_fujian.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Only null hides the label; an empty attachment list still shows it.
	 */
	protected void setnameandcontent(TextView tv_name, TextView tv_content,
                                     TextView tv_fujian, String name, String content,
                                     List<Attachment> fujian) {
		if (TextUtils.isEmpty(keywords)) {
			tv_name.setText(name);
			tv_content.setText(content);
			if (fujian == null) {
				tv_fujian.setVisibility(View.INVISIBLE);
			} else {
				tv_fujian.setVisibility(View.VISIBLE);
			}
		} else {
			// In this branch the attachment label's visibility is set the same way.
			setkeywords(tv_name, tv_content, name, content);
			if (fujian == null) {
				tv_fujian.setVisibility(View.INVISIBLE);
			} else {
				tv_fujian.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void setkeywords(TextView tv_name, TextView tv_content,
                               String name, String content) {
		// Each string is wrapped in a SpannableString so color spans can be attached to its
		// ranges.
		SpannableString spanname = new SpannableString(name);
		SpannableString spancontent = new SpannableString(content);
		// keywords are matched literally, not as a regular expression
		Pattern p = Pattern.compile(Pattern.quote(keywords));
		Matcher m = p.matcher(spanname);
		// find() walks non-overlapping matches from left to right. For keyword "ab" in "abab",
		// spans cover 0 to 2 and 2 to 4, drawn in opaque blue (ARGB 0xFF0000FF).
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			spanname.setSpan(new ForegroundColorSpan(0xFF0000FF), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		tv_name.setText(spanname);
		m = p.matcher(spancontent);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			spancontent.setSpan(new ForegroundColorSpan(0xFF0000FF), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		tv_content.setText(spancontent);

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
