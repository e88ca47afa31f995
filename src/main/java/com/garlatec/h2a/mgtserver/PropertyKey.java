package com.garlatec.h2a.mgtserver;

import java.io.Serializable;

/**
 * The key of an extended property of an authentication method.
 */
public final class PropertyKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public PropertyKey(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(final Object other) {
		// Case-sensitive equality by name. A null name makes equals and hashCode throw
		// NullPointerException.
		return other instanceof PropertyKey && name.equals(((PropertyKey) other).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
