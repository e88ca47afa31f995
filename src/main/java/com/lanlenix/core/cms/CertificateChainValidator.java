/*
 * Validates a list of end certificates against a configured set of CAs, reporting every failure as
 * a CodedPkiException and throwing an untrusted error when no path to a CA is accepted. validate
 * builds Collection cert stores from the CA certificates and the optional intermediates. For each
 * candidate it looks up the issuer among the CAs first, then among the intermediates, and
 * validateIssuerChain recurses through intermediates until a CA issues one. Each link is checked
 * for time validity at one shared validation date and for its signature, and against the extra CRL
 * list when that list is non-empty. At the CA step the CA's own validity, its status and its
 * distribution-point CRLs are also checked. The setters replace state between construction and
 * validate.
 */
package com.lanlenix.core.cms;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.x509.X509CertStoreSelector;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.RevocationSource;
import com.lanlenix.core.revocation.crl.CertificateRevocationList;
import com.lanlenix.core.revocation.crl.ValidationResult;

class CertificateChainValidator implements ValidationParameters {

	/**
	 * Candidate end certificates that validate walks in order; the constructor rejects a null or
	 * empty list.
	 */
	private List<X509Certificate> certificates;
	/**
	 * Optional pool of intermediates; when null, only direct CA issuance can succeed.
	 */
	private List<X509Certificate> intermediateCertificates;
	/**
	 * Extra CRLs checked against each certificate at most steps of the path; a null or empty list
	 * skips checkRevocation entirely.
	 */
	private List<CertificateRevocationList> crls;
	private List<RevocationSource> certificateAuthorities;	
	/**
	 * Date used for every validity check; validate fills it with the current time on first use,
	 * and later calls reuse that stored value.
	 */
	private Calendar validationDate = null;
	private static CoreLogger log = new CoreLogger();
    /**
     * CA certificates, one per entry of certificateAuthorities, built once in the constructor and
     * used only to build the CA cert store.
     */
    private List<X509Certificate> caCertificates;

	/**
	 * Authority key identifier extension OID, read from a certificate to narrow its issuer lookup.
	 */
	private static final String AUTHORITY_KEY_ID_OID = "2.5.29.35";  

	@SuppressWarnings("unused")
	private CertificateChainValidator() {	
	}
	
    /**
     * Both required lists are checked here; a null or empty CA list fails before the certificates
     * list is examined.
     */
    public CertificateChainValidator(List<X509Certificate> certificates, List<X509Certificate> intermediateCertificates, 
    		List<CertificateRevocationList> crls, List<RevocationSource> certificateAuthorities) throws CodedPkiException {
    	this.certificates = certificates;
    	this.intermediateCertificates = intermediateCertificates;
    	this.crls = crls;
		this.certificateAuthorities = certificateAuthorities;
		if (this.certificateAuthorities == null || this.certificateAuthorities.isEmpty()) {
			throw new CodedPkiException("No CAs set.", ErrorCode.GENERAL_ERROR.getInt());
		}
		else {
			caCertificates = collectCaCertificates(certificateAuthorities);
	    } 
		if (this.certificates == null || this.certificates.isEmpty()) {
			throw new CodedPkiException("No Certificates to validate.", ErrorCode.GENERAL_ERROR.getInt());
	    }    	
    }

	@Override
	public void validate() throws CodedPkiException {
		// Stays false unless some candidate reaches a CA; each check below throws on failure
		// instead of returning false.
		boolean trusted = false;
		CertStore caStore = createCertStore(caCertificates);
		CertStore intermediateStore = null;
		if (intermediateCertificates != null) {
			intermediateStore = createCertStore(intermediateCertificates);
		}
		if (validationDate == null) {
			validationDate = Calendar.getInstance();
		}
		// A candidate whose issuer is a CA ends the loop at once. Intermediate-path results do not
		// break, so a later candidate that also takes that branch overwrites trusted with its own
		// result.
		for (X509Certificate cert : certificates) {
			X509Certificate issuer = findIssuer(cert, caStore);
			if (issuer != null) {
				checkCertificate(cert, issuer);
				if (crls != null && !crls.isEmpty()) {
					checkRevocation(cert);
				}
				// Maps the issuer back to its RevocationSource by certificate equality; a null
				// here becomes an "Unknown CA" error in checkCertificateAuthority.
				RevocationSource ca = findCertificateAuthority(issuer);
				checkCertificateAuthority(ca);
				checkCrls(cert, ca);
				trusted = true;
				break;
			}
			//intermediate certs
			if (intermediateStore != null) {
				X509Certificate intermediateIssuer = findIssuer(cert, intermediateStore);
				if (intermediateIssuer != null) {
					checkCertificate(cert, intermediateIssuer);
					if (crls != null && !crls.isEmpty()) {
						checkRevocation(cert);
					}
					trusted = validateIssuerChain(intermediateIssuer, intermediateStore, caStore);
				}
			}	
		}
		if(!trusted) {
			throw new CodedPkiException(ValidationMessage.CLIENT_CERTIFICATE_UNTRUSTED.getMessage(),
					ErrorCode.GENERAL_ERROR.getInt());
		}
	}
	
