package com.ralsarex.mobile72.js.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * Pinyin sort keys of contact names.
 */
public class PinyinUtil {
	private static Transliterator transliterator;

	/**
	 * The name in lower-case pinyin without spaces, e.g. "张三" gives "zhangsan". Before Android 10
	 * (no Han-Latin transliterator) the lower-cased name itself is the key.
	 */
	public static String toIndexKey(String name) {
		String latin = name;
		if (Build.VERSION.SDK_INT >= 29) {
			synchronized (PinyinUtil.class) {
				if (transliterator == null) {
					transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
				}
				latin = transliterator.transliterate(name);
			}
		}
		return latin.replaceAll("\\s+", "").toLowerCase(Locale.US);
	}

	/** The first letter of the key in upper case, or "#" when the key does not start with a letter. */
	public static String firstLetterUpper(String key) {
		if (key != null && key.length() > 0) {
			char c = Character.toUpperCase(key.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}
}
