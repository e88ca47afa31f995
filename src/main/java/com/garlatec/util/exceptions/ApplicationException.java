package com.garlatec.util.exceptions;

import com.garlatec.util.message.Message;

/**
 * A failure of a tool or task, carrying the message shown to the user.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(final String message) {
		super(message);
	}

	public ApplicationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ApplicationException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Same as (message, cause); both argument orders are accepted.
	 */
	public ApplicationException(final Throwable cause, final String message) {
		super(message, cause);
	}

	/**
	 * Only the text of the Message is kept, not the object.
	 */
	public ApplicationException(final Message message) {
		super(message.getText());
	}

	public ApplicationException(final Throwable cause, final Message message) {
		super(message.getText(), cause);
	}
}
