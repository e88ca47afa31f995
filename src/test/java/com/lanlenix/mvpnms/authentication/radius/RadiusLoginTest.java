package com.lanlenix.mvpnms.authentication.radius;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism2;
import com.lanlenix.mid.controller.authentication.AuthenticationMechanismServer;
import com.lanlenix.mid.controller.radius.RADIUSClient;
import com.lanlenix.mid.radius.sockets.ChannelConfig;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The RADIUS plugins against a minimal RADIUS server on loopback (the project's own RADIUS
 * service answers only with a licence, so accept and challenge come from this one), which reads
 * requests and writes replies with the project's RADIUS codec: alice/secret is accepted; bob/1234 is challenged and then accepted with the
 * State of the challenge and 4711; mallory gets a reply signed with another secret; anything else
 * is rejected.
 */
class RadiusLoginTest {

	private static final String SECRET = "testing123";
	private static final byte[] STATE = { 0, (byte) 0xA5, 0x7F, (byte) 0xFF };

	private static DatagramSocket socket;
	private static Thread responder;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 on loopback, so the system picks a free port.
		socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		responder = new Thread(RadiusLoginTest::serve, "test RADIUS server");
		// A daemon thread, so a receive that is still blocked cannot keep the JVM alive.
		responder.setDaemon(true);
		responder.start();
	}

	@AfterAll
	static void stopServer() throws Exception {
		// Closing the socket makes the blocked receive throw, which ends the serve loop.
		socket.close();
		responder.join(5000);
	}

	private static void serve() {
		// 4096 bytes is the largest RADIUS packet; the buffer is reused for every request.
		byte[] buffer = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				socket.receive(datagram);
				Packet request = new Packet(datagram, SECRET);
				// Attributes 1 User-Name, 2 User-Password, 24 State, and 18 Reply-Message below.
				String user = request.getAttribute(1).getStringValue();
				String password = request.getAttribute(2).getStringValue();
				Attribute2 state = request.getAttribute(24);
				Packet reply;
				String secret = SECRET;
				if (user.equals("alice") && password.equals("secret")) {
					reply = new Packet(Packet.ACCESS_ACCEPT);
				} else if (user.equals("bob") && state == null && password.equals("1234")) {
					reply = new Packet(Packet.ACCESS_CHALLENGE);
					reply.addAttribute(new Attribute2(24, STATE));
					reply.addAttribute(18, "Enter the code sent to you");
				} else if (user.equals("bob") && state != null && Arrays.equals(STATE, state.getBytes()) && password.equals("4711")) {
					reply = new Packet(Packet.ACCESS_ACCEPT);
				} else {
					reply = new Packet(Packet.ACCESS_REJECT);
					reply.addAttribute(18, "Denied");
					if (user.equals("mallory"))
						secret = "another secret";
				}
				// The reply keeps the request's identifier and authenticator, which the Response
				// Authenticator is computed from along with the secret.
				reply.setIdentifier(request.getIdentifier());
				reply.setAuthenticator(request.getAuthenticator());
				byte[] data = reply.encode(secret);
				socket.send(new DatagramPacket(data, data.length, datagram.getSocketAddress()));
			} catch (Exception e) {
				// closed, or a request the codec refused: no answer
			}
		}
	}

	/**
	 * With no ports the server list is empty, as the in-process MIDPassword uses it.
	 */
	private static MechanismInfo info(int... ports) {
		AuthenticationMechanism mechanism = new AuthenticationMechanism();
		Vector servers = new Vector();
		for (int port : ports)
			servers.add(new MechanismServer("127.0.0.1", port, 1));
		mechanism.setServers(servers);
		Vector configurations = new Vector();
		// Must match the secret the test server signs with.
		configurations.add(new MechanismConfiguration("shared secret", SECRET));
		mechanism.setConfigurations(configurations);
		return new MechanismAdapter(mechanism);
	}

	private static AuthenticationReply login(RADIUS plugin, String username, String password, String state) {
		AuthenticationParameters params = new AuthenticationParameters();
		params.put("username", username.getBytes());
		params.put("password", password.getBytes());
		if (state != null)
			params.put("state", state.getBytes());
		return plugin.authenticate2(new AuthenticationRequest(9, params));
	}

	/** Set up the way initialize does once the licence check has passed. */
	private static RADIUS configured(RADIUS plugin, MechanismInfo info) {
		assertEquals(true, plugin.configure(info));
		return plugin;
	}

	@Test
	void radiusGeneralGetsAcceptRejectAndChallenge() {
		RADIUS plugin = configured(new RADIUSGeneral(), info(socket.getLocalPort()));
		assertEquals(0, login(plugin, "alice", "secret", null).getStatus());

		AuthenticationReply rejected = login(plugin, "alice", "wrong", null);
		assertEquals(1, rejected.getStatus());
		assertEquals("Denied", rejected.getMechanismMessage());

		AuthenticationReply challenge = login(plugin, "bob", "1234", null);
		assertEquals(2, challenge.getStatus());
		assertEquals("Enter the code sent to you", challenge.getMechanismMessage());
		byte[] state = challenge.getParameters().get("state");
		assertNotNull(state);
		// Without the State, the second code is rejected.
		assertEquals(1, login(plugin, "bob", "4711", null).getStatus());
		AuthenticationReply accepted = login(plugin, "bob", "4711", new String(state));
		assertEquals(0, accepted.getStatus());
		assertEquals("bob", accepted.getUserName());
	}

	@Test
	void silentServerIsPassedOverAndForgedReplyIsNotTrusted() throws Exception {
		int silent;
		// This socket is bound but never read, so requests to it go unanswered and the plugin has
		// to move on to the next server.
		try (DatagramSocket unused = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			silent = unused.getLocalPort();
			RADIUS plugin = configured(new SecurID(), info(silent, socket.getLocalPort()));
			assertEquals(0, login(plugin, "alice", "secret", null).getStatus());
			// a Reject signed with another secret could be anyone's: no server answered
			assertEquals(3, login(plugin, "mallory", "x", null).getStatus());
		}
	}

	@Test
	void radiusPluginsRefuseWithoutLicence() {
		MechanismInfo info = info(socket.getLocalPort());
		// Every RADIUS plugin shares the licence check in initialize; once it has failed, a login
		// answers 3.
		for (RADIUS plugin : new RADIUS[] { new RADIUSGeneral(), new SafeWord(), new SecurID(), new MIDPassword(),
				new MIDChallenge(), new MIDMobileText(), new MIDSynchronized(), new MIDOATH(), new MIDWebClient() }) {
			assertFalse(plugin.initialize(info, null), plugin.getName());
			assertEquals(3, login(plugin, "alice", "secret", null).getStatus(), plugin.getName());
		}
	}

	@Test
	void projectsPasswordMechanismAnswersOverUdpAndInProcess(@TempDir Path dir) throws Exception {
		// Without a licence the Password mechanism answers every request with its Access-Reject:
		// here to RADIUSGeneral through the project's RADIUS service on loopback, and to MIDPassword,
		// which (behind its own licence check) runs the mechanism in this process.
		String denied = MessageFactory.format(MessageKeys.ACCESS_DENIED);
		String property = "com.lanlenix.core.configuration.remotefile";
		String saved = System.getProperty(property);
		ChannelConfig service = new ChannelConfig(new PasswordMechanism2());
		try {
			// The property is set before the store refresh and the client persist, and restored in
			// finally so later tests do not see the temporary file.
			System.setProperty(property, dir.resolve("RemoteConfiguration.xml").toString());
			SearchRuleStore.refresh();
			RADIUSClient client = new RADIUSClient("127.0.0.1");
			client.setSharedSecret(SECRET);
			client.persist();
			Vector errors = new Vector();
			// Port 0, so the service binds a free port; getPort() reports it.
			service.configure(new AuthenticationMechanismServer("127.0.0.1", 0, true), errors);
			assertEquals(0, errors.size(), String.valueOf(errors));

			AuthenticationReply overUdp = login(configured(new RADIUSGeneral(), info(service.getPort())), "alice", "Secret12", null);
			assertEquals(1, overUdp.getStatus());
			assertEquals(denied, overUdp.getMechanismMessage());
		} finally {
			// Closed in finally, so the port is released even when an assertion fails.
			service.close();
			if (saved == null)
				System.clearProperty(property);
			else
				System.setProperty(property, saved);
		}

		AuthenticationReply inProcess = login(configured(new MIDPassword(), info()), "alice", "Secret12", null);
		assertEquals(1, inProcess.getStatus());
		assertEquals(denied, inProcess.getMechanismMessage());
	}
}
