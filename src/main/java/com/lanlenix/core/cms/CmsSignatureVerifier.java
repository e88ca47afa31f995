/*
 * Verifies a CMS signature that arrives as a Base64 string, checking it against a ToBeSigned
 * string encoded as UTF-8. The constructor parses the signature right away, and a later call to
 * validate runs the checks in a fixed order. First it confirms that the signed content matches
 * ToBeSigned, then it collects the certificates and CRLs carried in the signature. For each signer
 * it finds the signing certificate, verifies the signature and digest, and checks the signing time
 * against a window around the validation time. It then hands the certificate to a
 * CertificateValidator. The certificate and CRL lists filled along the way are exposed through the
 * ValidationSource getters.
 */
package com.lanlenix.core.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.NoSuchStoreException;
import org.bouncycastle.x509.X509Store;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.encoding.base64.Base64Codec;

/**
 * Each call to validate appends to the signingCertificates, certificates and crls lists and never
 * clears them, so calling it twice leaves duplicate entries.
 */
class CmsSignatureVerifier implements ValidationSource {

    private Calendar validationTime;
    private boolean timeChecked;
    /**
     * Width in seconds of the whole accepted signing-time window, split evenly before and after
     * the validation time; it is set through setMaxPathLength.
     */
    private int allowedDiscrepancy;
    /**
     * Every certificate chosen as a signer's certificate is added here, and this list is what
     * getTrustAnchors returns.
     */
    private List<X509Certificate> signingCertificates;
    private List<X509CRL> crls;
    private List<X509Certificate> certificates;
    private CertificateValidator handler;
    private CMSSignedData signedData;
    private String signature;
    private String toBeSigned;
    private static CoreLogger LOGGER = new CoreLogger();

    private static final String DSA_OID = "1.2.840.10040.4.1";
    private static final String RSA_OID = "1.2.840.113549.1.1.1";
    private static final String SIGNING_TIME_OID = "1.2.840.113549.1.9.5";

