package com.garlatec.util.message;

/**
 * A text shown to the user: an error code's description or a plain text.
 */
public interface Message {

	/**
	 * The text to show.
	 */
	String getText();
}
