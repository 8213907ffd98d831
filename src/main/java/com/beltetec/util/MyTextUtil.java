package com.beltetec.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers for search results.
 */
public class MyTextUtil {

	/**
	 * The text with every occurrence of keyword coloured with color.
	 */
	public static CharSequence matcherSearchTitle(int color, String text, String keyword) {
		SpannableString s = new SpannableString(text);
		if (keyword.length() == 0) {
			return s;
		}
		int start = text.indexOf(keyword);
		while (start >= 0) {
			s.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = text.indexOf(keyword, start + keyword.length());
		}
		return s;
	}
}
