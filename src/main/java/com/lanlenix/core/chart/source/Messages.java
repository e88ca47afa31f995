package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.MessageBundle;

import java.util.MissingResourceException;

/**
 * Texts of the chart sources, read from the report bundle.
 */
public class Messages {
	private Messages() {
	}

	/**
	 * The text of key, or the key between '!' marks when the bundle lacks it.
	 */
	public static String getString(String key) {
		// A missing key shows as the key between '!' marks, e.g. "a.b" gives "!a.b!", instead of
		// failing.
		try {
			return MessageBundle.messages.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
