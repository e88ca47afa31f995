package com.garlatec.identity;

/**
 * Name of a server identity; it names the identity's key store file.
 */
public final class IdentityName {

	private final String name;

	/**
	 * The name is taken as given and becomes the key store file name with ".p12" appended.
	 */
	public IdentityName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
