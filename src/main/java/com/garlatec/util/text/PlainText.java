package com.garlatec.util.text;

import com.garlatec.util.message.Message;

import java.io.Serializable;

/**
 * A message given as literal text.
 */
public final class PlainText implements Message, Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;

	public PlainText(final String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// Returns the text itself, so it prints as is in concatenation and logs.
		return text;
	}
}
