package com.lanlenix.core.cms;

import com.lanlenix.core.util.lang.Preconditions;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;

/**
 * Default implementation of signing certificate validation. The default
 * implementation does the following:
 * <ol>
 * <li> Checks the validity period of the certificate </li>
 * <li> If the key usage extension is critical, checks that the configured
 * key usage bit (<tt>com.lanlenix.core.pki.validation.SignatureCertificateValidatorImpl.KeyUsageBit</tt>,
 * default 1) is set, if the
 * <tt>com.lanlenix.core.pki.validation.SignatureCertificateValidatorImpl.CheckKeyUsage</tt>
 * flag is set. </li>
 * </ol>
 */
public class SignatureCertificateValidator implements CertificateValidator {

	private X509Certificate certificate;

	private Calendar validationTime = Calendar.getInstance();

	/**
	 * Read once per instance from a system property; any value other than "true", ignoring case,
	 * disables the key usage check.
	 */
	private boolean checkKeyUsage = Boolean.parseBoolean(System.getProperty("com.lanlenix.core.pki.validation." +
			"SignatureCertificateValidatorImpl.CheckKeyUsage", "true"));
	
	/**
	 * Index into the key usage bit array; a non-numeric property value makes construction throw
	 * NumberFormatException.
	 */
	private int keyUsageBit = Integer.parseInt(System.getProperty("com.lanlenix.core.pki.validation." +
			"SignatureCertificateValidatorImpl.KeyUsageBit", "1"));

	private static final String KEY_USAGE_OID = "2.5.29.15";

	@Override
	public void validate() throws ValidationException {
		// make sure the certificate is set
		Preconditions.checkNotNull(getCertificate());

		// check the certificate validity period
		checkValidity2();

		// check that the certificate is allowed for signing
		checkKeyUsage();
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	private void checkValidity2() throws ValidationException {
		try {
			// A null validation time makes this throw NullPointerException; the default is the
			// time the validator was created.
			getCertificate().checkValidity(getValidationTime().getTime());
		} catch (CertificateExpiredException e) {
			throw new ValidationException(
					"The certificate used when signing request has expired");
		} catch (CertificateNotYetValidException e) {
			throw new ValidationException(
					"The certificate used when signing is not yet valid.");
		}
	}

	private void checkKeyUsage() throws ValidationException {
		X509Certificate certificate = getCertificate();
		// Key usage is only enforced when the extension is marked critical; a non-critical or
		// absent extension passes.
		if (certificate.getCriticalExtensionOIDs() != null
				&& certificate.getCriticalExtensionOIDs().contains(KEY_USAGE_OID)) {
			boolean[] keyUsage = certificate.getKeyUsage();
			if (checkKeyUsage) {
				// The bounds check turns an out-of-range configured bit into a failed check rather
				// than an exception; e.g. with bit 1, the array must have at least two entries and
				// entry 1 must be true.
				if (keyUsage != null && keyUsage.length > keyUsageBit && keyUsage[keyUsageBit]) {
					return;
				}
				throw new ValidationException("Required Key usage not set in signing certificate.");
			}
		} else {
			// just return, there is no critical key usage extension specified so
			// no checking needed.
			return;
		}
	}

	public boolean isCheckKeyUsage() {
		return checkKeyUsage;
	}

	public void setCheckKeyUsage(boolean checkKeyUsage) {
		this.checkKeyUsage = checkKeyUsage;
	}

	public int getKeyUsageBit() {
		return keyUsageBit;
	}

	public void setKeyUsageBit(int keyUsageBit) {
		this.keyUsageBit = keyUsageBit;
	}

	@Override
	public void setValidationTime(Calendar validationTime) {
		this.validationTime = validationTime;
	}

	public Calendar getValidationTime() {
		return validationTime;
	}

	@Override
	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}
}
