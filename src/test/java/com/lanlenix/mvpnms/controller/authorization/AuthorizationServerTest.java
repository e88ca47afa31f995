package com.lanlenix.mvpnms.controller.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.mvpnms.controller.accessrule.AccessRuleItemGroup;
import com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule;
import com.lanlenix.mvpnms.controller.accessrule.UserGroupMembershipAccessRuleItem;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.resource.ResourceRoot;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class AuthorizationServerTest {

	private static AuthorizationRequest request(String uri, String group) {
		RequestAttributes a = new RequestAttributes();
		a.putAttribute("memberof", group.getBytes());
		return new AuthorizationRequest(uri, 0, "s1", a);
	}

	@Test
	void protectedUriAllowsGroupMembersOnly() throws Exception {
		File store = File.createTempFile("h18-store", ".xml");
		store.delete();
		System.setProperty("com.lanlenix.core.configuration.remotefile", store.getPath());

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
		secure.setAccessRules(new Vector(Arrays.asList(rule)));
		root.addResource(secure);
		ResourceManager.getInstance().saveRoot(root);

		AuthorizationServer server = new AuthorizationServer();
		AuthorizationReply granted = server.handle(request("http://web.example:80/secure/page", "staff"));
		assertEquals(1, granted.getCode());
		assertEquals("s1", granted.getSessionId());
		assertEquals(0, server.handle(request("http://web.example:80/secure/page", "guests")).getCode());
		assertEquals(0, server.handle(request("http://other.example:80/secure/page", "staff")).getCode());
	}
}
