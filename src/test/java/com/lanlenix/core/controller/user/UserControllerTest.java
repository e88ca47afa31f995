package com.lanlenix.core.controller.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.storage.StorageException;

import com.lanlenix.core.storage.SearchRuleStore;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserControllerTest {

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
	void userWithPasswordMechanismIsStoredAndReadBack() throws Exception {
		User user = new User("alice");
		user.setEmailAddress("alice@example.org");
		user.setMobileNumber("+4670000001");
		AuthenticationServiceAccountSettings account = new AuthenticationServiceAccountSettings(user);
		PasswordAuthenticationSettings password = new PasswordAuthenticationSettings();
		password.setEnabled(true);
		password.setPassword("first12pw");
		account.setPasswordAuthenticationSettings(password);
		user.addAccountSettings(account);

		// a user refuses to store itself
		assertThrows(StorageException.class, user::persist);
		UserController.getInstance().saveUser(user);

		User read = UserController.getInstance().findUser("alice");
		assertNotSame(user, read);
		assertEquals("alice@example.org", read.getEmailAddress());
		AuthenticationServiceAccountSettings readAccount = (AuthenticationServiceAccountSettings) read.getAccountSettingsList().get(0);
		assertTrue(readAccount.getPasswordAuthenticationSettings().isEnabled());
		assertEquals("first12pw", readAccount.getPasswordAuthenticationSettings().getPassword());
		assertTrue(readAccount.getPasswordAuthenticationSettings().isRecentlyUsed("first12pw"));

		assertNull(UserController.getInstance().findUser("bob"));
		assertThrows(StorageException.class, () -> UserController.getInstance().getUser("bob"));
	}
}
