package com.lanlenix.mid.authentication.mechanism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.OATHAuthenticationConfiguration;
import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.controller.sms.SMSConfiguration;
import com.lanlenix.core.controller.sms.SmsManager;
import com.lanlenix.core.controller.sms.StorableSMSChannelConfiguration;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountManager;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.MobileTextAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.OATHAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.SynchronizedAuthenticationSettings;
import com.lanlenix.core.engine.mechanism.otp.OtpCalculator;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.smpp.pdu.SubmitSm;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.mid.controller.oath.OATHStorage;
import com.lanlenix.mid.controller.oath.OathTestDatabase;
import com.lanlenix.mid.controller.oath.ProviderEntity;
import com.lanlenix.mid.controller.radius.RADIUSClient;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.stubs.smsc.SmppSmsc;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The one-time-code mechanisms (OATH, Synchronized, Mobile Text) answering RADIUS Access-Requests
 * that went through the RADIUS codec with the client's secret, and the account notices by SMS.
 * The licence refuses every section, so the conversations start behind the licence check
 * (Worker.converse), as PasswordServiceTest shows for the socket path.
 */
public class OneTimeCodeServiceTest {

	/**
	 * Used both to encode the test request and as the client's shared secret, so the server side
	 * decodes with the same value.
	 */
	private static final String SECRET = "testing123";

	@TempDir
	Path dir;

	private RADIUSClient client;
	private Worker worker;
	private Thread workerThread;

	private String storeProperty;

	@BeforeEach
	void store() throws Exception {
		// setProperty returns the earlier value; it is kept so stopWorker can put it back.
		storeProperty = System.setProperty("com.lanlenix.core.configuration.remotefile", dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		StorageRegistry registry = StorageRegistry.getInstance();
		// The registry outlives a single test, so the class is registered only once per JVM.
		if (registry.getNameByClass(AuthenticationServiceAccountSettings.class) == null)
			registry.registerClass("authenticationserviceaccountsettings", AuthenticationServiceAccountSettings.class);
		client = new RADIUSClient("127.0.0.1");
		client.setSharedSecret(SECRET);
		client.persist();
		// a Synchronized seed is stored encrypted with the internal storage key
		new File(Directories.keyPath).mkdirs();
		KeyManager2 keys = KeyManager2.getInstance();
		// An internal key set by an earlier test in this JVM is kept rather than replaced.
		if (keys.getKeys(KeyManager2.INTERNAL_NAME) == null)
			keys.putKeys(KeyManager2.INTERNAL_NAME, new ArrayList<byte[]>(Arrays.asList(keys.generateKey())));
		// Threads are listed before and after creating the Worker. A new thread named "RADIUS
		// worker" is taken as its thread, so it can be interrupted after the test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		worker = new Worker(new Vector());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && "RADIUS worker".equals(t.getName()))
				workerThread = t;
	}

	@AfterEach
	void stopWorker() {
		// Null when no new thread with that name was found.
		if (workerThread != null)
			workerThread.interrupt();
		// Restores the property as it was before the test, clearing it if it had not been set.
		if (storeProperty == null)
			System.clearProperty("com.lanlenix.core.configuration.remotefile");
		else
			System.setProperty("com.lanlenix.core.configuration.remotefile", storeProperty);
	}

	/**
	 * Creates the user with a mobile number and a service account. Callers that need the user
	 * stored save it after adding their settings.
	 */
	private static User user(String name) throws Exception {
		User user = new User(name);
		user.setMobileNumber("+4670123456");
		AuthenticationServiceAccountManager.create(user);
		return user;
	}

	private static AuthenticationServiceAccountSettings account(User user) throws Exception {
		return AuthenticationServiceAccountManager.get(user).getSettings();
	}

	/** The request as the server reads it off the wire: encoded with the secret, then decoded. */
	private Packet converse(PasswordMechanism mechanism, String name, String password, Packet previous) throws Exception {
		// Attribute types: 1 is the user name, 2 the password, 24 the State.
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.setIdentifier(9);
		request.addAttribute(1, name);
		request.addAttribute(2, password);
		// Answering a challenge echoes its State, so the server continues that conversation.
		if (previous != null)
			request.addAttribute(24, previous.getAttribute(24).getStringValue());
		// Encoding with the secret hides the password. Building the packet from the datagram
		// decodes it, as the server does on port 1812.
		byte[] data = request.encode(SECRET);
		Packet received = new Packet(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 1812), SECRET);
		return worker.converse(received, client, mechanism);
	}