    static {
        // Registers the BouncyCastle provider once per class load, because the store and verify
        // calls below ask for provider "BC" by name and would otherwise throw
        // NoSuchProviderException.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Sets the defaults: validation time is the moment of construction, time checking is on, the
     * window is 43200 seconds (12 hours, so ±6 hours) and certificates go to a
     * SignatureCertificateValidator.
     */
    private CmsSignatureVerifier() {
        this.validationTime = new GregorianCalendar();
        this.timeChecked = true;
        this.allowedDiscrepancy = 60 * 60 * 12;
        this.signingCertificates = new ArrayList<X509Certificate>();
        this.crls = new ArrayList<X509CRL>();
        this.certificates = new ArrayList<X509Certificate>();
        this.handler = new SignatureCertificateValidator();

    }

    /**
     * The signature and ToBeSigned must be stored before parseSignature runs, since it reads both
     * through the getters; a malformed signature therefore fails here with ValidationException
     * rather than in validate.
     */
    public CmsSignatureVerifier(String signature, String toBeSigned) throws ValidationException {
        this();
        setSignature(signature);
        setToBeSigned(toBeSigned);
        signedData = parseSignature();
    }

    @Override
    public void validate() throws ValidationException {
        LOGGER.messageSink.info("validating signature");

        // Runs before any certificate work, so a content mismatch is reported even when the
        // signature carries no certificates.
        checkToBeSigned();

        CertStore certStore = fetchCertificateStore();

        // Gathering CRLs never fails validation; any error is only logged and leaves crls as it
        // was.
        fetchCrls();

        Collection<SignerInformation> signerInfos = getSignerInformations();

        for (SignerInformation signerInfo : signerInfos) {
            // The algorithm name built here is used only for the debug message on the next line;
            // verification itself relies on BouncyCastle and the signer's digest OID.
            String signatureAlgorithm = getSignatureAlgorithm(signerInfo);
            LOGGER.messageSink.debug("Signature algorithm to use for verification: " + signatureAlgorithm);

            X509Certificate signingCertificate = fetchSigningCertificate(certStore, signerInfo);

            // Throws on the first signer that fails, so later signers are not examined.
            verifyWithText(signerInfo, signingCertificate, getToBeSigned());

            Calendar signingTime = getSigningTime(signerInfo);

            try {
                if (isTimeChecked()) {
                    checkSigningTime(signerInfo, signingTime);
                }
            } catch (ValidationException e) {
                throw e;
            }

            // The handler is reused for every signer and is given the same validation time each
            // time; only the certificate changes.
            getHandler().setValidationTime(getValidationTime());
            getHandler().setCertificate(signingCertificate);
            getHandler().validate();

            // When PkiException.debugEnabled is set, only the first signer is processed.
            if (PkiException.debugEnabled) {
                break;
            }
        }
    }

    private Collection<SignerInformation> getSignerInformations() {
        return signedData.getSignerInfos().getSigners();
    }

    private void fetchCrls() {
        LOGGER.messageSink.info("Fetch all CRLs from signature");
        try {
            // The selector is given this verifier, and its matches become the CRLs exposed through
            // getCrls.
            X509Store crlStore = signedData.getCRLs("Collection", "BC");
            if (crlStore != null) {
                this.crls.addAll(crlStore.getMatches(new CrlSelector(this)));
            }
        } catch (NoSuchProviderException e) {
            LOGGER.messageSink.error("Failed to use the BouncyCastle provider when fetching CRLs from the signature.");
        } catch (NoSuchStoreException e) {
            LOGGER.messageSink.error("Failed to use  the CRL store when fetching CRLs from the signature.");
        } catch (CMSException e) {
            e.printStackTrace();
            LOGGER.messageSink.error("Failed to parse the signature when fetching CRLs from the signature. " + e.getMessage());
        }
    }

    private X509Certificate fetchSigningCertificate(CertStore certificateStore, SignerInformation signer) throws ValidationException {
        LOGGER.messageSink.info("Fetch signing certificate");

        try {
            // Looks up certificates whose issuer and serial or key identifier match the signer ID;
            // an empty result aborts validation.
            Collection certCollection = certificateStore.getCertificates(signer.getSID());
            if (certCollection.size() == 0) {
                throw new ValidationException("Signature did not contain any signing certificates. Signature can not be verified.");
            }

            // When several certificates match, the first one the iterator returns is used.
            X509Certificate signingCertificate = (X509Certificate) certCollection.iterator().next();

            signingCertificates.add(signingCertificate);

            // The certificate is logged in Base64 so it can be copied out of the log and
            // inspected; an encoding failure is logged and does not stop validation.
            if (LOGGER.isLoggable()) {
                LOGGER.messageSink.debug("Certificate used for signing: " + describeCertificate(signingCertificate));
                try {
                    LOGGER.messageSink.debug(
                            "Certificate used for signing (base64 encoded): " + Base64Codec.encode(
                                    signingCertificate.getEncoded()));
                } catch (CertificateEncodingException e) {
                    LOGGER.messageSink.error("Could not encode signing certificate");
                }
            }

            return signingCertificate;
        } catch (CertStoreException e) {
            e.printStackTrace();
            throw new ValidationException("Certificates could not be fetched from signature. Message: " + e.getMessage());
        }
    }

    private CertStore fetchCertificateStore() throws ValidationException {
        LOGGER.messageSink.info("Fetch all certificate from signature");

        try {
            // The same store is returned so fetchSigningCertificate can search it per signer; the
            // filtered subset is kept separately in certificates.
            CertStore certStore = signedData.getCertificatesAndCRLs("Collection", "BC");
            Collection<X509Certificate> col = fetchAllCertificates(certStore);
            this.certificates.addAll(col);
            LOGGER.messageSink.debug("Signature contains " + this.certificates.size() + " certificates.");
            return certStore;
        } catch (NoSuchAlgorithmException e) {
            throw new ValidationException("Failed to fetch certificates from signature.");
        } catch (NoSuchProviderException e) {
            throw new ValidationException("Failed to load Bouncy Castle provider for fetching signature certificates.");
        } catch (CMSException e) {
            throw new ValidationException("Failed to fetch certificates from signature. " + e.getMessage());
        } catch (CertStoreException e) {
            throw new ValidationException("Failed to fetch certificates from signature. " + e.getMessage());
        }
    }

    private CMSSignedData parseSignature() throws ValidationException {
        LOGGER.messageSink.info("Parse signature");

        CMSSignedData data;
        try {
            // Decodes the Base64 text to DER bytes; content that fails to parse surfaces as
            // CMSException.
            byte[] signatureBytes = Base64Codec.decode(getSignature());
            data = new CMSSignedData(signatureBytes);
            // A detached signature carries no content, so it is rebuilt with the UTF-8 bytes of
            // ToBeSigned attached as content; this lets the later content comparison and digest
            // checks run on both attached and detached signatures.
            if (data.getSignedContent() == null) {
                CMSProcessableByteArray content = new CMSProcessableByteArray(getToBeSigned().getBytes("UTF-8"));
                data = new CMSSignedData(content, signatureBytes);
            }
            return data;
        } catch (CMSException e) {
            throw new ValidationException("Failed to parse signature. " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new ValidationException("Failed to parse ToBeSigned. " + e.getMessage());
        }
    }

    private void verifyWithText(SignerInformation signerInformation, X509Certificate signingCer, String toBeSignedStr) throws ValidationException {
        try {
            // UTF-8 is used here as in parseSignature and checkToBeSigned, so all three see the
            // same bytes for the same string.
            byte[] toBeSignedBytes = toBeSignedStr.getBytes("UTF-8");
            verifySignature(signerInformation, signingCer, toBeSignedBytes);
        } catch (UnsupportedEncodingException e) {
            throw new ValidationException("Signed data could not be decoded for verification. " + e.getMessage());
        }
    }

    private void verifySignature(SignerInformation signerInformation, X509Certificate signingCer, byte[] toBeSignedBytes) throws ValidationException {
        String desc = describeCertificate(signingCer);
        LOGGER.messageSink.info("Verifying certificate using cert: " + desc);

        try {
            // BouncyCastle checks the signature value against the certificate's public key and
            // also checks the certificate's validity dates, which is why the expired and
            // not-yet-valid exceptions are caught below.
            if (signerInformation.verify(signingCer, "BC")) {
                // Runs only after verify succeeds, because it compares against the content digest
                // that the signer information holds for the signed content.
                verifyDigest(DigestAlgorithm.getAlgFromOID(signerInformation.getDigestAlgOID()), signerInformation.getContentDigest(), toBeSignedBytes);
            } else {
                throw new ValidationException("Signature could not be verified.");
            }

        } catch (CertificateExpiredException e) {
            throw new ValidationException("Signature certificate has expired. (" + desc + ")");
        } catch (CertificateNotYetValidException e) {
            throw new ValidationException("Signature certificate is not yet valid. (" + desc + ")");
        } catch (NoSuchAlgorithmException e) {
            throw new ValidationException(
                    "Signature cannot be verified since the signature algorithm is unknown. (" + desc + ")" + ". Msg: " + e
                            .getMessage());
        } catch (NoSuchProviderException e) {
            throw new ValidationException("BouncyCastle provider cannot be loaded.");
        } catch (CMSException e) {
            throw new ValidationException("Signature is not valid. (" + desc + "). " + e.getMessage());
        }
    }

    /**
     * Recomputes the digest of the ToBeSigned bytes with the algorithm named by the signer's
     * digest OID and requires a byte-for-byte match with signedDigest. A single differing byte
     * anywhere in the content changes the result and throws.
     */
    private void verifyDigest(DigestAlgorithm algorithm, byte[] signedDigest, byte[] toBeSignedBytes) throws ValidationException {
        Digest digest = algorithm.getImplementation();
        digest.update(toBeSignedBytes, 0, toBeSignedBytes.length);
        // The output buffer is sized from the digest itself, for example 20 bytes for SHA-1 or 32
        // for SHA-256.
        byte[] result = new byte[digest.getDigestSize()];

        try {
            digest.doFinal(result, 0);
            if (!Arrays.equals(result, signedDigest)) {
                throw new ValidationException(
                        "Signature could not be verified, the signed digest does not match the expected digest from the ToBeSigned.");
            }
        } catch (ValidationException e) {
            throw e;
        }
    }

    private String describeCertificate(X509Certificate cert) {
        // The issuer DN and serial number together identify a certificate, which is enough to find
        // it in logs and error messages.
        return "Issuer: " + cert.getIssuerDN().toString() + " serialnr: " + cert.getSerialNumber().toString();
    }

    /**
     * A null signingTime is accepted without any check. Otherwise the window is the validation
     * time ± half of allowedDiscrepancy, with both ends inclusive. With the default 43200 seconds
     * and a validation time of 12:00, a signing time from 06:00 to 18:00 passes, while 05:59 is
     * too old and 18:01 is too new.
     */
    private void checkSigningTime(SignerInformation signerInformation, Calendar signingTime) throws ValidationException {
        LOGGER.messageSink.info("Check if signature time is withing the allowed discrepance");
        try {
            if (signingTime == null) {
                return;
            }

            Calendar nowMinusAllowedDiscrepancy = (Calendar) getValidationTime().clone();
            Calendar nowPlusAllowedDiscrepancy = (Calendar) getValidationTime().clone();
            // Integer division drops an odd remainder: a discrepancy of 7 seconds gives ±3
            // seconds.
            nowMinusAllowedDiscrepancy.add(Calendar.SECOND, -1 * (getAllowedDiscrepancy() / 2));
            nowPlusAllowedDiscrepancy.add(Calendar.SECOND, (getAllowedDiscrepancy() / 2));
            if (signingTime.compareTo(nowMinusAllowedDiscrepancy) < 0) {
                SimpleDateFormat sdf = new SimpleDateFormat();
                throw new ValidationException("Signature time is too old: " + sdf.format(signingTime.getTime()));
            }

            if (signingTime.compareTo(nowPlusAllowedDiscrepancy) > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat();
                throw new ValidationException("Signature time is too new: " + sdf.format(signingTime.getTime()));
            }
        } catch (ValidationException e) {
            throw e;
        }

    }

    /**
     * Returns null when the signer has no signed attributes, no signing-time attribute or no
     * attribute values; in these cases checkSigningTime skips the time check. The first UTCTime or
     * GeneralizedTime value found wins.
     */
    private Calendar getSigningTime(SignerInformation signer) throws ValidationException {
        LOGGER.messageSink.info("Fetch signing time");
        try {
            AttributeTable signedAttributes = signer.getSignedAttributes();
            if (signedAttributes == null) {
                return null;
            }
            Attribute attribute = signedAttributes.get(new DERObjectIdentifier(SIGNING_TIME_OID));
            if (attribute == null) {
                return null;
            }
            ASN1Set attrValues = attribute.getAttrValues();
            if (attrValues == null) {
                return null;
            }
            Enumeration e = attrValues.getObjects();
            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                if (obj instanceof DERUTCTime) {
                    DERUTCTime dtime = (DERUTCTime) obj;
                    // getAdjustedDate widens the two-digit UTCTime year to four digits before
                    // converting, so the year is not taken literally.
                    return toCalendar(dtime.getAdjustedDate());
                } else if (obj instanceof DERGeneralizedTime) {
                    DERGeneralizedTime dtime = (DERGeneralizedTime) obj;
                    return toCalendar(dtime.getDate());
                }
            }
        } catch (ParseException e) {
            throw new ValidationException("Failed to parse signature time from signature");
        }
        // no signing time value found: assume the signature was created at the validation time
        return this.getValidationTime();
    }

    private Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the default time zone and locale; only the instant matters for the compareTo calls
        // in checkSigningTime.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private Collection<X509Certificate> fetchAllCertificates(CertStore store) throws CertStoreException {
        LOGGER.messageSink.info("Get all certificates from signature");
        // The selector is given this verifier, and only the certificates it matches are kept in
        // certificates; the full store is still used for signer lookup.
        return (Collection<X509Certificate>) store.getCertificates(new CertificateSelector(this));
    }