	private boolean validateIssuerChain(X509Certificate cert, CertStore intermediateStore, CertStore caStore) throws CodedPkiException {
		// getBasicConstraints returns -1 when the certificate is not a CA, so any issuer used in a
		// chain must carry the CA flag, whatever its path length.
		if (cert.getBasicConstraints() < 0) {
			log.messageSink.debug("Intermediate certificate is not a CA certificate: {0}", cert.getSubjectDN());
			throw new CodedPkiException(ValidationMessage.CLIENT_CERTIFICATE_UNTRUSTED.getMessage(),
					ErrorCode.GENERAL_ERROR.getInt());
		}
		// The CA store is tried before the intermediates, so a chain stops at the first
		// certificate a CA issued.
		X509Certificate issuer = findIssuer(cert, caStore);		
		if (issuer != null) {
			checkCertificate(cert, issuer);
			if (crls != null && !crls.isEmpty()) {
				checkRevocation(cert);
			}
			RevocationSource ca = findCertificateAuthority(issuer);
			checkCertificateAuthority(ca);
			checkCrls(cert, ca);
			return true;
		}
		else if (intermediateStore != null) {
			X509Certificate intermediateIssuer = findIssuer(cert, intermediateStore);
			// The equality test stops a self-issued intermediate from being found as its own
			// issuer and recursing forever. This step checks only validity and signature; CRL and
			// CA checks happen once a CA issuer is reached.
			if (intermediateIssuer != null && !intermediateIssuer.equals(cert)) {
				checkCertificate(cert, intermediateIssuer);
				return validateIssuerChain(intermediateIssuer, intermediateStore, caStore);
			}
		}		
		// Returns false when neither store holds an issuer, leaving validate to report the chain
		// as untrusted.
		return false;
	}
    
	/**
	 * Checks the certificate against every CRL in the extra list, whoever issued it; any hit fails
	 * with the BLOCKED code.
	 */
	private void checkRevocation(X509Certificate cert) throws CodedPkiException {
		for (CertificateRevocationList crl : crls) {
			X509CRL x509Crl = crl.getCrl();
			if (x509Crl.isRevoked(cert)) {
				log.messageSink.debug("Certificate revoked({0}).", cert.getSerialNumber());
				throw new CodedPkiException(ValidationMessage.CLIENT_CERTIFICATE_REVOKED.getMessage() +
						" " + cert.getSubjectDN(), ErrorCode.BLOCKED.getInt());
			}
		}
		
	}

