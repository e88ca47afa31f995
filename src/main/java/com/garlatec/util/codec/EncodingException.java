package com.garlatec.util.codec;

/**
 * A value does not fit the encoding.
 */
public class EncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked; TlvBuffer throws it before anything of the offending field is written.
	 */
	public EncodingException(final String message) {
		super(message);
	}
}
