package com.sforce.authentication.soap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.session.SessionTicket;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.axis.utils.XMLUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The delegated-authentication call over SOAP: Axis 1.4's SimpleAxisServer on loopback runs the
 * deploy.wsdd of this package (AuthenticationDelegate backed by SsoAuthenticator), and the
 * client stub asks it about tickets of sessions held by the session manager.
 */
class DelegatedAuthenticationSoapTest {

	private SimpleAxisServer server;
	private AuthenticationBindingStub stub;

	@BeforeEach
	void start() throws Exception {
		// This is the default engine configuration shipped beside AxisServer.
		FileProvider config = new FileProvider(AxisServer.class.getResourceAsStream("server-config.wsdd"));
		server = new SimpleAxisServer();
		server.setMyConfig(config);
		// Port 0 takes any free port, read back below, with a backlog of 5 on loopback only.
		server.setServerSocket(new ServerSocket(0, 5, InetAddress.getLoopbackAddress()));
		AxisServer engine = server.getAxisServer();
		// The package's deploy.wsdd is added to the running engine's deployment, so the
		// Authentication service exists before start.
		new WSDDDocument(XMLUtils.newDocument(AuthenticationDelegate.class.getResourceAsStream("deploy.wsdd")))
			.deploy(((WSDDEngineConfiguration) engine.getConfig()).getDeployment());
		engine.refreshGlobalOptions();
		server.start(true);
		int port = server.getServerSocket().getLocalPort();
		stub = new AuthenticationBindingStub(new URL("http://127.0.0.1:" + port + "/axis/services/Authentication"), null);
	}

	@AfterEach
	void stop() {
		// Each test starts its own server on a new port.
		server.stop();
	}

	/** A logged-in session of the user, holding an 80-character ticket; returns its key. */
	private static String liveSession(String user, String ticketString) {
		// The finally block releases the manager even if building the session fails.
		SessionManager2 manager = SessionManager.getInstance().acquireManager();
		try {
			Session2 session = manager.createSession();
			session.setUserId(user);
			SessionTicket ticket = new SessionTicket();
			ticket.setTicketString(ticketString);
			ticket.setUsername(user);
			session.setTicket(ticket);
			SessionManager.getInstance().registerSession(session);
			return session.getSessionKey();
		} finally {
			SessionManager.getInstance().releaseManager(manager);
		}
	}

	private static String ticket(char c) {
		StringBuilder b = new StringBuilder();
		// Tickets are 80 characters long; the session key follows them in the token.
		while (b.length() < 80)
			b.append(c);
		return b.toString();
	}

	@Test
	void liveTicketIsAuthenticatedUnknownOneIsNot() throws Exception {
		String key = liveSession("dave", ticket('A'));
		assertTrue(stub.authenticate(new Authenticate("dave", ticket('A') + key, "127.0.0.1")).isAuthenticated());

		key = liveSession("dave", ticket('B'));
		// The session is found but its ticket is "B…" rather than "C…", so the answer is false.
		assertFalse(stub.authenticate(new Authenticate("dave", ticket('C') + key, "127.0.0.1")).isAuthenticated());
	}

	@Test
	void shortTicketIsFalseMissingSessionHasNoResult() throws Exception {
		// A 79-character ticket is refused outright.
		assertFalse(stub.authenticate(new Authenticate("dave", ticket('E').substring(1), "127.0.0.1")).isAuthenticated());
		// The ticket has full length, but the session does not exist, so there is no result at
		// all.
		assertNull(stub.authenticate(new Authenticate("dave", ticket('E') + "nosuchsession", "127.0.0.1")));
	}
}
