package com.lanlenix.mvpnms.controller.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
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
 * Two nodes, each its own JVM in its own folder, linked over 127.0.0.1: the administration node
 * (1) runs the authorization engine; the agent (2) has the broker in remote mode, so its
 * AuthorizationService asks over LCP 1024 and maps the 1025 reply back. Resource cache
 * invalidations travel the other way as LCP 1188.
 */
class AuthorizationLinkTest {

	@TempDir
	Path dir;

	private final List<Process> processes = new ArrayList<>();

	@AfterEach
	void stop() {
		for (Process p : processes)
			p.destroyForcibly();
	}

	@Test
	void protectedUriIsAuthorizedOverTheLinkWithItsCacheSpecification() throws Exception {
		int adminPort = freePort();
		int agentPort = freePort();
		Node admin = start(Files.createDirectories(dir.resolve("admin")), "1", "5", adminPort, "2", "2", agentPort, "server");
		Node agent = start(Files.createDirectories(dir.resolve("agent")), "2", "2", agentPort, "1", "5", adminPort, null);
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

	private static final class Node {
		PrintWriter input;
		BlockingQueue<String> results = new LinkedBlockingQueue<>();

		String command(String line) throws InterruptedException {
			input.println(line);
			input.flush();
			String result = results.poll(60, TimeUnit.SECONDS);
			if (result == null)
				throw new AssertionError("no answer to " + line);
			return result;
		}
	}

	private Node start(Path home, String id, String type, int port, String peerId, String peerType, int peerPort,
			String server) throws IOException, InterruptedException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"),
				AuthorizationNodeMain.class.getName(), id, type, Integer.toString(port), peerId, peerType,
				Integer.toString(peerPort)));
		if (server != null)
			command.add(server);
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(home.toFile());
		pb.redirectError(home.resolve("stderr.txt").toFile());
		Process process = pb.start();
		processes.add(process);
		Node node = new Node();
		node.input = new PrintWriter(process.getOutputStream());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				String line;
				while ((line = out.readLine()) != null) {
					if (line.startsWith("RESULT "))
						node.results.add(line.substring(7));
				}
			} catch (IOException e) {
				// process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		assertEquals("started", node.results.poll(60, TimeUnit.SECONDS),
				"node " + id + " did not start, see " + home.resolve("stderr.txt"));
		return node;
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
