package com.lanlenix.mvpnms.controller.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.linkcontrol.NodeProcess;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two nodes, each its own JVM in its own folder, linked over 127.0.0.1: the administration node
 * (1) runs the authorization engine; the agent (2) has the broker in remote mode, so its
 * AuthorizationService asks over LCP 1024 and maps the 1025 reply back. Resource cache
 * invalidations travel the other way as LCP 1188.
 */
class AuthorizationLinkTest {

	@TempDir
	Path dir;

	private final List<NodeProcess> nodes = new ArrayList<>();

	@AfterEach
	void stop() {
		// Ends every node this test started, also after a failed assertion, so no node JVM
		// outlives its temporary folder.
		NodeProcess.stopAll(nodes);
	}

	@Test
	void protectedUriIsAuthorizedOverTheLinkWithItsCacheSpecification() throws Exception {
		int adminPort = NodeProcess.freePort();
		int agentPort = NodeProcess.freePort();
		// Each node's own id, type and port are the other's peer values. Only the administration
		// node gets the seventh argument, which puts it in server mode; the agent passes null and
		// runs the broker remotely.
		NodeProcess admin = start(Files.createDirectories(dir.resolve("admin")), "1", "5", adminPort, "2", "2", agentPort, "server");
		NodeProcess agent = start(Files.createDirectories(dir.resolve("agent")), "2", "2", agentPort, "1", "5", adminPort, null);
		// Waits up to 20 s for the agent's link to node 1. Requests sent before "true" would have
		// no link to travel over.
		assertEquals("true", agent.command("up 20000"));

		// The reply reads "code session". S-1 is the session the node sends when the command names
		// none.
		assertEquals("1 S-1", agent.command("authorize http://web.example:80/secure/page staff"));
		assertEquals("0 S-1", agent.command("authorize http://web.example:80/secure/page guests"));
		// a grant with a cache specification: the whole open resource, minus its excluded one
		assertEquals("1 S-1 cache http://web.example:80/pub " + Integer.MAX_VALUE
				+ " true excluded http://web.example:80/pub/private",
				agent.command("authorize http://web.example:80/pub/page guests"));

		// a resource change on the agent invalidates the engine's resource cache (LCP 1188); the
		// engine reads its resources again and still decides the same way
		assertEquals("sent", agent.command("invalidate http://web.example:80/secure"));
		// Returns as soon as the administration node has received one key, so the list shows
		// exactly the agent's invalidation.
		assertEquals("[http://web.example:80/secure]", admin.command("evicted"));
		// The cache was just emptied, so these answers come from resources read again from
		// storage.
		assertEquals("1 S-1", agent.command("authorize http://web.example:80/secure/page staff"));
		assertEquals("0 S-1", agent.command("authorize http://web.example:80/secure/page guests"));
	}

	/**
	 * The administration node started as the README says (AuthenticationService -start) on a
	 * stored configuration that protects /secure for "staff" and a web root for the logins of a stored
	 * mechanism: it makes its key files, registers the authorization engine, answers logins over LCP,
	 * and, once the agent links, publishes the signed published configuration
	 * cut to the agent's node type; the agent's remote AuthorizationService is answered by the
	 * stored rules.
	 */
	@Test
	void theStartedAdministrationNodeAuthorizesByItsStoredRulesAndPublishesTheSignedConfiguration() throws Exception {
		int adminPort = NodeProcess.freePort();
		int agentPort = NodeProcess.freePort();
		Path admin = Files.createDirectories(dir.resolve("admin/data"));
		// A minimal local configuration: node 1, type 5, on its port and marked administrator. It
		// must exist before the seeding run and the server start below.
		Files.write(admin.resolve("LocalConfiguration.xml"), ("<com><lanlenix><core><id>1</id><heartbeat>1</heartbeat>"
				+ "<node><type>5</type><port>" + adminPort + "</port></node><storage><administrator>true</administrator>"
				+ "</storage></core></lanlenix></com>").getBytes(StandardCharsets.UTF_8));
		// The seeding run and the server both use this folder as working directory, so their
		// relative "data/..." paths land in admin/data.
		Path home = admin.getParent();
		// Seeds in a JVM of its own. SEEDED is printed only after every store has been made.
		assertTrue(run(home, AuthorizationLinkTest.class.getName(), Integer.toString(adminPort),
				Integer.toString(agentPort)).contains("SEEDED"));
		// Runs in the background; its output goes to out.txt, which is polled below.
		Process server = process(home, "out.txt", "com.garlatec.authserver.server.AuthenticationService", "-start");
		try {
			String out = "";
			// Polls up to 240 × 250 ms = 60 s for the start banner.
			for (int i = 0; i < 240 && !out.contains("Authentication Service started."); i++) {
				Thread.sleep(250);
				out = new String(Files.readAllBytes(home.resolve("out.txt")), StandardCharsets.UTF_8);
			}
			assertTrue(out.contains("Authentication Service started."), out);
			assertTrue(Files.exists(admin.resolve("shared.key")) && Files.exists(admin.resolve("internal.key")));

			// the configuration to publish, signed with the node's shared key by the tool
			Files.createDirectories(admin.resolve("published"));
			// The agent is node type 2. Only the parts whose restrict names 2 must reach it:
			// agents ("2") and shared ("3,2/5"). Authentication ("4") and gateways ("3/5") must
			// not.
			Files.write(admin.resolve("published/RemoteConfiguration0.xml"), ("<configuration><policy>"
					+ "<agents restrict=\"2\"><entity key=\"agent-settings\"/></agents>"
					+ "<authentication restrict=\"4\"><entity key=\"radius-settings\"/></authentication>"
					+ "<shared restrict=\"3,2/5\"><entity key=\"shared-settings\"/></shared>"
					+ "<gateways restrict=\"3/5\"><entity key=\"gateway-settings\"/></gateways>"
					+ "</policy></configuration>").getBytes(StandardCharsets.UTF_8));
			// The tool finds the file through the store property, relative to home, and reports
			// "Signed " on success.
			assertTrue(run(home, "-Dcom.lanlenix.core.configuration.remotefile=data/published/RemoteConfiguration0.xml",
					"com.garlatec.authserver.tool.RemoteConfigurationTool").contains("Signed "));

			Path agentHome = Files.createDirectories(dir.resolve("agent"));
			// Started only once the signed file exists, because the configuration is published
			// when the agent links.
			NodeProcess agent = start(agentHome, "2", "2", agentPort, "1", "5", adminPort, null);
			assertEquals("true", agent.command("up 20000"));
			assertEquals("1 S-1", agent.command("authorize http://web.example:80/secure/page staff"));
			assertEquals("0 S-1", agent.command("authorize http://web.example:80/secure/page guests"));
			// a login over LCP (1075) gets a new session, recorded on the administration node,
			// which its Any Authentication root grants; no session, or a wrong password, is refused
			String[] login = agent.command("login alice ecila").split(" ");
			assertEquals("0", login[0]);
			assertEquals("1 " + login[1], agent.command("authorize http://app.example:80/page staff " + login[1]));
			// The word "null" makes the node send no session at all.
			assertEquals("0 null", agent.command("authorize http://app.example:80/page staff null"));
			String[] wrong = agent.command("login alice wrong").split(" ");
			assertEquals("1", wrong[0]);
			// A failed login still yields a session id, and the administration node refuses it.
			assertEquals("0 " + wrong[1], agent.command("authorize http://app.example:80/page staff " + wrong[1]));

			Path received = agentHome.resolve("FILES/RemoteConfiguration.xml");
			// Waits up to 100 × 200 ms = 20 s; if the file never arrives, readAllBytes fails
			// below.
			for (int i = 0; i < 100 && !Files.exists(received); i++) {
				Thread.sleep(200);
			}
			String part = new String(Files.readAllBytes(received), StandardCharsets.UTF_8);
			assertTrue(part.contains("agent-settings") && !part.contains("radius-settings"), part);
			// a list before a slash names the node types the part goes to directly
			assertTrue(part.contains("shared-settings") && !part.contains("gateway-settings"), part);
			// signed with the administration node's shared key
			String verified = run(home, "com.garlatec.authserver.tool.AuthServerToolsTest", received.toString());
			// The verifying main prints its result last, so only the final word is checked.
			assertTrue(verified.trim().endsWith("true"), verified);
		} finally {
			// In finally so the server JVM is ended even when an assertion fails; then waits up to
			// 60 s for it to exit.
			server.destroy();
			server.waitFor(60, TimeUnit.SECONDS);
		}
	}

