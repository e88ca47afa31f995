package com.lanlenix.core.controller.authentication.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuthenticationConfigurationManagerTest {

	@BeforeAll
	static void store() {
		// the entity store and the local settings go to this JVM's own files
		String dir = System.getProperty("java.io.tmpdir") + File.separator + "h12-" + ProcessHandle.current().pid();
		new File(dir).mkdirs();
		// NotificationMailTest uses the same h12-<pid> directory, so test classes in one JVM share
		// the store and the local file.
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir + File.separator + "store.xml");
		System.setProperty("com.lanlenix.core.configuration.localfile", dir + File.separator + "LocalConfiguration.xml");
	}

	@Test
	void storedChangeReloadsTheCachedConfiguration() throws Exception {
		AuthenticationConfigurationManager manager = AuthenticationConfigurationManager.getInstance();
		// 6 is the starting minimum length. The test puts it back at the end for other tests that
		// use the same store.
		assertEquals(6, manager.getPasswordConfiguration().getMinimumLength());

		PasswordAuthenticationConfiguration changed = new PasswordAuthenticationConfiguration();
		changed.setMinimumLength(10);
		changed.setDisallowedPasswordCharacters("#");
		// Only persist is called, and the manager's cached configuration must still show the
		// change.
		changed.persist();

		assertEquals(10, manager.getPasswordConfiguration().getMinimumLength());
		assertEquals("#", manager.getPasswordConfiguration().getDisallowedCharacters());
		// a change to another class leaves this one as stored
		new WebAuthenticationConfiguration().persist();
		assertEquals(10, manager.getPasswordConfiguration().getMinimumLength());

		// Restores the starting values, including no disallowed characters, so the shared store is
		// left as it was.
		changed.setMinimumLength(6);
		changed.setDisallowedPasswordCharacters("");
		changed.persist();
		assertEquals(6, manager.getPasswordConfiguration().getMinimumLength());
	}

	@Test
	void webConfigurationKeepsTheSequentialCharacterSetting() throws Exception {
		WebAuthenticationConfiguration web = new WebAuthenticationConfiguration();
		web.setAllowSequentialPasswordCharacters(false);
		assertFalse(web.isAllowSequentialPasswordCharacters());
		web.persist();
		assertFalse(AuthenticationConfigurationManager.getInstance().getWebConfiguration().isAllowSequentialPasswordCharacters());
		// Turned back on after the check, so the shared store keeps its earlier setting.
		web.setAllowSequentialPasswordCharacters(true);
		web.persist();
	}
}
