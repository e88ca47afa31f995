package com.garlatec.util.cancel;

import com.garlatec.util.errors.OperationException;

/**
 * The user canceled the operation.
 */
public class CanceledException extends OperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * An IOException through OperationException, so IOException catch blocks also receive a
	 * cancel.
	 */
	public CanceledException(final String message) {
		super(message);
	}
}
