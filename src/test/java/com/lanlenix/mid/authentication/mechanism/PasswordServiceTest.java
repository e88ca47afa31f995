package com.lanlenix.mid.authentication.mechanism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountManager;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.mid.controller.authentication.AuthenticationMechanismServer;
import com.lanlenix.mid.controller.radius.RADIUSClient;
import com.lanlenix.mid.radius.sockets.ChannelConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Password mechanism's RADIUS service: a stored client with its secret, a stored user with a
 * Password account. The licence refuses every section, so the socket run shows the unlicensed
 * answer; the conversations start behind the licence check (Worker.converse).
 */
class PasswordServiceTest {

	private static final String SECRET = "testing123";

	@TempDir
	Path dir;

	private RADIUSClient client;

	@BeforeEach
	void store() throws Exception {
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		StorageRegistry registry = StorageRegistry.getInstance();
		if (registry.getNameByClass(AuthenticationServiceAccountSettings.class) == null)
			registry.registerClass("authenticationserviceaccountsettings", AuthenticationServiceAccountSettings.class);
		client = new RADIUSClient("127.0.0.1");
		client.setSharedSecret(SECRET);
		client.persist();
		User user = new User("alice");
		AuthenticationServiceAccountManager.create(user);
		PasswordAuthenticationSettings password = new PasswordAuthenticationSettings();
		AuthenticationServiceAccountManager.get(user).getSettings().setPasswordAuthenticationSettings(password);
		password.setEnabled(true);
		password.setPassword("Secret12");
		UserController.getInstance().save(user);
	}

	private static Packet papRequest(String password, String state) {
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.setIdentifier(7);
		request.addAttribute(1, "alice");
		request.addAttribute(2, password);
		if (state != null)
			request.addAttribute(24, state);
		return request;
	}

	private Packet converse(String password, String state) throws Exception {
		return new Worker(new Vector()).converse(papRequest(password, state), client, new PasswordMechanism2());
	}

	@Test
	void unlicensedServiceRejectsOverUdp() throws Exception {
		ChannelConfig channel = new ChannelConfig(new PasswordMechanism2());
		Vector errors = new Vector();
		channel.configure(new AuthenticationMechanismServer("127.0.0.1", 0, true), errors);
		try (DatagramSocket socket = new DatagramSocket()) {
			assertTrue(errors.isEmpty());
			assertEquals(ChannelConfig.STATUS_RUNNING, channel.getStatus());
			byte[] data = papRequest("Secret12", null).encode(SECRET);
			socket.setSoTimeout(5000);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), channel.getPort()));
			DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
			socket.receive(answer);
			Packet reply = new Packet(answer, SECRET);
			assertEquals(Packet.ACCESS_REJECT, reply.getCode());
			assertEquals(7, reply.getIdentifier());
		} finally {
			channel.close();
		}
	}

	@Test
	void rightPasswordIsAcceptedWrongOneRejected() throws Exception {
		assertEquals(Packet.ACCESS_ACCEPT, converse("Secret12", null).getCode());
		assertEquals(Packet.ACCESS_REJECT, converse("Wrong999", null).getCode());
	}

	@Test
	void expiredPasswordIsChangedInTheConversation() throws Exception {
		User user = UserController.getInstance().getUser("alice");
		AuthenticationServiceAccountManager.get(user).getSettings().getPasswordAuthenticationSettings().setChangeAtNextLogon(true);
		UserController.getInstance().save(user);

		Worker worker = new Worker(new Vector());
		PasswordMechanism2 mechanism = new PasswordMechanism2();
		Packet reply = worker.converse(papRequest("Secret12", null), client, mechanism);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		reply = worker.converse(papRequest("Blue7Hat9x", reply.getAttribute(24).getStringValue()), client, mechanism);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		reply = worker.converse(papRequest("Blue7Hat9x", reply.getAttribute(24).getStringValue()), client, mechanism);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		reply = worker.converse(papRequest("", reply.getAttribute(24).getStringValue()), client, mechanism);
		assertEquals(Packet.ACCESS_ACCEPT, reply.getCode());

		assertEquals(Packet.ACCESS_ACCEPT, converse("Blue7Hat9x", null).getCode());
		assertEquals(Packet.ACCESS_REJECT, converse("Secret12", null).getCode());
	}

	@Test
	void accountingRequestGetsAResponse() throws Exception {
		Packet request = new Packet(Packet.ACCOUNTING_REQUEST);
		request.addAttribute(1, "alice");
		request.addAttribute(40, "1");
		request.addAttribute(44, "sess-1");
		Packet reply = new Worker(new Vector()).account(request, client, new AccountingMechanism());
		assertNotNull(reply);
		assertEquals(Packet.ACCOUNTING_RESPONSE, reply.getCode());
	}
}
