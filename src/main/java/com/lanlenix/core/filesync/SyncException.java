/*
 * A checked exception carrying only a message, used for any failed sync step.
 */
package com.lanlenix.core.filesync;

public class SyncException extends Exception {
	public SyncException(String msg) {
		super(msg);
	}
}
