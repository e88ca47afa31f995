package com.lanlenix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class MessageBundleTest {

	/**
	 * The texts asserted below come from the launcher bundle.
	 */
	private final MessageBundle launcher = MessageBundle.getBundle("com.lanlenix.core.launcher");

	@Test
	void missingKeyGivesKeyInBrackets() {
		// ServerBase falls back to the base bundle when a text starts with "[".
		assertEquals("[no.such.key]", launcher.getText("no.such.key"));
		assertEquals("[no.such.key]", launcher.getTextWithArgument("no.such.key", "x"));
		// getString keeps ResourceBundle's rule (ChartType relies on it failing loudly)
		assertThrows(MissingResourceException.class, () -> launcher.getString("no.such.key"));
		// A bundle that does not exist still yields the key in brackets instead of an exception.
		assertEquals("[error.noAction]", MessageBundle.getBundle("com.lanlenix.no.such.bundle").getText("error.noAction"));
	}

	@Test
	void argumentsFillPlaceholders() {
		assertEquals("Server X started.", launcher.getTextWithArgument("server.started", "Server X"));
		// The four arguments fill the productVersion placeholders in the order given.
		assertEquals("P 1.0 (build 7, today)",
				launcher.getTextWithArguments("productVersion", new String[] { "P", "1.0", "7", "today" }));
	}
}