	/**
	 * Seeds the stored configuration of the working directory (data/RemoteConfiguration.xml): the
	 * administration node 1 on port args[0], the agent 2 on port args[1], and the web root.
	 */
	public static void main(String[] args) throws Exception {
		// Absolute, so the store path does not depend on how later code resolves relative paths;
		// the working directory is home.
		System.setProperty("com.lanlenix.core.configuration.remotefile", new File("data/RemoteConfiguration.xml").getAbsolutePath());
		// A new store instance picks up the property set above.
		SearchRuleStore.refresh();
		// Same ids, types and ports as the nodes the test starts.
		NodeManager.getInstance().storeNode(new Node(1, 5, "127.0.0.1", Integer.parseInt(args[0])));
		NodeManager.getInstance().storeNode(new Node(2, 2, "127.0.0.1", Integer.parseInt(args[1])));
		AuthorizationNodeMain.protectSecure();
		ResourceManager.getInstance().saveRoot(AuthorizationNodeMain.appWithExampleLogin());
		System.out.println("SEEDED");
		// Ends the JVM even if a non-daemon thread was left running, since run() waits for the
		// process to end.
		System.exit(0);
	}

	/** Runs a Java main in home (options first) and returns its output once it ends. */
	private static String run(Path home, String... command) throws Exception {
		// The output file is truncated on each start, so it holds only this run's output and
		// errors, read once the process has ended.
		Process p = process(home, "run.txt", command);
		// Fails if the process has not ended within 120 s.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(home.resolve("run.txt")), StandardCharsets.UTF_8);
	}

	private static Process process(Path home, String output, String... command) throws IOException {
		// The child uses the test's own JDK and class path. The log4j path is made absolute here
		// because the child's working directory is home.
		List<String> line = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-DSG_ROOT_DIR=" + home,
				"-Dlog4j.configuration=file:" + new File("conf/log4j.properties").getAbsolutePath(), "-cp",
				System.getProperty("java.class.path")));
		// Appended after the JVM options, so options given first in command still come before the
		// main class.
		line.addAll(List.of(command));
		return new ProcessBuilder(line).directory(home.toFile()).redirectErrorStream(true)
				.redirectOutput(home.resolve(output).toFile()).start();
	}

	/**
	 * Argument order matches AuthorizationNodeMain: id type port peerId peerType peerPort
	 * [server].
	 */
	private NodeProcess start(Path home, String id, String type, int port, String peerId, String peerType, int peerPort,
			String server) throws IOException, InterruptedException {
		List<String> args = new ArrayList<>(List.of(id, type, Integer.toString(port), peerId, peerType,
				Integer.toString(peerPort)));
		if (server != null)
			args.add(server);
		// Recorded in nodes so stop() ends it after the test.
		return NodeProcess.start(nodes, home, AuthorizationNodeMain.class, args.toArray(new String[0]));
	}
}
