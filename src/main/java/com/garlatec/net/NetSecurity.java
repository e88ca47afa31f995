package com.garlatec.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.SSLContext;

/**
 * TLS set-up of the node: its identity's key store serves as key store and trust store (a peer is
 * trusted when its certificate, or the CA that issued it, is in the store).
 */
public final class NetSecurity {

	/**
	 * Cipher suites of the node's TLS links.
	 */
	public static final String[] CIPHER_SUITES = {
		"TLS_AES_256_GCM_SHA384",
		"TLS_AES_128_GCM_SHA256",
		"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
		"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
		"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
		"TLS_RSA_WITH_AES_128_CBC_SHA"
	};

	private static final NetSecurity instance = new NetSecurity();

	private KeyStoreManager keyStoreManager;
	private SSLContext sslContext;

	private NetSecurity() {
	}

	public static NetSecurity getInstance() {
		return instance;
	}

	/**
	 * Can be called again. A later successful call replaces both the key material and the context.
	 */
	public synchronized void initialize(NetFactory factory) throws IOException, GeneralSecurityException {
		keyStoreManager = new KeyStoreManager(factory.getKeyStore(), factory.getKeyPassword());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyStoreManager.getKeyManagerFactory().getKeyManagers(),
				keyStoreManager.getTrustManagerFactory().getTrustManagers(), null);
		sslContext = context;
	}

	public synchronized KeyStoreManager getKeyStoreManager() {
		checkInitialized();
		return keyStoreManager;
	}

	/**
	 * The key store is also the trust store, so both getters return the same manager.
	 */
	public synchronized KeyStoreManager getTrustStoreManager() {
		checkInitialized();
		return keyStoreManager;
	}

	public synchronized SSLContext getSslContext() {
		checkInitialized();
		return sslContext;
	}

	/**
	 * The certificate of the node's key entry.
	 */
	public synchronized X509Certificate getIdentityCertificate() throws GeneralSecurityException {
		checkInitialized();
		KeyStore keyStore = keyStoreManager.getKeyStore();
		// Returns the first key entry with an X.509 certificate. Alias order depends on the store,
		// so a store with several key entries gives no fixed choice.
		for (String alias : Collections.list(keyStore.aliases())) {
			Certificate certificate = keyStore.getCertificate(alias);
			if (keyStore.isKeyEntry(alias) && certificate instanceof X509Certificate) {
				return (X509Certificate) certificate;
			}
		}
		throw new GeneralSecurityException("No identity certificate");
	}

	private void checkInitialized() {
		// Makes the getters fail fast before initialize has been called.
		if (keyStoreManager == null) {
			throw new IllegalStateException("Network security is not initialized");
		}
	}
}