    @Override
    public List<X509Certificate> getTrustAnchors() {
        // Returns the live list of signing certificates filled during validate, so it is empty
        // before validate has run.
        return signingCertificates;
    }

    @Override
    public List<X509CRL> getCrls() {
        return this.crls;
    }

    /**
     * Compares the signed content byte for byte with the UTF-8 encoding of ToBeSigned. A read
     * failure or a CMS failure counts as a mismatch, and every failure ends in the same
     * ValidationException. For example, "é" encodes as two bytes in UTF-8, so content that was
     * signed in another charset will not match.
     */
    private void checkToBeSigned() throws ValidationException {
        LOGGER.messageSink.info("Check ToBeSigned data sent from server and the actual signed result");
        boolean result = false;
        try {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            if (signedData.getSignedContent() == null) {
                throw new ValidationException("Signature does not contain a ToBeSigned");
            }

            signedData.getSignedContent().write(bas);
            byte[] actualToBeSigned = bas.toByteArray();
            byte[] expectedToBeSigned = getToBeSigned().getBytes("UTF-8");
            result = Arrays.equals(expectedToBeSigned, actualToBeSigned);
        } catch (IOException e) {
            result = false;
        } catch (CMSException e) {
            e.printStackTrace();
            LOGGER.messageSink.warn("Failed to fetch to be signed from signature. " + e.getMessage());
            result = false;
        }
        if (!result) {
            throw new ValidationException("The signed data and the data to be signed sent from server does not match.");
        }
    }

