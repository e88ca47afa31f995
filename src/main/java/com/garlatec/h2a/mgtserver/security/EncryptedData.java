package com.garlatec.h2a.mgtserver.security;

import java.io.Serializable;

/**
 * A key or certificate (PEM text) sent by the management server, protected in transit; the
 * receiver reads it through getDecryptedData().
 */
public final class EncryptedData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String decryptedData;

	/**
	 * The text is stored and returned as given; this class itself transforms nothing.
	 */
	public EncryptedData(final String decryptedData) {
		this.decryptedData = decryptedData;
	}

	public String getDecryptedData() {
		return decryptedData;
	}
}
