package com.lanlenix.mid.status.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mid.controller.authentication.AuthenticationMechanismServer;
import com.lanlenix.mid.controller.lookup.ReportBuilder;
import com.lanlenix.mid.controller.node.AuthenticationServiceNode;
import com.lanlenix.mid.controller.radius.RADIUSClient;
import com.lanlenix.mid.radius.sockets.ChannelConfig;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The status page of the RADIUS services, read from the node's stored service settings. The
 * services are stored disabled, so no socket stays open after the test.
 */
class StatusReportPageTest {

	private static final String REMOTE = "com.lanlenix.core.configuration.remotefile";

	@TempDir
	Path dir;

	@Test
	void listsEveryServiceWithItsSettingAndStatus() throws Exception {
		// The property is process-wide, so the old value is restored in finally even when an
		// assertion fails.
		String saved = System.getProperty(REMOTE);
		System.setProperty(REMOTE, dir.resolve("RemoteConfiguration.xml").toString());
		try {
			SearchRuleStore.refresh();
			new RADIUSClient("127.0.0.1").persist();
			AuthenticationServiceNode node = new AuthenticationServiceNode();
			node.setParent(NodeManager.getCurrent());
			// The last argument false stores the service disabled, so no socket is opened.
			node.setService("password", new AuthenticationMechanismServer("127.0.0.1", 19210, false));
			node.persist();

			ReportBuilder report = (ReportBuilder) new StatusReportPage().createReport(1);

			assertEquals(1, report.getRadiusClientCount());
			// Seven services are listed, though only the Password one was stored here.
			assertEquals(7, report.getServices().size());
			ReportBuilder.ServiceEntry password = report.getServices().stream()
				.filter(s -> s.getType() == 3).findFirst().get();
			assertEquals("Password", password.getName());
			assertEquals("127.0.0.1", password.getAddress());
			assertEquals(19210, password.getPort());
			assertEquals(ChannelConfig.STATUS_DISABLED, password.getStatus());
		} finally {
			if (saved != null)
				System.setProperty(REMOTE, saved);
			else
				System.clearProperty(REMOTE);
			SearchRuleStore.refresh();
		}
	}
}