    private String getSignatureAlgorithm(SignerInformation signer) {
        LOGGER.messageSink.info("Digest algorithm used in signature: " + signer.getDigestAlgOID());
        LOGGER.messageSink.info("Encryption algorithm used in signature: " + signer.getEncryptionAlgOID());
        String digestAlg = DigestAlgorithm.getAlgFromOID(signer.getDigestAlgOID()).getAlgName();

        // For example, a SHA-256 digest with an RSA key gives "SHA256WithRSA", assuming getAlgName
        // returns "SHA256".
        return digestAlg + "With" + getEncryptionAlgorithmName(signer);
    }

    private String getEncryptionAlgorithmName(SignerInformation signer) {
        // Any encryption OID other than DSA falls back to "RSA".
        String encryptionAlg = "RSA";
        if (RSA_OID.equalsIgnoreCase(signer.getEncryptionAlgOID())) {
            if (!PkiException.debugEnabled) {
                return encryptionAlg;
            }
        }
        if (DSA_OID.equalsIgnoreCase(signer.getEncryptionAlgOID())) {
            encryptionAlg = "DSA";
        }
        return encryptionAlg;
    }

    @Override
    public void setValidationTime(Calendar calendar) {
        // Must be called before validate to take effect, since checkSigningTime and the handler
        // read the field at that point.
        this.validationTime = calendar;
    }

