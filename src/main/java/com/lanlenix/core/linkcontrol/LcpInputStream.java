package com.lanlenix.core.linkcontrol;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

/**
 *  Underlying stream for packet data when reading a packet from a BufferedInputStream.
 *
 *
 */
public class LcpInputStream
		extends DataInputStream {

	/**
	 *  Constructs an input for a connection.
	 *
	 *@param  buffered  The BufferedInputStream to gather data.
	 */
	public LcpInputStream(BufferedInputStream buffered) {
		// Adds nothing to DataInputStream except requiring a buffered source.
		super(buffered);
	}
}
