package com.garlatec.authserver.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.auth.data.ConfigurationData;
import com.garlatec.auth.data.ServerStatus;
import com.garlatec.authserver.method.AuthMethodManager;
import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.dataserver.datastorage.AuthMethodStorage;
import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.h2a.alert.AlertContext;
import com.garlatec.h2a.lifecycle.LifecycleManager;
import com.garlatec.h2a.mgtserver.Administrator;
import com.garlatec.h2a.mgtserver.FederationSettings;
import com.garlatec.h2a.mgtserver.ServerNode;
import com.garlatec.h2a.mgtserver.connection.MgtEventQueue;
import com.garlatec.h2a.mgtserver.connection.MgtSessionManager;
import com.garlatec.h2a.util.LineConnection;
import com.garlatec.net.KeyStoreManager;
import com.garlatec.net.NetFactory;
import com.garlatec.net.NetSecurity;
import com.garlatec.net.securesocket.SecureSocketConfig;
import com.garlatec.standin.ManagementServerStandIn;
import com.garlatec.util.events.EventDispatcherRemote;
import com.garlatec.util.net.NetAddress;
import com.garlatec.util.remote.RemoteService;
import com.garlatec.util.rmi.ServiceRegistry;
import com.garlatec.util.selection.SelectedItem;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.mail.MailManager;
import com.lanlenix.core.controller.mail.MailServer;
import com.lanlenix.core.controller.sms.SMSConfiguration;
import com.lanlenix.core.controller.sms.SmsManager;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.mid.authentication.mechanism.OneTimeCodeServiceTest;
import com.lanlenix.stubs.smsc.SmppSmsc;
import com.garlatec.auth.account.AuthAccount;
import com.garlatec.auth.account.AuthMethod;
import com.garlatec.h2a.mgtserver.AuthenticationMethodType;
import com.garlatec.h2a.mgtserver.EntityState;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.util.ssl.cert.PKCS10CertificateSigningRequest;
import com.unboundid.util.ssl.cert.SignatureAlgorithmIdentifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthServerRegistryTest {

	private static final String REMOTE = "com.lanlenix.core.configuration.remotefile";
	private static final String LOCAL = "com.lanlenix.core.configuration.localfile";

	@TempDir
	static Path dir;

	private static final Properties saved = new Properties();

	/**
	 * Points the configuration files into the temporary folder before any test and has the store
	 * re-read its search rules; only keys that had a value beforehand are kept in saved.
	 */
	@BeforeAll
	static void store() {
		for (String key : new String[] { REMOTE, LOCAL })
			if (System.getProperty(key) != null)
				saved.setProperty(key, System.getProperty(key));
		System.setProperty(REMOTE, dir.resolve("store.xml").toString());
		System.setProperty(LOCAL, dir.resolve("LocalConfiguration.xml").toString());
		SearchRuleStore.refresh();
	}

	/**
	 * Keys that had no value before are cleared rather than left pointing at the temporary folder.
	 */
	@AfterAll
	static void restore() {
		for (String key : new String[] { REMOTE, LOCAL }) {
			if (saved.getProperty(key) != null)
				System.setProperty(key, saved.getProperty(key));
			else
				System.clearProperty(key);
		}
		SearchRuleStore.refresh();
	}

	@Test
	void accountFromManagementBecomesUserWithMethodsAndNoticeIsMailed() throws Exception {
		int port;
		// A free port is found by binding port 0 and closing again; GreenMail then listens on it,
		// and the mail server settings below point to it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		MailNotificationConfiguration notification = AuthenticationConfigurationManager.getInstance().getNotificationConfiguration();
		// The default notification is shared by all tests and is put back in the finally block.
		int previous = notification.getDefaultNotification();
		try {
			Configuration.getInstance().setLocal(MailServer.HOST_SETTING, "127.0.0.1");
			Configuration.getInstance().setLocal(MailServer.PORT_SETTING, Integer.toString(port));
			// Reload so the mail manager takes up the host and port just set.
			MailManager.getInstance().reload();
			// With 1 the notice goes by mail, as the mail assertions below expect.
			notification.setDefaultNotification(1);

			AuthAccount account = new AuthAccount("corp", "ou", "alice", "dc=authserver");
			account.setState(EntityState.CREATED);
			account.setDisplayName("Alice Smith");
			account.setEmailAddress("alice@example.org");
			account.setPhoneNumber("+4670000001");
			account.setMaxLoginRetries(3);
			AuthMethod password = new AuthMethod(AuthenticationMethodType.TYPE_P_PASSWORD);
			password.setEnabled(true);
			password.setPassword("secret42x");
			account.addAuthenticationMechanism(password);

			AuthServerRegistry.getInstance().updateAccount(account);

			User user = UserController.getInstance().getUser("alice");
			assertEquals("Alice Smith", user.getDisplayName());
			AuthenticationServiceAccountSettings settings = com.garlatec.authserver.AuthServerUtils.findAuthenticationServiceSettings(user);
			assertEquals(3, settings.getMaxLoginRetries());
			assertTrue(settings.getPasswordAuthenticationSettings().isEnabled());
			// Only a password method was added, so there are no challenge settings.
			assertNull(settings.getChallengeAuthenticationSettings());

			// one mail per line of the notice, 5 s apart: the header, then the password
			assertTrue(smtp.waitForIncomingEmail(15000, 2));
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals("alice@example.org", received[0].getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(received[0]).contains("Alice Smith"));
			assertTrue(GreenMailUtil.getBody(received[1]).contains("secret42x"), GreenMailUtil.getBody(received[1]));
		} finally {
			notification.setDefaultNotification(previous);
			smtp.stop();
		}
	}

	/** A new account from the management side with a password and the given phone number. */
	private static void addAccount(String name, String phone) throws Exception {
		AuthAccount account = new AuthAccount("corp", "ou", name, "dc=authserver");
		account.setState(EntityState.CREATED);
		account.setPhoneNumber(phone);
		AuthMethod password = new AuthMethod(AuthenticationMethodType.TYPE_P_PASSWORD);
		password.setEnabled(true);
		password.setPassword("secret42x");
		account.addAuthenticationMechanism(password);
		AuthServerRegistry.getInstance().updateAccount(account);
	}

	@Test
	void noticeBySmsGoesToTheMobileNumberAndNeedsNoMailAddress() throws Exception {
		MailNotificationConfiguration notification = AuthenticationConfigurationManager.getInstance().getNotificationConfiguration();
		int previous = notification.getDefaultNotification();
		SmsManager sms = SmsManager.getInstance();
		// The default notification and the SMS configuration are both shared and are restored in
		// the finally block.
		SMSConfiguration previousSms = sms.getConfiguration();
		// the name the program's EntityRegistry gives, by which a user finds its stored number
		if (StorageRegistry.getInstance().getNameByClass(AuthenticationServiceAccountSettings.class) == null)
			StorageRegistry.getInstance().registerClass("authenticationserviceaccountsettings", AuthenticationServiceAccountSettings.class);
		try (SmppSmsc smsc = new SmppSmsc("esme", "secret")) {
			sms.setConfiguration(OneTimeCodeServiceTest.smpp(smsc.getPort()));
			notification.setDefaultNotification(2);
			// neither number nor address: no notice is started
			addAccount("dave", null);
			// Checked right after the update: any live SmsNotificationThread fails the test.
			assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof SmsNotificationThread));
			addAccount("frank", "+4670000004");
			// Reads the next message the SMSC got, here the notice to frank's number.
			String text = OneTimeCodeServiceTest.nextText(smsc);
			assertTrue(text.startsWith("Account frank has Changed."), text);
		} finally {
			notification.setDefaultNotification(previous);
			sms.setConfiguration(previousSms);
		}
	}

	private static void saveLockedUser(String name, String mobile) throws Exception {
		User user = new User(name);
		user.setMobileNumber(mobile);
		user.setEmailAddress(name + "@example.org");
		AuthenticationServiceAccountSettings settings = new AuthenticationServiceAccountSettings(user);
		settings.setLocked(true);
		user.addAccountSettings(settings);
		UserController.getInstance().saveUser(user);
	}

	@Test
	void unlockFilterUnlocksOnlyLockedAccounts() throws Exception {
		// The user is stored locked, with a mobile number and a mail address.
		saveLockedUser("bob", "+4670000002");

		// The result counts the accounts unlocked: 1 the first time, then 0 because bob is no
		// longer locked.
		assertEquals(1, AuthServerRegistry.getInstance().unlockAccounts(new String[] { "bob" }));
		AuthenticationServiceAccountSettings stored = com.garlatec.authserver.AuthServerUtils
				.findAuthenticationServiceSettings(UserController.getInstance().getUser("bob"));
		assertNotNull(stored);
		assertFalse(stored.isLocked());
		assertEquals(0, AuthServerRegistry.getInstance().unlockAccounts(new String[] { "bob" }));
	}

	/**
	 * The management side in a JVM of its own, since the node's TLS identity and the
	 * default SSL context are process-wide: a client certified by the management stand-in calls, over
	 * RMI with the node's socket configuration, the services the plugin registers; the stand-in hands
	 * the resumed node its authentication methods through the same registry.
	 */
	@Test
	void managementClientCertifiedByTheStandInCallsTheRegisteredServices() throws Exception {
		Path root = dir.resolve("management");
		// The child runs this class's main on the same class path, with its own root and
		// configuration files under management, all output going to management.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.security.properties=" + System.getProperty("java.security.properties"), "-DSG_ROOT_DIR=" + root,
				"-Dlogserver.dataDirectory=" + root.resolve("authserver"), "-D" + REMOTE + "=" + root.resolve("store.xml"),
				"-D" + LOCAL + "=" + root.resolve("LocalConfiguration.xml"), "-cp", System.getProperty("java.class.path"),
				AuthServerRegistryTest.class.getName()).redirectErrorStream(true).redirectOutput(dir.resolve("management.txt").toFile()).start();
		// Waits up to 120 s; a hung child is killed, and its output is read either way so a
		// failure shows it.
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		String out = new String(Files.readAllBytes(dir.resolve("management.txt")), StandardCharsets.UTF_8);
		assertTrue(ended, out);
		// the status (no directory here), the configuration applied and stored, the locked user
		// unlocked, the lock event sent on as an alert, and the method "pw" stored and run by the node
		assertTrue(out.contains("RESULT status false configuration 2130706433 ws.localhost:8443 unlocked 1 alert true"
				+ " method TYPE_P_PASSWORD PasswordMechanism2"), out);
	}

	private static final char[] PASSWORD = "test-pass".toCharArray();

	/** A key store holding a key certified by the stand-in (CERTIFY) and the stand-in's CA. */
	private static KeyStore certify(ManagementServerStandIn management, String subject) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		PKCS10CertificateSigningRequest csr = PKCS10CertificateSigningRequest.generateCertificateSigningRequest(
				SignatureAlgorithmIdentifier.SHA_256_WITH_RSA, pair, new DN(subject));
		LineConnection connection = new LineConnection(management.getAddress(), "HELLO 4 AUTH_SERVER 127.0.0.1");
		// The answer is split on spaces: field 1 is the issued certificate, field 2 the CA
		// certificate that ends the chain.
		String[] answer = connection.request("CERTIFY " + Base64.getEncoder().encodeToString(csr.getPKCS10CertificateSigningRequestBytes())).split(" ");
		connection.close();
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		Certificate[] chain = { factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(answer[1]))),
				factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(answer[2]))) };
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with null creates an empty PKCS12 store.
		store.load(null, null);
		store.setKeyEntry("identity", pair.getPrivate(), PASSWORD, chain);
		// The CA is also stored as a trusted entry, so the same store serves as a trust store.
		store.setCertificateEntry("ca", chain[1]);
		return store;
	}

	/** The node and its management client, run with the test's settings. */
	public static void main(String[] args) throws Exception {
		// a failure ends the run at once, although RMI threads are left
		Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
			e.printStackTrace();
			System.exit(1);
		});
		ManagementServerStandIn management = new ManagementServerStandIn(0, "pw:PASSWORD");
		System.setProperty("MGT_SERVER_ADDRESS", management.getAddress());
		final KeyStore node = certify(management, "CN=Authentication Server, O=Example Org");
		NetSecurity.getInstance().initialize(new NetFactory() {
			public KeyStore getKeyStore() {
				return node;
			}

			public char[] getKeyPassword() {
				return PASSWORD;
			}
		});
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// A free port is found the same way; the node's RMI registry runs on it with the default
		// socket configuration on both sides.
		ServiceRegistry registry = new ServiceRegistry("CLIENT", port, SecureSocketConfig.getDefault(), SecureSocketConfig.getDefault());
		new AuthServerCorePlugin().registerReducedComponents(registry);
		MgtSessionManager.getInstance().open("HELLO 4 AUTH_SERVER 127.0.0.1");
		MgtEventQueue.getInstance().resume();
		// The listener is created before the lock event is dispatched, which the "alert true" part
		// depends on.
		new AlertEventListener();
		saveLockedUser("erin", "+4670000003");

		// the client's stubs open their sockets with the default SSL context
		KeyStoreManager client = new KeyStoreManager(certify(management, "CN=Management Client, O=Example Org"), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(client.getKeyManagerFactory().getKeyManagers(), client.getTrustManagerFactory().getTrustManagers(), null);
		// From here on, sockets made from the default context in this JVM present the client's
		// certificate.
		SSLContext.setDefault(context);
		Registry remote = LocateRegistry.getRegistry("127.0.0.1", port, SecureSocketConfig.getDefault());
		StringBuilder result = new StringBuilder("RESULT");
		RemoteService certificates = (RemoteService) remote.lookup("AuthServerCertificates");
		ServerStatus status = certificates.getStatus();
		result.append(" status ").append(status.isDirectoryReady());
		FederationSettings federation = new FederationSettings();
		federation.setWebService("ws.localhost", 8443, null, null);
		certificates.applyConfiguration(new Administrator("admin"),
				new ConfigurationData(new ServerNode(7, new NetAddress(new byte[] { 127, 0, 0, 1 })), federation), new ArrayList<SelectedItem>());
		AuthServerConfiguration stored = AuthServerConfiguration.load();
		result.append(" configuration ").append(stored.getAddress().getAddress()).append(' ').append(stored.getWsHost()).append(':')
				.append(stored.getWsPort());
		result.append(" unlocked ").append(((AuthServerRegistryRemote) remote.lookup("AuthServerRegistry")).unlockAccounts(new String[] { "erin" }));
		EventLogRecord record = new EventLogRecord("erin|0");
		record.setEventCode(32789);
		((EventDispatcherRemote) remote.lookup("EventDispatcher")).dispatch(record);
		result.append(" alert ").append(management.waitFor("ALERT " + AlertContext.getInstance().getSender()
				+ " 600 35000000 User erin has been locked for access.", 10000));
		// as the start joins them: the method subscriber on the lifecycle, resumed after NODE; the
		// monitor's next PING has the stand-in send the methods
		AuthMethodManager.getInstance().subscribe(LifecycleManager.getInstance());
		MgtSessionManager.getInstance().request("NODE 127.0.0.1 " + port + " 0");
		ServerLifecycle.getInstance().resume();
		MgtSessionManager.getInstance().request("PING");
		// Waits up to 100 * 100 ms, 10 s, for the methods file to be written.
		for (int i = 0; i < 100 && !new File(AuthMethodStorage.getFileName()).exists(); i++)
			Thread.sleep(100);
		result.append(" method ").append(((AuthMethodStorage) DataStorage.read(AuthMethodStorage.getFileName())).getMethodType("pw"))
				.append(' ').append(AuthMethodManager.getInstance().createMechanismByName("pw").getClass().getSimpleName());
		System.out.println(result);
		// Exits explicitly because the RMI threads left running would keep the JVM alive; the
		// parent only reads the RESULT line after the exit.
		System.exit(0);
	}
}
