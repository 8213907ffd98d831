package com.beltetec.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.beltetec.R;

/**
 * Turns the chat's emoji codes "[e1e]".."[e80e]" into images. The codes and faces are in the
 * same order as ChatActivity's smilesId and resId.
 */
public class SmileyParser {

	private static SmileyParser sInstance;

	public static SmileyParser getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}

	private static final int[] DEFAULT_SMILEY_RES_IDS = new int[] { R.drawable.emoji_020,
			R.drawable.emoji_021, R.drawable.emoji_023, R.drawable.emoji_024,
			R.drawable.emoji_025, R.drawable.emoji_026, R.drawable.emoji_027,
			R.drawable.emoji_028, R.drawable.emoji_022, R.drawable.emoji_028,
			R.drawable.emoji_029, R.drawable.emoji_030, R.drawable.emoji_031,
			R.drawable.emoji_032, R.drawable.emoji_033, R.drawable.emoji_034,
			R.drawable.emoji_035, R.drawable.emoji_221, R.drawable.emoji_222,
			R.drawable.emoji_223, R.drawable.emoji_224, R.drawable.emoji_225,
			R.drawable.emoji_226, R.drawable.emoji_227, R.drawable.emoji_228,
			R.drawable.emoji_229, R.drawable.emoji_230, R.drawable.emoji_231,
			R.drawable.emoji_232, R.drawable.emoji_233, R.drawable.emoji_234,
			R.drawable.emoji_235, R.drawable.emoji_236, R.drawable.emoji_237,
			R.drawable.emoji_238, R.drawable.emoji_239, R.drawable.emoji_240,
			R.drawable.emoji_241, R.drawable.emoji_242, R.drawable.emoji_243,
			R.drawable.emoji_244, R.drawable.emoji_245, R.drawable.emoji_246,
			R.drawable.emoji_247, R.drawable.emoji_248, R.drawable.emoji_249,
			R.drawable.emoji_250, R.drawable.emoji_251, R.drawable.emoji_252,
			R.drawable.emoji_253, R.drawable.emoji_254, R.drawable.emoji_255,
			R.drawable.emoji_256, R.drawable.emoji_257, R.drawable.emoji_258,
			R.drawable.f112, R.drawable.f113, R.drawable.f116,
			R.drawable.f120, R.drawable.f121, R.drawable.f122,
			R.drawable.f123, R.drawable.f124, R.drawable.f125,
			R.drawable.f126, R.drawable.f127, R.drawable.f128,
			R.drawable.f129, R.drawable.f130, R.drawable.f131,
			R.drawable.f132, R.drawable.f133, R.drawable.f134,
			R.drawable.f135, R.drawable.f136, R.drawable.f137,
			R.drawable.f138, R.drawable.f139, R.drawable.f140,
			R.drawable.f141 };

	private final Context mContext;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes;

	private SmileyParser(Context context) {
		mContext = context;
		mSmileyToRes = new HashMap<String, Integer>();
		StringBuilder patternString = new StringBuilder("(");
		for (int i = 0; i < DEFAULT_SMILEY_RES_IDS.length; i++) {
			String code = "[e" + (i + 1) + "e]";
			mSmileyToRes.put(code, DEFAULT_SMILEY_RES_IDS[i]);
			if (i > 0) {
				patternString.append('|');
			}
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
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
