package com.garlatec.util;

import java.io.PrintStream;

/**
 * The streams the command-line tools write to the user with.
 */
public final class ConsoleStreams {

	private ConsoleStreams() {
	}

	/**
	 * Taken once when the class loads, so a later System.setOut does not change it.
	 */
	public static final PrintStream out = System.out;

	public static final PrintStream err = System.err;
}
