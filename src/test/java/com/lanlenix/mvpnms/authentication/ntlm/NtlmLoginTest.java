package com.lanlenix.mvpnms.authentication.ntlm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * NTLM against a JDK web server on 127.0.0.1 that runs the NTLM handshake itself: it answers the
 * negotiate message with a challenge and accepts the authenticate message only for EXAMPLE\ALICE
 * whose LM response to the challenge is the one of the password "secret".
 */
class NtlmLoginTest {

	/**
	 * A fixed server challenge, so the expected LM response can be computed here.
	 */
	private static final byte[] NONCE = { 1, 2, 3, 4, 5, 6, 7, 8 };

	@Test
	void rightPasswordLogsInWrongIsRefused() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", NtlmLoginTest::handle);
		server.start();
		try {
			AuthenticationMechanism mechanism = new AuthenticationMechanism();
			Vector servers = new Vector();
			servers.add(new MechanismServer("127.0.0.1", server.getAddress().getPort(), 5));
			mechanism.setServers(servers);
			Vector configurations = new Vector();
			configurations.add(new MechanismConfiguration(NTLM.DOMAIN_KEY, "example"));
			mechanism.setConfigurations(configurations);
			NTLM ntlm = new NTLM();
			assertTrue(ntlm.configure(new MechanismAdapter(mechanism)));

			assertEquals(0, ntlm.authenticate2(login("alice", "secret")).getStatus());
			assertEquals(0, ntlm.authenticate2(login("EXAMPLE\\alice", "secret")).getStatus());
			assertEquals(1, ntlm.authenticate2(login("alice", "wrong")).getStatus());
			assertEquals(1, ntlm.authenticate2(login("OTHER\\alice", "secret")).getStatus());
		} finally {
			server.stop(0);
		}
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		// The request body is drained before the server replies.
		exchange.getRequestBody().readAllBytes();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		int status = 401;
		// The first request carries no NTLM header and gets a bare NTLM offer that starts the
		// handshake.
		if (authorization == null || !authorization.startsWith("NTLM ")) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
		} else {
			byte[] message = Base64.getDecoder().decode(authorization.substring(5).trim());
			// Byte 8 is the NTLM message type: 1 negotiate, 2 challenge, 3 authenticate.
			if (message[8] == 1) {
				// A 32-byte challenge: the signature, type 2 at byte 8, and flags 0x00000202 (OEM
				// strings, NTLM) little-endian at 20. The challenge goes at 24, and the target
				// name is left empty.
				byte[] challenge = new byte[32];
				System.arraycopy("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII), 0, challenge, 0, 8);
				challenge[8] = 2;
				challenge[20] = 2;
				challenge[21] = 2;
				System.arraycopy(NONCE, 0, challenge, 24, 8);
				exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(challenge));
			} else if (message[8] == 3 && "EXAMPLE".equals(field(message, 28)) && "ALICE".equals(field(message, 36))) {
				// The LM response buffer sits at 12, so its offset is at 16; the response is
				// always 24 bytes.
				byte[] lm = Arrays.copyOfRange(message, offset(message, 16), offset(message, 16) + 24);
				if (Arrays.equals(lm, lmResponse("secret", NONCE)))
					status = 200;
			}
		}
		// -1 sends the status with no body.
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	/** A security buffer of the message: length at at, offset at at + 4. */
	private static String field(byte[] message, int at) {
		// A 16-bit little-endian length.
		int length = (message[at] & 0xff) | (message[at + 1] & 0xff) << 8;
		return new String(message, offset(message, at + 4), length, StandardCharsets.US_ASCII);
	}

	private static int offset(byte[] message, int at) {
		return (message[at] & 0xff) | (message[at + 1] & 0xff) << 8;
	}

	/** The LM response: DES of the challenge under the LM hash of the upper-cased password. */
	private static byte[] lmResponse(String password, byte[] challenge) throws java.io.IOException {
		try {
			// The upper-cased password is zero-padded or cut to 14 bytes, for example "SECRET"
			// plus 8 zero bytes. Each 7-byte half keys one DES encryption of the magic.
			byte[] pw = Arrays.copyOf(password.toUpperCase().getBytes(StandardCharsets.US_ASCII), 14);
			byte[] magic = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);
			// The 16-byte hash is zero-padded to 21 bytes, so it splits into three 7-byte DES
			// keys.
			byte[] hash = new byte[21];
			System.arraycopy(des(pw, 0, magic), 0, hash, 0, 8);
			System.arraycopy(des(pw, 7, magic), 0, hash, 8, 8);
			byte[] response = new byte[24];
			// Each key encrypts the 8-byte challenge: 3 × 8 = 24 bytes of response.
			for (int i = 0; i < 3; i++)
				System.arraycopy(des(hash, 7 * i, challenge), 0, response, 8 * i, 8);
			return response;
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
	}

	/**
	 * Spreads 56 key bits over 8 bytes, 7 bits in the high part of each; DES ignores each byte's
	 * lowest bit.
	 */
	private static byte[] des(byte[] key7, int off, byte[] data) throws Exception {
		byte[] k = new byte[8];
		k[0] = key7[off];
		for (int i = 1; i < 7; i++)
			k[i] = (byte) (key7[off + i - 1] << (8 - i) | (key7[off + i] & 0xff) >>> i);
		k[7] = (byte) (key7[off + 6] << 1);
		// ECB with no padding: the data must be exactly 8 bytes.
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
		return cipher.doFinal(data);
	}

	private static AuthenticationRequest login(String username, String password) {
		AuthenticationParameters params = new AuthenticationParameters();
		params.put("username", username.getBytes());
		params.put("password", password.getBytes());
		return new AuthenticationRequest(7, params);
	}
}
