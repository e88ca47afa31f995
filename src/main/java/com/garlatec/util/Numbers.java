package com.garlatec.util;

/**
 * Boxing of numbers through the shared cache of Integer.
 */
public final class Numbers {

	private Numbers() {
	}

	public static Integer valueOf(final int value) {
		return Integer.valueOf(value);
	}

	/**
	 * Boxes a stored id; ids fit an int.
	 */
	public static Integer toInteger(final long value) {
		// The cast keeps the low 32 bits, so only values within int range come back unchanged.
		return Integer.valueOf((int) value);
	}
}
