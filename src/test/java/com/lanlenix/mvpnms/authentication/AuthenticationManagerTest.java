package com.lanlenix.mvpnms.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationBroker;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import com.lanlenix.core.linkcontrol.Entry;
import com.lanlenix.core.linkcontrol.InterNodeSettings;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.mvpnms.controller.authentication.LcpRequestHandler;

import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager and broker run in this JVM on a store in a temporary folder, holding one enabled
 * mechanism with id 42.
 */
public class AuthenticationManagerTest {

	private static final int MECH_ID = 42;

	@TempDir
	static Path dir;

	private static AuthenticationManager manager;

	@BeforeAll
	static void startWithExampleMechanism() throws Exception {
		// The store is pointed into the temporary folder before the refresh, so the persist below
		// writes there.
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		AuthenticationMechanism mech = new AuthenticationMechanism();
		mech.setId(MECH_ID);
		mech.setMechanismType("Example");
		// The tests expect the username reversed as the password: "ecila" for "alice".
		mech.setClassName("com.lanlenix.mvpnms.authentication.example.ReverseUsernameAsPassword");
		mech.setEnabled(true);
		mech.persist();

		// Registered after the persist, so the manager starts on a store that already holds
		// mechanism 42.
		AuthenticationBroker.getInstance().registerRemoteBroker(started());
	}

	/**
	 * The manager of this test JVM, started on the mechanisms of the current store, or reloaded on
	 * them: the authentication server starts its lock distributor thread once a JVM.
	 */
	public static synchronized AuthenticationManager started() {
		if (manager == null) {
			manager = new AuthenticationManager();
			manager.initialize();
		} else {
			manager.reload();
		}
		return manager;
	}

	private static int status(String username, String password) {
		AuthenticationParameters params = new AuthenticationParameters();
		params.put("username", username.getBytes());
		// A null password leaves the parameter out rather than sending it empty.
		if (password != null)
			params.put("password", password.getBytes());
		return AuthenticationBroker.getInstance().authenticate(new AuthenticationRequest(MECH_ID, params)).getStatus();
	}

	@Test
	void localBrokerAnswersExampleMechanism() {
		// Broker statuses: 0 authenticated, 1 refused, 2 challenge. They differ from the wire
		// values checked further down.
		assertEquals(0, status("alice", "ecila"));
		assertEquals(1, status("alice", "wrong"));
		assertEquals(2, status("alice", null));
	}

	private static int lcpStatus(String username, String password) {
		Packet request = new Packet(1075);
		// An unconnected inbound link: its handshake fails at once and nothing is contacted.
		request.setLinkId(new Entry(1, null, new Socket(), new InterNodeSettings()));
		// Option 5 carries the mechanism id; each option 7 carries one key/value pair.
		request.appendAttribute(new LcpOption(5, MECH_ID));
		request.appendAttribute(new LcpOption(7, new KeyValuePair("username", username)));
		if (password != null)
			request.appendAttribute(new LcpOption(7, new KeyValuePair("password", password)));
		// Uses the manager started in setup; it is null if setup has not run.
		Packet reply = (Packet) new LcpRequestHandler(manager).map(request);
		assertEquals(1076, reply.type);
		return reply.getAttribute(4).getIntValue();
	}

	@Test
	void lcpRequestIsAnsweredWith1076() {
		// On the wire option 4 is 1 for authenticated, 0 for not authenticated, 2 for a challenge.
		assertEquals(1, lcpStatus("alice", "ecila"));
		assertEquals(0, lcpStatus("alice", "wrong"));
		assertEquals(2, lcpStatus("alice", null));
	}

	@Test
	void unknownMechanismIsNotAvailable() {
		// Id 43 was never persisted, so the broker answers 3.
		assertEquals(3, AuthenticationBroker.getInstance().authenticate(
			new AuthenticationRequest(MECH_ID + 1, new AuthenticationParameters())).getStatus());
	}
}
