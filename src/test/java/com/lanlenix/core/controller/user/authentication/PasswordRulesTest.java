package com.lanlenix.core.controller.user.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.PasswordAuthenticationConfiguration;
import com.lanlenix.core.controller.user.UserException;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PasswordRulesTest {

	@BeforeAll
	static void store() {
		String dir = System.getProperty("java.io.tmpdir") + File.separator + "h12-" + ProcessHandle.current().pid();
		new File(dir).mkdirs();
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir + File.separator + "store.xml");
		System.setProperty("com.lanlenix.core.configuration.localfile", dir + File.separator + "LocalConfiguration.xml");
	}

	private static int digits(String s) {
		int n = 0;
		for (char c : s.toCharArray())
			if (Character.isDigit(c))
				n++;
		return n;
	}

	@Test
	void generatedPasswordMeetsThePolicyAndBadOnesAreRefused() throws Exception {
		PasswordAuthenticationConfiguration policy = AuthenticationConfigurationManager.getInstance().getPasswordConfiguration();
		PasswordAuthenticationSettings settings = new PasswordAuthenticationSettings();
		settings.setEnabled(true);

		for (int i = 0; i < 20; i++) {
			settings.generatePassword();
			String password = settings.getPassword();
			assertTrue(password.length() >= policy.getMinimumLength() && password.length() <= policy.getMaximumLength(), password);
			assertTrue(digits(password) >= policy.getMinimumNumeric(), password);
			assertTrue(password.length() - digits(password) >= policy.getMinimumAlphabetic(), password);
		}

		String kept = settings.getPassword();
		UserException tooShort = assertThrows(UserException.class, () -> settings.setPassword("ab12"));
		assertEquals(UserException.ERROR_INVALID, tooShort.getErrorCode());
		assertThrows(UserException.class, () -> settings.setPassword("abcdefgh1"));   // one digit
		assertThrows(UserException.class, () -> settings.setPassword("12345678a"));   // one letter
		assertThrows(UserException.class, () -> settings.setPassword(kept));          // recently used
		assertEquals(kept, settings.getPassword());

		settings.setPassword("pass12word");
		assertEquals("pass12word", settings.getPassword());
		settings.clearPassword();
		assertNull(settings.getPassword());
	}
}
