package com.lanlenix.mvpnms.authentication.csagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.util.HexCodec;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.authentication.SessionMethodHandler;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.controller.termholder.EpsLookupAccessRule;
import com.lanlenix.xpi.assess.support.FileXmlConfig;
import com.lanlenix.xpi.assess.support.XmlConfig;
import com.lanlenix.xpi.plugin.Plugin;
import com.lanlenix.xpi.plugin.PluginResult;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * A client scan report through the EPS mechanism: the scan page gives the challenge, the client
 * posts its registry with the digest over challenge and registry, and the configured plugin
 * decides. The plugin passes a client whose antivirus is on.
 */
class EpsScanTest {

	/** Passes a registry that reports ClientRegistry.Antivirus.Enabled = true. */
	public static class AntivirusPlugin implements Plugin {
		/**
		 * Named in the settings by its class name, so it is public and static with the default
		 * constructor.
		 */
		public String getId() { return "antivirus"; }
		public String getName() { return "Antivirus"; }
		public XmlConfig getPolicy() { return null; }
		/**
		 * Updates always pass.
		 */
		public PluginResult onUpdate(FileXmlConfig registry) { return new PluginResult(true, getName(), "", ""); }
		/**
		 * Resource access is judged by the same rule as verification.
		 */
		public PluginResult onAccessResource(FileXmlConfig registry, EpsLookupAccessRule rule, String uri) { return onVerify(registry, null, null); }
		public PluginResult onVerify(FileXmlConfig registry, String sessionId, String username) {
			// A missing value reads as false, so the client fails.
			boolean on = registry.getBooleanValue("ClientRegistry.Antivirus.Enabled", false);
			return new PluginResult(on, getName(), on ? "antivirus on" : "antivirus off", "Antivirus is not enabled");
		}
	}

	@Test
	void passingReportGetsZeroFailingAndTamperedAreRefused() throws Exception {
		EpsAuthenticationMechanism eps = new EpsAuthenticationMechanism();
		SessionMethodHandler handler = new SessionMethodHandler(21);
		assertTrue(eps.initialize(new MechanismAdapter(new AuthenticationMechanism()), handler));
		// Written directly after initialize, so it applies to the reports below.
		eps.mServerSettings.setValueForKey("ServerSettings.Plugins", AntivirusPlugin.class.getName());

		AuthenticationReply passed = report(eps, handler.getUsername(), "true", false);
		// A passing report is authenticated under the fixed user name "csagent".
		assertEquals(0, passed.getStatus());
		assertEquals("csagent", passed.getUserName());

		AuthenticationReply failed = report(eps, handler.getUsername(), "false", false);
		assertEquals(2, failed.getStatus());
		// A failing plugin gives status 2 and a message naming the plugin.
		assertEquals("Eps plugin Antivirus failed to verify client data", new String(failed.getParameters().get("message")));

		// The antivirus is on here, so only the digest check can refuse.
		AuthenticationReply tampered = report(eps, handler.getUsername(), "true", true);
		assertEquals(2, tampered.getStatus());
		assertEquals("Client data has been modified", new String(tampered.getParameters().get("message")));
	}

	/** Fetches the scan page of a new session and posts a registry, signed or with a wrong digest. */
	private static AuthenticationReply report(EpsAuthenticationMechanism eps, String sessionId, String antivirus, boolean tamper) throws Exception {
		AuthenticationRequest page = new AuthenticationRequest(21, new AuthenticationParameters());
		page.setSessionId(sessionId);
		AuthenticationReply scanPage = eps.authenticate2(page);
		assertEquals(2, scanPage.getStatus());
		// Each report starts a new session and gets its own challenge.
		byte[] challenge = scanPage.getParameters().get("serverchallenge");

		String xml = "<ClientRegistry><Antivirus><Enabled>" + antivirus + "</Enabled></Antivirus></ClientRegistry>";
		// The digest covers the Base64 bytes as posted, not the XML text.
		byte[] registry = Base64.getEncoder().encode(xml.getBytes());
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		// The challenge comes first, then the registry; the other order gives another digest.
		sha.update(challenge);
		sha.update(registry);
		byte[] digest = sha.digest();
		if (tamper)
			digest[0] ^= 1;

		AuthenticationParameters params = new AuthenticationParameters();
		params.put("clientregistry", registry);
		// The digest travels as hex text.
		params.put("clientresponse", HexCodec.encode(digest).getBytes());
		AuthenticationRequest post = new AuthenticationRequest(21, params);
		post.setSessionId(sessionId);
		return eps.authenticate2(post);
	}
}
