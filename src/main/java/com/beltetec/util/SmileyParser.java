/*
 * init builds, from ChatActivity.resId, a map from each code to its drawable id and a single
 * alternation regex of all the codes; addSmileySpans finds each match in the text and covers it
 * with an ImageSpan of the mapped drawable, leaving the characters themselves in place.
 * getInstance returns null until init has run.
 */
package com.beltetec.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.beltetec.conversation.ChatActivity;

/**
 * Turns the chat's emoji codes "[e1e]".."[e80e]" into images: code i + 1 is the face
 * ChatActivity.resId[i], in the order of ChatActivity's smilesId.
 */
public class SmileyParser {

	private static SmileyParser sInstance;

	public static SmileyParser getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}

	private final Context mContext;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes;

	private SmileyParser(Context context) {
		mContext = context;
		mSmileyToRes = new HashMap<String, Integer>();
		StringBuilder patternString = new StringBuilder("(");
		for (int i = 0; i < ChatActivity.resId.length; i++) {
			String code = "[e" + (i + 1) + "e]";
			mSmileyToRes.put(code, ChatActivity.resId[i]);
			if (i > 0) {
				patternString.append('|');
			}
			// Pattern.quote makes the brackets literal, so they are not read as a character class.
			patternString.append(Pattern.quote(code));
		}
		patternString.append(')');
		mPattern = Pattern.compile(patternString.toString());
	}

	/**
	 * The text with each emoji code shown as its image.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// The map and the regex hold the same codes, so every match has an entry.
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
