package com.lanlenix.core.util;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Run a process on the command line, putting care into collecting the output and exit code.
 */
public class CommandRunner {

	private int exitCode;
	private String output;
	private String errorOutput;

	/**
	 * Execute a command by dispatching it according to the handling rules for <code>Runtime.exec(String)</code>. This
	 * is not the preferred method of executing commands on platforms with quoting conventions for command-line tokens.
	 * Otherwise, any quoting in the command will be included into the command passed to the shell. Calling this
	 * convenience method with a String representing a command, rather than an array, makes it unnecessary to tokenize
	 * the pass-in string in a separate step.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * runCommand(&quot;javap com.lanlenix.core.util.CommandRunner&quot;);
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @return Standard out and standard error, concatenated
	 * @see java.lang.Runtime#exec(java.lang.String)
	 * @see java.lang.Runtime#exec(String[])
	 */
	public static String runCommand(String command) throws ArchiveException {
		// Any failure is wrapped again with the command text added, so the caller can see what was
		// run.
		CommandRunner executor = new CommandRunner();
		try {
			executor.execute(command);
		} catch (ArchiveException exception) {
			throw new ArchiveException("Error executing command: " + command, exception);
		}
		// The exit code is ignored here. Standard output comes first, then standard error, with no
		// separator.
		return executor.getOutput() + executor.getErrorOutput();
	}

	/**
	 * Execute a command by dispatching it according to the handling rules for <code>Runtime.exec(String [])</code>.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * runCommandArgs(new String[] { &quot;javap&quot;, &quot;-c&quot;, &quot;com.lanlenix.core.util.CommandRunner&quot; });
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @return Standard out and standard error, concatenated
	 * @see java.lang.Runtime#exec(java.lang.String)
	 * @see java.lang.Runtime#exec(String[])
	 */
	public static String runCommandArgs(String[] commands) throws ArchiveException {
		CommandRunner executor = new CommandRunner();
		try {
			executor.executeArgs(commands);
		} catch (ArchiveException exception) {
			throw new ArchiveException("Error executing command: " + joinArgs(commands), exception);
		}
		return executor.getOutput() + executor.getErrorOutput();
	}

	/**
	 * Execute a commmand by dispatching it according to the handling rules for <code>Runtime.exec(String)</code>. The
	 * command's exit code will be compared against an expected <code>exit</code> code. If they match, then this method
	 * will return the output as <code>String</code>. If not, an <code>ArchiveException</code> will be thrown
	 * containing the command in question, its generated output, and the abnormal exit code. This is not the preferred
	 * method of executing commands on platforms with quoting conventions for command-line tokens. Otherwise, any
	 * quoting in the command will be included into the command passed to the shell. Calling this convenience method with
	 * a String representing a command, rather than an array, makes it unnecessary to tokenize the pass-in string in a
	 * separate step.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * runCommandExpectingExit(&quot;javap com.lanlenix.core.util.CommandRunner&quot;, 0);
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @param expectedExit The expected exit code your command should throw upon completion
	 * @return Standard output
	 * @see java.lang.Runtime#exec(java.lang.String)
	 * @see java.lang.Runtime#exec(String[])
	 */
	public static String runCommandExpectingExit(String command, int expectedExit) throws ArchiveException {
		CommandRunner executor = new CommandRunner();
		try {
			executor.execute(command);
		} catch (ArchiveException exception) {
			throw new ArchiveException("Error executing command: " + command, exception);
		}
		// A mismatched exit code is thrown with both streams trimmed. On success only standard
		// output is returned, and standard error is dropped.
		if (executor.getExitCode() != expectedExit) {
			throw new ArchiveException(
					"Command: " + command + "\n" + "exited with abnormal exit code: " + executor.getExitCode() + "\n"
							+ "Output:\n" + executor.getOutput().trim() + "\n" + executor.getErrorOutput().trim());
		}
		return executor.getOutput();
	}

