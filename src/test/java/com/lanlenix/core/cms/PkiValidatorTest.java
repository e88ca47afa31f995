package com.lanlenix.core.cms;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.Test;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.certificate.CRLDistributionPoint;
import com.lanlenix.core.revocation.RevocationSource;
import com.lanlenix.core.revocation.crl.CertificateRevocationList;
import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;

/**
 * Test data made once with openssl 3 (RSA 2048, 100-year validity):
 * ca.pem (CN=Test CA), two signers issued by it with a critical key usage of digitalSignature and
 * nonRepudiation, crl.pem revoking the second signer, and detached
 * {@code openssl cms -sign -binary -outform DER} signatures of {@link #TBS} by each signer
 * (signed-good.p7s, signed-revoked.p7s).
 */
class PkiValidatorTest {

    /**
     * Must equal the signed content byte for byte. refusesTamperedContent changes one character of
     * it.
     */
    static final String TBS = "ToBeSigned: transfer 100 to account 42";

    /** The signatures carry a fixed signing time, so the window is widened to about 68 years. */
    private static final int WINDOW = Integer.MAX_VALUE;

    static {
        // the tests below read the signatures with BouncyCastle before PkiValidator loads it
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Reads a test resource fully. A missing name fails with a NullPointerException.
     */
    static byte[] resource(String name) throws Exception {
        try (InputStream in = PkiValidatorTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /**
     * This CRL revokes the second signer only.
     */
    static X509CRL crl() throws Exception {
        return (X509CRL) CertificateFactory.getInstance("X.509")
                .generateCRL(PkiValidatorTest.class.getResourceAsStream("crl.pem"));
    }

    /** The CA as CaCertificateCache builds it: enabled, CRL checking on, one HTTP distribution point. */
    static List<RevocationSource> checks(boolean withCdp) throws Exception {
        ArrayList<CRLDistributionPoint> cdps = new ArrayList<CRLDistributionPoint>();
        // The CA is built on cdps itself, so the point added below is what cdps.get(0) returns.
        CACertificate ca = new CACertificate("Test CA", resource("ca.pem"), true, true, true, cdps);
        RevocationSource source = new RevocationSource(ca.getAliasName(), ca.getX509Certificate());
        source.setEnabled(!ca.isCRLEnabled());
        source.setStatus(ca.isEnabled() ? 1 : 0);
        source.setActive(ca.isDenyAuthInvalidCRL());
        Vector<CertificateRevocationList> crls = new Vector<CertificateRevocationList>();
        // Without a distribution point the source gets an empty CRL list, and only a CRL carried
        // in the signature can show revocation.
        if (withCdp) {
            ca.addCRLDistributionPoint(new CRLDistributionPoint(
                    new URI("http://127.0.0.1/crl/test-ca.crl"), 5, 3600, 3600, false));
            CertificateRevocationList crl = new CertificateRevocationListImpl(cdps.get(0));
            crl.loadCertificate(ca);
            // The CRL content is loaded from crl.pem.
            crl.setCrl(crl());
            crls.add(crl);
        }
        source.setCdps(crls);
        List<RevocationSource> list = new ArrayList<RevocationSource>();
        list.add(source);
        return list;
    }

    /**
     * PkiValidator takes the signature as Base64 text.
     */
    private static String signature(String name) throws Exception {
        return Base64.getEncoder().encodeToString(resource(name));
    }

    @Test
    void acceptsGoodSignature() throws Exception {
        // The trusted CA has a CRL that does not list this signer, so validation must pass.
        PkiValidator validator = new PkiValidator(signature("signed-good.p7s"), TBS, WINDOW, checks(true));
        assertDoesNotThrow(validator::validate);
    }

    @Test
    void refusesTamperedContent() throws Exception {
        // Changing "100" to "900" alters one byte of the content, which must break the detached
        // signature.
        PkiValidator validator = new PkiValidator(signature("signed-good.p7s"),
                TBS.replace("100", "900"), WINDOW, checks(true));
        assertThrows(ValidationException.class, validator::validate);
    }

    @Test
    void refusesSignerRevokedByCaCrl() throws Exception {
        PkiValidator validator = new PkiValidator(signature("signed-revoked.p7s"), TBS, WINDOW, checks(true));
        CodedPkiException e = assertThrows(CodedPkiException.class, validator::validate);
        // Revocation must be reported with the BLOCKED code, not just as some failure.
        assertEquals(ErrorCode.BLOCKED.getInt(), e.getErrorCode());
    }

    @Test
    void refusesSignerRevokedByCrlInsideSignature() throws Exception {
        // Rebuilds the revoked signature with the CA CRL stored next to its certificates. The
        // source below has no CRLs, so the revocation can only come from inside the signature.
        CMSSignedData signed = new CMSSignedData(resource("signed-revoked.p7s"));
        List<Object> certsAndCrls = new ArrayList<Object>(
                signed.getCertificatesAndCRLs("Collection", "BC").getCertificates(null));
        certsAndCrls.add(crl());
        CertStore store = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certsAndCrls));
        String withCrl = Base64.getEncoder().encodeToString(
                CMSSignedData.replaceCertificatesAndCRLs(signed, store).getEncoded());

        PkiValidator validator = new PkiValidator(withCrl, TBS, WINDOW, checks(false));
        CodedPkiException e = assertThrows(CodedPkiException.class, validator::validate);
        assertEquals(ErrorCode.BLOCKED.getInt(), e.getErrorCode());
    }

    @Test
    void refusesSignerOfUnknownCa() throws Exception {
        List<RevocationSource> other = checks(false);
        // The signature's first certificate is treated as the signer. The trust list then holds
        // only the signer itself, so its real issuer is missing.
        X509Certificate signer = (X509Certificate) new CMSSignedData(resource("signed-good.p7s"))
                .getCertificatesAndCRLs("Collection", "BC").getCertificates(null).iterator().next();
        other.set(0, new RevocationSource("Not the issuer", signer));
        // Status 1 is what checks() sets for an enabled CA, so this source is not skipped as
        // disabled.
        other.get(0).setStatus(1);
        PkiValidator validator = new PkiValidator(signature("signed-good.p7s"), TBS, WINDOW, other);
        assertThrows(CodedPkiException.class, validator::validate);
    }

    @Test
    void refusesSignerWhoseCaIsOnlyAmongTheIntermediates() throws Exception {
        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(PkiValidatorTest.class.getResourceAsStream("ca.pem"));
        X509Certificate signer = (X509Certificate) new CMSSignedData(resource("signed-good.p7s"))
                .getCertificatesAndCRLs("Collection", "BC").getCertificates(null).iterator().next();
        List<RevocationSource> other = checks(false);
        other.set(0, new RevocationSource("Not the issuer", signer));
        other.get(0).setStatus(1);
        // The real CA is given only as an intermediate. Trust must come from the sources, so the
        // chain has to be refused.
        CertificateChainValidator validator = new CertificateChainValidator(List.of(signer), List.of(ca), null, other);
        assertThrows(CodedPkiException.class, validator::validate);
    }

    /**
     * Issues a certificate valid from one minute ago to one hour ahead, with critical basic
     * constraints whose CA flag is set by ca.
     */
    private static X509Certificate issue(int serial, String issuer, String subject, PublicKey key, PrivateKey signer,
            boolean ca) throws Exception {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(serial));
        g.setIssuerDN(new X500Principal(issuer));
        g.setSubjectDN(new X500Principal(subject));
        // Starting a minute in the past means the certificate is already valid when it is checked
        // straight away.
        g.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        g.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        g.setPublicKey(key);
        g.setSignatureAlgorithm("SHA256WithRSAEncryption");
        g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(ca));
        return g.generate(signer, "BC");
    }

    @Test
    void refusesLeafRevokedByItsIntermediate() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair root = kpg.generateKeyPair(), inter = kpg.generateKeyPair(), leaf = kpg.generateKeyPair();
        X509Certificate rootCert = issue(1, "CN=Root", "CN=Root", root.getPublic(), root.getPrivate(), true);
        X509Certificate interCert = issue(2, "CN=Root", "CN=Inter", inter.getPublic(), root.getPrivate(), true);
        X509Certificate leafCert = issue(3, "CN=Inter", "CN=Leaf", leaf.getPublic(), inter.getPrivate(), false);
        // A CRL from CN=Inter, signed with the intermediate's key, that revokes serial 3, the leaf
        // issued above.
        X509V2CRLGenerator g = new X509V2CRLGenerator();
        g.setIssuerDN(new X500Principal("CN=Inter"));
        g.setThisUpdate(new Date());
        g.setNextUpdate(new Date(System.currentTimeMillis() + 3600000));
        g.setSignatureAlgorithm("SHA256WithRSAEncryption");
        g.addCRLEntry(BigInteger.valueOf(3), new Date(), 0);
        // With no distribution point, this CRL reaches the validator only through the list passed
        // below.
        CertificateRevocationList crl = new CertificateRevocationListImpl(null);
        crl.setCrl(g.generate(inter.getPrivate(), "BC"));
        List<RevocationSource> cas = new ArrayList<RevocationSource>();
        // Only the root is trusted. The intermediate comes in the chain list, and its CRL must
        // still block the leaf.
        cas.add(new RevocationSource("Root", rootCert));
        cas.get(0).setStatus(1);
        CertificateChainValidator validator = new CertificateChainValidator(List.of(leafCert), List.of(interCert),
                List.of(crl), cas);
        CodedPkiException e = assertThrows(CodedPkiException.class, validator::validate);
        assertEquals(ErrorCode.BLOCKED.getInt(), e.getErrorCode());
    }
}
