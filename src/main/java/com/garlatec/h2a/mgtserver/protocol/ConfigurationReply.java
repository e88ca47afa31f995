package com.garlatec.h2a.mgtserver.protocol;

import java.security.cert.X509Certificate;

/**
 * The management server's answer to a certification request: the certificate it issued for the
 * node, followed by the certificates of the authority that issued it.
 */
public final class ConfigurationReply {

	private final X509Certificate[] chain;

	/**
	 * @param chain	the issued certificate first, then its issuers
	 */
	public ConfigurationReply(final X509Certificate[] chain) {
		// The array is copied here and in getCertificateChain(), so no caller can reorder the kept
		// chain. An empty chain makes getCertificate() throw.
		this.chain = chain.clone();
	}

	public X509Certificate getCertificate() {
		return chain[0];
	}

	public X509Certificate[] getCertificateChain() {
		return chain.clone();
	}
}
