package com.garlatec.h2a.mgtserver;

import java.io.Serializable;

/**
 * An authentication method of the management configuration: its id, name, type, the family the
 * authentication server runs it with, and the user domain it serves (null for none).
 */
public class AuthenticationMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final AuthenticationType type;
	private final AuthenticationMethodType methodType;
	private final String domain;

	public AuthenticationMethod(final int id, final String name, final AuthenticationType type,
			final AuthenticationMethodType methodType, final String domain) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.methodType = methodType;
		// null means the method serves no domain.
		this.domain = domain;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public AuthenticationType getType() {
		return type;
	}

	public AuthenticationMethodType getMethodType() {
		return methodType;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public String toString() {
		// Example: "Web (id 7, type P, TYPE_P_PASSWORD)"; the domain part appears only when a
		// domain is set.
		return name + " (id " + id + ", type " + type + ", " + methodType + (domain != null ? ", domain " + domain : "") + ")";
	}
}