	/**
	 * User bob with PIN 8642 and one token with the RFC 4226 test seed at counter 0, under an OATH
	 * mechanism that takes PIN and code in one answer.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static OATHToken oathUser() throws Exception {
		OATHStorage storage = OathTestDatabase.open();
		ProviderEntity provider = OathTestDatabase.provider(storage, "RFC 4226");
		// seed "12345678901234567890", the test secret of RFC 4226 appendix D
		OATHToken token = OathTestDatabase.token(storage, provider, "rfc-1", "3132333435363738393031323334353637383930");

		AuthenticationMechanism mechanism = new AuthenticationMechanism();
		mechanism.setId(4711);
		mechanism.setName("OATH PIN+OTP");
		mechanism.setClassName("com.lanlenix.mvpnms.authentication.radius.MIDOATH");
		mechanism.setPasswordRequired(true);
		mechanism.setPasswordCombined(true);
		mechanism.setProvider(provider);
		mechanism.persist();
		MechanismRegistry.getInstance().getAllMechanisms();

		User user = user("bob");
		OATHAuthenticationSettings oath = new OATHAuthenticationSettings();
		account(user).setOATHAuthenticationSettings(oath);
		oath.setEnabled(true);
		oath.setPassword("8642");
		// addToken returns true only when the token was added.
		assertTrue(oath.addToken(token));
		UserController.getInstance().save(user);
		return token;
	}

	@Test
	void oathTokenAcceptsPinAndRfc4226CodesInOrderAndRefusesReplay() throws Exception {
		OATHToken<?, ?> token = oathUser();
		OathAuthenticationMethod method = new OathAuthenticationMethod();
		// counters 0 and 1, then the replay of 1; a wrong PIN with the right code
		assertEquals(Packet.ACCESS_ACCEPT, converse(method, "bob", "8642755224", null).getCode());
		assertEquals(Packet.ACCESS_ACCEPT, converse(method, "bob", "8642287082", null).getCode());
		assertEquals(Packet.ACCESS_REJECT, converse(method, "bob", "8642287082", null).getCode());
		// A wrong PIN, 1111, before the counter 2 code 359152.
		assertEquals(Packet.ACCESS_REJECT, converse(method, "bob", "1111359152", null).getCode());
		// the look-ahead window finds counter 5; counter 3, now behind, is refused
		assertEquals(Packet.ACCESS_ACCEPT, converse(method, "bob", "8642254676", null).getCode());
		assertEquals(Packet.ACCESS_REJECT, converse(method, "bob", "8642969429", null).getCode());
		// a token on hold is refused even with its next code
		OathServiceRegistry.getInstance().setTokenStatus(token, new TokenStatus(TokenState.ON_HOLD));
		// 287922 is the counter 6 code, the one that follows counter 5.
		assertEquals(Packet.ACCESS_REJECT, converse(method, "bob", "8642287922", null).getCode());
	}

	@Test
	void oathCodeBeyondTheResyncThresholdAsksForTheNextOne() throws Exception {
		oathUser();
		OATHAuthenticationConfiguration config = AuthenticationConfigurationManager.getInstance().getOathConfiguration();
		// The OATH configuration is shared across tests, so the threshold is restored in finally.
		int threshold = config.getResyncThreshold();
		config.setResyncThreshold(3);
		try {
			OathAuthenticationMethod method = new OathAuthenticationMethod();
			// counter 4 is 4 ahead: the next code (counter 5), without PIN, must follow
			Packet reply = converse(method, "bob", "8642338314", null);
			assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
			// 287922 is the counter 6 code, not counter 5, so it does not complete the
			// resynchronisation.
			assertEquals(Packet.ACCESS_REJECT, converse(method, "bob", "287922", reply).getCode());
			// A failed answer ends the conversation, so a new challenge is started.
			reply = converse(method, "bob", "8642338314", null);
			// 254676 is the counter 5 code, the one the challenge waits for.
			assertEquals(Packet.ACCESS_ACCEPT, converse(method, "bob", "254676", reply).getCode());
			// Counter 5 was used in the resynchronisation, so sending it again is a replay.
			assertEquals(Packet.ACCESS_REJECT, converse(method, "bob", "8642254676", null).getCode());
			assertEquals(Packet.ACCESS_ACCEPT, converse(method, "bob", "8642287922", null).getCode());
		} finally {
			config.setResyncThreshold(threshold);
		}
	}

	/** Sets a policy's length limits and least digits and letters; the values it had. */
	private static int[] limits(AuthenticationMechanismConfiguration config, int... values) {
		// Returns the previous values in the same order as the arguments, so passing them back
		// restores the policy.
		int[] before = { config.getMinimumLength(), config.getMaximumLength(), config.getMinimumNumeric(), config.getMinimumAlphabetic() };
		config.setMinimumLength(values[0]);
		config.setMaximumLength(values[1]);
		config.setMinimumNumeric(values[2]);
		config.setMinimumAlphabetic(values[3]);
		return before;
	}

