package com.garlatec.h2a.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.authserver.agent.AuthServerIdentity;
import com.garlatec.h2a.lifecycle.LifecycleManager;
import com.garlatec.h2a.node.services.NodeStatusRemote;
import com.garlatec.h2a.node.status.NodeStatus;
import com.garlatec.h2a.util.ServiceStatus;
import com.garlatec.net.NetSecurity;
import com.garlatec.net.securesocket.SecureSocketConfig;
import com.garlatec.standin.LogServerStandIn;
import com.garlatec.standin.ManagementServerStandIn;
import com.garlatec.standin.SmcGatewayStandIn;
import com.garlatec.standin.TrafficBrokerStandIn;
import com.garlatec.util.shutdown.ShutdownManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The node start-up as AuthServerStarter drives it: ports 8925-8929 on this machine, ONLINE at the
 * management stand-in, plugin start-up, shutdown through ShutdownManager and on SIGTERM, and the
 * missing configuration file.
 */
class ServerStarterTest {

	/**
	 * These are the fixed ports TestStarter.configureNetwork opens. 8925 is the secure socket
	 * listener, 8926 the client registry, 8927 and 8929 go to configureRmi, and 8928 is the server
	 * registry. Another node on this machine would make the tests fail.
	 */
	private static final int[] PORTS = {8925, 8926, 8927, 8928, 8929};

	private static File root;
	private static ManagementServerStandIn management;
	private static SmcGatewayStandIn gateway;
	private static LogServerStandIn logServer;
	private static TrafficBrokerStandIn trafficBroker;

