package com.garlatec.h2a.mgtserver;

/**
 * An authentication server domain element.
 */
public class Domain extends ElementInfo {

	private static final long serialVersionUID = 1L;

	public Domain(final String name) {
		// The kind is always AUTH_SRV_DOMAIN; only the name varies.
		super(ElementType.AUTH_SRV_DOMAIN, name);
	}
}
