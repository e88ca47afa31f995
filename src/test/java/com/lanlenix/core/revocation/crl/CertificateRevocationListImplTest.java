package com.lanlenix.core.revocation.crl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.certificate.CRLDistributionPoint;

/** Uses the openssl-made CA and CRL of the cms tests. */
class CertificateRevocationListImplTest {

    /**
     * A missing resource gives a null stream, which fails on readAllBytes.
     */
    private static byte[] resource(String name) throws Exception {
        try (InputStream in = CertificateRevocationListImplTest.class
                .getResourceAsStream("/com/lanlenix/core/cms/" + name)) {
            return in.readAllBytes();
        }
    }

    private static X509CRL crl(byte[] data) throws Exception {
        return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data));
    }

    /**
     * Builds the entry for the index-th distribution point and attaches the CA certificate it is
     * checked against.
     */
    private static CertificateRevocationListImpl fromCa(CACertificate ca, int index) {
        CertificateRevocationListImpl crl =
                new CertificateRevocationListImpl((CRLDistributionPoint) ca.getCRLDistributionPoints().get(index));
        crl.loadCertificate(ca);
        return crl;
    }

    @Test
    void distributionPointsOfCaCertificateBuildUrls() throws Exception {
        CACertificate ca = new CACertificate("Test CA", resource("ca.pem"), true, true, true, new ArrayList());
        ca.addCRLDistributionPoint(new CRLDistributionPoint(
                new URI("http://127.0.0.1/crl/test-ca.crl?x=1"), 5, 3600, 3600, false));
        ca.addCRLDistributionPoint(new CRLDistributionPoint(
                new URI("ldap2://localhost/cn=Test%20CA?certificateRevocationList"), 5, 3600, 3600, true));
        ca.addCRLDistributionPoint(new CRLDistributionPoint(
                new URI("ldaps://localhost:1636/cn=Test%20CA"), 5, 3600, 3600, false));

        CertificateRevocationListImpl http = fromCa(ca, 0);
        // The scheme is upper-cased, the default port 80 is filled in, and the query is dropped
        // for HTTP.
        assertEquals("HTTP://127.0.0.1:80/crl/test-ca.crl", http.getFullUrl());
        assertEquals("127.0.0.1", http.getName());
        assertSame(ca.getX509Certificate(), http.getCertificate());
        // For LDAP the default port 389 is filled in and the query is kept.
        assertEquals("LDAP2://localhost:389/cn=Test%20CA?certificateRevocationList", fromCa(ca, 1).getFullUrl());
        // The given port 1636 is kept.
        assertEquals("LDAPS3://localhost:1636/cn=Test%20CA", fromCa(ca, 2).getFullUrl());
    }

    @Test
    void storedCrlIsCheckedAgainstCaCertificate() throws Exception {
        CACertificate ca = new CACertificate("Test CA", resource("ca.pem"), true, true, true, new ArrayList());
        ca.addCRLDistributionPoint(new CRLDistributionPoint(new URI("http://127.0.0.1/ca.crl"), 5, 3600, 3600, false));
        CertificateRevocationListImpl cdp = fromCa(ca, 0);
        // Before any CRL is set, the result is NO_CRL.
        assertEquals(ValidationResult.NO_CRL, cdp.validateStored());

        byte[] der = crl(resource("crl.pem")).getEncoded();
        cdp.setCrl(crl(der));
        assertEquals(ValidationResult.OK, cdp.validateStored());

        // The last DER byte lies in the signature bit string. The flipped CRL still parses but
        // fails the signature check against the CA.
        der[der.length - 1] ^= 1;
        assertEquals(ValidationResult.INVALID_SIGNATURE, cdp.validateWithCrl(crl(der)));
    }
}
