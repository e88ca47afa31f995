package com.garlatec.h2a.certificates;

import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.util.errors.OperationException;

import java.security.cert.X509Certificate;

/**
 * Callbacks of a certificate enrolment.
 */
public interface CertificateListener {

	/**
	 * The info to request a certificate for, from the one proposed (which may be null).
	 */
	CertificateInfo defaultCertificateInfo(CertificateInfo ci) throws OperationException;

	/**
	 * Checks an issued certificate before it is accepted; throws to refuse it.
	 */
	void verifyCertificate(CertificateInfo ci, X509Certificate cert) throws OperationException;

	/**
	 * Called when the enrolment removes the item with this id; throws to report a failure.
	 */
	void onStorableRemoved(StorableId sid) throws OperationException;
}
