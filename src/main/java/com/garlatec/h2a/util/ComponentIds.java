package com.garlatec.h2a.util;

/**
 * Component ids a node registers its plugins and enrolment under.
 */
public final class ComponentIds {

	/**
	 * This class only holds id constants, so it is never instantiated.
	 */
	private ComponentIds() {
	}

	/**
	 * The authentication server; also written as {@code <id>4</id>} into its local configuration.
	 */
	public static final int AUTH_SERVER = 4;
}