	/**
	 * Execute a commmand by dispatching it according to the handling rules for <code>Runtime.exec(String [])</code>.
	 * The command's exit code will be compared against an expected <code>exit</code> code. If they match, then this
	 * method will return the output as <code>String</code>. If not, an <code>ArchiveException</code> will be thrown
	 * containing the command in question, its generated output, and the abnormal exit code.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * runCommandArgsExpectingExit(new String[] { &quot;javap&quot;, &quot;com.lanlenix.core.util.CommandRunner&quot; }, 0);
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @param expectedExit The expected exit code your command should throw upon completion
	 * @return Standard out
	 * @see java.lang.Runtime#exec(java.lang.String)
	 * @see java.lang.Runtime#exec(String[])
	 */
	public static String runCommandArgsExpectingExit(String[] commands, int expectedExit) throws ArchiveException {
		CommandRunner executor = new CommandRunner();
		try {
			executor.executeArgs(commands);
		} catch (ArchiveException exception) {
			throw new ArchiveException("Error executing command: " + joinArgs(commands), exception);
		}
		if (executor.getExitCode() != expectedExit) {
			throw new ArchiveException(
					"Command: " + joinArgs(commands) + "\n" + "exited with abnormal exit code: " + executor.getExitCode() + "\n"
							+ "Output:\n" + executor.getOutput().trim() + "\n" + executor.getErrorOutput().trim());
		}
		return executor.getOutput();
	}

	/**
	 * Execute a commmand by dispatching it according to the handling rules for <code>Runtime.exec(String)</code>.
	 * 
	 * @return The exit code of the command
	 * @see java.lang.Runtime#exec(java.lang.String)
	 * @see java.lang.Runtime#exec(String[])
	 */
	public int execute(String command) throws ArchiveException {
		try {
			Runtime runtime = Runtime.getRuntime();
			final Process process = runtime.exec(command);
			return collectOutput(process);
		} catch (IOException ioe) {
			throw new ArchiveException("Command could not be executed: " + command, ioe);
		} catch (InterruptedException ie) {
			throw new ArchiveException("Command interrupted while executing: " + command, ie);
		}
	}

	/**
	 * Execute a commmand by dispatching it according to the handling rules for <code>Runtime.exec(String [])</code>.
	 * 
	 * @return The exit code of the command
	 * @see java.lang.Runtime#exec(java.lang.String)
	 * @see java.lang.Runtime#exec(String[])
	 */
	public int executeArgs(String[] commands) throws ArchiveException {
		try {
			Runtime runtime = Runtime.getRuntime();
			final Process process = runtime.exec(commands);
			return collectOutput(process);
		} catch (IOException ioe) {
			throw new ArchiveException("Command could not be executed: " + joinArgs(commands), ioe);
		} catch (InterruptedException ie) {
			throw new ArchiveException("Command interrupted while executing: " + joinArgs(commands), ie);
		}
	}

	/**
	 * Used for messages only; joining with spaces loses the boundaries of arguments that contain
	 * spaces.
	 */
	private static String joinArgs(String[] args) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < args.length; i++) {
			sb.append(args[i]);
			if (i < args.length - 1) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * Both streams are drained on their own threads before waitFor; otherwise a full pipe buffer
	 * could block the child and waitFor would never return.
	 */
	private int collectOutput(final Process process) throws InterruptedException {
		StringWriter err = new StringWriter();
		StringWriter out = new StringWriter();

		Thread et = new ErrorCollector(process, err);
		Thread ot = new OutputCollector(process, out);
		et.start();
		ot.start();

		process.waitFor();
		// Let the collectors finish reading before their output is taken
		et.join();
		// The joins must come before toString, or output still in transit could be lost.
		ot.join();

		this.errorOutput = err.toString();
		this.output = out.toString();

		// Fields are set only after a full run; if execute throws, the getters return values from
		// an earlier run, or null.
		this.exitCode = process.exitValue();

		try {
			err.close();
			out.close();
			process.getInputStream().close();
			process.getOutputStream().close();
			process.getErrorStream().close();
		} catch (IOException ignore) {
		}

		return exitCode;
	}

	public int getExitCode() {
		return exitCode;
	}

	/**
	 * Returns the output from the command to standard out.
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * Returns the output from the command to standard error.
	 */
	public String getErrorOutput() {
		return errorOutput;
	}
}
