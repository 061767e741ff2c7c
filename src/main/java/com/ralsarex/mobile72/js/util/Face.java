package com.ralsarex.mobile72.js.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralsarex.mobile72.js.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Emoticons of the old version. A face travels in the text as its name, e.g. "[微笑]"
 * (imagename), and is shown as its picture (map: name to drawable).
 */
public class Face {

	private static Face instance;

	public final String[] imagename = { "[微笑]", "[大笑]", "[可爱]", "[色]", "[害羞]", "[调皮]", "[偷笑]",
			"[疑问]", "[流泪]", "[大哭]", "[发怒]", "[惊讶]", "[困]", "[酷]", "[再见]", "[强]", "[握手]", "[鼓掌]",
			"[OK]", "[爱心]", "[玫瑰]" };
	private static final int[] PICTURES = { R.drawable.face_00, R.drawable.face_01, R.drawable.face_02,
			R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07,
			R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
			R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16, R.drawable.face_17,
			R.drawable.face_18, R.drawable.face_19, R.drawable.face_20 };
	public final Map<String, Integer> map = new HashMap<String, Integer>();

	private Face() {
		for (int i = 0; i < imagename.length; i++) {
			map.put(imagename[i], PICTURES[i]);
		}
	}

	public static synchronized Face getinstance() {
		if (instance == null) {
			instance = new Face();
		}
		return instance;
	}

	/** The text with every face name shown as its picture; the text itself is unchanged. */
	public SpannableString replaceFace(String text, Resources res) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		if (text == null) {
			return spannable;
		}
		int size = (int) (20 * res.getDisplayMetrics().density);
		for (String name : imagename) {
			for (int i = text.indexOf(name); i >= 0; i = text.indexOf(name, i + name.length())) {
				Drawable d = res.getDrawable(map.get(name));
				d.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(d), i, i + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
