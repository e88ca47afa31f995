package com.lanlenix.core.cms;

import java.security.cert.X509CRL;

import org.bouncycastle.util.Selector;

/**
 * Selects every X.509 CRL carried by the signature being verified, so the verifier's CRL list
 * holds only X509CRL instances.
 */
class CrlSelector implements Selector {

    private final CmsSignatureVerifier verifier;

    CrlSelector(CmsSignatureVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public boolean match(Object object) {
        // Any X509CRL matches; the verifier is unused here and only passed on by clone.
        return object instanceof X509CRL;
    }

    @Override
    public Object clone() {
        return new CrlSelector(verifier);
    }
}
