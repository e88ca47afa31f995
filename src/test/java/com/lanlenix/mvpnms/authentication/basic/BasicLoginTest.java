package com.lanlenix.mvpnms.authentication.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * BASIC against a JDK web server on 127.0.0.1 that accepts alice/secret only.
 */
class BasicLoginTest {

	@Test
	void rightPasswordLogsInWrongIsRefused() throws Exception {
		// For these credentials the header is "Basic YWxpY2U6c2VjcmV0". Any other or missing
		// header is refused.
		String expected = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port; it is read back when the mechanism server is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/intranet", exchange -> {
			boolean ok = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			if (!ok)
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"intranet\"");
			// -1 sends the status with no response body.
			exchange.sendResponseHeaders(ok ? 200 : 401, -1);
			exchange.close();
		});
		server.start();
		try {
			AuthenticationMechanism mechanism = new AuthenticationMechanism();
			Vector servers = new Vector();
			servers.add(new MechanismServer("127.0.0.1", server.getAddress().getPort(), 5));
			mechanism.setServers(servers);
			Vector configurations = new Vector();
			configurations.add(new MechanismConfiguration(BASIC.PATH_KEY, "/intranet"));
			mechanism.setConfigurations(configurations);
			BASIC basic = new BASIC();
			// configure must succeed first; it reads the server and the path set above.
			assertTrue(basic.configure(new MechanismAdapter(mechanism)));

			assertEquals(0, basic.authenticate2(login("alice", "secret")).getStatus());
			assertEquals(1, basic.authenticate2(login("alice", "wrong")).getStatus());
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	private static AuthenticationRequest login(String username, String password) {
		AuthenticationParameters params = new AuthenticationParameters();
		params.put("username", username.getBytes());
		params.put("password", password.getBytes());
		return new AuthenticationRequest(7, params);
	}
}
