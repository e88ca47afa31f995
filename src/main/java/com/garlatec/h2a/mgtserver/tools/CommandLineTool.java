package com.garlatec.h2a.mgtserver.tools;

import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.cancel.CanceledException;
import com.garlatec.util.cmdline.CommandLine;
import com.garlatec.util.errors.OperationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Base of the command-line tools: keeps the arguments and the options the tool accepts; a
 * subclass parses them in execute() through getArguments() and validateArguments().
 */
public abstract class CommandLineTool {

	private final String[] args;
	private final CommandLine options;

	protected CommandLineTool(final String[] args, final CommandLine options) throws Exception {
		// Copied so that later changes to the caller's array do not reach parse().
		this.args = args.clone();
		this.options = options;
	}

	/**
	 * The tool's work; any exception makes the run fail.
	 */
	public abstract void execute() throws Exception;

	/**
	 * @return the command line with the values the arguments give
	 * @throws OperationException when the arguments do not match the options
	 */
	protected final CommandLine getArguments() throws OperationException {
		return options.parse(args);
	}

	/**
	 * With -help, prints the usage and cancels the run; otherwise checks that every required
	 * option has a value.
	 */
	protected final void validateArguments(final CommandLine parsed) throws OperationException {
		// Checked before validate(), so -help prints the usage even when required options are
		// missing.
		if (CommandLine.COMMON_OPTION.isSet(parsed)) {
			ConsoleStreams.out.println("Options:");
			ConsoleStreams.out.print(parsed.getUsage());
			throw new CanceledException("Help requested.");
		}
		parsed.validate();
	}

	/**
	 * Builds the tool through its (String[]) constructor, runs it and exits: 0 on success (or
	 * when canceled), 1 after printing the error to the console.
	 */
	public static void launch(final Class<? extends CommandLineTool> toolClass, final String[] args) {
		int exitCode = 0;
		try {
			final Constructor<? extends CommandLineTool> constructor = toolClass.getConstructor(String[].class);
			// The cast passes the array as the single constructor argument instead of spreading it
			// as varargs.
			constructor.newInstance((Object) args).execute();
		} catch (CanceledException e) {
			ConsoleStreams.out.println(e.getMessage());
		} catch (Throwable e) {
			// Only constructor failures come wrapped in InvocationTargetException, so a
			// CanceledException thrown there also exits with 1.
			final Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			ConsoleStreams.err.println("Error: " + cause.getMessage());
			exitCode = 1;
		}
		System.exit(exitCode);
	}
}
