package com.garlatec.standin;

import com.unboundid.asn1.ASN1BitString;
import com.unboundid.asn1.ASN1Boolean;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.util.OID;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.cert.PKCS10CertificateSigningRequest;
import com.unboundid.util.ssl.cert.PublicKeyAlgorithmIdentifier;
import com.unboundid.util.ssl.cert.SignatureAlgorithmIdentifier;
import com.unboundid.util.ssl.cert.X509Certificate;
import com.unboundid.util.ssl.cert.X509CertificateExtension;

import java.io.IOException;
import java.security.KeyPair;
import java.util.Base64;

/**
 * STAND-IN, not product code: the management server a node reports to (setting
 * MGT_SERVER_ADDRESS). It accepts the node's session (HELLO id type host), keeps the node's
 * registry ports (NODE host clientPort serverPort), its status (STATUS s), and answers PING,
 * RESUME, CALL and ALERT (an alert the node raises). It certifies nodes as their own authority: CERTIFY csr (Base64 DER PKCS#10)
 * answers "OK cert ca" (Base64 DER), the certificate valid one year. Run: java com.garlatec.standin.ManagementServerStandIn [port].
 */
public final class ManagementServerStandIn extends LineServer {

	private volatile String status;
	private ObjectPair<X509Certificate, KeyPair> authority;

	public ManagementServerStandIn(int port) throws IOException {
		super(port);
	}

	/**
	 * The status the node reported last, or null.
	 */
	public String getStatus() {
		return status;
	}

	protected String answer(String line) {
		String[] words = line.split(" ");
		switch (words[0]) {
		case "HELLO":
			return words.length == 4 ? "OK" : "ERR usage: HELLO id type host";
		case "PING":
			return "PONG";
		case "STATUS":
			status = words.length > 1 ? words[1] : null;
			return "OK";
		case "CERTIFY":
			return words.length == 2 ? certify(words[1]) : "ERR usage: CERTIFY csr";
		case "NODE":
		case "RESUME":
		case "CALL":
		case "ALERT":
			return "OK";
		default:
			return "ERR unknown request";
		}
	}

	private synchronized String certify(String request) {
		try {
			long now = System.currentTimeMillis();
			if (authority == null) {
				authority = X509Certificate.generateSelfSignedCertificate(SignatureAlgorithmIdentifier.SHA_256_WITH_RSA,
						PublicKeyAlgorithmIdentifier.RSA, 2048, new DN("CN=Management Stand-in CA"), now - 60000L, now + 2 * 365 * 86400000L,
						// a CA: basicConstraints cA, keyUsage keyCertSign and cRLSign
						new X509CertificateExtension(new OID("2.5.29.19"), true, new ASN1Sequence(new ASN1Boolean(true)).encode()),
						new X509CertificateExtension(new OID("2.5.29.15"), true,
								new ASN1BitString(false, false, false, false, false, true, true).encode()));
			}
			PKCS10CertificateSigningRequest csr = new PKCS10CertificateSigningRequest(Base64.getDecoder().decode(request));
			csr.verifySignature();
			X509Certificate certificate = X509Certificate.generateIssuerSignedCertificate(SignatureAlgorithmIdentifier.SHA_256_WITH_RSA,
					authority.getFirst(), authority.getSecond().getPrivate(), csr.getPublicKeyAlgorithmOID(),
					csr.getPublicKeyAlgorithmParameters(), csr.getEncodedPublicKey(), csr.getDecodedPublicKey(), csr.getSubjectDN(),
					now - 60000L, now + 365 * 86400000L);
			return "OK " + Base64.getEncoder().encodeToString(certificate.getX509CertificateBytes()) + " "
					+ Base64.getEncoder().encodeToString(authority.getFirst().getX509CertificateBytes());
		} catch (Exception e) {
			return "ERR certification refused: " + e.getMessage();
		}
	}

	public static void main(String[] args) throws Exception {
		runForever(new ManagementServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
