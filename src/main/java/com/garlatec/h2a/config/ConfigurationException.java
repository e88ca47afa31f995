package com.garlatec.h2a.config;

/**
 * A configuration element the node needs is not known.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so every caller of resolve must handle a missing element.
	 */
	public ConfigurationException(String message) {
		super(message);
	}
}
