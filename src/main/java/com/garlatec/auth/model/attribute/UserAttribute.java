package com.garlatec.auth.model.attribute;

import java.io.Serializable;

/**
 * One named attribute of an authentication account, as the management server keeps it.
 */
public final class UserAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	/**
	 * Name and value are fixed once built. To change an attribute, replace it in the account's
	 * list.
	 */
	public UserAttribute(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
