package com.lanlenix.mid.authentication.mechanism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.cache2.VendorAttribute;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountManager;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.WebAuthenticationSettings;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.core.util.crypto.codec.RsaCipher;
import com.lanlenix.mid.controller.radius.RADIUSClient;

import java.math.BigInteger;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Web mechanism's RADIUS conversation, with the test playing the keypad client: it unwraps
 * the session modulus from vendor attribute 9471/1 with the public half of the built-in key,
 * and answers in 9471/2 with SHA-1(password) and SHA-1(challenge), OAEP-padded and RSA-wrapped
 * with that modulus. Starts behind the licence check (Worker.converse).
 */
class WebServiceTest {

	/**
	 * Base64 of the built-in key's modulus, used with exponent 65537 for the public operation a
	 * keypad client applies.
	 */
	private static final String BUILT_IN_MODULUS = "AKE4vmSF3Izn56W0IJi24P2dvqZJkRNJCMNxhe74x8fXwg5obP5qNUSLf3ZpWsnBmM/gHMHD2ks+lZyOiUxsmSwhzZUfatN3w6QHSRLpI9zq/HFlFfX11niokrsOnmvrT8eby9UuPO5OuWAtwcRyb+7vpIz3OCIL9V8fBCAqnE95BIGH9qrKuGOR5V/9eppA0Z7hqru9WbUfbtHypub6ulKboYtYY4kTr5pSEx6cDWdB";
	private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);
	private static final String REMOTE = "com.lanlenix.core.configuration.remotefile";

	@TempDir
	Path dir;

	private RADIUSClient client;
	private Worker worker;
	private Thread workerThread;
	private String savedRemote;

	@BeforeEach
	void store() throws Exception {
		savedRemote = System.getProperty(REMOTE);
		System.setProperty(REMOTE, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		StorageRegistry registry = StorageRegistry.getInstance();
		if (registry.getNameByClass(AuthenticationServiceAccountSettings.class) == null)
			registry.registerClass("authenticationserviceaccountsettings", AuthenticationServiceAccountSettings.class);
		client = new RADIUSClient("127.0.0.1");
		client.setSharedSecret("testing123");
		client.persist();
		User user = new User("carol");
		AuthenticationServiceAccountManager.create(user);
		WebAuthenticationSettings web = new WebAuthenticationSettings();
		AuthenticationServiceAccountManager.get(user).getSettings().setWebAuthenticationSettings(web);
		web.setEnabled(true);
		web.setPassword("Keypad42");
		UserController.getInstance().save(user);
		// Keys are generated before the worker and before the first conversation.
		WebAuthenticationMechanism.generateKeys();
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
		SearchRuleStore.refresh();
	}

	private static Packet request(String state, byte[] answer) {
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.addAttribute(1, "carol");
		// Attribute 2 carries a fixed "web" instead of the password; the real answer travels in
		// vendor attribute 9471/2.
		request.addAttribute(2, "web");
		if (state != null)
			request.addAttribute(24, state);
		if (answer != null) {
			VendorAttribute vendor = new VendorAttribute();
			vendor.addValue(9471, 2, answer);
			request.addAttribute(vendor.build());
		}
		return request;
	}

	/** The keypad client's side: the session modulus out of 9471/1. */
	private static BigInteger unwrapModulus(Packet challenge) throws Exception {
		byte[] payload = challenge.getVendorAttribute().getValue(9471, 1);
		BigInteger n = new BigInteger(Base64.getDecoder().decode(BUILT_IN_MODULUS));
		byte[] block = new BigInteger(1, payload).modPow(PUBLIC_EXPONENT, n).toByteArray();
		// The block must start with the byte 1, which stops toByteArray from dropping leading zero
		// bytes of the OAEP part. Exactly that one byte is stripped before decoding with an empty
		// label.
		assertEquals(1, block[0]);
		byte[] encoded = new byte[block.length - 1];
		System.arraycopy(block, 1, encoded, 0, encoded.length);
		return new BigInteger(new RsaCipher().oaepDecode(encoded, new byte[0]));
	}

	/** The keypad client's side: SHA-1 of the keyed password and of the challenge, wrapped. */
	private static byte[] answer(Packet challenge, String password) throws Exception {
		// Attribute 18 (Reply-Message) holds the challenge as its second-to-last space-separated
		// word.
		String[] words = challenge.getAttribute(18).getStringValue().split(" ");
		String challengeText = words[words.length - 2];
		// Layout: SHA-1 of the password in bytes 0..19, zeros in 20..39, SHA-1 of the challenge in
		// 40..59. getBytes uses the default charset; the ASCII strings here encode the same in
		// common charsets.
		byte[] message = new byte[60];
		System.arraycopy(MessageDigest.getInstance("SHA-1").digest(password.getBytes()), 0, message, 0, 20);
		System.arraycopy(MessageDigest.getInstance("SHA-1").digest(challengeText.getBytes()), 0, message, 40, 20);
		// One leading byte plus 127 OAEP bytes makes 128 bytes, the 1024 bits checked in login.
		// With 0x01 on top the value is below 2^1017, so it is below any 1024-bit modulus.
		byte[] block = new byte[128];
		block[0] = 1;
		System.arraycopy(new RsaCipher().oaepEncode(message, 127, new byte[0]), 0, block, 1, 127);
		return new BigInteger(block).modPow(PUBLIC_EXPONENT, unwrapModulus(challenge)).toByteArray();
	}

	private int login(String keyed) throws Exception {
		WebAuthenticationMechanism mechanism = new WebAuthenticationMechanism();
		Packet challenge = worker.converse(request(null, null), client, mechanism);
		assertEquals(Packet.ACCESS_CHALLENGE, challenge.getCode());
		// The session modulus must be 1024 bits for the 128-byte block built in answer to fit.
		assertEquals(1024, unwrapModulus(challenge).bitLength());
		Packet reply = worker.converse(request(challenge.getAttribute(24).getStringValue(), answer(challenge, keyed)), client, mechanism);
		assertNotNull(reply);
		return reply.getCode();
	}

	@Test
	void keyedPasswordIsAcceptedWrongOneRejected() throws Exception {
		assertEquals(Packet.ACCESS_ACCEPT, login("Keypad42"));
		assertEquals(Packet.ACCESS_REJECT, login("Keypad43"));
	}

	@Test
	void replayedAnswerIsRejected() throws Exception {
		WebAuthenticationMechanism mechanism = new WebAuthenticationMechanism();
		Packet first = worker.converse(request(null, null), client, mechanism);
		// The answer is built from the first challenge's modulus and text but sent with the second
		// challenge's State, so it must not be accepted.
		byte[] stale = answer(first, "Keypad42");
		Packet second = worker.converse(request(null, null), client, mechanism);
		Packet reply = worker.converse(request(second.getAttribute(24).getStringValue(), stale), client, mechanism);
		assertEquals(Packet.ACCESS_REJECT, reply.getCode());
	}
}
