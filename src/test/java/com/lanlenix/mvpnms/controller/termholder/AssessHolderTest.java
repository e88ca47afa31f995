package com.lanlenix.mvpnms.controller.termholder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.mvpnms.authentication.SessionMethodHandler;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.SessionDataStore;
import com.lanlenix.xpi.assess.support.ByteBuffer2;
import com.lanlenix.xpi.assess.support.FileXmlConfig;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * An Assess rule over the client registry a scan stored: every requirement has to match one node
 * of the rule's client data, here a product name by wildcard and ignoring case.
 */
class AssessHolderTest {

	@Test
	void matchingNodeGrantsOtherwiseFailureReasonIsStored() throws Exception {
		HashMap requirements = new HashMap();
		// The requirement path follows the element nesting that registry() writes. By the class
		// comment, "clam*" matches "ClamAV" only because case is ignored.
		requirements.put("requirement0", new AssessLookupAccessRuleRequirement("ClientRegistry.Antivirus.Product", "clam*", true, true));
		AssessLookupAccessRule rule = new AssessLookupAccessRule();
		rule.mDisplayName = "Antivirus";
		rule.mClientData = "Antivirus";
		rule.mMatchResult = true;
		rule.mDefaultErrorMessage = "No approved antivirus";
		rule.setAccessRuleRequirements(requirements);
		AssessHolder holder = new AssessHolder();
		String sid = new SessionMethodHandler(31).getUsername();

		// The matching product is the second node, so a pass does not depend on the first one.
		assertTrue(holder.evaluateAccessRule(sid, registry("Other", "ClamAV"), new ServerSettings(), rule, "/intranet"));
		// A passing rule leaves no failure reason in the session.
		assertNull(SessionDataStore.getInstance().getSessionData(sid, AssessHolder.scanFailureReasonKey));

		// No node matches "clam*", so the rule fails and its default error message is stored for
		// the session.
		assertFalse(holder.evaluateAccessRule(sid, registry("Other", "McAfee"), new ServerSettings(), rule, "/intranet"));
		assertEquals("No approved antivirus", new String(SessionDataStore.getInstance().getSessionData(sid, AssessHolder.scanFailureReasonKey)));
	}

	/** A client registry listing the given antivirus products, as the scan sends it (base64). */
	private static FileXmlConfig registry(String... products) throws Exception {
		StringBuilder xml = new StringBuilder("<ClientRegistry>");
		for (String product : products)
			xml.append("<Antivirus><Product>").append(product).append("</Product></Antivirus>");
		xml.append("</ClientRegistry>");
		// The registry is base64-encoded, in the form a scan sends it.
		return new FileXmlConfig(new ByteBuffer2(java.util.Base64.getEncoder().encode(xml.toString().getBytes())), ByteBuffer2.CHARS);
	}
}
