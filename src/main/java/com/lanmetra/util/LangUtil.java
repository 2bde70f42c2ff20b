/*
 * Null-tolerant string checks and a lenient integer parse, which ParseUtil uses to test feed
 * values.
 */
package com.lanmetra.util;

public class LangUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * Anything that is not a whole number counts as 0.
	 */
	public static int parseInt(String s) {
		try {
			// The trim lets " 42 " give 42. A null input throws NullPointerException at trim, and
			// an out-of-range value such as "3000000000" throws NumberFormatException; both are
			// RuntimeExceptions, so both give 0.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
