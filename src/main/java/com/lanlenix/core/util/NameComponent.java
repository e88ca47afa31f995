package com.lanlenix.core.util;

import java.io.Serializable;

/**
 * One component of a DomainName, such as <code>cn=server</code>: an attribute type and its value.
 * Special characters in a value are escaped with a backslash or enclosed in double quotes.
 */
public final class NameComponent implements Serializable {

	/**
	 * Stands in for escaped or quoted characters in normalized text.
	 */
	private static final char PLACEHOLDER = '_';

	private String type;

	private String value;

	/**
	 * Parses "type=value". The type is null when str has no type before an unescaped '=' or the
	 * type holds characters other than letters, digits, '-' and '.'.
	 */
	public NameComponent(String str) {
		// Separators are searched in the normalized copy, which keeps positions, but type and
		// value are cut from str so escapes and quotes stay as written.
		String normalized = normalize(str);
		// A malformed escape or quote leaves both type and value null.
		if (normalized == null)
			return;
		// The first '=' that is neither escaped nor quoted splits the text. For example, cn=a\=b
		// gives type cn and value a\=b.
		int eq = normalized.indexOf('=');
		if (eq < 0)
			return;
		String t = str.substring(0, eq).trim();
		if (!isValidType(t))
			return;
		type = t;
		value = str.substring(eq + 1).trim();
	}

	private static boolean isValidType(String t) {
		if (t.length() == 0)
			return false;
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '-' && c != '.')
				return false;
		}
		return true;
	}

	/**
	 * True when str parses as one component.
	 */
	public static boolean isValid(String str) {
		return str != null && new NameComponent(str).getType() != null;
	}

	/**
	 * Returns str with each escaped character pair and each quoted character that could act as a
	 * separator (',', ';', '/', '+', '=') replaced by a placeholder, so the result has the same
	 * length and splitting it at separators gives the positions of the components in str. Returns
	 * null for null, a trailing lone backslash or an unclosed quote.
	 */
	public static String normalize(String str) {
		if (str == null)
			return null;
		char[] chars = str.toCharArray();
		boolean quoted = false;
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c == '\\') {
				// A backslash as the last character has nothing to escape.
				if (i + 1 >= chars.length)
					return null;
				chars[i] = PLACEHOLDER;
				// The escaped character is consumed too, so an escaped quote or backslash does not
				// change the quoted state.
				chars[++i] = PLACEHOLDER;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (quoted && (c == ',' || c == ';' || c == '/' || c == '+' || c == '=')) {
				// The quote characters stay; only the separators inside quotes are replaced.
				chars[i] = PLACEHOLDER;
			}
		}
		if (quoted)
			return null;
		return new String(chars);
	}

	/**
	 * @return the attribute type, or null if the text was not a valid component
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the value as written, escapes and quotes included
	 */
	public String getValue() {
		return value;
	}

	/**
	 * True when both type and value are equal, ignoring case.
	 */
	public boolean matches(NameComponent other) {
		if (other == null || type == null || other.type == null)
			return false;
		// Value is set whenever type is, so it is not null here.
		return type.equalsIgnoreCase(other.type) && value.equalsIgnoreCase(other.value);
	}

	/**
	 * @return "type=value"
	 */
	public String toString() {
		// A component that did not parse prints as "null=null".
		return type + "=" + value;
	}
}
