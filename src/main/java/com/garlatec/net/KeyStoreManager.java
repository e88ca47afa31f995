package com.garlatec.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Key and trust manager factories over one key store.
 */
public final class KeyStoreManager {

	private final KeyStore keyStore;
	private final char[] password;

	public KeyStoreManager(KeyStore keyStore, char[] password) {
		this.keyStore = keyStore;
		this.password = password;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public KeyManagerFactory getKeyManagerFactory() throws GeneralSecurityException {
		// Builds a new factory on every call.
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The same password unlocks the private keys. ServerIdentity passes the store password
		// here.
		factory.init(keyStore, password);
		return factory;
	}

	public TrustManagerFactory getTrustManagerFactory() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The certificates of the same store serve as trust anchors.
		factory.init(keyStore);
		return factory;
	}
}
