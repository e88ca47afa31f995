package com.lanlenix.core.util.lang;

/**
 * Argument checks that fail fast before a method uses its arguments.
 */
public final class Preconditions {

	private Preconditions() {
	}

	/**
	 * Returns reference, or throws NullPointerException when it is null.
	 */
	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	/**
	 * Returns reference, or throws NullPointerException with message when it is null.
	 */
	public static <T> T checkNotNull(T reference, String message) {
		if (reference == null) {
			throw new NullPointerException(message);
		}
		return reference;
	}

	/**
	 * Throws IllegalArgumentException with message when value is null or an empty string.
	 */
	public static void check(Object value, String message) {
		// Only CharSequence values are checked for emptiness. An empty collection, array or
		// whitespace-only string passes.
		if (value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Throws NullPointerException when the array or one of its elements is null.
	 */
	public static void checkElementsNotNull(Object... elements) {
		// This throws only when the varargs array itself is null, as in
		// checkElementsNotNull((Object[]) null). A single null argument arrives as a one-element
		// array and is reported as element 0.
		checkNotNull(elements, "array is null");
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == null) {
				throw new NullPointerException("element " + i + " is null");
			}
		}
	}
}
