package com.lanlenix.core.util.bytes;

/**
 * Helpers for byte arrays.
 */
public final class ByteArrays {

	private ByteArrays() {
	}

	/**
	 * True when a is null or has no bytes.
	 */
	public static boolean isEmpty(byte[] a) {
		return a == null || a.length == 0;
	}

	/**
	 * Returns a new array holding the bytes of first followed by those of second.
	 */
	public static byte[] concat(byte[] first, byte[] second) {
		// Both arrays must be non-null.
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
