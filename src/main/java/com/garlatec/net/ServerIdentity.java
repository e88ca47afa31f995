package com.garlatec.net;

import com.garlatec.identity.IdentityKeyStore;
import com.garlatec.identity.IdentityName;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.security.auth.x500.X500Principal;

/**
 * Identity of a server: its named key store, whose key entry must hold a certificate for the
 * server's subject name.
 */
public abstract class ServerIdentity implements NetFactory {

	private final IdentityName name;
	private final IdentityKeyStore keyStore;

	protected ServerIdentity(IdentityName name, IdentityKeyStore keyStore) {
		this.name = name;
		this.keyStore = keyStore;
	}

	protected abstract String getSubjectDn();

	public final IdentityName getIdentityName() {
		return name;
	}

	/**
	 * The subject name the identity's certificate must have.
	 */
	public final String getSubjectName() {
		return getSubjectDn();
	}

	public final char[] getKeyPassword() {
		// The same password opens the store and its private keys.
		return keyStore.getPassword();
	}

	/**
	 * Loads the key store; fails when no key entry is certified for the subject name.
	 */
	public final KeyStore getKeyStore() throws IOException, GeneralSecurityException {
		// Fails with an IOException when the file or the password is missing.
		KeyStore store = keyStore.load(name);
		// X500Principal.equals compares canonical forms, so "CN=a, O=b" matches "cn=a,o=b".
		X500Principal subject = new X500Principal(getSubjectDn());
		for (String alias : Collections.list(store.aliases())) {
			// Only key entries count. A certificate for the subject without its private key does
			// not qualify the store.
			if (store.isKeyEntry(alias)) {
				Certificate certificate = store.getCertificate(alias);
				if (certificate instanceof X509Certificate
						&& subject.equals(((X509Certificate) certificate).getSubjectX500Principal())) {
					return store;
				}
			}
		}
		throw new GeneralSecurityException("Key store of " + name + " holds no certificate for " + getSubjectDn());
	}
}
