package com.lanlenix.core.util.text;

/**
 * Null-safe string helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True when s is null or has no characters.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when s has at least one character.
	 */
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Same as isEmpty.
	 */
	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/**
	 * Returns s, or defaultValue when s is null.
	 */
	public static String defaultIfNull(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	/**
	 * Replaces every occurrence of the literal search text in text; null text is returned as is.
	 */
	public static String replace(String text, String search, String replacement) {
		// An empty search would match between every character, so it counts as nothing to replace.
		// A null replacement also returns text unchanged instead of throwing.
		if (text == null || isEmpty(search) || replacement == null) {
			return text;
		}
		// String.replace matches literally, not as a regular expression, so "." or "$" need no
		// escaping.
		return text.replace(search, replacement);
	}
}
