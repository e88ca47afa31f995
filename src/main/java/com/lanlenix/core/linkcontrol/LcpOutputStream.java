package com.lanlenix.core.linkcontrol;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;

/**
 *  Underlying stream for packet data when writing a packet to a
 *  BufferedOutputStream.
 *
 * 
 */
public class LcpOutputStream
		extends DataOutputStream {

	/**
	 *  Constructs an output for a connection.
	 *
	 *@param  buffered  The BufferedOutputStream to use for writing.
	 */
	public LcpOutputStream(BufferedOutputStream buffered) {
		// Adds nothing to DataOutputStream except requiring a buffered sink.
		super(buffered);
	}
}
