package com.garlatec.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Source of the key material a node's secure connections use.
 */
public interface NetFactory {

	KeyStore getKeyStore() throws IOException, GeneralSecurityException;

	/**
	 * Password of the private keys in the store returned by getKeyStore.
	 */
	char[] getKeyPassword();
}