    public Calendar getValidationTime() {
        return this.validationTime;
    }

    @Override
    public List<X509Certificate> getCertificates() {
        return this.certificates;
    }

    public boolean isTimeChecked() {
        return timeChecked;
    }

    public void setTimeChecked(boolean timeChecked) {
        this.timeChecked = timeChecked;
    }

    public int getAllowedDiscrepancy() {
        return allowedDiscrepancy;
    }

    /**
     * The value stored here is the signing-time window in seconds used by checkSigningTime.
     */
    @Override
    public void setMaxPathLength(int allowedDiscrepancy) {
        this.allowedDiscrepancy = allowedDiscrepancy;
    }

    /**
     * Replacing the handler changes the certificate validation step that runs after each signer's
     * signature and time checks.
     */
    public void setHandler(CertificateValidator handler) {
        this.handler = handler;
    }

    public CertificateValidator getHandler() {
        return this.handler;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        // At debug level the full Base64 signature is written to the log.
        this.signature = signature;
        if (LOGGER.isLoggable()) {
            LOGGER.messageSink.debug("Verifying signature: " + signature);
        }
    }

    public String getToBeSigned() {
        return toBeSigned;
    }

    public void setToBeSigned(String toBeSigned) {
        // At debug level the full ToBeSigned text is written to the log.
        this.toBeSigned = toBeSigned;
        if (LOGGER.isLoggable()) {
            LOGGER.messageSink.debug("Verifying signature using ToBeSigned: " + toBeSigned);
        }
    }
}