	/*
	 * Checks up certificate against given CAs CRL:s
	 */
    private void checkCrls(X509Certificate cert, RevocationSource ca) throws CodedPkiException {
		//get crl's stored on CA
		Iterator<CertificateRevocationList> iterator = ca.cdpIterator();
		// Drains the CA's distribution-point iterator into a list before checking; an empty
		// iterator means no CRL check is made.
		List<CertificateRevocationList> tmpCrls = new ArrayList<CertificateRevocationList>();
		while (iterator.hasNext()) {
			CertificateRevocationList crl = iterator.next();
			tmpCrls.add(crl);
		}
		for (CertificateRevocationList crl : tmpCrls) {
			// validateStored runs for every CRL, enabled or not, since its status message is used
			// in the failure logs of both branches.
			ValidationResult validationResult = crl.validateStored();
			if (crl.isEnabled()) {
				if (validationResult == ValidationResult.OK) {					
					X509CRL x509Crl = crl.getCrl();
					if (x509Crl.isRevoked(cert)) {
						log.messageSink.debug("Certificate revoked({0}).", crl.getFullUrl());
						throw new CodedPkiException(ValidationMessage.CLIENT_CERTIFICATE_REVOKED.getMessage() +
								" " + cert.getSubjectDN(), ErrorCode.BLOCKED.getInt());
					}
					log.messageSink.debug("An OK certificate({0}).", crl.getFullUrl());
				}
				else {
					log.messageSink.warn("Validation of CRL returned {0} with error text ", new Object[] {new Integer(validationResult.getId()), 
							validationResult.getStatusMessage()});
					// With an enabled CRL that failed validation, the CA's isEnabled flag decides
					// between denying and only logging the warning and carrying on.
					if (!ca.isEnabled()) {
						log.messageSink.debug("Deny when CRL is invalid. {0}", validationResult.getStatusMessage());
						throw new CodedPkiException(ValidationResult.INVALID_CRL.getStatusMessage(), ErrorCode.GENERAL_ERROR.getInt());
					}						
				}
			}
			else {
				// With a disabled CRL, an active CA denies outright; otherwise that CRL is skipped
				// and validation goes on.
				if (ca.isActive()) {
					log.messageSink.debug("Deny when CRL is invalid. {0}", validationResult.getStatusMessage());
					throw new CodedPkiException(ValidationResult.INVALID_CRL.getStatusMessage(), ErrorCode.GENERAL_ERROR.getInt());
				}
				else {
					log.messageSink.error("CRL service unavailable. ALLOW ALL is configured.");
				}
			}
		}		
	}

	/**
	 * Checks time validity before the signature, so an expired certificate fails with the EXPIRED
	 * code even if its signature is also bad; not-yet-valid uses the general code.
	 */
	private void checkCertificate(X509Certificate cert, X509Certificate issuer) throws CodedPkiException {
		try {
			cert.checkValidity(validationDate.getTime());
		} catch (CertificateExpiredException e) {
			log.messageSink.debug("Time validity check failed on client certificate. Msg: {0}", e.getMessage());
			throw new CodedPkiException(ValidationMessage.CLIENT_CERTIFICATE_EXPIRED.getMessage() +
					" " + cert.getSubjectDN(), e, ErrorCode.EXPIRED.getInt());
		} catch (CertificateNotYetValidException e) {
			log.messageSink.debug("Time validity check failed on client certificate. Msg: {0}", e.getMessage());
			throw new CodedPkiException(ValidationMessage.CLIENT_CERTIFICATE_NOT_YET_VALID.getMessage() +
					" " + cert.getSubjectDN(), e, ErrorCode.GENERAL_ERROR.getInt());
		}

		PublicKey publicKey;
		try {
			publicKey = issuer.getPublicKey();
			// Any failure, such as a wrong key or an unsupported algorithm, is wrapped as a
			// general error, so the cause carries the detail.
			cert.verify(publicKey);
		} catch (Exception e) {				
			log.messageSink.error("Signature Validity Control(SVC) failed");
			throw new CodedPkiException(e, ErrorCode.GENERAL_ERROR.getInt());
		} 
		
	}

	/**
	 * Reads the certificateAuthorities field, which the constructor assigns before calling, adding
	 * one certificate per source in list order.
	 */
	private List<X509Certificate> collectCaCertificates(List<RevocationSource> cas) throws CodedPkiException {
		List<X509Certificate> ca = new ArrayList<X509Certificate>();
		for (RevocationSource source : certificateAuthorities) {
			ca.add(source.getCertificate());
		}
		return ca;
	}

	/**
	 * Returns the first source whose certificate equals the given one, or null when none does.
	 */
	private RevocationSource findCertificateAuthority(X509Certificate cert) throws CodedPkiException {
		RevocationSource revocationSource = null;
		for (RevocationSource source : certificateAuthorities) {
			if (source.getCertificate().equals(cert)) {
				revocationSource = source;
				break;
			}
		}
		return revocationSource;
	}

