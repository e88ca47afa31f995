/*
 * Signature source that PkiValidator validates first, then reads certificates, trust anchors and
 * CRLs from to build a chain validator.
 */
package com.lanlenix.core.cms;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

public interface ValidationSource extends Validator {

	List<X509Certificate> getCertificates();

	List<X509Certificate> getTrustAnchors();

	List<X509CRL> getCrls();

	void setMaxPathLength(int len);

}
