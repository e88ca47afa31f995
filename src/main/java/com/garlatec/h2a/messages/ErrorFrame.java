package com.garlatec.h2a.messages;

import java.io.Serializable;

/**
 * A failure reported to the management server: its diagnostic text.
 */
public final class ErrorFrame implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String diagnostic;

	public ErrorFrame(final String diagnostic) {
		this.diagnostic = diagnostic;
	}

	public String getDiagnostic() {
		return diagnostic;
	}

	@Override
	public String toString() {
		// The bare diagnostic text, null when the frame was built with null.
		return diagnostic;
	}
}
