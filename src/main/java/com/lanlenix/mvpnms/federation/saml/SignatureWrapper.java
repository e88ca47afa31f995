package com.lanlenix.mvpnms.federation.saml;

import com.lanlenix.core.logging.CoreLogger;

import java.security.cert.X509Certificate;

import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.keyresolver.KeyResolverException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;

/**
 * Thin wrapper over XMLSignature. The protected constructor leaves signature null, so only
 * subclasses that override these methods can use that form.
 */
public class SignatureWrapper {
    private static CoreLogger LOG = new CoreLogger();

    private XMLSignature signature;

    protected SignatureWrapper() {
    }

    // Purpose: To construct
    // Parameters: an XMLSignature, the signature to wrap
    public SignatureWrapper(XMLSignature signature) {
        this.signature = signature;
    }

    // Purpose: Get the associated key info
    // Returns: XMLSignature's keyinfo
    public KeyInfo getKeyInfo() {
        return signature.getKeyInfo();
    }

    // Purpose: Check this signature
    // Returns: true if signature checked out, false if not
    public boolean checkSignatureValue() throws XMLSignatureException, KeyResolverException {
        try {
            // Missing KeyInfo returns false instead of throwing.
            if (getKeyInfo() == null) {
                LOG.messageSink.info("Could not get KeyInfo.");
                return false;
            }

            // This proves only that the signature matches the certificate it carries. It says
            // nothing about who issued that certificate.
            X509Certificate signingCertificate = getKeyInfo().getX509Certificate();
            return signature.checkSignatureValue(signingCertificate);
        }
        catch (XMLSignatureException xse) {
            throw xse;
        }
    }

    public X509Certificate getCertificate()
    throws KeyResolverException {
        return getKeyInfo().getX509Certificate();
    }
}
