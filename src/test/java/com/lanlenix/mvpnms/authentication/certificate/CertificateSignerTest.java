package com.lanlenix.mvpnms.authentication.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.controller.authentication.certificates.CaCertificateCache;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signing rounds against a CA made for the test. Setup writes the signer's private fields by
 * reflection, because initialize refuses here.
 */
class CertificateSignerTest {
	private static final String TBS = "Pay 100 to Bob";

	@TempDir
	static Path dir;
	private static String oldStore;
	private static KeyPair userKeys;
	private static X509Certificate userCert;
	/**
	 * The same store is handed to the signer as mHandler, so session ids made here are the ones
	 * the signer keeps data under.
	 */
	private static SessionDataStore sessions = new SessionDataStore();
	private static CertificateSigner signer = new CertificateSigner();

	@BeforeAll
	static void caAndSignerBehindTheLicenceCheck() throws Exception {
		// Moves the configuration store into the temporary folder before the CA is persisted;
		// restored after all tests.
		oldStore = TestPki.useStore(dir);
		KeyPair caKeys = TestPki.keys();
		// The CA is self-signed (no issuer) and marked as a CA; the user certificate is issued
		// under it.
		X509Certificate caCert = TestPki.certificate("CN=Test CA", caKeys.getPublic(), null, caKeys.getPrivate(), true);
		userKeys = TestPki.keys();
		userCert = TestPki.certificate("CN=Signer", userKeys.getPublic(), caCert, caKeys.getPrivate(), false);
		CACertificate ca = new CACertificate("Test CA", caCert.getEncoded(), false, false, true, new ArrayList());
		ca.persist();
		// Loaded after the persist, so the cache holds the test CA.
		CaCertificateCache.getInstance().loadCaInfos();
		// what initialize sets once the licence check has passed
		List<CACertificate> cas = new ArrayList<CACertificate>();
		cas.add(ca);
		set("mHandler", sessions);
		set("mNexusPersonal", true);
		set("mName", "Signing");
		set("mCAs", cas);
	}

	@AfterAll
	static void restore() {
		TestPki.restoreStore(oldStore);
	}

	/**
	 * The name must match a private field of CertificateSigner; after a rename, setup fails with
	 * NoSuchFieldException.
	 */
	private static void set(String name, Object value) throws Exception {
		Field field = CertificateSigner.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(signer, value);
	}

	private static AuthenticationRequest request(String sessionId, String... keyValues) {
		AuthenticationParameters params = new AuthenticationParameters();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1].getBytes());
		AuthenticationRequest request = new AuthenticationRequest(5, params);
		request.setSessionId(sessionId);
		return request;
	}

	/** One signing round over TBS with a signature over the signed text; the result status. */
	private static String round(byte[] signedText) throws Exception {
		// A fresh session per round, so one test's stored round cannot serve another.
		String sessionId = sessions.getUsername();
		AuthenticationRequest start = request(sessionId, "tbs", TBS, "handler", "https://app.example/return");
		assertEquals(SigningState.Phase.NONE, new SigningState(true, false, start).getPhase());
		AuthenticationReply prompt = signer.authenticate2(start);
		assertEquals("NexusPersonalSign", prompt.getTemplateName());
		assertArrayEquals(TBS.getBytes(), prompt.getParameters().get("tbs"));

		// Same session as the start, so the signer finds the text stored by the first step.
		AuthenticationRequest signed = request(sessionId, "signature", TestPki.cms(signedText, userKeys.getPrivate(), userCert));
		assertEquals(SigningState.Phase.SIGNED, new SigningState(true, false, signed).getPhase());
		AuthenticationReply result = signer.authenticate2(signed);
		assertEquals("SigningResult", result.getTemplateName());
		assertEquals("https://app.example/return", new String(result.getParameters().get("handler")));
		return new String(result.getParameters().get("status"));
	}

	@Test
	void signingRoundAcceptsSignatureByCertificateOfTheCa() throws Exception {
		assertEquals("ok", round(TBS.getBytes("UTF-8")));
	}

	@Test
	void signatureOverOtherTextFails() throws Exception {
		// The certificate chains to the CA, but the signed text differs, so the answer is "fail"
		// rather than the error page.
		assertEquals("fail", round("Pay 900 to Eve".getBytes("UTF-8")));
	}

	@Test
	void signatureOnASessionWithNothingStoredGetsTheErrorPage() throws Exception {
		// No start step on this new session, so nothing is stored and the error template comes
		// back.
		AuthenticationRequest signed = request(sessions.getUsername(), "signature", TestPki.cms(TBS.getBytes("UTF-8"), userKeys.getPrivate(), userCert));
		assertEquals("SigningError", signer.authenticate2(signed).getTemplateName());
	}

	@Test
	void refusesToStartWithoutLicence() {
		// A signer whose fields were not set by reflection must not initialize.
		assertFalse(new CertificateSigner().initialize(null, sessions));
	}
}
