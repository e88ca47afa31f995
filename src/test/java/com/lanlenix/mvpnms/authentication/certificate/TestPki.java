package com.lanlenix.mvpnms.authentication.certificate;

import com.lanlenix.core.storage.SearchRuleStore;

import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Test keys, a test CA with certificates it issues, CMS signatures, and a private configuration
 * store for one test class. Nothing is written but the store's temporary file.
 */
public final class TestPki {
	private static final String STORE = "com.lanlenix.core.configuration.remotefile";
	/**
	 * Starts at the current time in ms and counts up, so every certificate made in this JVM has
	 * its own serial.
	 */
	private static long serial = System.currentTimeMillis();

	static {
		// Registered once, on class load; the "BC" lookups below need it.
		Security.addProvider(new BouncyCastleProvider());
	}

	private TestPki() {
	}

	public static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	/** A certificate for the key, issued by issuerKey under issuer (self-signed when issuer is null). */
	@SuppressWarnings("deprecation")
	public static X509Certificate certificate(String dn, PublicKey key, X509Certificate issuer, PrivateKey issuerKey,
			boolean ca) throws Exception {
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		generator.setSerialNumber(BigInteger.valueOf(serial++));
		generator.setSubjectDN(new X500Principal(dn));
		// With no issuer, the issuer name equals the subject, which makes the certificate
		// self-signed.
		generator.setIssuerDN(issuer == null ? new X500Principal(dn) : issuer.getSubjectX500Principal());
		// Valid from one hour before creation (3600000 ms) to one day after (86400000 ms).
		generator.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
		generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		generator.setPublicKey(key);
		generator.setSignatureAlgorithm("SHA256withRSA");
		if (ca)
			generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(0));
		// issuerKey must belong to issuer; otherwise the chain does not verify.
		return generator.generate(issuerKey, "BC");
	}

	/** Base64 of a detached CMS signature over the bytes, carrying the signer's certificate. */
	@SuppressWarnings("deprecation")
	public static String cms(byte[] content, PrivateKey key, X509Certificate certificate) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// The signer's certificate travels inside the signature, so a verifier can take it from
		// there.
		generator.addSigner(key, certificate, CMSSignedDataGenerator.DIGEST_SHA256);
		generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singletonList(certificate)), "BC"));
		return Base64.getEncoder().encodeToString(
				generator.generate(new CMSProcessableByteArray(content), false, "BC").getEncoded());
	}

	/** Points the configuration store at a new file in dir; returns the setting to restore. */
	public static String useStore(Path dir) {
		// old is null when the property was unset; restoreStore then clears it again.
		String old = System.getProperty(STORE);
		System.setProperty(STORE, dir.resolve("RemoteConfiguration.xml").toString());
		// Refreshed after the change, so the store reads the new file.
		SearchRuleStore.refresh();
		return old;
	}

	public static void restoreStore(String old) {
		if (old == null)
			System.clearProperty(STORE);
		else
			System.setProperty(STORE, old);
		SearchRuleStore.refresh();
	}
}
