package com.ralsarex.mobile72.js.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.widget.FacePanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoticons. A face travels in the text as its code, e.g. "[微笑]", and is shown as its emoji.
 */
public class FaceUtils {

	public static class FaceEntry {
		/** The code written into the text. */
		public final String text;
		/** What is shown for it. */
		public final String emoji;

		FaceEntry(String text, String emoji) {
			this.text = text;
			this.emoji = emoji;
		}

		@Override
		public String toString() {
			return emoji;
		}
	}

	private static final List<FaceEntry> FACES = new ArrayList<FaceEntry>();

	static {
		String[][] faces = { { "[微笑]", "\uD83D\uDE42" }, { "[大笑]", "\uD83D\uDE00" }, { "[可爱]", "\uD83D\uDE0A" },
				{ "[色]", "\uD83D\uDE0D" }, { "[害羞]", "\uD83D\uDE33" }, { "[调皮]", "\uD83D\uDE1C" },
				{ "[偷笑]", "\uD83E\uDD2D" }, { "[疑问]", "\uD83E\uDD14" }, { "[流泪]", "\uD83D\uDE22" },
				{ "[大哭]", "\uD83D\uDE2D" }, { "[发怒]", "\uD83D\uDE20" }, { "[惊讶]", "\uD83D\uDE2E" },
				{ "[困]", "\uD83D\uDE2A" }, { "[酷]", "\uD83D\uDE0E" }, { "[再见]", "\uD83D\uDC4B" },
				{ "[强]", "\uD83D\uDC4D" }, { "[握手]", "\uD83E\uDD1D" }, { "[鼓掌]", "\uD83D\uDC4F" },
				{ "[OK]", "\uD83D\uDC4C" }, { "[爱心]", "\u2764\uFE0F" }, { "[玫瑰]", "\uD83C\uDF39" } };
		for (String[] face : faces) {
			FACES.add(new FaceEntry(face[0], face[1]));
		}
	}

	/** Draws a face's emoji in place of its code. */
	private static class FaceSpan extends ReplacementSpan {
		private final String emoji;

		FaceSpan(String emoji) {
			this.emoji = emoji;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null) {
				paint.getFontMetricsInt(fm);
			}
			return Math.round(paint.measureText(emoji));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			canvas.drawText(emoji, x, y, paint);
		}
	}

	/** The text with every face code shown as its emoji; the text itself is unchanged. */
	public static SpannableString toSpannable(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		for (FaceEntry face : FACES) {
			int index = text.indexOf(face.text);
			while (index >= 0) {
				spannable.setSpan(new FaceSpan(face.emoji), index, index + face.text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = text.indexOf(face.text, index + face.text.length());
			}
		}
		return spannable;
	}

	/** Fills the activity's face_layout with the face panel. */
	public static void bindFacePanel(Activity activity, FacePanelView.OnFaceClickListener listener) {
		bindFacePanelToView(activity, (ViewGroup) activity.findViewById(R.id.face_layout), listener);
	}

	/** Adds a face panel to container; a tap on a face is reported to listener. */
	public static void bindFacePanelToView(Context context, ViewGroup container, FacePanelView.OnFaceClickListener listener) {
		FacePanelView panel = new FacePanelView(context);
		panel.setNumColumns(7);
		panel.setAdapter(new ArrayAdapter<FaceEntry>(context, android.R.layout.simple_list_item_1, FACES));
		panel.setOnFaceClickListener(listener);
		container.removeAllViews();
		container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
