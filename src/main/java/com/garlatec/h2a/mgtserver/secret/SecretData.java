package com.garlatec.h2a.mgtserver.secret;

import java.io.Serializable;

/**
 * A secret value sent by the management server.
 */
public final class SecretData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String data;

	public SecretData(final String data) {
		// Kept as given; null is accepted.
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
