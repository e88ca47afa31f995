package com.lanlenix.mvpnms.authentication.confidenceonline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.authentication.SessionMethodHandler;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The Confidence Online check against a JDK web server on 127.0.0.1 standing in for the scan
 * server: scan "good" is answered 200, any other 403. The server is found through the mechanism's
 * server and its "scan_check_path" setting.
 */
class CO5AuthenticationMechanismTest {

	@Test
	void scanPassesOn200AndFailsOn403() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/co/query.cgi", exchange -> {
			// The mechanism must send scanid first and follow it with more parameters;
			// "scanid=good" alone would be answered 403.
			boolean passed = exchange.getRequestURI().getQuery().startsWith("scanid=good&");
			byte[] answer = (passed ? "passed" : "failed").getBytes();
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			// The body length is given, so the client reads exactly "passed" or "failed".
			exchange.sendResponseHeaders(passed ? 200 : 403, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			MechanismServer scanServer = new MechanismServer("127.0.0.1", server.getAddress().getPort(), 5);
			Vector settings = new Vector();
			// Joined to the server address, this gives /co/query.cgi, with the query after the
			// '?'.
			settings.add(new MechanismConfiguration("scan_check_path", "co/query.cgi?"));
			scanServer.setMechanismConfigurations(settings);
			AuthenticationMechanism mechanism = new AuthenticationMechanism();
			Vector servers = new Vector();
			servers.add(scanServer);
			mechanism.setServers(servers);
			// The handler id 11 matches the mechanism id in the requests below.
			SessionMethodHandler handler = new SessionMethodHandler(11);
			CO5AuthenticationMechanism co = new CO5AuthenticationMechanism();
			assertTrue(co.initialize(new MechanismAdapter(mechanism), handler));

			// Each scan runs on a new session, so the second outcome cannot come from the first.
			assertEquals("CoScanPassed", scan(co, handler.getUsername(), "good"));
			assertEquals("CoScanFailed", scan(co, handler.getUsername(), "bad"));
		} finally {
			server.stop(0);
		}
	}

	/** Posts the scan id, then asks again: the template the session is sent to. */
	private static String scan(CO5AuthenticationMechanism co, String sessionId, String scanId) {
		AuthenticationParameters params = new AuthenticationParameters();
		params.put("coscanid", scanId.getBytes());
		AuthenticationRequest post = new AuthenticationRequest(11, params);
		post.setSessionId(sessionId);
		// Posting the scan id always answers status 2; the outcome shows only as the template of
		// the next request on the session.
		assertEquals(2, co.authenticate2(post).getStatus());
		AuthenticationRequest again = new AuthenticationRequest(11, new AuthenticationParameters());
		again.setSessionId(sessionId);
		return co.authenticate2(again).getTemplateName();
	}
}
