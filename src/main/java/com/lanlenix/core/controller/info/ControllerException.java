package com.lanlenix.core.controller.info;

/**
 * A controller could not answer.
 */
public class ControllerException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail a caller gets back.
	 */
	public ControllerException(String message) {
		super(message);
	}
}
