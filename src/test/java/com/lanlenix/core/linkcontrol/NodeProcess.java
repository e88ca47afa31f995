package com.lanlenix.core.linkcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A server node run by a test in a JVM of its own, in its own folder: a main class that prints
 * "RESULT started" once up and answers each command line on its input with one "RESULT ..." line.
 */
public final class NodeProcess {
	private final Process process;
	private final PrintWriter input;
	private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

	private NodeProcess(Process process) {
		this.process = process;
		input = new PrintWriter(process.getOutputStream());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// stdout is read on its own thread so the child never blocks on a full pipe. Lines without
		// the "RESULT " prefix are dropped and the rest are queued in order.
		Thread reader = new Thread(() -> {
			try {
				String line;
				while ((line = out.readLine()) != null) {
					if (line.startsWith("RESULT ")) {
						results.add(line.substring(7));
					}
				}
			} catch (IOException e) {
				// process ended
			}
		});
		// Daemon, so a reader still blocked on a live child does not keep the test JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Starts main with args in home (its stderr goes to home/stderr.txt), adds it to nodes for the
	 * test to stop, and waits until it says it has started.
	 */
	public static NodeProcess start(List<NodeProcess> nodes, Path home, Class<?> main, String... args)
			throws IOException, InterruptedException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Same java binary and class path as the test run, so the child finds the test classes and
		// resources.
		List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(home.toFile());
		// stderr goes to a file rather than a pipe, so it can neither fill up nor mix with the
		// answers.
		pb.redirectError(home.resolve("stderr.txt").toFile());
		NodeProcess node = new NodeProcess(pb.start());
		nodes.add(node);
		// poll returns null after 60 s, which fails this assertion with the stderr location.
		assertEquals("started", node.results.poll(60, TimeUnit.SECONDS),
				"node " + args[0] + " did not start, see " + home.resolve("stderr.txt"));
		return node;
	}

	public String command(String line) throws InterruptedException {
		input.println(line);
		input.flush();
		// Answers are matched to commands only by order. An answer that arrives after the timeout
		// would be taken by the next command.
		String result = results.poll(60, TimeUnit.SECONDS);
		if (result == null) {
			throw new AssertionError("no answer to " + line);
		}
		return result;
	}

	public static void stopAll(List<NodeProcess> nodes) {
		for (NodeProcess n : nodes) {
			// Kills each child without waiting for it to end.
			n.process.destroyForcibly();
		}
	}

	/**
	 * Port 0 lets the system pick a free port, which is read back before the socket closes.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
