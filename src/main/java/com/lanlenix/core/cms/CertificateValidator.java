package com.lanlenix.core.cms;

import java.security.cert.X509Certificate;

/**
 * Interface for classes performing validation of signing certificates.
 */
public interface CertificateValidator extends Validator {

	/**
	 * Narrows the thrown type so certificate checks only signal ValidationException.
	 */
	@Override
	public void validate() throws ValidationException;

	void setCertificate(X509Certificate certificate);

}
