package com.lanlenix.mvpnms.accounting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.linkcontrol.NodeProcess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two nodes, each its own JVM in its own folder, linked over 127.0.0.1: the administration node
 * (1) runs the accounting broker with the accounting logger; the agent (2) sends it an accounting
 * job (LCP 1126).
 */
class AccountingLinkTest {

	@TempDir
	Path dir;

	/**
	 * NodeProcess.start adds every process here, so stop can end them even when the test fails
	 * midway.
	 */
	private final List<NodeProcess> nodes = new ArrayList<>();

	@AfterEach
	void stop() {
		NodeProcess.stopAll(nodes);
	}

	@Test
	void accountingJobOverTheLinkIsAnsweredAndLandsInTheAccountingLog() throws Exception {
		// Both ports are taken up front, since each node is given the other's port when it starts.
		int adminPort = NodeProcess.freePort();
		int agentPort = NodeProcess.freePort();
		// Arguments: id, type, own port, then the peer's id, type and port. Only the admin node
		// gets "receiver".
		NodeProcess admin = start(Files.createDirectories(dir.resolve("admin")), "1", "5", adminPort, "2", "2", agentPort, "receiver");
		NodeProcess agent = start(Files.createDirectories(dir.resolve("agent")), "2", "2", agentPort, "1", "5", adminPort, null);
		// The agent must report the link up before the job is sent.
		assertEquals("true", agent.command("up 20000"));

		// the reply is the accounting reply type (1127), not another accounting job
		assertEquals("1127", agent.command("account SID-4711"));
		// date time node level user session message: the user is unknown, the message empty
		String lines = admin.command("grep SID-4711");
		assertTrue(lines.matches(".* 1 INFO - SID-4711 : \\|"), lines);
	}

	private NodeProcess start(Path home, String id, String type, int port, String peerId, String peerType, int peerPort,
			String receiver) throws IOException, InterruptedException {
		List<String> args = new ArrayList<>(List.of(id, type, Integer.toString(port), peerId, peerType,
				Integer.toString(peerPort)));
		if (receiver != null)
			args.add(receiver);
		return NodeProcess.start(nodes, home, AccountingNodeMain.class, args.toArray(new String[0]));
	}
}
