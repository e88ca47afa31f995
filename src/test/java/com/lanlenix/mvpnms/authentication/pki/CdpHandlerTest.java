package com.lanlenix.mvpnms.authentication.pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.certificate.CRLDistributionPoint;
import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.jupiter.api.Test;

class CdpHandlerTest {

	@Test
	void crlOfCaIsFetchedFromLoopbackDistributionPoint() throws Exception {
		// The BC provider must be registered before the generators are called with "BC".
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Principal dn = new X500Principal("CN=Test CA");
		long now = System.currentTimeMillis();

		// Issuer and subject are the same, so the one key signs both the CA certificate and its
		// CRL.
		X509V1CertificateGenerator cg = new X509V1CertificateGenerator();
		cg.setSerialNumber(BigInteger.ONE);
		cg.setIssuerDN(dn);
		cg.setSubjectDN(dn);
		// Valid from an hour back to a day ahead, so small clock differences cannot make the
		// certificate not yet valid.
		cg.setNotBefore(new Date(now - 3600000L));
		cg.setNotAfter(new Date(now + 86400000L));
		cg.setPublicKey(kp.getPublic());
		cg.setSignatureAlgorithm("SHA256WithRSAEncryption");
		X509Certificate caCert = cg.generate(kp.getPrivate(), "BC");

		X509V2CRLGenerator crlg = new X509V2CRLGenerator();
		crlg.setIssuerDN(dn);
		// The CRL is current: issued a minute ago, with the next update due in an hour.
		crlg.setThisUpdate(new Date(now - 60000L));
		crlg.setNextUpdate(new Date(now + 3600000L));
		crlg.setSignatureAlgorithm("SHA256WithRSAEncryption");
		// Serial 7 is revoked with reason code 0, which means unspecified.
		crlg.addCRLEntry(BigInteger.valueOf(7), new Date(now - 60000L), 0);
		final byte[] crlBytes = crlg.generate(kp.getPrivate(), "BC").getEncoded();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/ca.crl", ex -> {
			ex.sendResponseHeaders(200, crlBytes.length);
			ex.getResponseBody().write(crlBytes);
			ex.close();
		});
		http.start();
		CdpHandler handler = null;
		try {
			URI address = new URI("http://127.0.0.1:" + http.getAddress().getPort() + "/ca.crl");
			CertificateRevocationListImpl cdp = new CertificateRevocationListImpl(
				new CRLDistributionPoint(address, -300, 3600, 300, false));
			ArrayList cdps = new ArrayList();
			cdps.add(cdp);
			cdp.loadCertificate(new CACertificate("ca", caCert.getEncoded(), true, false, true, cdps));

			CdpInfo cdpi = new CdpInfo(cdp.getHost(), cdp.getPort(), cdp.getPath(), cdp.getQuery(),
				cdp.getProtocol(), cdp.getLdapVersion(), cdp.getName());
			handler = new CdpHandler(cdpi, cdp);
			handler.start();

			// Waits up to 100 × 100 ms = 10 s for the handler thread to fetch the CRL.
			for (int i = 0; i < 100 && cdp.getCrl() == null; i++)
				Thread.sleep(100);
			X509CRL crl = cdp.getCrl();
			assertNotNull(crl);
			assertNotNull(crl.getRevokedCertificate(BigInteger.valueOf(7)));
			assertEquals(true, cdp.isEnabled());
		} finally {
			// handler is still null if setup failed before it was created.
			if (handler != null)
				handler.shutdown();
			http.stop(0);
		}
	}
}
