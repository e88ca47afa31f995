package com.garlatec.util.format;

/**
 * Writes bytes as hexadecimal text for logs.
 */
public final class ByteFormatter {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private ByteFormatter() {
	}

	/**
	 * Appends length bytes from offset as two hex digits each, separated by separator unless it
	 * is (char) 0.
	 */
	public static void appendBytes(final byte[] data, final int offset, final int length, final char separator, final StringBuilder sb) {
		for (int i = offset; i < offset + length; i++) {
			// Example: {0x0A, 0xFF} with ':' gives "0A:FF"; with (char) 0 it gives "0AFF".
			if (i > offset && separator != (char) 0) {
				sb.append(separator);
			}
			// The mask drops sign extension: byte 0xFF shifted right gives -1, masked to 15, so
			// "FF".
			sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
		}
	}
}