	@Test
	void oathPinChangeRepliesWithTheConfiguredLimits() throws Exception {
		oathUser();
		User user = UserController.getInstance().getUser("bob");
		account(user).getOATHAuthenticationSettings().setChangeAtNextLogon(true);
		UserController.getInstance().save(user);
		OATHAuthenticationConfiguration config = AuthenticationConfigurationManager.getInstance().getOathConfiguration();
		// Length 8 to 12, at least 2 digits and 3 letters.
		int[] before = limits(config, 8, 12, 2, 3);
		try {
			OathAuthenticationMethod method = new OathAuthenticationMethod();
			Packet reply = converse(method, "bob", "8642755224", null);
			// The reply message is used as the failure text, to show why no challenge came.
			assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode(), reply.getAttribute(18).getStringValue());
			// "ab12c" has 5 characters, below the minimum of 8.
			reply = converse(method, "bob", "ab12c", reply);
			assertEquals("The PIN must be 8 to 12 characters long", reply.getAttribute(18).getStringValue());
			// "abcdefghi" is within the length limits but has no digits.
			reply = converse(method, "bob", "abcdefghi", reply);
			assertEquals("The PIN must contain at least 3 letters and 2 digits", reply.getAttribute(18).getStringValue());
		} finally {
			limits(config, before);
		}
	}

	@Test
	void synchronizedUserLogsInAndResynchronises() throws Exception {
		// false: no PIN change is required at logon.
		byte[] seed = synchronizedUser("dave", false);

		SynchronizedMechanism mechanism = new SynchronizedMechanism();
		// Codes are computed from the seed, the PIN and the counter as eight digits; counter 0 is
		// the first one expected.
		assertEquals(Packet.ACCESS_ACCEPT, converse(mechanism, "dave", OtpCalculator.calculate(seed, "1357", "00000000"), null).getCode());
		// the token ran 5 codes ahead (past the prompt offset 3): the next code is asked for
		Packet reply = converse(mechanism, "dave", OtpCalculator.calculate(seed, "1357", "00000006"), null);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		// Counter 6 again, in answer to the challenge, is refused: only the next code, counter 7,
		// completes it.
		assertEquals(Packet.ACCESS_REJECT, converse(mechanism, "dave", OtpCalculator.calculate(seed, "1357", "00000006"), reply).getCode());

		reply = converse(mechanism, "dave", OtpCalculator.calculate(seed, "1357", "00000006"), null);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		assertEquals(Packet.ACCESS_ACCEPT, converse(mechanism, "dave", OtpCalculator.calculate(seed, "1357", "00000007"), reply).getCode());
		// synchronised: the following code is accepted at once
		assertEquals(Packet.ACCESS_ACCEPT, converse(mechanism, "dave", OtpCalculator.calculate(seed, "1357", "00000008"), null).getCode());
	}

	@Test
	void synchronizedResyncStillAsksForTheRequiredPinChange() throws Exception {
		// true: a PIN change is required at logon.
		byte[] seed = synchronizedUser("gina", true);

		SynchronizedMechanism mechanism = new SynchronizedMechanism();
		// Nothing has been accepted yet, so counter 5 is 5 ahead of counter 0, past the prompt
		// offset, and gets a challenge.
		Packet reply = converse(mechanism, "gina", OtpCalculator.calculate(seed, "1357", "00000005"), null);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
		// the resynchronising code is right, but the PIN must be changed before access
		reply = converse(mechanism, "gina", OtpCalculator.calculate(seed, "1357", "00000006"), reply);
		assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
	}

	/**
	 * A user with synchronized authentication (PIN 1357), saved; returns the token seed.
	 */
	private static byte[] synchronizedUser(String name, boolean changeAtNextLogon) throws Exception {
		User user = user(name);
		SynchronizedAuthenticationSettings sync = new SynchronizedAuthenticationSettings();
		account(user).setSynchronizedAuthenticationSettings(sync);
		sync.setEnabled(true);
		sync.setSeed("ABCDEFGHIJKLMNOPQRST");
		sync.setPassword("1357");
		sync.setChangeAtNextLogon(changeAtNextLogon);
		UserController.getInstance().save(user);
		return sync.getSeed();
	}

	/**
	 * One SMPP channel to the local SmppSmsc on the given port, with the system id and password
	 * the SMSC was started with.
	 */
	public static SMSConfiguration smpp(int port) {
		SMSConfiguration config = new SMSConfiguration();
		StorableSMSChannelConfiguration legacy = config.getPrimaryConfiguration();
		legacy.setName("SMPP");
		legacy.setHost("127.0.0.1");
		legacy.setPort(port);
		legacy.setSystemId("esme");
		legacy.setPassword("secret");
		config.createChannels();
		return config;
	}

	/** The text of the next SMS submitted to the stand-in (after its bind). */
	public static String nextText(SmppSmsc smsc) throws Exception {
		// Up to three PDUs, each awaited for up to 5000 ms. PDUs that are not SubmitSm, such as
		// the bind, are skipped.
		for (int i = 0; i < 3; i++) {
			Object pdu = smsc.nextPdu(5000);
			if (pdu instanceof SubmitSm)
				return SmppSmsc.text((SubmitSm) pdu);
		}
		throw new AssertionError("no SMS submitted");
	}

	@Test
	void mobileTextSendsCodeBySmsAndAcceptsItWithTheState() throws Exception {
		User user = user("carol");
		MobileTextAuthenticationSettings text = new MobileTextAuthenticationSettings();
		account(user).setMobileTextAuthenticationSettings(text);
		text.setEnabled(true);
		text.setPassword("Secret12");
		UserController.getInstance().save(user);

		SmsManager sms = SmsManager.getInstance();
		SMSConfiguration previous = sms.getConfiguration();
		try (SmppSmsc smsc = new SmppSmsc("esme", "secret")) {
			sms.setConfiguration(smpp(smsc.getPort()));
			MobileTextMechanism mechanism = new MobileTextMechanism();

			Packet reply = converse(mechanism, "carol", "Secret12", null);
			assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
			// The first run of six digits in the text is taken as the code.
			Matcher code = Pattern.compile("(\\d{6})").matcher(nextText(smsc));
			assertTrue(code.find());
			assertEquals(Packet.ACCESS_ACCEPT, converse(mechanism, "carol", code.group(1), reply).getCode());

			// a wrong code is refused with a new challenge; an empty answer has the same code sent again
			reply = converse(mechanism, "carol", "Secret12", null);
			String sent = nextText(smsc);
			// The wrong code must differ from the one sent, so 111111 is used when the text ends
			// in 000000.
			String wrong = sent.endsWith("000000") ? "111111" : "000000";
			reply = converse(mechanism, "carol", wrong, reply);
			assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
			// Attribute 18 carries the reply message.
			assertEquals(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_WRONG_OTP), reply.getAttribute(18).getStringValue());
			reply = converse(mechanism, "carol", "", reply);
			assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode());
			// The empty answer sends the same text again, and the code in it still completes the
			// login.
			assertEquals(sent, nextText(smsc));
			code = Pattern.compile("(\\d{6})").matcher(sent);
			assertTrue(code.find());
			assertEquals(Packet.ACCESS_ACCEPT, converse(mechanism, "carol", code.group(1), reply).getCode());

			// A wrong password is refused outright, with no challenge.
			assertEquals(Packet.ACCESS_REJECT, converse(mechanism, "carol", "Wrong999", null).getCode());
		} finally {
			sms.setConfiguration(previous);
		}
	}

	@Test
	void mobileTextChangeToTooShortPasswordNamesMinimumThenMaximum() throws Exception {
		User user = user("frank");
		MobileTextAuthenticationSettings text = new MobileTextAuthenticationSettings();
		account(user).setMobileTextAuthenticationSettings(text);
		text.setEnabled(true);
		text.setPassword("Secret12");
		text.setChangeAtNextLogon(true);
		UserController.getInstance().save(user);
		// Length 8 to 12, at least 2 digits and 2 letters.
		int[] before = limits(AuthenticationConfigurationManager.getInstance().getMobileTextConfiguration(), 8, 12, 2, 2);
		try {
			MobileTextMechanism mechanism = new MobileTextMechanism();
			Packet reply = converse(mechanism, "frank", "Secret12", null);
			assertEquals(Packet.ACCESS_CHALLENGE, reply.getCode(), reply.getAttribute(18).getStringValue());
			// "ab12" has 4 characters, below the minimum of 8.
			reply = converse(mechanism, "frank", "ab12", reply);
			assertEquals("The password must be 8 to 12 characters long", reply.getAttribute(18).getStringValue());
		} finally {
			limits(AuthenticationConfigurationManager.getInstance().getMobileTextConfiguration(), before);
		}
	}

	@Test
	void accountNoticeReachesSms() throws Exception {
		User user = user("erin");
		MobileTextAuthenticationSettings text = new MobileTextAuthenticationSettings();
		account(user).setMobileTextAuthenticationSettings(text);
		text.setEnabled(true);
		text.setPassword("Blue7Hat9x");
		account(user).sendNotifications(user.getUserLink(), "erin", "Erin", "en");

		SmsManager sms = SmsManager.getInstance();
		SMSConfiguration previous = sms.getConfiguration();
		try (SmppSmsc smsc = new SmppSmsc("esme", "secret")) {
			sms.setConfiguration(smpp(smsc.getPort()));
			long start = System.currentTimeMillis();
			// run() is called on the test thread, not started as a new thread.
			new SmsNotifier(worker, account(user), user).run();
			// the header first, then each notice in its own text, 5 seconds apart
			assertTrue(nextText(smsc).startsWith("Account erin has Changed."));
			assertTrue(nextText(smsc).startsWith("Mobile Text password: Blue7Hat9x"));
			// Two texts were sent, with at least 5000 ms between them.
			assertTrue(System.currentTimeMillis() - start >= 5000);
		} finally {
			sms.setConfiguration(previous);
		}
	}
}
