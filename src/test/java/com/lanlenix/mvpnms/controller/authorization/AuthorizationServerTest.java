package com.lanlenix.mvpnms.controller.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.accessrule.AccessRuleItemGroup;
import com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule;
import com.lanlenix.mvpnms.controller.accessrule.UserGroupMembershipAccessRuleItem;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.resource.ResourceRoot;
import com.lanlenix.mvpnms.controller.resource.WebResourceRoot;
import com.lanlenix.mvpnms.controller.termholder.AuthenticationHolderRegistrar;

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

	/** Each test stores its resources in a store of its own. */
	@BeforeEach
	void ownStore(@TempDir Path dir) {
		storeBefore = System.getProperty(STORE);
		System.setProperty(STORE, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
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
		return new AuthorizationRequest(uri, 0, "s1", a);
	}

	/**
	 * A group member is granted under the protected resource, others and other hosts are denied;
	 * after the resource cache is invalidated the roots are read again from storage. A rule with no
	 * groups beside the group rule changes nothing.
	 */
	@Test
	void protectedUriAllowsGroupMembersOnly() throws Exception {
		UserGroupMembershipAccessRuleItem item = new UserGroupMembershipAccessRuleItem();
		item.setGroups(new Vector(Arrays.asList("staff")));
		item.apply();
		AccessRuleItemGroup group = new AccessRuleItemGroup();
		group.setAccessRuleItems(new Vector(Arrays.asList(item)));
		ResourceAccessRule rule = new ResourceAccessRule();
		rule.setAccessRuleItemGroups(new Vector(Arrays.asList(group)));

		ResourceRoot root = new ResourceRoot();
		root.setDisplayName("web");
		root.setURI("http://web.example:80/");
		Resource secure = new Resource("/secure");
		secure.setAccessRules(new Vector(Arrays.asList(rule, new ResourceAccessRule())));
		root.addResource(secure);
		ResourceManager.getInstance().saveRoot(root);

		AuthorizationServer server = new AuthorizationServer();
		AuthorizationReply granted = server.handle(request("http://web.example:80/secure/page", "staff"));
		assertEquals(1, granted.getCode());
		assertEquals("s1", granted.getSessionId());
		assertEquals(0, server.handle(request("http://web.example:80/secure/page", "guests")).getCode());
		assertEquals(0, server.handle(request("http://other.example:80/secure/page", "staff")).getCode());

		ResourceManager.getInstance().invalidateCache();
		assertEquals(1, server.handle(request("http://web.example:80/secure/page", "staff")).getCode());
		assertEquals(0, server.handle(request("http://web.example:80/secure/page", "guests")).getCode());
	}

	/**
	 * A new web root gives its root path the Any Authentication rule: a session authenticated by a
	 * stored mechanism (its term holder registered as the upgrade registers one) is granted, one
	 * that is not is refused; a rule with no groups beside it changes nothing.
	 */
	@Test
	void anyAuthenticationGrantsOnlySessionsAuthenticatedByAStoredMechanism() throws Exception {
		AuthenticationMechanism password = new AuthenticationMechanism();
		password.setId(7);
		password.setName("Password");
		password.setEnabled(true);
		password.setClassName("com.lanlenix.mid.authentication.mechanism.PasswordMechanism2");
		password.persist();
		AuthenticationHolderRegistrar.register(password);
		MechanismRegistry.getInstance().getAllMechanisms();
		WebResourceRoot root = new WebResourceRoot("app", "http://app.example:80/");
		root.getRootPath().getAccessRules().add(new ResourceAccessRule());
		ResourceManager.getInstance().saveRoot(root);

		// sessions of the store, one with the mechanism recorded, as a login records it
		SessionManager.getInstance().registerSession(new Session2("S-7"));
		SessionManager.getInstance().registerSession(new Session2("S-0"));
		SessionManager2 manager = SessionManager.getInstance().acquireManager();
		manager.getSession("S-7").addAuthMethod(7, 600, System.currentTimeMillis(), false);
		SessionManager.getInstance().releaseManager(manager);
		AuthorizationServer server = new AuthorizationServer();
		assertEquals(1, server.handle(new AuthorizationRequest("http://app.example:80/page", 0, "S-7", new RequestAttributes())).getCode());
		assertEquals(0, server.handle(new AuthorizationRequest("http://app.example:80/page", 0, "S-0", new RequestAttributes())).getCode());
	}
}
