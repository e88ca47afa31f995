package com.lanlenix.core.storageconfiguration;

import java.util.Vector;

/**
 * A configuration a listener could not apply. Carries the list of errors found, if any.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * The message is the errors, one a line.
	 */
	public ConfigurationException(Vector errors) {
		super(join(errors));
	}

	/**
	 * A null or empty list gives an empty message. Elements go in by their string form, so [a, b]
	 * gives "a\nb".
	 */
	private static String join(Vector errors) {
		StringBuffer s = new StringBuffer();
		if (errors != null) {
			for (int i = 0; i < errors.size(); i++) {
				if (i > 0)
					s.append('\n');
				s.append(errors.get(i));
			}
		}
		return s.toString();
	}
}
