package com.beltetec.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date text to time.
 */
public class DateTimeFormat {

	/**
	 * Parses date with the given pattern and returns its epoch milliseconds, or 0 when it does
	 * not match the pattern.
	 */
	public static long getDateFromString(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
