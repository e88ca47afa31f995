package com.lanlenix.mvpnms.controller.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.accessrule.AccessRuleExpressions;
import com.lanlenix.mvpnms.controller.accessrule.AccessRuleItemGroup;
import com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule;
import com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule;
import com.lanlenix.mvpnms.controller.accessrule.UserGroupMembershipAccessRuleItem;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.resource.ResourceRoot;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthorizationServerTest {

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
	void protectedUriAllowsGroupMembersOnly(@TempDir Path dir) throws Exception {
		String property = "com.lanlenix.core.configuration.remotefile";
		String before = System.getProperty(property);
		System.setProperty(property, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		try {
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
		} finally {
			if (before == null)
				System.clearProperty(property);
			else
				System.setProperty(property, before);
			SearchRuleStore.refresh();
		}
	}

	/**
	 * The rule a new web root gives its root path, Any Authentication, with a rule with no groups
	 * beside it, builds the Any Authentication expression alone, which parses.
	 */
	@Test
	void anyAuthenticationAloneBuildsAnExpressionThatParses(@TempDir Path dir) throws Exception {
		String property = "com.lanlenix.core.configuration.remotefile";
		String before = System.getProperty(property);
		System.setProperty(property, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		try {
			Vector rules = new Vector(Arrays.asList(ReusableAccessRule.createAnyAuthentication(), new ResourceAccessRule()));
			String text = AccessRuleExpressions.buildExpression(rules);
			assertEquals(AccessRuleExpressions.buildAnyAuthenticationExpression().toString(), text);
			ExpressionManager.getInstance().parse(text);
		} finally {
			if (before == null)
				System.clearProperty(property);
			else
				System.setProperty(property, before);
			SearchRuleStore.refresh();
		}
	}
}
