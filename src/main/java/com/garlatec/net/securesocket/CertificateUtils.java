package com.garlatec.net.securesocket;

import com.garlatec.h2a.certificates.CertificateInfo;
import com.garlatec.h2a.mgtserver.CertificateTypes;
import com.garlatec.h2a.mgtserver.StorableId;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate helpers of the secure sockets.
 */
public final class CertificateUtils {

	private CertificateUtils() {
	}

	/**
	 * Decodes a DER (or PEM) encoded X.509 certificate.
	 */
	public static X509Certificate decode(byte[] encoded) throws CertificateException {
		// When the input holds several certificates, only the first is returned.
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
	}

	/**
	 * The info of a peer certificate; its id is the SHA-256 fingerprint in hex.
	 */
	public static CertificateInfo getInfo(X509Certificate certificate) {
		CertificateInfo info = new CertificateInfo(CertificateTypes.PEER);
		try {
			// The fingerprint covers the full DER encoding, so any changed byte gives a new id.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Two lowercase hex digits per byte, high nibble first. The masks undo sign
				// extension, so byte 0xF0 gives "f0". 32 bytes give 64 characters.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			info.setId(new StorableId(hex.toString()));
		} catch (GeneralSecurityException e) {
			// Also covers a certificate that cannot be encoded. SHA-256 itself is required of
			// every Java platform.
			throw new IllegalStateException("Cannot fingerprint certificate", e);
		}
		// Names are in RFC 2253 form.
		info.setSubject(certificate.getSubjectX500Principal().getName());
		info.setIssuer(certificate.getIssuerX500Principal().getName());
		// The serial is in hex without leading zeros, so 255 gives "ff".
		info.setSerialNumber(certificate.getSerialNumber().toString(16));
		info.setNotBefore(certificate.getNotBefore());
		info.setNotAfter(certificate.getNotAfter());
		return info;
	}
}
