package com.garlatec.h2a.mgtserver;

/**
 * A key and value set on an authentication method beyond its standard settings.
 */
public final class ExtendedProperty {

	private final PropertyKey key;
	private final String value;

	/**
	 * The key places the property in AuthMethodDefinition's map; the value is not checked.
	 */
	public ExtendedProperty(final PropertyKey key, final String value) {
		this.key = key;
		this.value = value;
	}

	public PropertyKey getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
