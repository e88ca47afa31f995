package com.lanlenix.mvpnms.controller.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.authentication.AuthenticationManager;
import com.lanlenix.mvpnms.authentication.AuthenticationManagerTest;
import com.lanlenix.mvpnms.controller.accessrule.AccessRuleItemGroup;
import com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.resource.WebResourceRoot;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthorizationServerTest {

	private static final String STORE = "com.lanlenix.core.configuration.remotefile";

	private String storeBefore;

	/** Each test stores its resources in a store of its own, read anew. */
	@BeforeEach
	void ownStore(@TempDir Path dir) {
		// Kept for restoreStore. It is cleared there when it was unset, since System.setProperty
		// rejects a null value.
		storeBefore = System.getProperty(STORE);
		System.setProperty(STORE, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		// Drops roots cached from another test's store.
		ResourceManager.getInstance().invalidateCache();
	}

	@AfterEach
	void restoreStore() {
		if (storeBefore == null)
			System.clearProperty(STORE);
		else
			System.setProperty(STORE, storeBefore);
		SearchRuleStore.refresh();
	}

	private static AuthorizationRequest request(String uri, String group) {
		RequestAttributes a = new RequestAttributes();
		a.putAttribute("memberof", group.getBytes());
		// Every request carries session "s1", which a grant echoes back.
		return new AuthorizationRequest(uri, 0, "s1", a);
	}

	/**
	 * A group member is granted under the protected resource, others and other hosts are denied;
	 * after the resource cache is invalidated the roots are read again from storage. A rule with no
	 * groups beside the group rule changes nothing.
	 */
	@Test
	void protectedUriAllowsGroupMembersOnly() throws Exception {
		ResourceAccessRule rule = new ResourceAccessRule();
		rule.setAccessRuleItemGroups(new Vector(Arrays.asList(AuthorizationNodeMain.memberOf("staff"))));
		// The second rule has no groups and must not change any decision below.
		ResourceManager.getInstance().saveRoot(AuthorizationNodeMain.secureRoot(rule, new ResourceAccessRule()));

		AuthorizationServer server = new AuthorizationServer();
		AuthorizationReply granted = server.handle(request("http://web.example:80/secure/page", "staff"));
		assertEquals(1, granted.getCode());
		assertEquals("s1", granted.getSessionId());
		assertEquals(0, server.handle(request("http://web.example:80/secure/page", "guests")).getCode());
		// No root matches another host, so the request is denied even for staff.
		assertEquals(0, server.handle(request("http://other.example:80/secure/page", "staff")).getCode());

		// Forces the roots to be read again from storage.
		ResourceManager.getInstance().invalidateCache();
		assertEquals(1, server.handle(request("http://web.example:80/secure/page", "staff")).getCode());
		assertEquals(0, server.handle(request("http://web.example:80/secure/page", "guests")).getCode());
	}

	/** An empty group between two written groups adds no operator: the written groups decide. */
	@Test
	void emptyGroupBetweenWrittenGroupsIsSkipped() throws Exception {
		ResourceAccessRule rule = new ResourceAccessRule();
		rule.setAccessRuleItemGroups(new Vector(Arrays.asList(AuthorizationNodeMain.memberOf("staff"), new AccessRuleItemGroup(),
				AuthorizationNodeMain.memberOf("staff"))));
		ResourceManager.getInstance().saveRoot(AuthorizationNodeMain.secureRoot(rule));

		AuthorizationServer server = new AuthorizationServer();
		assertEquals(1, server.handle(request("http://web.example:80/secure/page", "staff")).getCode());
		assertEquals(0, server.handle(request("http://web.example:80/secure/page", "guests")).getCode());
	}

	/**
	 * A new web root gives its root path the Any Authentication rule: the session of a login that
	 * the AuthenticationManager recorded is granted; no session, and a wrong password, are refused;
	 * a rule with no groups beside it changes nothing.
	 */
	@Test
	void anyAuthenticationGrantsTheSessionOfALogin() throws Exception {
		WebResourceRoot root = AuthorizationNodeMain.appWithExampleLogin();
		MechanismRegistry.getInstance().getAllMechanisms();
		root.getRootPath().getAccessRules().add(new ResourceAccessRule());
		ResourceManager.getInstance().saveRoot(root);

		AuthenticationManager logins = AuthenticationManagerTest.started();
		AuthorizationServer server = new AuthorizationServer();
		// Three cases: the right password ("alice" reversed), no login and so a null session, and
		// a wrong password that still yields a session.
		for (String password : new String[] { "ecila", null, "wrong" }) {
			String session = null;
			if (password != null) {
				AuthenticationParameters params = new AuthenticationParameters();
				params.put("username", "alice".getBytes());
				params.put("password", password.getBytes());
				session = logins.authenticate(new AuthenticationRequest(7, params)).getSessionId();
			}
			assertEquals("ecila".equals(password) ? 1 : 0, server.handle(
					new AuthorizationRequest("http://app.example:80/page", 0, session, new RequestAttributes())).getCode());
		}
	}

	/** A web root made from an https URL takes its port as the https port. */
	@Test
	void httpsUrlGivesAnHttpsRoot() throws Exception {
		// With no port given, https takes 443, and the trailing slash is kept.
		assertEquals("https://app.example:443/", new WebResourceRoot("secure", "https://app.example/").getResourceUri());
	}
}
