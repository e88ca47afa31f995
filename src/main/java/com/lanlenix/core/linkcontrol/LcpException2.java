package com.lanlenix.core.linkcontrol;

import java.io.IOException;

/**
 *  Indicates a problem with the LCP layer.
 */
public class LcpException2
		extends IOException {

	/**
	 *  Constructs an exception with a specified message.
	 *
	 *@param  message  The arbitrary message.
	 */
	public LcpException2(String message) {
		// Being an IOException, callers must handle it as a checked exception.
		super(message);
	}

}
