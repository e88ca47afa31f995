/*
 * Parses key=value lines from a stream read as UTF-8 into a map, keeping the set.display entry
 * apart as the display name.
 */
package com.lanlenix.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SetFile {

	private HashMap values;
	private String displayName;

	private static final String DISPLAY_KEY = "set.display";

	/**
	 * The stream is read to its end but not closed here; the caller owns it, and a read error
	 * keeps whatever was parsed so far.
	 */
	protected SetFile(InputStream set) {
		values = new HashMap();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(set, "UTF-8"));
		} catch (UnsupportedEncodingException use) {
			in = new BufferedReader(new InputStreamReader(set));
		}
		String line;
		try {
			while ((line = in.readLine()) != null) {
				// Lines are trimmed first, so indented comments are still skipped, but a key like
				// "k " keeps its inner trailing space.
				line = line.trim();
				if (line.startsWith("#")) {
					continue;
				}
				if (line.indexOf('=') == -1) {
					continue;
				}
				// Only the first = splits, and a written backslash-n becomes a newline: a=b=c\n
				// gives key a and value b=c plus a newline; a repeated key keeps its last value.
				String key = line.substring(0, line.indexOf('='));
				String value = line.substring(line.indexOf('=') + 1).replaceAll("\\\\n", "\n");
				if (key.equals(DISPLAY_KEY)) {
					setDisplayName(value);
				} else {
					values.put(key, value);
				}
			}
		} catch (IOException ioe) {
		}
	}

	public String getValue(String key) {
		return (String) values.get(key);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
