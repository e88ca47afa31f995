package com.lanlenix.core.logging;

import java.security.PrivilegedAction;

/**
 * Flushes the owning handler inside a privileged block and always returns null.
 */
class FlushTask implements PrivilegedAction {
	final RotatingFileHandler owner;

	FlushTask(RotatingFileHandler rfh) {
		owner = rfh;
	}


	/**
	 * Executes the flush operation in a privileged mode.
	 */
	@Override
	public Object run() {
		owner.doFlush();
		return null;
	}
}
