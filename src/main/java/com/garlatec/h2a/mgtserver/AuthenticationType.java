package com.garlatec.h2a.mgtserver;

import java.io.Serializable;

/**
 * The kind of an authentication method in the management configuration, and the class of server
 * that runs it (34: the authentication server).
 */
public final class AuthenticationType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither equals nor hashCode is overridden, so two types with the same name and id are still
	 * different objects.
	 */
	private final String name;
	private final int serverClassId;

	public AuthenticationType(final String name, final int serverClassId) {
		this.name = name;
		this.serverClassId = serverClassId;
	}

	public String getName() {
		return name;
	}

	public int getServerClassId() {
		return serverClassId;
	}

	@Override
	public String toString() {
		return name;
	}
}
