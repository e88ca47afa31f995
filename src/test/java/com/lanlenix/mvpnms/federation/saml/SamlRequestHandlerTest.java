package com.lanlenix.mvpnms.federation.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.administrator.data.AuthenticationMechanismUpgrader;
import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.certificate.PrivateKey;
import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.Session2;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.authentication.certificate.TestPki;
import com.lanlenix.mvpnms.authentication.identity.saml.SAMLAuthenticationMethod;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.controller.identity.saml.IdPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.InternalSAMLConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.SPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.SamlBroker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SamlRequestHandlerTest {
	private static final String SAMLP = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String ACS = "https://sp.example/acs";

	@TempDir
	static Path dir;
	private static String oldStore;
	private static KeyPair idpKeys;
	private static X509Certificate idpCert;

	@BeforeAll
	static void identityProvidersServiceProviderAndUser() throws Exception {
		// The PKI store moves to the temporary folder, and restore() puts the returned previous
		// store back after all tests.
		oldStore = TestPki.useStore(dir);
		KeyPair caKeys = TestPki.keys();
		X509Certificate caCert = TestPki.certificate("CN=IdP CA", caKeys.getPublic(), null, caKeys.getPrivate(), true);
		idpKeys = TestPki.keys();
		// The signing certificate is issued by the CA key, so the identity providers trust it
		// through the CA certificate alone.
		idpCert = TestPki.certificate("CN=IdP signing", idpKeys.getPublic(), caCert, caKeys.getPrivate(), false);
		// With no realm, this builds "Test IdP" for SAML 2 responses; with realm "urn:sp", it
		// builds "Test WS IdP" for the WS-Federation test. Both trust the same CA.
		for (String realm : new String[] { null, "urn:sp" }) {
			IdPConfiguration idp = new IdPConfiguration();
			idp.setDisplayName(realm == null ? "Test IdP" : "Test WS IdP");
			idp.setResourceRealmURI(realm);
			idp.setCaCertificate(new CACertificate("IdP CA", caCert.getEncoded(), false, false, true, new ArrayList()));
			idp.persist();
		}
		IdPConfiguration audienceIdp = new IdPConfiguration();
		audienceIdp.setDisplayName("Test audience IdP");
		audienceIdp.setAudienceURI("https://sp.example");
		audienceIdp.setCaCertificate(new CACertificate("IdP CA", caCert.getEncoded(), false, false, true, new ArrayList()));
		audienceIdp.persist();
		InternalSAMLConfiguration internal = new InternalSAMLConfiguration();
		internal.setEnabled(true);
		// The internal IdP signs with the same key and certificate that sign() uses. Its answers
		// therefore verify against "Test IdP", as the AuthnRequest test relies on.
		internal.setServerCertificate(new ServerCertificate("idp", idpCert.getEncoded(),
				new PrivateKey("idp", idpKeys.getPrivate().getEncoded(), null)));
		internal.persist();
		SPConfiguration sp = new SPConfiguration("Test SP");
		// An AuthnRequest is answered only for this consumer URL; any other URL is refused.
		sp.setConsumerUrl(ACS);
		sp.persist();
		// alice is the user named by the NameIDs and logged in to the AuthnRequest session.
		UserController.getInstance().saveUser(new User("alice"));
		// the internal IdP as the upgrade of an empty store adds it
		AuthenticationMechanismUpgrader.ensureInternalIdentityProvider();
		SamlBroker.getInstance().setHandler(new SamlRequestHandler());
	}

	@AfterAll
	static void restore() {
		// This undoes the handler set in setup, so it does not outlive this class.
		SamlBroker.getInstance().setHandler(null);
		TestPki.restoreStore(oldStore);
	}

	/**
	 * If no stored mechanism has that name, a fresh one with the name as its type is used. When
	 * several match, the last one wins. keyValues alternates name and value; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static AuthenticationReply authenticate(String idp, String sessionId, String... keyValues) throws Exception {
		AuthenticationMechanism mech = new AuthenticationMechanism();
		mech.setMechanismType(idp);
		// the stored mechanism of that name, when there is one
		for (Iterator i = AuthenticationMechanism.findAll(AuthenticationMechanism.class).iterator(); i.hasNext();) {
			AuthenticationMechanism stored = (AuthenticationMechanism) i.next();
			if (idp.equals(stored.getName()))
				mech = stored;
		}
		SAMLAuthenticationMethod method = new SAMLAuthenticationMethod();
		method.initialize(new MechanismAdapter(mech), null);
		AuthenticationParameters params = new AuthenticationParameters();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1].getBytes());
		AuthenticationRequest request = new AuthenticationRequest(3, params);
		request.setSessionId(sessionId);
		return method.authenticate2(request);
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because the Assertion is found by namespace and tag name.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** Signs the element (enveloped, by its id attribute) with the identity provider's test key. */
	private static String sign(Document doc, Element element, String idAttribute) throws Exception {
		// The library must be initialised before an XMLSignature is built; a repeated call does
		// nothing more.
		org.apache.xml.security.Init.init();
		// Marking the attribute as an ID lets the "#..." reference resolve to this element.
		// Without it, signing cannot find the referenced element.
		element.setIdAttributeNS(null, idAttribute, true);
		XMLSignature signature = new XMLSignature(doc, "", XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1,
				Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
		// The signature goes inside the signed element, so it is enveloped. The
		// enveloped-signature transform keeps it out of the digest.
		element.appendChild(signature.getElement());
		Transforms transforms = new Transforms(doc);
		transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
		transforms.addTransform(Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
		signature.addDocument("#" + element.getAttribute(idAttribute), transforms, Constants.ALGO_ID_DIGEST_SHA1);
		// The certificate travels in KeyInfo so the verifier can check it against the configured
		// CA.
		signature.addKeyInfo(idpCert);
		signature.sign(idpKeys.getPrivate());
		// The whole document is returned, with the signature inside the assertion; the Response
		// element itself is not signed.
		return new String(SamlProtocolProcessor.serialize(doc), "UTF-8");
	}

	private static String signedResponse(String nameId) throws Exception {
		// The validity window opens one minute back and closes five minutes ahead, so a small
		// clock lag does not fail the check. At 12:00:00 it runs from 11:59:00 to 12:05:00.
		// Instant prints ISO-8601 in UTC.
		return signedResponse(nameId, "<saml:Conditions NotBefore='" + Instant.now().minusSeconds(60) + "' NotOnOrAfter='"
				+ Instant.now().plusSeconds(300) + "'/>");
	}

	/**
	 * The conditions are inserted as raw XML. An empty string leaves the assertion without
	 * Conditions.
	 */
	private static String signedResponse(String nameId, String conditions) throws Exception {
		Document doc = parse("<samlp:Response xmlns:samlp='" + SAMLP + "' xmlns:saml='" + SAML + "' ID='_r1' Version='2.0'"
				+ " IssueInstant='" + Instant.now() + "'><saml:Issuer>https://idp.example</saml:Issuer>"
				+ "<samlp:Status><samlp:StatusCode Value='urn:oasis:names:tc:SAML:2.0:status:Success'/></samlp:Status>"
				+ "<saml:Assertion ID='_a1' Version='2.0' IssueInstant='" + Instant.now() + "'>"
				+ "<saml:Issuer>https://idp.example</saml:Issuer><saml:Subject><saml:NameID>" + nameId + "</saml:NameID></saml:Subject>"
				+ conditions + "</saml:Assertion></samlp:Response>");
		// Only the Assertion is signed.
		Element assertion = (Element) doc.getElementsByTagNameNS(SAML, "Assertion").item(0);
		return sign(doc, assertion, "ID");
	}

	private static String b64(String xml) throws Exception {
		return Base64.getEncoder().encodeToString(xml.getBytes("UTF-8"));
	}

	@Test
	void signedResponseLogsInTheNameIdsUser() throws Exception {
		AuthenticationReply reply = authenticate("Test IdP", null, "samlresponse", b64(signedResponse("alice")));
		assertEquals(AuthenticationReply.STATUS_AUTHENTICATED, reply.getStatus());
		assertEquals("alice", reply.getUserName());
	}

	@Test
	void assertionWithoutConditionsIsRefusedWhereAnAudienceIsRequired() throws Exception {
		AuthenticationReply reply = authenticate("Test audience IdP", null, "samlresponse", b64(signedResponse("alice", "")));
		assertEquals(AuthenticationReply.STATUS_NOT_AUTHENTICATED, reply.getStatus());
		assertTrue(reply.getMechanismMessage().contains("Assertion is not meant for audience https://sp.example."),
				reply.getMechanismMessage());
	}

	@Test
	void responseChangedAfterSigningIsRefused() throws Exception {
		// ">alice<" occurs only in the NameID. Changing it after signing breaks the digest.
		String forged = signedResponse("alice").replace(">alice<", ">mallory<");
		assertEquals(AuthenticationReply.STATUS_NOT_AUTHENTICATED,
				authenticate("Test IdP", null, "samlresponse", b64(forged)).getStatus());
	}

	/** An AuthnRequest to the internal IdP (the upgrade's stored mechanism) in a session in which alice has logged in. */
	private static AuthenticationReply authnRequest(String consumerUrl) throws Exception {
		// The internal IdP answers for the user logged in to the session passed with the request,
		// so the session must be registered first.
		String sessionId = SessionManager.getInstance().acquireManager().generateKey();
		Session2 session = new Session2(sessionId);
		session.setUserId("alice");
		SessionManager.getInstance().registerSession(session);
		String request = "<samlp:AuthnRequest xmlns:samlp='" + SAMLP + "' xmlns:saml='" + SAML + "' ID='_q1' Version='2.0'"
				+ " IssueInstant='" + Instant.now() + "' AssertionConsumerServiceURL='" + consumerUrl + "'>"
				+ "<saml:Issuer>https://sp.example</saml:Issuer></samlp:AuthnRequest>";
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		// nowrap gives raw DEFLATE with no zlib header, as the SAML redirect binding uses. The
		// bytes are read only after the stream is closed, because closing finishes the compressed
		// data.
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true))) {
			out.write(request.getBytes("UTF-8"));
		}
		return authenticate("InternalIdP", sessionId, "samlrequest", Base64.getEncoder().encodeToString(deflated.toByteArray()));
	}

	@Test
	void internalIdPAnswersAuthnRequestWithSignedResponse() throws Exception {
		AuthenticationReply reply = authnRequest(ACS);
		// A challenge carries the consumer URL and the base64 response to deliver there.
		assertEquals(AuthenticationReply.STATUS_CHALLENGE, reply.getStatus());
		assertEquals(ACS, new String(reply.getParameters().get("url")));
		String response = new String(Base64.getDecoder().decode(reply.getParameters().get("saml")), "UTF-8");
		// InResponseTo has to carry the ID of the request, "_q1".
		assertTrue(response.contains("InResponseTo=\"_q1\""));
		// the answer is signed by the internal IdP's key, which the "Test IdP" side trusts
		AuthenticationReply login = authenticate("Test IdP", null, "samlresponse", b64(response));
		assertEquals("alice", login.getUserName(), login.getMechanismMessage());
	}

	@Test
	void internalIdPRefusesAnUnknownServiceProvider() throws Exception {
		AuthenticationReply reply = authnRequest("https://other.example/acs");
		assertEquals(AuthenticationReply.STATUS_NOT_AUTHENTICATED, reply.getStatus());
		assertEquals("No enabled Service Provider for https://other.example/acs.", reply.getMechanismMessage());
	}

	@Test
	void signedWsFederationTokenResponseIsAccepted() throws Exception {
		// This is a SAML 1.1 assertion in a WS-Trust response. Its ID attribute is AssertionID,
		// not ID.
		Document doc = parse("<wst:RequestSecurityTokenResponse xmlns:wst='http://schemas.xmlsoap.org/ws/2005/02/trust'>"
				+ "<wst:RequestedSecurityToken><saml:Assertion xmlns:saml='urn:oasis:names:tc:SAML:1.0:assertion'"
				+ " MajorVersion='1' MinorVersion='1' AssertionID='_w1' Issuer='https://adfs.example' IssueInstant='"
				+ Instant.now() + "'><saml:Conditions NotBefore='" + Instant.now().minusSeconds(60) + "' NotOnOrAfter='"
				+ Instant.now().plusSeconds(300) + "'/><saml:AuthenticationStatement AuthenticationMethod="
				+ "'urn:oasis:names:tc:SAML:1.0:am:password' AuthenticationInstant='" + Instant.now() + "'><saml:Subject>"
				+ "<saml:NameIdentifier>alice</saml:NameIdentifier></saml:Subject></saml:AuthenticationStatement>"
				+ "</saml:Assertion></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse>");
		Element assertion = (Element) doc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:1.0:assertion", "Assertion").item(0);
		String wresult = sign(doc, assertion, "AssertionID");

		// wresult is the signed XML as it stands, not base64 like samlresponse. The realm-bound
		// "Test WS IdP" takes it.
		AuthenticationReply reply = authenticate("Test WS IdP", null, "wa", "wsignin1.0", "wresult", wresult);
		assertEquals(AuthenticationReply.STATUS_AUTHENTICATED, reply.getStatus());
		assertEquals("alice", reply.getUserName());
	}
}
