package com.garlatec.authserver.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanlenix.core.auth.Packet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The authentication service started as the README says (AuthenticationService -start in the
 * shipped install folder, conf/install), in a JVM of its own: -status tells whether it runs, the
 * RADIUS Password service answers on UDP, refusing the request without a licence, and SIGTERM (as
 * Ctrl-C) stops it. The class is named by string, so this test compiles whether or not the start
 * class is in the build.
 */
class AuthenticationServiceTest {

	private static final String MAIN = "com.garlatec.authserver.server.AuthenticationService";

	/**
	 * 1812 is the standard RADIUS authentication port, where the request below is sent.
	 */
	private static final int PORT = 1812;

	/**
	 * Runs one command to its end, at most 120 s, and returns its combined output.
	 */
	private static String run(Path dir, String output, String... args) throws Exception {
		Process p = start(dir, output, args);
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		assertTrue(ended);
		return new String(Files.readAllBytes(dir.resolve(output)), StandardCharsets.UTF_8);
	}

	private static Process start(Path dir, String output, String... args) throws Exception {
		// SG_ROOT_DIR and the working directory are both the temporary folder, so logs, database
		// and keys are written there.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-DSG_ROOT_DIR=" + dir, "-Dlog4j.configuration=file:" + dir.resolve("log4j.properties"),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve(output).toFile()).start();
	}

	@Test
	void versionHelpThenStartAnswersRadiusRefusesWithoutLicenceAndStopsOnSigterm(@TempDir Path dir) throws Exception {
		// Skips rather than fails when the class file is not on the class path.
		assumeTrue(AuthenticationServiceTest.class.getClassLoader().getResource(MAIN.replace('.', '/') + ".class") != null,
				"the start class is not in the build");
		// the shipped install folder: node 4, user alice (Secret12), client 127.0.0.1 (testing123)
		Files.createDirectories(dir.resolve("data"));
		for (String name : new String[] { "LocalConfiguration.xml", "RemoteConfiguration.xml" })
			Files.copy(Paths.get("conf/install/data", name), dir.resolve("data").resolve(name));
		Files.write(dir.resolve("log4j.properties"), ("log4j.rootLogger=INFO, c\n"
				+ "log4j.appender.c=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.c.layout=org.apache.log4j.PatternLayout\n").getBytes(StandardCharsets.UTF_8));
		String version = run(dir, "version.txt", MAIN, "-version");
		assertTrue(version.contains("(build "), version);
		String help = run(dir, "help.txt", MAIN, "-help");
		assertTrue(help.contains("start      Start the server"), help);
		String status = run(dir, "status.txt", MAIN, "-status");
		assertTrue(status.contains(" is not running."), status);

		Process server = start(dir, "out.txt", MAIN, "-start");
		try {
			String out = "";
			// Polls the output every 250 ms, up to 240 times, which is 60 s.
			for (int i = 0; i < 240 && !out.contains("Authentication Service started."); i++) {
				Thread.sleep(250);
				out = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
			}
			assertTrue(out.contains("Authentication Service started."), out);
			status = run(dir, "status.txt", MAIN, "-status");
			assertTrue(status.contains(" is running."), status);

			Packet request = new Packet(Packet.ACCESS_REQUEST);
			request.setIdentifier(5);
			// RADIUS attribute 1 is User-Name and 2 is User-Password; the packet is encoded with
			// the client's shared secret.
			request.addAttribute(1, "alice");
			request.addAttribute(2, "Secret12");
			byte[] data = request.encode("testing123");
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.setSoTimeout(20000);
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), PORT));
				DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
				socket.receive(answer);
				// right password, but no licence: Access-Reject
				assertEquals(Packet.ACCESS_REJECT, answer.getData()[0]);
				// Byte 0 of a RADIUS reply is its code, and byte 1 echoes the request identifier,
				// 5 here.
				assertEquals(5, answer.getData()[1]);
			}
			String log = new String(Files.readAllBytes(dir.resolve("logs/system0.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("Password is not licensed, request refused"), log);
			assertTrue(Files.isDirectory(dir.resolve("database/hsql_events")));
			// node 4 takes its files from no other node: it is the primary one and makes the keys
			assertTrue(Files.exists(dir.resolve("data/shared.key")) && Files.exists(dir.resolve("data/internal.key")));
		} finally {
			// On Unix-like systems destroy sends SIGTERM, the same shutdown path as Ctrl-C.
			server.destroy();
			assertTrue(server.waitFor(60, TimeUnit.SECONDS));
		}
		// Read after the stop, so the shutdown messages are in the file.
		String out = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		assertTrue(out.contains("Stopping server...") && out.contains(" stopped"), out);
		status = run(dir, "status.txt", MAIN, "-status");
		assertTrue(status.contains(" is not running."), status);
	}
}
