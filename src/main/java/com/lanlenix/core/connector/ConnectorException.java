/*
 * Connector failure that keeps its own root cause and folds it into the message, toString and
 * printed stack traces.
 */
package com.lanlenix.core.connector;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ConnectorException extends Exception {

	/**
	 * Set only through setCause, separately from Throwable's built-in cause.
	 */
	protected Throwable cause = null;

	public ConnectorException(String s) {
		super(s);
	}

	public ConnectorException() {
	}

	@Override
	public String getMessage() {
		// Example: message "SMPP IOException" with a SocketException cause "reset" reads "SMPP
		// IOException [java.net.SocketException: reset]".
		String msg = super.getMessage() == null ? "" : super.getMessage();
		if (cause != null)
			msg += " [" + cause.getClass().getName() + ": "
					+ (cause.getMessage() == null ? "" : cause.getMessage())
					+ "]";
		return msg;
	}

	public void setCause(Throwable cause) {
		// Passing the exception itself is ignored, which keeps getMessage and toString from
		// recursing into themselves.
		if (cause != this) {
			this.cause = cause;
		}
	}

	public Throwable getRootCause() {
		return cause;
	}

	@Override
	public void printStackTrace(PrintStream printstream) {
		boolean debug = MessageRequest.counter == 0;
		if (cause != null) {
			String s = super.toString();
			synchronized (printstream) {
				// A period is added only when the text lacks one, then the cause's trace follows.
				// Holding the stream's lock keeps the two writes together.
				printstream.print(s + (s.endsWith(".") ? "" : ".")
						+ "  Root exception is ");
				cause.printStackTrace(printstream);
			}
			if (debug)
				return;
		}
		super.printStackTrace(printstream);
	}

	@Override
	public void printStackTrace(PrintWriter printwriter) {
		boolean debug = MessageRequest.counter == 0;
		if (cause != null) {
			String s = super.toString();
			synchronized (printwriter) {
				printwriter.print(s + (s.endsWith(".") ? "" : ".")
						+ "  Root exception is ");
				cause.printStackTrace(printwriter);
			}
			if (debug)
				return;
		}
		super.printStackTrace(printwriter);
	}

	@Override
	public String toString() {
		int counter = MessageRequest.counter;
		// Throwable.toString goes through the overridden getMessage, so the bracketed cause
		// summary is already present before this suffix.
		String s = super.toString() == null ? "" : super.toString();
		if (cause != null)
			s += " [Root exception is " + cause + "]";
		if (SuperStorageEntity.debugMode) {
			MessageRequest.counter = ++counter;
		}
		return s;
	}
}