	@BeforeAll
	static void setUp() throws Exception {
		root = Files.createTempDirectory("sgroot").toFile();
		File certificates = new File(root, "data/certificates");
		certificates.mkdirs();
		// The identity is named SgTest in TestStarter.createNetFactory, so the file must be
		// SgTest.p12. The dname is TestStarter.SUBJECT, and the store password matches
		// KEYSTORE_PASSWORD written below.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "node",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", TestStarter.SUBJECT, "-storetype", "PKCS12",
				"-keystore", new File(certificates, "SgTest.p12").getPath(), "-storepass", "test-pass", "-keypass", "test-pass")
				.inheritIO().start();
		// The keystore must exist before any node starts.
		assertEquals(0, keytool.waitFor());
		// Port 0 lets the system pick free ports. The real addresses are then written into the
		// configuration file.
		management = new ManagementServerStandIn(0);
		gateway = new SmcGatewayStandIn(0);
		logServer = new LogServerStandIn(0);
		trafficBroker = new TrafficBrokerStandIn(0);
		try (PrintWriter out = new PrintWriter(new File(root, "data/TestServer.txt"), "UTF-8")) {
			out.println("MGT_SERVER_ADDRESS=" + management.getAddress());
			out.println("SMC_GATEWAY_ADDRESS=" + gateway.getAddress());
			out.println("LOG_SERVER_ADDRESS=" + logServer.getAddress());
			out.println("TRAFFIC_BROKER_ADDRESS=" + trafficBroker.getAddress());
			out.println("KEYSTORE_PASSWORD=test-pass");
			out.println("NODE_HOST_NAME=127.0.0.1");
			out.println("MGT_CHECK_INTERVAL=200");
		}
		// Set only once the configuration is complete, because the in-process node reads its files
		// from this root. Child processes get the same root through -D instead.
		System.setProperty("SG_ROOT_DIR", root.getPath());
	}

	@AfterAll
	static void tearDown() throws IOException {
		management.close();
		gateway.close();
		logServer.close();
		trafficBroker.close();
	}

	@BeforeEach
	void forgetLines() {
		management.forget();
		trafficBroker.forget();
	}

	@Test
	void runsOnlineAndShutsDownThroughTheShutdownManager() throws Exception {
		try {
			new TestStarter(new String[0], "TestServer.txt").launch();
			checkRunning();
		} finally {
			// Shut down even when checkRunning fails, so the fixed ports are free for the
			// following tests.
			ShutdownManager.getInstance().shutdown();
		}

		assertTrue(management.waitFor("STATUS OFFLINE", 10000));
		assertTrue(TestStarter.TestPlugin.stopped);
		assertFalse(LifecycleManager.getInstance().isStarted());
		assertFalse(ServiceStatus.isAuthServerRunning());
		for (int port : PORTS) {
			// Ports close asynchronously after shutdown. Each one gets up to 50 × 100 ms = 5 s.
			for (int i = 0; i < 50 && isListening(port); i++) {
				Thread.sleep(100);
			}
			assertFalse(isListening(port), "port " + port);
		}
	}

	private static void checkRunning() throws Exception {
		for (int port : PORTS) {
			// Throws if nothing is listening, which fails the test.
			new Socket("127.0.0.1", port).close();
		}
		assertTrue(ServiceStatus.isAuthServerRunning());
		assertTrue(management.waitFor("STATUS ONLINE", 10000));
		assertTrue(management.waitFor("RESUME", 10000));
		assertTrue(trafficBroker.waitFor("HELLO", 10000));
		assertTrue(TestStarter.TestPlugin.started);
		// The lifecycle may finish after ONLINE is reported, so this polls up to 100 × 100 ms = 10
		// s.
		for (int i = 0; i < 100 && !LifecycleManager.getInstance().isStarted(); i++) {
			Thread.sleep(100);
		}
		assertTrue(LifecycleManager.getInstance().isStarted());

		// The NodeStatusService is looked up in the client registry on 8926, over the same secure
		// sockets as the node.
		NodeStatusRemote status = (NodeStatusRemote) LocateRegistry.getRegistry("127.0.0.1", 8926, SecureSocketConfig.getDefault())
				.lookup("NodeStatusService");
		assertEquals(NodeStatus.ONLINE, status.getStatus());
		// Port 8925 speaks a line protocol over TLS: the request STATUS is answered by the status
		// name.
		try (SSLSocket socket = (SSLSocket) NetSecurity.getInstance().getSslContext().getSocketFactory().createSocket("127.0.0.1", 8925)) {
			new PrintWriter(socket.getOutputStream(), true).println("STATUS");
			assertEquals("ONLINE", new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
		}
	}

	@Test
	void stopsOnSigterm() throws Exception {
		Process server = startProcess("TestServer.txt");
		try {
			assertTrue(management.waitFor("STATUS ONLINE", 20000));
			server.destroy();
			assertTrue(server.waitFor(20, TimeUnit.SECONDS));
			assertTrue(management.waitFor("STATUS OFFLINE", 5000));
			// 143 is 128 + 15, the usual exit status of a process ended by SIGTERM.
			assertEquals(143, server.exitValue());
		} finally {
			// Kills the process if it outlived SIGTERM, so it cannot hold the ports.
			server.destroyForcibly();
		}
	}

	@Test
	void exitsWithAnErrorWithoutItsConfigurationFile() throws Exception {
		// setUp never writes this file, so start-up must fail. TestStarter.main then exits with 1.
		Process server = startProcess("AuthenticationServerConfiguration.txt");
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
		String errors = new String(server.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, server.exitValue());
		assertTrue(errors.contains("Configuration file " + new File(root, "data/AuthenticationServerConfiguration.txt") + " not found."), errors);
	}

	@Test
	void refusesAnIdentityKeyStoreCertifiedForAnotherSubject() throws Exception {
		File certificates = new File(root, "data/certificates");
		// AuthServerIdentity reads the keystore password from this property.
		System.setProperty("KEYSTORE_PASSWORD", "test-pass");
		// The authentication server's keystore name now holds a certificate for CN=Test Server.
		// Files.copy fails if the target exists, and the root is made once per class.
		Files.copy(new File(certificates, "SgTest.p12").toPath(), new File(certificates, "SgAuthServer.p12").toPath());
		GeneralSecurityException refused = assertThrows(GeneralSecurityException.class, () -> new AuthServerIdentity().getKeyStore());
		assertTrue(refused.getMessage().contains("no certificate for CN=Authentication Server"), refused.getMessage());
	}

	private static Process startProcess(String configurationFileName) throws IOException {
		// The child gets the same classpath and root. Its stdout is discarded, and stderr is kept
		// for the missing-file test.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DSG_ROOT_DIR=" + root.getPath(),
				"-cp", System.getProperty("java.class.path"), TestStarter.class.getName(), configurationFileName)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}

	private static boolean isListening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
