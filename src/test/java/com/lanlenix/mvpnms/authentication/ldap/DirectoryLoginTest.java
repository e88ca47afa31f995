package com.lanlenix.mvpnms.authentication.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.mvpnms.authentication.MechanismAdapter;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.ldap.passwordpolicy.NetscapePasswordPolicyFactory;
import com.lanlenix.mvpnms.authentication.ldap.passwordpolicy.PasswordPolicyResponseFactory;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ErrorType;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10RequestControl;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ResponseControl;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10WarningType;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.cert.ManageCertificates;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The directory logins against UnboundID's in-memory server. Like slapd's ppolicy overlay, an
 * interceptor answers binds that carry the password policy request control with its response
 * control: an expired password (refused bind, error passwordExpired), a bind in grace (two grace
 * logins left) and one close to expiry (an hour left).
 */
class DirectoryLoginTest {

	private static final String BASE = "ou=people,dc=example,dc=com";

	@TempDir
	static Path dir;

	private static InMemoryDirectoryServer server;
	private static File keyStore;
	private static final String keyStorePin = "changeit";

	@BeforeAll
	static void startDirectory() throws Exception {
		// The key store lives in the JUnit temporary directory, so it is removed after the class
		// has run.
		keyStore = dir.resolve("server.p12").toFile();
		// a certificate for 127.0.0.1; the key store is the clients' trust store as well
		assertEquals(ResultCode.SUCCESS, ManageCertificates.main(null, OutputStream.nullOutputStream(),
				OutputStream.nullOutputStream(), "generate-self-signed-certificate", "--keystore", keyStore.getPath(),
				"--keystore-password", keyStorePin, "--keystore-type", "PKCS12", "--alias", "server",
				"--subject-dn", "CN=127.0.0.1", "--subject-alternative-name-ip-address", "127.0.0.1"));
		// The server presents the generated certificate under the alias "server".
		SSLUtil serverSsl = new SSLUtil(new KeyStoreKeyManager(keyStore, keyStorePin.toCharArray(), "PKCS12", "server"), null);

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Both listeners take a free port; info() looks each one up by its name.
		config.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("ldap", loopback, 0, null),
				InMemoryListenerConfig.createLDAPSConfig("ldaps", loopback, 0, serverSsl.createSSLServerSocketFactory(), null));
		// The bind the service-account configuration uses to search for the user's entry.
		config.addAdditionalBindCredentials("cn=service", "servicepw");
		// The interceptor is registered on the config, before the server is built from it.
		config.addInMemoryOperationInterceptor(new PasswordPolicyInterceptor());
		server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		server.add("dn: " + BASE, "objectClass: organizationalUnit", "ou: people");
		// Every user has the same password; the interceptor tells them apart only by bind DN.
		for (String uid : new String[] { "alice", "expired", "grace", "soon" })
			server.add("dn: uid=" + uid + "," + BASE, "objectClass: inetOrgPerson", "uid: " + uid,
					"cn: " + uid, "sn: " + uid, "userPassword: secret");
		// Entries are added before listening, so no client ever sees a partly built directory.
		server.startListening();
	}

	@AfterAll
	static void stopDirectory() {
		// true also closes the connections that are still open.
		server.shutDown(true);
	}

	/** Stands in for slapd's ppolicy overlay. */
	static class PasswordPolicyInterceptor extends InMemoryOperationInterceptor {
		@Override
		public void processSimpleBindResult(InMemoryInterceptedSimpleBindResult bind) {
			SimpleBindRequest request = bind.getRequest();
			BindResult result = bind.getResult();
			// Only successful binds that carry the policy request control are rewritten; a wrong
			// password stays a plain failure.
			if (!request.hasControl(DraftBeheraLDAPPasswordPolicy10RequestControl.PASSWORD_POLICY_REQUEST_OID)
					|| result.getResultCode() != ResultCode.SUCCESS)
				return;
			String dn = request.getBindDN();
			ResultCode code = ResultCode.SUCCESS;
			DraftBeheraLDAPPasswordPolicy10ResponseControl policy;
			if (dn.startsWith("uid=expired,")) {
				// The expired user's successful bind is turned into a refusal that carries the
				// passwordExpired error.
				code = ResultCode.INVALID_CREDENTIALS;
				// No warning type and -1 mean the control carries no warning value.
				policy = new DraftBeheraLDAPPasswordPolicy10ResponseControl(null, -1,
						DraftBeheraLDAPPasswordPolicy10ErrorType.PASSWORD_EXPIRED);
			} else if (dn.startsWith("uid=grace,")) {
				policy = new DraftBeheraLDAPPasswordPolicy10ResponseControl(
						DraftBeheraLDAPPasswordPolicy10WarningType.GRACE_LOGINS_REMAINING, 2, null);
			} else if (dn.startsWith("uid=soon,")) {
				policy = new DraftBeheraLDAPPasswordPolicy10ResponseControl(
						DraftBeheraLDAPPasswordPolicy10WarningType.TIME_BEFORE_EXPIRATION, 3600, null);
			} else {
				// Any other user, such as alice, keeps the server's own result.
				return;
			}
			// The message ID is kept so the client can match the rewritten result to its bind.
			bind.setResult(new BindResult(result.getMessageID(), code, null, null, null, new Control[] { policy }));
		}
	}

	/**
	 * The settings are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static MechanismInfo info(String listener, String... settings) {
		AuthenticationMechanism mechanism = new AuthenticationMechanism();
		Vector servers = new Vector();
		servers.add(new MechanismServer("127.0.0.1", server.getListenPort(listener), 5));
		mechanism.setServers(servers);
		Vector configurations = new Vector();
		configurations.add(new MechanismConfiguration(LDAP.SEARCH_BASE_KEY, BASE));
		// The ldaps listener speaks TLS from the first byte, so the plugin has to be told to use
		// it.
		if ("ldaps".equals(listener))
			configurations.add(new MechanismConfiguration(LDAP.SSL_KEY, "true"));
		for (int i = 0; i < settings.length; i += 2)
			configurations.add(new MechanismConfiguration(settings[i], settings[i + 1]));
		mechanism.setConfigurations(configurations);
		return new MechanismAdapter(mechanism);
	}

	/** Configured the way initialize does once the licence check has passed. */
	private static LDAP plugin(MechanismInfo info) {
		LDAP ldap = new LDAP();
		assertEquals(true, ldap.configure(info));
		return ldap;
	}

	private static AuthenticationReply login(LDAP ldap, String username, String password) {
		AuthenticationParameters params = new AuthenticationParameters();
		params.put("username", username.getBytes());
		params.put("password", password.getBytes());
		return ldap.authenticate2(new AuthenticationRequest(7, params));
	}

	@Test
	void rightPasswordGivesZeroWrongOneWithBuiltDnAndWithServiceAccount() {
		// Without a bind DN the user's DN is built from the name and the search base.
		LDAP built = plugin(info("ldap"));
		assertEquals(0, login(built, "alice", "secret").getStatus());
		assertEquals("alice", login(built, "alice", "secret").getUserName());
		assertEquals(1, login(built, "alice", "wrong").getStatus());
		// An empty password would make the simple bind unauthenticated, which a server may accept;
		// the plugin must still refuse it.
		assertEquals(1, login(built, "alice", "").getStatus());

		// With a service account the user is searched first, so an unknown name like nobody is
		// refused as well.
		LDAP searched = plugin(info("ldap", LDAP.BIND_DN_KEY, "cn=service", LDAP.BIND_PASSWORD_KEY, "servicepw"));
		assertEquals(0, login(searched, "alice", "secret").getStatus());
		assertEquals(1, login(searched, "alice", "wrong").getStatus());
		assertEquals(1, login(searched, "nobody", "secret").getStatus());
	}

	@Test
	void policyErrorAndWarningsThroughBothFactories() {
		// Both factories have to produce the same status and the same message text for each of the
		// three cases.
		for (Class factory : new Class[] { PasswordPolicyResponseFactory.class, NetscapePasswordPolicyFactory.class }) {
			LDAP ldap = plugin(info("ldap", LDAP.CONTROL_FACTORY_KEY, factory.getName()));

			AuthenticationReply expired = login(ldap, "expired", "secret");
			assertEquals(1, expired.getStatus(), factory.getName());
			assertEquals("PasswordPolicyResponseControl, error: password expired", expired.getMechanismMessage(), factory.getName());

			AuthenticationReply grace = login(ldap, "grace", "secret");
			assertEquals(0, grace.getStatus(), factory.getName());
			assertEquals("PasswordPolicyResponseControl, warning: 2 grace logins remain", grace.getMechanismMessage(), factory.getName());

			AuthenticationReply soon = login(ldap, "soon", "secret");
			assertEquals(0, soon.getStatus(), factory.getName());
			assertEquals("PasswordPolicyResponseControl, warning: time before expiration is 3600", soon.getMechanismMessage(), factory.getName());
		}
	}

	@Test
	void loginOverLdapsTrustsOnlyTheTrustStore() {
		LDAP ldap = plugin(info("ldaps"));
		// the server's self-signed certificate is not trusted by default: no directory
		assertEquals(3, login(ldap, "alice", "secret").getStatus());

		// These trust store properties are saved first and restored in the finally block, so later
		// tests in this JVM do not inherit them.
		String[] keys = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" };
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			saved[i] = System.getProperty(keys[i]);
		try {
			System.setProperty(keys[0], keyStore.getPath());
			System.setProperty(keys[1], keyStorePin);
			System.setProperty(keys[2], "PKCS12");
			// The plugin is configured again after the properties are set.
			ldap = plugin(info("ldaps"));
			AuthenticationReply grace = login(ldap, "grace", "secret");
			assertEquals(0, grace.getStatus(), grace.getMechanismMessage());
			assertEquals("PasswordPolicyResponseControl, warning: 2 grace logins remain", grace.getMechanismMessage());
			assertEquals(1, login(ldap, "alice", "wrong").getStatus());
		} finally {
			for (int i = 0; i < keys.length; i++) {
				// A property that was unset is cleared, because System.setProperty rejects a null
				// value.
				if (saved[i] == null)
					System.clearProperty(keys[i]);
				else
					System.setProperty(keys[i], saved[i]);
			}
		}
	}

	@Test
	void directoryPluginsRefuseWithoutLicence() {
		MechanismInfo info = info("ldap");
		// All the directory plugins share the licence check in initialize; once it has failed, a
		// login answers 3.
		for (LDAP plugin : new LDAP[] { new LDAP(), new ActiveDirectory(), new IBMDirectory(), new NovellDirectory(), new IBMRACF() }) {
			assertFalse(plugin.initialize(info, null), plugin.getName());
			assertEquals(3, login(plugin, "alice", "secret").getStatus(), plugin.getName());
		}
	}
}
