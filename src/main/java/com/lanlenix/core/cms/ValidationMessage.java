/*
 * Holds fixed readable texts for failures of CA and client certificate checks, each read through
 * getMessage. The enum is package-private, so only code in this package can use it.
 */
package com.lanlenix.core.cms;

/**
 * Common validation messages.
 */
enum ValidationMessage {

	CA_CERTIFICATE_NOT_YET_VALID("CA certificate not yet valid."),
	CA_CERTIFICATE_EXPIRED("CA certificate expired."),
	/**
	 * Reports that no matching issuing authority was found in the store, which differs from a
	 * failed signature check.
	 */
	CLIENT_CERTIFICATE_UNTRUSTED("Did not find matching Certificate Authority in certificate store."),
	CLIENT_CERTIFICATE_NOT_YET_VALID("Certificate check failed, client certificate is not yet valid."),
	CLIENT_CERTIFICATE_EXPIRED("Certificate check failed, client certificate is expired."),
	CLIENT_CERTIFICATE_FAILED_SIGNATURE("Signature validity check failed on client certificate."),
	CLIENT_CERTIFICATE_REVOKED("Certificate check failed, client certificate was revoked.");
	
	private String message;

	ValidationMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
}
