package com.lanlenix.mvpnms.controller.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		NodeProcess.stopAll(nodes);
	}

	@Test
	void protectedUriIsAuthorizedOverTheLinkWithItsCacheSpecification() throws Exception {
		int adminPort = NodeProcess.freePort();
		int agentPort = NodeProcess.freePort();
		NodeProcess admin = start(Files.createDirectories(dir.resolve("admin")), "1", "5", adminPort, "2", "2", agentPort, "server");
		NodeProcess agent = start(Files.createDirectories(dir.resolve("agent")), "2", "2", agentPort, "1", "5", adminPort, null);
		assertEquals("true", agent.command("up 20000"));

		assertEquals("1 S-1", agent.command("authorize http://web.example:80/secure/page staff"));
		assertEquals("0 S-1", agent.command("authorize http://web.example:80/secure/page guests"));
		// a grant with a cache specification: the whole open resource, minus its excluded one
		assertEquals("1 S-1 cache http://web.example:80/pub " + Integer.MAX_VALUE
				+ " true excluded http://web.example:80/pub/private",
				agent.command("authorize http://web.example:80/pub/page guests"));

		// a resource change on the agent invalidates the engine's resource cache (LCP 1188); the
		// engine reads its resources again and still decides the same way
		assertEquals("sent", agent.command("invalidate http://web.example:80/secure"));
		assertEquals("[http://web.example:80/secure]", admin.command("evicted"));
		assertEquals("1 S-1", agent.command("authorize http://web.example:80/secure/page staff"));
		assertEquals("0 S-1", agent.command("authorize http://web.example:80/secure/page guests"));
	}

	private NodeProcess start(Path home, String id, String type, int port, String peerId, String peerType, int peerPort,
			String server) throws IOException, InterruptedException {
		List<String> args = new ArrayList<>(List.of(id, type, Integer.toString(port), peerId, peerType,
				Integer.toString(peerPort)));
		if (server != null)
			args.add(server);
		return NodeProcess.start(nodes, home, AuthorizationNodeMain.class, args.toArray(new String[0]));
	}
}
