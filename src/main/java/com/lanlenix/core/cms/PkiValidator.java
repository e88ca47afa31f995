package com.lanlenix.core.cms;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.RevocationSource;
import com.lanlenix.core.revocation.crl.CertificateRevocationList;
import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class for validating various PKI constructs, including:
 * <ul>
 *   <li> Certificates </li>
 *   <li> Certificate revocation lists (CRL) </li>
 *   <li> Signatures </li>
 * </ul>
 */
public class PkiValidator implements Validator {

	private static CoreLogger log = new CoreLogger();

	private ValidationParameters validator = null;

	private ValidationSource source = null;

	/**
	 * Starts as an empty list so the certificate constructor can addAll into it; the signature
	 * constructor replaces it with the caller's list instead.
	 */
	private List<RevocationSource> checks = new ArrayList<RevocationSource>();

	private Calendar validationTime = null;

	private String type;

	private static final String CERTIFICATE_TYPE = "certificate";

	private static final String SIGNATURE_TYPE = "signature";

	private PkiValidator() {
		super();
	}

	/**
	 * Builds a signature validator; the chain validator is created later, in validate, from the
	 * certificates the signature source yields.
	 */
	public PkiValidator(String base64, String content, int maxPathLength, List<RevocationSource> checks)
			throws PkiException {
		super();
		type = SIGNATURE_TYPE;
		log.messageSink.debugMessage("Creating " + type + " validator.");
		// The signature verifier owns parsing of the base64 data and content; its path length
		// limit is set before any validation.
		this.source = new CmsSignatureVerifier(base64, content);
		this.source.setMaxPathLength(maxPathLength);
		// The caller's list is kept by reference, so later changes to it affect validation.
		this.checks = checks;
	}
	
	/**
	 * Builds a certificate validator for a single certificate with no trust anchors passed and the
	 * given CRLs.
	 */
	public PkiValidator(X509Certificate certificate, List<CertificateRevocationList> crls, 
			List<RevocationSource> checks) throws CodedPkiException {
		type = CERTIFICATE_TYPE;
		log.messageSink.debugMessage("Creating " + type + " validator.");
		List<X509Certificate> cert = new ArrayList<X509Certificate>();
		cert.add(certificate);
		// Copies the checks, so a null list throws NullPointerException here.
		this.checks.addAll(checks);
		this.validator = new CertificateChainValidator(cert,
			null, crls, this.checks);
	}
	
	void setValidator(ValidationParameters validator) {
		this.validator = validator;
	}

	void setSource(ValidationSource source) {
		this.source = source;
	}

	/**
	 * Validates the signature or certificate. When a signature source is
	 * present, it is validated first (at the validation time, if one is set),
	 * and its certificates and CRLs are then used for chain validation.
	 */
	@Override
	public void validate() throws PkiException {
		
		log.messageSink.debugMessage("Starting validation of " + type);
		
		if (source != null) {
			// The source keeps its own validation time unless one was set on this validator.
			if (validationTime != null) {
				source.setValidationTime(validationTime);
			}
			// get certificates and do standard checking
			source.validate();
			List<CertificateRevocationList> crls = new ArrayList<CertificateRevocationList>();
			for (X509CRL crl : source.getCrls()) {
				// Each raw X509CRL is wrapped so the chain validator receives the same CRL type as
				// the certificate constructor passes.
				CertificateRevocationList ourCrl = new CertificateRevocationListImpl(null);
				ourCrl.setCrl(crl);
				crls.add(ourCrl);
			}
			// Replaces any validator set earlier, so with a source present setValidator has no
			// effect.
			validator = new CertificateChainValidator(source.getTrustAnchors(), source.getCertificates(), 
					crls, checks);
		}

		// Throws NullPointerException if neither a source nor a validator was ever set.
		validator.validate();

		log.messageSink.debugMessage("Done validating " + type);
	}

	@Override
	public void setValidationTime(Calendar validationTime) {
		this.validationTime = validationTime;
	}

}
