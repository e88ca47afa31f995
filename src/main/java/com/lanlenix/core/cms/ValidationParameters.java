package com.lanlenix.core.cms;

import com.lanlenix.core.revocation.RevocationSource;
import com.lanlenix.core.revocation.crl.CertificateRevocationList;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Base interface for classes used to validate various PKI constructs, including:
 * <ul>
 *   <li> Certificates </li>
 *   <li> Certificate revocation lists (CRL) </li>
 *   <li> Signatures </li>
 * </ul>
 */
public interface ValidationParameters extends Validator {

	void setTrustAnchors(List<X509Certificate> anchors);

	void setChecks(List<RevocationSource> checks);

	void setCertificates(List<X509Certificate> certificates);

	void setCrls(List<CertificateRevocationList> crls);
	
}
