package com.lanlenix.core.linkcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two server nodes, each its own JVM in its own folder, linked over 127.0.0.1.
 */
class NodeLinkTest {

	@TempDir
	Path dir;

	private final List<Node> nodes = new ArrayList<>();

	@AfterEach
	void stop() {
		for (Node n : nodes) {
			n.process.destroyForcibly();
		}
	}

	/**
	 * The administration node (1) and an agent (2): the agent dials the administration node, a
	 * request is answered, the FILES/policy-service folder is mirrored to the agent's FILES folder
	 * (publish on link up, then every heartbeat), and loadLogsBetween on the administration node
	 * returns the agent's lines.
	 */
	@Test
	void adminAndAgentLinkAnswerSyncFilesAndCollectLogs() throws Exception {
		int adminPort = freePort();
		int agentPort = freePort();
		Path adminDir = Files.createDirectories(dir.resolve("admin"));
		Path agentDir = Files.createDirectories(dir.resolve("agent"));
		Path shared = Files.createDirectories(adminDir.resolve("FILES/policy-service/conf"));
		Files.write(shared.resolve("settings.txt"), "shared settings".getBytes(StandardCharsets.UTF_8));

		Node admin = start(adminDir, 1, 5, adminPort, 2, 2, agentPort, 1);
		Node agent = start(agentDir, 2, 2, agentPort, 1, 5, adminPort, 1);

		assertEquals("true", agent.command("up 20000"));
		assertEquals("true", admin.command("up 20000"));

		// a request over the link, answered by the administration node's file handler
		assertEquals("shared settings", agent.command("fetch FILES/policy-service/conf/settings.txt"));

		Path mirrored = agentDir.resolve("FILES/conf/settings.txt");
		long end = System.currentTimeMillis() + 20000;
		while (!Files.exists(mirrored) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals("shared settings", new String(Files.readAllBytes(mirrored), StandardCharsets.UTF_8));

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
		int portA = freePort();
		int portB = freePort();
		Node a = start(Files.createDirectories(dir.resolve("a")), 1, 4, portA, 2, 4, portB, 1);
		Node b = start(Files.createDirectories(dir.resolve("b")), 2, 4, portB, 1, 4, portA, 1);

		assertEquals("false", a.command("up 5000"));
		assertEquals("false", b.command("up 100"));
	}

	/**
	 * The administration node (1) asks the authentication node (4), which dials it, to synchronise
	 * an OATH token with two consecutive one-time passwords; the same passwords again are refused.
	 */
	@Test
	void otpSynchronisationIsAnsweredOverTheLink() throws Exception {
		int adminPort = freePort();
		int asPort = freePort();
		Node admin = start(Files.createDirectories(dir.resolve("admin")), 1, 5, adminPort, 4, 4, asPort, 1);
		Node as = start(Files.createDirectories(dir.resolve("as")), 4, 4, asPort, 1, 5, adminPort, 1);
		// RFC 4226 secret "12345678901234567890": its OTPs 1 and 2 are 287082 and 359152
		String provider = as.command("oath 3132333435363738393031323334353637383930");
		assertEquals("true", admin.command("up 20000"));

		assertEquals("true", admin.command("sync " + provider + " T-1 287082 359152"));
		assertEquals("false", admin.command("sync " + provider + " T-1 287082 359152"));
	}

	private static final class Node {
		Process process;
		PrintWriter input;
		BlockingQueue<String> results = new LinkedBlockingQueue<>();

		String command(String line) throws InterruptedException {
			input.println(line);
			input.flush();
			String result = results.poll(60, TimeUnit.SECONDS);
			if (result == null) {
				throw new AssertionError("no answer to " + line);
			}
			return result;
		}
	}

	private Node start(Path home, int id, int type, int port, int peerId, int peerType, int peerPort, int adminId)
			throws IOException, InterruptedException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				LinkNodeMain.class.getName(), Integer.toString(id), Integer.toString(type), Integer.toString(port),
				Integer.toString(peerId), Integer.toString(peerType), Integer.toString(peerPort), Integer.toString(adminId));
		pb.directory(home.toFile());
		pb.redirectError(home.resolve("stderr.txt").toFile());
		final Node node = new Node();
		node.process = pb.start();
		nodes.add(node);
		node.input = new PrintWriter(node.process.getOutputStream());
		final BufferedReader out = new BufferedReader(new InputStreamReader(node.process.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				String line;
				while ((line = out.readLine()) != null) {
					if (line.startsWith("RESULT ")) {
						node.results.add(line.substring(7));
					}
				}
			} catch (IOException e) {
				// process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		String started = node.results.poll(60, TimeUnit.SECONDS);
		assertEquals("started", started, "node " + id + " did not start, see " + home.resolve("stderr.txt"));
		return node;
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
