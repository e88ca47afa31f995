package com.lanlenix.mvpnms.ssocredentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.NameValueAttribute;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.sso.SSOBroker;
import com.lanlenix.mvpnms.controller.sso.SSODomain;
import com.lanlenix.mvpnms.controller.sso.SSODomainAttribute;
import com.lanlenix.mvpnms.controller.sso.SSOReply;
import com.lanlenix.mvpnms.controller.sso.SSORequest;
import com.lanlenix.mvpnms.controller.sso.SSORequestHandler;

import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SSO credentials through the LCP handler (1028 update, 1026 get), the broker in local mode and
 * the session store, for the domain "intranet": user-supplied username and password and a static
 * Windows domain.
 */
class SsoCredentialServiceTest {

	private static final String STORE_PROPERTY = "com.lanlenix.core.configuration.remotefile";

	@TempDir
	static Path dir;

	private static String oldStore;

	private static SsoCredentialService service = new SsoCredentialService();

	@BeforeAll
	static void domainAndBroker() throws Exception {
		// setProperty returns the previous value; null means the property was unset.
		oldStore = System.setProperty(STORE_PROPERTY, dir.resolve("RemoteConfiguration.xml").toString());
		// The store is refreshed after every change of the property, here and in restoreStore.
		SearchRuleStore.refresh();
		SSODomain domain = new SSODomain("intranet");
		// An update has to supply exactly the two user attributes. The static domain value is
		// added by the service and cannot be sent.
		domain.addAttribute(new SSODomainAttribute("username", SSODomainAttribute.TYPE_USER, null));
		domain.addAttribute(new SSODomainAttribute("password", SSODomainAttribute.TYPE_USER, null));
		domain.addAttribute(new SSODomainAttribute("domain", SSODomainAttribute.TYPE_STATIC, "CORP"));
		// This resource lets a request without a domain find "intranet" by URL.
		domain.addResource("https://intranet.example:443/");
		domain.persist();
		SSOBroker.getInstance().setService(service);
	}

	@AfterAll
	static void restoreStore() {
		// System.setProperty throws on a null value, so an unset property is cleared instead.
		if (oldStore == null)
			System.clearProperty(STORE_PROPERTY);
		else
			System.setProperty(STORE_PROPERTY, oldStore);
		SearchRuleStore.refresh();
	}

	private static String session(String user) {
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 s = sm.createSession();
		s.setUserId(user);
		sm.addSession(s);
		// Every acquired manager is released again.
		SessionManager.getInstance().releaseManager(sm);
		return s.getSessionKey();
	}

	/**
	 * Option 14 carries the domain, option 3 the session key, and option 15 each name/value
	 * credential. credentials alternates name and value.
	 */
	private static Packet request(int type, String session, String... credentials) {
		Packet p = new Packet(type);
		p.appendAttribute(new LcpOption(14, new ByteValue("intranet")));
		p.appendAttribute(new LcpOption(3, new ByteValue(session)));
		for (int i = 0; i < credentials.length; i += 2)
			p.appendAttribute(new LcpOption(15, new NameValueAttribute(new ByteValue(credentials[i]),
					new ByteValue(credentials[i + 1]), (short) 0)));
		return p;
	}

	private static Map<String, String> credentials(Packet reply) {
		Map<String, String> found = new HashMap<>();
		for (Enumeration e = reply.getAttributeElements(15); e.hasMoreElements();) {
			NameValueAttribute a = ((LcpOption) e.nextElement()).getTwoValueAttribute();
			found.put(a.getName().toString(), a.getFirstValue().toString());
		}
		return found;
	}

	@Test
	void credentialsStoredForASessionComeBackForThatSessionOnly() {
		String alice = session("alice");
		String bob = session("bob");
		SSORequestHandler handler = new SSORequestHandler(SSOBroker.getInstance());

		Packet stored = (Packet) handler.map(request(1028, alice, "username", "alice", "password", "s3cret"));
		// Attribute 4 is 1 when the request succeeded.
		assertEquals(1, stored.getAttribute(4).getIntValue());

		Packet got = (Packet) handler.map(request(1026, alice));
		// 1027 is the reply type to a 1026 get.
		assertEquals(1027, got.type);
		assertEquals(1, got.getAttribute(4).getIntValue());
		Map<String, String> creds = credentials(got);
		assertEquals("alice", creds.get("username"));
		assertEquals("s3cret", creds.get("password"));
		// The static attribute comes back although it was never sent.
		assertEquals("CORP", creds.get("domain"));

		// Bob's session exists but holds no credentials, so the status is 0.
		assertEquals(0, ((Packet) handler.map(request(1026, bob))).getAttribute(4).getIntValue());
	}

	@Test
	void updatesThatDoNotMatchTheDomainAttributesAreRefused() {
		String carol = session("carol");
		// This checks, in order: an unknown name, a static attribute, too few attributes, and an
		// unknown session. Each is refused with its own status.
		assertEquals(SSOReply.STATUS_UNKNOWN_CREDENTIAL, service.updateCredentials(update(carol, "username", "c", "pin", "1")).getStatus());
		assertEquals(SSOReply.STATUS_ILLEGAL_CREDENTIALS, service.updateCredentials(update(carol, "username", "c", "domain", "X")).getStatus());
		assertEquals(SSOReply.STATUS_INVALID_CREDENTIALS_AMOUNT, service.updateCredentials(update(carol, "username", "c")).getStatus());
		assertEquals(SSOReply.STATUS_NO_SESSION, service.updateCredentials(update("no-such-session", "username", "c", "password", "p")).getStatus());
		// All of carol's updates were refused, so nothing is stored.
		assertFalse(service.getCredentials(update(carol)).isSuccess());
	}

	@Test
	void removingCredentialsKeepsTheSessionAndFindsTheDomainByResource() {
		String dave = session("dave");
		assertTrue(service.updateCredentials(update(dave, "username", "dave", "password", "pw")).isSuccess());
		SSORequest byResource = new SSORequest(SSORequest.TYPE_GET);
		byResource.setResource("https://intranet.example:443/");
		byResource.setSessionId(dave);
		// The count is 3: two user attributes plus the static one.
		assertEquals(3, service.getCredentials(byResource).getCredentials().getSize());

		assertTrue(service.removeCredentials(update(dave)).isSuccess());
		assertFalse(service.getCredentials(update(dave)).isSuccess());
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		// Removing credentials leaves the session itself in place.
		assertNotNull(sm.getSession(dave));
		SessionManager.getInstance().releaseManager(sm);
	}

	/**
	 * This is also passed to getCredentials and removeCredentials, with no credentials. Pairs
	 * alternate name and value.
	 */
	private static SSORequest update(String session, String... credentials) {
		SSORequest r = new SSORequest(SSORequest.TYPE_UPDATE);
		r.setDomain("intranet");
		r.setSessionId(session);
		AttributeList list = new AttributeList();
		for (int i = 0; i < credentials.length; i += 2)
			list.addAttribute(new NameValueAttribute(new ByteValue(credentials[i]), new ByteValue(credentials[i + 1]), (short) 0));
		r.setCredentials(list);
		return r;
	}
}
