package com.lanlenix.mvpnms.authentication.eid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.authentication.certificate.SessionDataStore;
import com.lanlenix.mvpnms.authentication.certificate.TestPki;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.stubs.osif.OsifStandIn;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EIDAuthenticationMethodTest {
	/**
	 * The same number sits in the certificate's SERIALNUMBER and names the saved user; a login
	 * must come back under it.
	 */
	private static final String PERSON = "197001011234";

	@TempDir
	static Path dir;
	private static String oldStore;
	private static OsifStandIn osif;
	private static KeyPair userKeys;
	private static X509Certificate userCert;
	private static MechanismAdapter mechanism;
	private static SessionDataStore sessions = new SessionDataStore();
	private static EIDAuthenticationMethod method = new EIDAuthenticationMethod();

	@BeforeAll
	static void osifAndMethodBehindTheLicenceCheck() throws Exception {
		// Moves the configuration store into the temporary folder; restored after all tests.
		oldStore = TestPki.useStore(dir);
		KeyPair caKeys = TestPki.keys();
		X509Certificate caCert = TestPki.certificate("CN=Test e-ID CA", caKeys.getPublic(), null, caKeys.getPrivate(), true);
		userKeys = TestPki.keys();
		userCert = TestPki.certificate("CN=Anna Andersson,SERIALNUMBER=" + PERSON, userKeys.getPublic(), caCert,
				caKeys.getPrivate(), false);
		osif = new OsifStandIn(caCert, 0);
		// Saved beforehand, because "allow unknown user" is false below.
		UserController.getInstance().saveUser(new User(PERSON));

		AuthenticationMechanism mech = new AuthenticationMechanism();
		mech.setId(9);
		Vector servers = new Vector();
		servers.add(new MechanismServer(osif.url(), 0, 0));
		mech.setServers(servers);
		Vector configurations = new Vector();
		configurations.add(new MechanismConfiguration("nexus personal enabled", "true"));
		configurations.add(new MechanismConfiguration("allow unknown user", "false"));
		mech.setConfigurations(configurations);
		mechanism = new MechanismAdapter(mech);
		// what initialize does once the licence check has passed
		assertTrue(method.configure(mechanism, sessions));
	}

	@AfterAll
	static void stop() {
		osif.close();
		TestPki.restoreStore(oldStore);
	}

	/** A login whose signature is made over the challenge, or over other bytes when forged. */
	private static AuthenticationReply login(boolean forged) throws Exception {
		// A fresh session per login, so each one gets its own challenge.
		String sessionId = sessions.getUsername();
		AuthenticationRequest first = new AuthenticationRequest(9, new AuthenticationParameters());
		first.setSessionId(sessionId);
		AuthenticationReply challenge = method.authenticate2(first);
		// A first request without parameters must be answered with a challenge.
		assertEquals(AuthenticationReply.STATUS_CHALLENGE, challenge.getStatus());
		// The forged case is a valid signature by the same certificate, only over other bytes.
		byte[] signed = forged ? "another challenge".getBytes() : challenge.getParameters().get("challenge");

		AuthenticationParameters params = new AuthenticationParameters();
		// The signature is sent as the bytes of its Base64 text.
		params.put("signature", TestPki.cms(signed, userKeys.getPrivate(), userCert).getBytes());
		AuthenticationRequest second = new AuthenticationRequest(9, params);
		second.setSessionId(sessionId);
		return method.authenticate2(second);
	}

	@Test
	void loginWithSignedChallengeAuthenticatesTheCertificatesUser() throws Exception {
		AuthenticationReply reply = login(false);
		assertEquals(AuthenticationReply.STATUS_AUTHENTICATED, reply.getStatus());
		// The user name comes from the certificate subject's serial number.
		assertEquals(PERSON, reply.getUserName());
	}

	@Test
	void signatureOverAnythingElseIsRefused() throws Exception {
		assertEquals(AuthenticationReply.STATUS_NOT_AUTHENTICATED, login(true).getStatus());
	}

	@Test
	void signingRoundVerifiesTheSignatureOverTheText() throws Exception {
		// Uses the same mechanism and session store as the login method; its requests carry id 10.
		EIDSigner signer = new EIDSigner();
		assertTrue(signer.configure(mechanism, sessions));
		String sessionId = sessions.getUsername();
		AuthenticationParameters params = new AuthenticationParameters();
		params.put("text", "I agree".getBytes());
		// The location is echoed back as "handler" in the result.
		params.put("location", "https://app.example/signed".getBytes());
		AuthenticationRequest start = new AuthenticationRequest(10, params);
		start.setSessionId(sessionId);
		assertEquals("NexusPersonalSign", signer.authenticate2(start).getTemplateName());

		AuthenticationParameters signed = new AuthenticationParameters();
		// The exact text, as UTF-8, is signed; for this ASCII text that equals getBytes().
		signed.put("signature", TestPki.cms("I agree".getBytes("UTF-8"), userKeys.getPrivate(), userCert).getBytes());
		AuthenticationRequest second = new AuthenticationRequest(10, signed);
		second.setSessionId(sessionId);
		AuthenticationReply result = signer.authenticate2(second);
		assertEquals("ok", new String(result.getParameters().get("status")));
		assertEquals("https://app.example/signed", new String(result.getParameters().get("handler")));
	}

	@Test
	void refusesToStartWithoutLicence() {
		// Both refuse to start, although configure succeeded above, which is why the tests use
		// configure.
		assertFalse(new EIDAuthenticationMethod().initialize(mechanism, sessions));
		assertFalse(new EIDSigner().initialize(mechanism, sessions));
	}
}
