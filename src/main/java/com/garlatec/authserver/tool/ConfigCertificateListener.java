/*
 * Certificate listener that InitialAuthServerConfigClient hands to its certificate enrollment: it
 * supplies authentication-server certificate info as the default, adds no checks to a received
 * certificate, and does nothing when a stored item is removed.
 */
package com.garlatec.authserver.tool;

import com.garlatec.h2a.certificates.CertificateInfo;
import com.garlatec.h2a.certificates.CertificateListener;
import com.garlatec.h2a.mgtserver.CertificateTypes;
import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.util.errors.OperationException;

import java.security.cert.X509Certificate;

class ConfigCertificateListener implements CertificateListener {

	final InitialAuthServerConfigClient client;
	
	ConfigCertificateListener(final InitialAuthServerConfigClient client) {
		this.client = client;
	}


	public CertificateInfo defaultCertificateInfo(CertificateInfo ci)
			throws OperationException {
		
		// The incoming info is ignored; every call returns a fresh one typed AUTH_SERVER.
		return new CertificateInfo(CertificateTypes.AUTH_SERVER);
	}

	public void verifyCertificate(CertificateInfo ci, X509Certificate cert)
			throws OperationException {
		/* No extra verifications */
	}


	public void onStorableRemoved(StorableId sid) throws OperationException {
	}

}
