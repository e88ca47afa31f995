package com.lanlenix.mvpnms.controller.enduser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanlenix.core.storage.SearchRuleStore;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TunnelConfigurationTest {

	private static final String STORE_PROPERTY = "com.lanlenix.core.configuration.remotefile";

	@TempDir
	Path dir;

	private String oldStore;

	@BeforeEach
	void freshStore() {
		// setProperty returns the previous value, or null if it was unset; restoreStore relies on
		// that.
		oldStore = System.setProperty(STORE_PROPERTY, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
	}

	@AfterEach
	void restoreStore() {
		if (oldStore == null)
			System.clearProperty(STORE_PROPERTY);
		else
			System.setProperty(STORE_PROPERTY, oldStore);
		SearchRuleStore.refresh();
	}

	@Test
	void storedTunnelConfigurationIsReadBack() throws Exception {
		TunnelConfiguration config = new TunnelConfiguration();
		config.setDisplayName("Office");
		// CRLF separates two commands, so the second one read back is "ipconfig".
		config.setStartupCommandsText("net use h: \\\\fs1\\home\r\nipconfig");
		// Surrounding spaces and the empty entry are dropped; the codes are read back as "12, 34".
		config.setSuppressErrorCodesText(" 12,,34 ");
		StaticTunnel ldap = new StaticTunnel();
		ldap.setProtocol("UDP");
		ldap.setClientPort(Integer.valueOf(1389));
		ldap.setResourcePort(Integer.valueOf(389));
		Vector tunnels = new Vector();
		tunnels.add(ldap);
		config.setStaticTunnels(tunnels);
		config.persist();

		SearchRuleStore.refresh(); // a new store instance reads the file
		TunnelConfiguration loaded = new TunnelConfiguration();
		loaded.setKey(config.getKey());
		loaded.load();

		assertEquals("Office", loaded.getDisplayName());
		assertEquals("12, 34", loaded.getSuppressErrorCodesText());
		assertEquals(2, loaded.getStartupCommands().size());
		assertEquals("ipconfig", loaded.getStartupCommands().get(1));
		StaticTunnel tunnel = (StaticTunnel) loaded.getStaticTunnels().get(0);
		assertEquals("UDP", tunnel.getProtocol());
		assertEquals(Integer.valueOf(1389), tunnel.getClientPort());
		assertEquals(Integer.valueOf(389), tunnel.getResourcePort());
		assertEquals("127.0.0.1", tunnel.getClientIpAddress());
		assertFalse(loaded.isConfirmConnections());
	}
}
