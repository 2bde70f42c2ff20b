/*
 * Converts trimmed feed text into strings, URLs and dates. A blank or whitespace-only body counts
 * as missing.
 */
package com.lanmetra.util;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns feed text into values. The optional readers give null for a missing or unreadable value;
 * requiredString fails, which fails the parse it runs in.
 */
public class ParseUtil {

	// RFC 822 (RSS and table feeds), ISO 8601 (Atom) and a plain day.
	private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd" };

	public static boolean hasValue(String s) {
		return LangUtil.isNotBlank(s);
	}

	public static String requiredString(String tag, String body) {
		if (!hasValue(body)) {
			throw new IllegalArgumentException(tag + ": a required value is empty");
		}
		return body.trim();
	}

	public static String optionalString(String tag, String body) {
		// The tag is not used here; it only names the log source in the URL and date readers.
		return hasValue(body) ? body.trim() : null;
	}

	public static URL optionalUrl(String tag, String body) {
		if (!hasValue(body)) return null;
		try {
			return new URL(body.trim());
		} catch (MalformedURLException e) {
			// A malformed URL is logged and dropped so that one bad link leaves the rest of the
			// item readable.
			Log.w(tag, "Not a URL: " + body);
			return null;
		}
	}

	public static Date optionalDate(String tag, String body) {
		if (!hasValue(body)) return null;
		// Formats are tried in array order and the first that parses wins. An Atom timestamp fails
		// the RFC 822 pattern and is read by the second one; a bare day fails the first two and
		// falls through to the third.
		for (String format : DATE_FORMATS) {
			try {
				// A new SimpleDateFormat is built on each attempt, so no formatter is shared
				// between calls. Locale.US keeps English day and month names parseable whatever
				// the device locale is.
				return new SimpleDateFormat(format, Locale.US).parse(body.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		Log.w(tag, "Not a date: " + body);
		return null;
	}
}
