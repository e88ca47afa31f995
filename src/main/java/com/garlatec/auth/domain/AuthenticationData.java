package com.garlatec.auth.domain;

/**
 * The credentials of an authentication request: the bind name and its password.
 */
public final class AuthenticationData {

	private final String name;
	private final String password;

	/**
	 * Both values are kept as given; neither is checked for null.
	 */
	public AuthenticationData(final String name, final String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
