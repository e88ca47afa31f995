package com.garlatec.authserver.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.mail.MailManager;
import com.lanlenix.core.controller.mail.MailServer;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.storage.SearchRuleStore;
import com.garlatec.auth.account.AuthAccount;
import com.garlatec.auth.account.AuthMethod;
import com.garlatec.h2a.mgtserver.AuthenticationMethodType;
import com.garlatec.h2a.mgtserver.EntityState;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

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

	@BeforeAll
	static void store() {
		for (String key : new String[] { REMOTE, LOCAL })
			if (System.getProperty(key) != null)
				saved.setProperty(key, System.getProperty(key));
		System.setProperty(REMOTE, dir.resolve("store.xml").toString());
		System.setProperty(LOCAL, dir.resolve("LocalConfiguration.xml").toString());
		SearchRuleStore.refresh();
	}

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
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		MailNotificationConfiguration notification = AuthenticationConfigurationManager.getInstance().getNotificationConfiguration();
		int previous = notification.getDefaultNotification();
		try {
			Configuration.getInstance().setLocal(MailServer.HOST_SETTING, "127.0.0.1");
			Configuration.getInstance().setLocal(MailServer.PORT_SETTING, Integer.toString(port));
			MailManager.getInstance().reload();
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

	@Test
	void unlockFilterUnlocksOnlyLockedAccounts() throws Exception {
		User user = new User("bob");
		user.setMobileNumber("+4670000002");
		user.setEmailAddress("bob@example.org");
		AuthenticationServiceAccountSettings settings = new AuthenticationServiceAccountSettings(user);
		settings.setLocked(true);
		user.addAccountSettings(settings);
		UserController.getInstance().saveUser(user);

		assertEquals(1, AuthServerRegistry.getInstance().unlockAccounts(new String[] { "bob" }));
		AuthenticationServiceAccountSettings stored = com.garlatec.authserver.AuthServerUtils
				.findAuthenticationServiceSettings(UserController.getInstance().getUser("bob"));
		assertNotNull(stored);
		assertFalse(stored.isLocked());
		assertEquals(0, AuthServerRegistry.getInstance().unlockAccounts(new String[] { "bob" }));
	}
}
