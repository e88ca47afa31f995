package com.garlatec.h2a.certificates;

import com.garlatec.h2a.mgtserver.StorableId;

import java.security.cert.X509Certificate;

/**
 * Keeps the certificates a node knows, by id.
 */
public interface CertificateProvider {

	/**
	 * The stored info with the same id, or null.
	 */
	CertificateInfo find(CertificateInfo certificate);

	/**
	 * The manager calls this only for a certificate that find did not return.
	 */
	void store(CertificateInfo certificate, X509Certificate x509);

	void evict(StorableId id);
}
