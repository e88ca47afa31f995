package com.lanlenix.core.cms;

import java.security.cert.CertSelector;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Selects every X.509 certificate carried by the signature being verified, so the verifier's
 * certificate list holds only X509Certificate instances.
 */
class CertificateSelector implements CertSelector {

    private final CmsSignatureVerifier verifier;

    CertificateSelector(CmsSignatureVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public boolean match(Certificate certificate) {
        // Any X509Certificate matches, whatever the verifier; the verifier is kept only so clone
        // builds an equal selector.
        return certificate instanceof X509Certificate;
    }

    @Override
    public Object clone() {
        return new CertificateSelector(verifier);
    }
}
