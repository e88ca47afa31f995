package com.lanlenix.core.util.encoding.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 (RFC 4648) encoder and decoder. Encoding writes one line without line breaks; decoding
 * skips characters outside the alphabet, such as the line breaks in a PEM body.
 */
public final class Base64Codec {

	private Base64Codec() {
	}

	/**
	 * Returns the base64 text of all bytes of data.
	 */
	public static String encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	/**
	 * Returns the base64 text of length bytes of data, starting at offset.
	 */
	public static String encode(byte[] data, int offset, int length) {
		// The JDK encoder takes whole arrays, so the range is copied out first. A bad offset or
		// length throws from arraycopy, and a negative length throws from the array creation.
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return new String(Base64.getEncoder().encode(part), StandardCharsets.US_ASCII);
	}

	/**
	 * Returns the bytes of the base64 text. Throws IllegalArgumentException on malformed input.
	 */
	public static byte[] decode(String text) {
		// The MIME decoder skips characters outside the alphabet, which lets PEM line breaks
		// through. Wrong padding still throws.
		return Base64.getMimeDecoder().decode(text);
	}

	/**
	 * Returns the bytes of length base64 characters of text, starting at offset.
	 */
	public static byte[] decode(char[] text, int offset, int length) {
		return decode(new String(text, offset, length));
	}
}
