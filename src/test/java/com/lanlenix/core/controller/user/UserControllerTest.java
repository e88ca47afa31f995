package com.lanlenix.core.controller.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.storage.StorageException;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserControllerTest {

	@BeforeAll
	static void store() {
		String dir = System.getProperty("java.io.tmpdir") + File.separator + "h12-" + ProcessHandle.current().pid();
		new File(dir).mkdirs();
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir + File.separator + "store.xml");
		System.setProperty("com.lanlenix.core.configuration.localfile", dir + File.separator + "LocalConfiguration.xml");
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
