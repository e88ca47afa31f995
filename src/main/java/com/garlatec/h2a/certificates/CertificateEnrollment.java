package com.garlatec.h2a.certificates;

import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.net.securesocket.CertificateUtils;
import com.garlatec.util.errors.OperationException;

import java.security.cert.X509Certificate;

/**
 * One certificate enrolment: the listener says what to request, then checks the certificate
 * issued for it, whose details are filled into the info.
 */
public final class CertificateEnrollment {

	private final CertificateListener listener;

	public CertificateEnrollment(CertificateListener listener) {
		this.listener = listener;
	}

	public CertificateListener getListener() {
		return listener;
	}

	public CertificateInfo prepare(CertificateInfo proposed) throws OperationException {
		// The proposed info may be null; the listener then supplies the whole default.
		return listener.defaultCertificateInfo(proposed);
	}

	/**
	 * Verifies the issued certificate through the listener and returns the info completed from
	 * it.
	 */
	public CertificateInfo accept(CertificateInfo requested, X509Certificate issued) throws OperationException {
		// Verification comes first, so a refusal throws before the requested info is changed.
		listener.verifyCertificate(requested, issued);
		CertificateInfo details = CertificateUtils.getInfo(issued);
		// The caller's own info is updated and returned with the issued certificate's details; its
		// type stays as it was requested.
		requested.setId(details.getId());
		requested.setSubject(details.getSubject());
		requested.setIssuer(details.getIssuer());
		requested.setSerialNumber(details.getSerialNumber());
		requested.setNotBefore(details.getNotBefore());
		requested.setNotAfter(details.getNotAfter());
		return requested;
	}

	public void remove(StorableId id) throws OperationException {
		listener.onStorableRemoved(id);
	}
}
