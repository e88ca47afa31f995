package com.garlatec.h2a.certificates;

import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.net.securesocket.CertificateUtils;

import java.security.cert.X509Certificate;

/**
 * Records the certificates a node meets in its provider: register() stores a certificate not
 * known yet and returns the stored info.
 */
public final class CertificateManager {

	private final CertificateProvider provider;

	public CertificateManager(CertificateProvider provider) {
		this.provider = provider;
	}

	public CertificateProvider getProvider() {
		return provider;
	}

	public CertificateInfo find(X509Certificate certificate) {
		// Null when the provider does not know the certificate.
		return provider.find(CertificateUtils.getInfo(certificate));
	}

	public CertificateInfo register(X509Certificate certificate) {
		CertificateInfo info = CertificateUtils.getInfo(certificate);
		// Lookup is by the id taken from the certificate. Registering the same certificate twice
		// stores it once and returns the first stored info.
		CertificateInfo known = provider.find(info);
		if (known != null) {
			return known;
		}
		provider.store(info, certificate);
		return info;
	}

	public void remove(StorableId id) {
		provider.evict(id);
	}
}
