package com.garlatec.h2a.mgtserver;

import java.io.Serializable;

/**
 * Identifies an object the management server stores (a certificate, a key store file...).
 */
public final class StorableId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public StorableId(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		// Equal by value alone. A null value in this id makes equals and hashCode throw
		// NullPointerException.
		return other instanceof StorableId && value.equals(((StorableId) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
