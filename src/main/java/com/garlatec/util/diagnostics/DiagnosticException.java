package com.garlatec.util.diagnostics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Wraps a failure and renders it, with its causes, as a diagnostic text for a remote peer.
 */
public class DiagnosticException extends Exception {

	private static final long serialVersionUID = 1L;

	public DiagnosticException(final Exception cause, final String message) {
		super(message, cause);
	}

	/**
	 * The message followed by the stack trace of the cause.
	 */
	public String getDiagnostic() {
		final StringWriter text = new StringWriter();
		final PrintWriter writer = new PrintWriter(text);
		writer.println(getMessage());
		if (getCause() != null) {
			// printStackTrace also writes the cause's own causes as "Caused by" lines.
			getCause().printStackTrace(writer);
		}
		// Flushed before reading, so all written text is in the StringWriter.
		writer.flush();
		return text.toString();
	}
}
