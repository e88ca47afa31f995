package com.lanlenix.core.controller.authentication.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CertificateSessionStoreTest {

	@Test
	void storesTheIssuerAndTheSubjectOfTheClientCertificate() throws Exception {
		X509Certificate cert;
		try (InputStream in = getClass().getResourceAsStream("client.pem")) {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		SessionManager.shutdown();
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 session = sm.createSession();
		sm.addSession(session);
		SessionManager.getInstance().releaseManager(sm);

		CertificateSessionStore.writeCertificateToSession(session.getSessionKey(), cert, null);
		HashMap<String, String> stored = CertificateSessionStore.readCertificateFromSession(session.getSessionKey());

		assertEquals("0abc", stored.get("Certificate.SerialNumber"));
		assertEquals("CN=Test CA, O=Issuer, C=DE", stored.get("Certificate.Issuer"));
		assertEquals("Test CA", stored.get("Certificate.Issuer.CommonName"));
		assertEquals("CN=alice, O=Example, C=SE", stored.get("Certificate.Subject"));
		assertEquals("alice", stored.get("Certificate.Subject.CommonName"));
		assertEquals("SE", stored.get("Certificate.Subject.CountryName"));
	}
}
