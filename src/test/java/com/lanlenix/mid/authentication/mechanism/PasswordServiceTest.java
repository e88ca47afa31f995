package com.lanlenix.mid.authentication.mechanism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountManager;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.mid.controller.radius.RADIUSClient;

import java.nio.file.Path;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Password mechanism's RADIUS service: a stored client with its secret, a stored user with a
 * Password account. The licence refuses every section, so a request shows the unlicensed answer;
 * the conversations start behind the licence check (Worker.converse, Worker.account).
 */
class PasswordServiceTest {

	private static final String SECRET = "testing123";

	@TempDir
	Path dir;

	private static final String REMOTE = "com.lanlenix.core.configuration.remotefile";

	private RADIUSClient client;
	private Worker worker;
	private Thread workerThread;
	private String savedRemote;

	@BeforeEach
	void store() throws Exception {
		// The property is process-wide, so its old value is kept here and put back in restore.
		// When there was no old value, it is cleared so later tests find it as before.
		savedRemote = System.getProperty(REMOTE);
		System.setProperty(REMOTE, dir.resolve("RemoteConfiguration.xml").toString());
		// Refresh after pointing the property at the temporary folder, so the client and user
		// stored below land there and not in a shared file.
		SearchRuleStore.refresh();
		StorageRegistry registry = StorageRegistry.getInstance();
		// The registry is a singleton shared by every test in the JVM, so the class is registered
		// only the first time.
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
		// Threads are listed before and after the Worker is built, so the "RADIUS worker" thread
		// it starts can be told apart and interrupted in restore. Otherwise every test would leave
		// one running.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		worker = new Worker(new Vector());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && "RADIUS worker".equals(t.getName()))
				workerThread = t;
	}

	@AfterEach
	void restore() {
		if (workerThread != null)
			workerThread.interrupt();
		if (savedRemote != null)
			System.setProperty(REMOTE, savedRemote);
		else
			System.clearProperty(REMOTE);
		// Refresh again once the property is back, as after setting it.
		SearchRuleStore.refresh();
	}

	private static Packet papRequest(String password, String state) {
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.setIdentifier(7);
		request.addAttribute(1, "alice");
		request.addAttribute(2, password);
		// Attribute 24 is RADIUS State. It is added only on later rounds, echoing the value from
		// the previous challenge.
		if (state != null)
			request.addAttribute(24, state);
		return request;
	}

	private Packet converse(String password, String state) throws Exception {
		return worker.converse(papRequest(password, state), client, new PasswordMechanism2());
	}

	@Test
	void unlicensedServiceRejects() throws Exception {
		// The right password is still rejected, because process goes through the licence check and
		// converse does not.
		assertEquals(Packet.ACCESS_REJECT, worker.process(papRequest("Secret12", null), client, new PasswordMechanism2()).getCode());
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

		// One mechanism object serves every round of this conversation, and each round echoes the
		// State of the reply before it.
		PasswordMechanism2 mechanism = new PasswordMechanism2();
		// The old password is right, but change at next logon is set, so a challenge comes instead
		// of an accept.
		Packet reply = worker.converse(papRequest("Secret12", null), client, mechanism);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		// The new password, then the same again as confirmation; the last round sends an empty
		// password and is accepted.
		reply = worker.converse(papRequest("Blue7Hat9x", reply.getAttribute(24).getStringValue()), client, mechanism);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		reply = worker.converse(papRequest("Blue7Hat9x", reply.getAttribute(24).getStringValue()), client, mechanism);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		reply = worker.converse(papRequest("", reply.getAttribute(24).getStringValue()), client, mechanism);
		assertEquals(Packet.ACCESS_ACCEPT, reply.getCode());

		// Afterwards only the new password works.
		assertEquals(Packet.ACCESS_ACCEPT, converse("Blue7Hat9x", null).getCode());
		assertEquals(Packet.ACCESS_REJECT, converse("Secret12", null).getCode());
	}

	@Test
	void accountingRequestGetsAResponse() throws Exception {
		Packet request = new Packet(Packet.ACCOUNTING_REQUEST);
		request.addAttribute(1, "alice");
		request.addAttribute(40, "1");
		request.addAttribute(44, "sess-1");
		Packet reply = worker.account(request, client, new AccountingMechanism());
		assertNotNull(reply);
		assertEquals(Packet.ACCOUNTING_RESPONSE, reply.getCode());
	}
}
