package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.Packet;

/**
 * This exception is designed for an authentication mechanism to pack 
 * an authentication result into an exception.
 */
public class ResultException extends Exception
{
	/**
	 * The reply packet to send back; it may be null when constructed with null.
	 */
	private Packet result=null;

	// Constructors

	public ResultException(Packet result)
	{
		// The packet is stored as given.
		this.result=result;
	}

	// Accessor Methods

	public Packet getResult()
	{
		return result;
	}

}
