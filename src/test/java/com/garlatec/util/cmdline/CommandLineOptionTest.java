package com.garlatec.util.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.util.errors.OperationException;

import org.junit.jupiter.api.Test;

class CommandLineOptionTest {

	// The options of ManageAuthenticationUsers.
	private final CommandLineOption file = new CommandLineOption("file", "input/output file");
	/**
	 * operation defaults to E. file uses the two-argument constructor, and validate refuses a
	 * parse without it.
	 */
	private final CommandLineOption operation = new CommandLineOption("operation", "Operation to execute (I: import, E: export)", "E", false);
	private final CommandLine options = new CommandLine(new CommandLineOption[] { CommandLine.COMMON_OPTION, file, operation });

	@Test
	void parsesValuesAndFallsBackToTheDefault() throws Exception {
		final CommandLine parsed = options.parse(new String[] { "-file", "users.ldif" });
		// parse alone accepts a missing required option. Only validate checks for it.
		parsed.validate();
		assertEquals("users.ldif", file.getValue(parsed));
		assertEquals("E", operation.getValue(parsed));
		assertEquals("I", operation.getValue(options.parse(new String[] { "-operation", "I", "-file", "u" })));
		assertTrue(CommandLine.COMMON_OPTION.isSet(options.parse(new String[] { "-help" })));
	}

	@Test
	void refusesMissingRequiredUnknownAndValuelessOptions() throws Exception {
		final CommandLine noFile = options.parse(new String[] { "-operation", "I" });
		assertThrows(OperationException.class, noFile::validate);
		// Unknown options are refused already at parse time.
		assertThrows(OperationException.class, () -> options.parse(new String[] { "-verbose" }));
		// So is an option given without a value.
		assertThrows(OperationException.class, () -> options.parse(new String[] { "-file" }));
	}
}
