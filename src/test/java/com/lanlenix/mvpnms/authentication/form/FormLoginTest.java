package com.lanlenix.mvpnms.authentication.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Form login against a JDK web server on 127.0.0.1 whose login form takes user/pass: alice/secret
 * gets the welcome page, anything else the page saying the login failed.
 */
class FormLoginTest {

	@Test
	void rightPasswordLogsInWrongIsRefused() throws Exception {
		// Port 0 lets the system pick a free port; the plugin is pointed at it below through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/login", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Only a POST whose body is exactly user=alice&pass=secret succeeds, so the plugin
			// must send these two fields in this order and nothing else.
			boolean ok = "POST".equals(exchange.getRequestMethod()) && body.equals("user=alice&pass=secret");
			byte[] page = (ok ? "<html>Welcome alice</html>" : "<html>Login failed</html>").getBytes(StandardCharsets.UTF_8);
			// Both outcomes answer 200, so the plugin can tell them apart only by the configured
			// failure text.
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		try {
			AuthenticationMechanism mechanism = new AuthenticationMechanism();
			Vector servers = new Vector();
			servers.add(new MechanismServer("127.0.0.1", server.getAddress().getPort(), 5));
			mechanism.setServers(servers);
			Vector configurations = new Vector();
			configurations.add(new MechanismConfiguration(Form.PATH_KEY, "/login"));
			configurations.add(new MechanismConfiguration(Form.USERNAME_FIELD_KEY, "user"));
			configurations.add(new MechanismConfiguration(Form.PASSWORD_FIELD_KEY, "pass"));
			configurations.add(new MechanismConfiguration(Form.FAILURE_TEXT_KEY, "Login failed"));
			mechanism.setConfigurations(configurations);
			Form form = new Form();
			assertTrue(form.configure(new MechanismAdapter(mechanism)));

			// Status 0 is an accepted login, 1 a refused one.
			assertEquals(0, form.authenticate2(login("alice", "secret")).getStatus());
			assertEquals(1, form.authenticate2(login("alice", "wrong")).getStatus());
		} finally {
			// stop(0) closes the server at once without waiting for open exchanges.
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
