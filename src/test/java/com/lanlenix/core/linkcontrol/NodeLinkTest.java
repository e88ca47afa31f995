package com.lanlenix.core.linkcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two server nodes, each its own JVM in its own folder, linked over 127.0.0.1.
 */
class NodeLinkTest {

	/**
	 * Each test gets fresh node folders, so files from one test never show up as mirrored in
	 * another.
	 */
	@TempDir
	Path dir;

	private final List<NodeProcess> nodes = new ArrayList<>();

	@AfterEach
	void stop() {
		NodeProcess.stopAll(nodes);
	}

	/**
	 * The administration node (1) and an agent (2): the agent dials the administration node, a
	 * request is answered, the FILES/policy-service folder is mirrored to the agent's FILES folder
	 * (publish on link up, then every heartbeat), the licence file folder LICENSE is fetched from
	 * the administration node, and loadLogsBetween on the administration node returns the agent's
	 * lines.
	 */
	@Test
	void adminAndAgentLinkAnswerSyncFilesAndCollectLogs() throws Exception {
		// Ports are chosen up front because each node needs its peer's port at start. freePort
		// closes its socket, so the port is only likely to be free.
		int adminPort = NodeProcess.freePort();
		int agentPort = NodeProcess.freePort();
		Path adminDir = Files.createDirectories(dir.resolve("admin"));
		Path agentDir = Files.createDirectories(dir.resolve("agent"));
		Path shared = Files.createDirectories(adminDir.resolve("FILES/policy-service/conf"));
		Files.write(shared.resolve("settings.txt"), "shared settings".getBytes(StandardCharsets.UTF_8));
		Files.write(Files.createDirectories(adminDir.resolve("LICENSE")).resolve("lanlenix.license"),
				"not a licence".getBytes(StandardCharsets.UTF_8));

		// id, type, port, peerId, peerType, peerPort, adminId; node 1 is the administration node
		// for both.
		NodeProcess admin = start(adminDir, 1, 5, adminPort, 2, 2, agentPort, 1);
		NodeProcess agent = start(agentDir, 2, 2, agentPort, 1, 5, adminPort, 1);

		// Asked on both sides, since each process checks its own router for its peer.
		assertEquals("true", agent.command("up 20000"));
		assertEquals("true", admin.command("up 20000"));

		// a request over the link, answered by the administration node's file handler
		assertEquals("shared settings", agent.command("fetch FILES/policy-service/conf/settings.txt"));

		// The policy-service segment is dropped on the agent side: FILES/policy-service/conf
		// arrives as FILES/conf.
		Path mirrored = agentDir.resolve("FILES/conf/settings.txt");
		// One 20-second deadline covers both the mirror wait and the licence wait below.
		long end = System.currentTimeMillis() + 20000;
		while (!Files.exists(mirrored) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals("shared settings", new String(Files.readAllBytes(mirrored), StandardCharsets.UTF_8));
		Path licence = agentDir.resolve("LICENSE/lanlenix.license");
		while (!Files.exists(licence) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals("not a licence", new String(Files.readAllBytes(licence), StandardCharsets.UTF_8));

		agent.command("log agent-marker-4711");
		String logs = admin.command("logs agent-marker-4711");
		assertTrue(logs.contains("agent-marker-4711"), logs);
	}

	/**
	 * Two authentication nodes: the lower id dials only with the "High Availability" licence
	 * section, and without a licence no link comes up.
	 */
	@Test
	void authenticationNodesNeedTheHighAvailabilityLicence() throws Exception {
		int portA = NodeProcess.freePort();
		int portB = NodeProcess.freePort();
		NodeProcess a = start(Files.createDirectories(dir.resolve("a")), 1, 4, portA, 2, 4, portB, 1);
		NodeProcess b = start(Files.createDirectories(dir.resolve("b")), 2, 4, portB, 1, 4, portA, 1);

		// a gets 5 s to dial. After that wait a link would show on b at once, so 100 ms suffices
		// there.
		assertEquals("false", a.command("up 5000"));
		assertEquals("false", b.command("up 100"));
	}

	/**
	 * The administration node (1) asks the authentication node (4), which dials it, to synchronise
	 * an OATH token with two consecutive one-time passwords; the same passwords again are refused.
	 */
	@Test
	void otpSynchronisationIsAnsweredOverTheLink() throws Exception {
		int adminPort = NodeProcess.freePort();
		int asPort = NodeProcess.freePort();
		NodeProcess admin = start(Files.createDirectories(dir.resolve("admin")), 1, 5, adminPort, 4, 4, asPort, 1);
		NodeProcess as = start(Files.createDirectories(dir.resolve("as")), 4, 4, asPort, 1, 5, adminPort, 1);
		// RFC 4226 secret "12345678901234567890": its OTPs 1 and 2 are 287082 and 359152
		String provider = as.command("oath 3132333435363738393031323334353637383930");
		assertEquals("true", admin.command("up 20000"));

		assertEquals("true", admin.command("sync " + provider + " T-1 287082 359152"));
		// The same two passwords a second time must be refused once the token has been
		// synchronised.
		assertEquals("false", admin.command("sync " + provider + " T-1 287082 359152"));
	}

	private NodeProcess start(Path home, int... args) throws IOException, InterruptedException {
		return NodeProcess.start(nodes, home, LinkNodeMain.class,
				Arrays.stream(args).mapToObj(Integer::toString).toArray(String[]::new));
	}
}