	/**
	 * Rejects an unknown CA, then an expired or not-yet-valid CA certificate at the validation
	 * date, then any status other than 1.
	 */
	private void checkCertificateAuthority(RevocationSource ca) throws CodedPkiException {
		if (ca == null) {
			log.messageSink.warn("Authentication Mechanism authenticate: Unknown CA");
			throw new CodedPkiException("Unknown CA", ErrorCode.GENERAL_ERROR.getInt());
		}	
		//check time validity of CA certificate
		try {
			ca.getCertificate().checkValidity(validationDate.getTime());
		} catch (CertificateExpiredException e) {
			log.messageSink.debug("Time validity check failed on CA Certificate: {0}", e.getMessage());
			throw new CodedPkiException(ValidationMessage.CA_CERTIFICATE_EXPIRED.getMessage(), 
					e, ErrorCode.GENERAL_ERROR.getInt());
		} catch (CertificateNotYetValidException e) {
			log.messageSink.debug("Time validity check failed on CA Certificate. Msg: {0}", e.getMessage());
			throw new CodedPkiException(ValidationMessage.CA_CERTIFICATE_NOT_YET_VALID.getMessage(),
					e, ErrorCode.GENERAL_ERROR.getInt());
		}
		if (ca.getStatus() != 1) { //Disabled
			log.messageSink.error("CA status set to disabled");
			throw new CodedPkiException("CA status set to disabled", ErrorCode.GENERAL_ERROR.getInt());
		}
	}
	
	/**
	 * Wraps the list in an in-memory Collection CertStore so issuers can be searched with
	 * selectors.
	 */
	private CertStore createCertStore(List<X509Certificate> certs) throws CodedPkiException {
		CertStore cs = null;
		try {
			cs = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs));
		} catch (InvalidAlgorithmParameterException e) {
			throw new CodedPkiException("Invalid algorithm when creating cert store. ", e,
					ErrorCode.GENERAL_ERROR.getInt());
		} catch (NoSuchAlgorithmException e) {
			throw new CodedPkiException("No such algorithm when creating cert store. ", e,
					ErrorCode.GENERAL_ERROR.getInt());
		}
		return cs;
	}

	private X509Certificate findIssuer(X509Certificate cert, CertStore cs) throws CodedPkiException {
		// When the extension is absent this is null, and a null key identifier adds no constraint,
		// so the first query then matches on issuer name alone.
		byte[] issuerSubjectyKeyIdentifier = cert.getExtensionValue(AUTHORITY_KEY_ID_OID);
		X509CertStoreSelector selector = new X509CertStoreSelector();   
		selector.setSubjectKeyIdentifier(issuerSubjectyKeyIdentifier);   
		selector.setSubject(cert.getIssuerX500Principal()); 
		X509Certificate issuer = findCertificate(cs, selector);
		// Retries on issuer name only, so a certificate whose extension bytes match no stored
		// certificate can still find an issuer with the same subject name.
		if (issuer == null) {
			selector = new X509CertStoreSelector();
			selector.setSubject(cert.getIssuerX500Principal());
			issuer = findCertificate(cs, selector);
		}
		return issuer;
	}

	private X509Certificate findCertificate(CertStore cs, X509CertStoreSelector selector)
			throws CodedPkiException {
		X509Certificate cert = null;
		Collection<? extends Certificate> it;
		try {
			it = cs.getCertificates(selector);
			if (it.size() == 0) {
				return null;
			}
			// Takes the first match in the collection's iteration order; when several certificates
			// match, which one is returned depends on that order.
			cert =(X509Certificate) it.toArray()[0];
		} catch (CertStoreException e) {
			throw new CodedPkiException("Problem with CertStore:", e, ErrorCode.GENERAL_ERROR.getInt());
		}
		return cert;
	}

	@Override
	public void setValidationTime(Calendar validationDate) {
		this.validationDate  = validationDate;		
	}

	@Override
	public void setCrls(List<CertificateRevocationList> crls) {
		this.crls = crls;
	}

	@Override
	public void setChecks(List<RevocationSource> certificateAuthorities) {
		// Replaces the sources used by findCertificateAuthority; caCertificates, and so the CA
		// store, still come from the list given to the constructor.
		this.certificateAuthorities = certificateAuthorities;
	}

	@Override
	public void setTrustAnchors(List<X509Certificate> certificates) {
		// Replaces the candidate end certificates that validate walks; a null or empty list set
		// here is not rejected as the constructor's list is.
		this.certificates = certificates;
	}

	@Override
	public void setCertificates(List<X509Certificate> intermediateCertificates) {
		// Replaces the intermediate pool; null disables intermediate lookup.
		this.intermediateCertificates = intermediateCertificates;
	}

}
