/*
 * Lowercases XML tag names with a regex while leaving attributes and text alone, so callers can
 * match tags by lowercase name.
 */
package com.lanmetra.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlUtil {

	private static final Pattern TAG_NAME = Pattern.compile("<(/?)([A-Za-z_][\\w:.-]*)");

	/**
	 * Lowercases the names of start and end tags. Attributes and text keep their case.
	 */
	public static String getXmlWithLowercaseTags(String xml) {
		Matcher m = TAG_NAME.matcher(xml);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			// Group 1 keeps an end tag's slash, and the match stops at the name, so "</RSS>"
			// becomes "</rss>" and attributes after the name are untouched. The name pattern
			// admits no $ or backslash, so appendReplacement reads the replacement as literal
			// text.
			m.appendReplacement(result, "<" + m.group(1) + m.group(2).toLowerCase(Locale.US));
		}
		m.appendTail(result);
		return result.toString();
	}
}
