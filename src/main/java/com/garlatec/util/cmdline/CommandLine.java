package com.garlatec.util.cmdline;

import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.errors.OperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options a tool accepts and, once parsed, the values given for them.
 */
public final class CommandLine {

	/**
	 * The switch every tool accepts: -help prints the usage.
	 */
	public static final CommandLineOption COMMON_OPTION = new CommandLineOption("help", "Prints this help", null, false, true);

	private final CommandLineOption[] options;
	private final Map<String, String> values;

	public CommandLine(final CommandLineOption[] options) {
		// Starts with no values, so each option reads its default until parse returns a filled
		// copy.
		this(options, Collections.<String, String>emptyMap());
	}

	private CommandLine(final CommandLineOption[] options, final Map<String, String> values) {
		// Copied, so later changes to the caller's array leave the known options unchanged.
		this.options = options.clone();
		this.values = values;
	}

	/**
	 * Reads "-name value" pairs and "-switch" flags; a later value of an option replaces an
	 * earlier one.
	 *
	 * @return the command line with the values given
	 * @throws OperationException for an unknown option, a missing value or a stray argument
	 */
	public CommandLine parse(final String[] args) throws OperationException {
		// LinkedHashMap keeps the order of first appearance; a repeated option keeps its place but
		// takes the last value.
		final Map<String, String> parsed = new LinkedHashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			final String arg = args[i];
			final CommandLineOption option = arg.startsWith("-") ? find(arg.substring(1)) : null;
			if (option == null) {
				throw new OperationException("Unknown argument: " + arg);
			}
			if (option.isSwitch()) {
				parsed.put(option.getName(), "true");
			} else if (i + 1 < args.length) {
				// The next argument is taken as the value even when it starts with "-", so "-name
				// -x" sets name to "-x".
				parsed.put(option.getName(), args[++i]);
			} else {
				throw new OperationException("Missing value for option -" + option.getName());
			}
		}
		// This instance stays unchanged; the result shares its options.
		return new CommandLine(options, parsed);
	}

	/**
	 * @throws OperationException naming the first required option without a value
	 */
	public void validate() throws OperationException {
		for (CommandLineOption option : options) {
			// getValue falls back to the default, so a required option that has a default always
			// passes.
			if (option.isRequired() && option.getValue(this) == null) {
				throw new OperationException("Missing required option -" + option.getName());
			}
		}
	}

	/**
	 * One line per option: its name, a value placeholder and its description.
	 */
	public String getUsage() {
		final StringBuilder usage = new StringBuilder();
		for (CommandLineOption option : options) {
			usage.append("  -").append(option.getName());
			if (!option.isSwitch()) {
				// Angle brackets mark a required value, square brackets an optional one.
				usage.append(option.isRequired() ? " <value>" : " [value]");
			}
			usage.append("    ").append(option.getDescription()).append(System.lineSeparator());
		}
		return usage.toString();
	}

	String getValue(final String name) {
		return values.get(name);
	}

	private CommandLineOption find(final String name) {
		for (CommandLineOption option : options) {
			if (option.getName().equals(name)) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Asks the question on the console until the user answers y(es) or n(o).
	 *
	 * @return true for yes; false for no or when the input ends
	 */
	public static boolean confirm(final String question) throws IOException {
		while (true) {
			ConsoleStreams.out.print(question + " (y/n) ");
			ConsoleStreams.out.flush();
			// Any other answer, including an empty line, asks again.
			final String answer = console.readLine();
			if (answer == null) {
				return false;
			}
			final String text = answer.trim().toLowerCase();
			if (text.equals("y") || text.equals("yes")) {
				return true;
			}
			if (text.equals("n") || text.equals("no")) {
				return false;
			}
		}
	}

	private static final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
}
