package com.garlatec.h2a.mgtserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The management configuration of an authentication server: the authentication methods it runs.
 */
public class AuthenticationServerConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<AuthenticationMethod> authenticationMethods;

	public AuthenticationServerConfiguration(final List<AuthenticationMethod> authenticationMethods) {
		// Copied, so later changes to the caller's list do not reach this configuration. A null
		// list throws NullPointerException.
		this.authenticationMethods = new ArrayList<AuthenticationMethod>(authenticationMethods);
	}

	public List<AuthenticationMethod> getAuthenticationMethods() {
		// Returns the internal copy itself, not a fresh one.
		return authenticationMethods;
	}
}
