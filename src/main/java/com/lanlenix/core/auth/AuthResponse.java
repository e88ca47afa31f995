package com.lanlenix.core.auth;

/**
 * Response for an authentication request.
 *
 */
public class AuthResponse {
	/**
	 * Reply code for successful authentication.
	 */
	public static final int ACCEPT = 1;
	
	/**
	 * Reply code for authentication failures.
	 */
	public static final int REJECT = 2;
	
	/**
	 * Reply code for authentication challenges.
	 */
	public static final int CHALLENGE = 3;

	/**
	 * Starts as REJECT, so a response whose code is never set denies access.
	 */
	private int code = REJECT;
	private String message = null;
	/**
	 * Stays null until a handler builds the reply packet for this response.
	 */
	private Packet packet = null;

	/**
	 * Get the code in this response.
	 */
	public int getCode() { return code; }

	/**
	 * Set the code of this response.
	 *
	 * @param code ACCEPT, REJECT or CHALLENGE.
	 */
	public void setCode(int code) { this.code = code; }

	/**
	 * Get the reply message of this response.
	 */
	public String getMessage() { return message; }

	/**
	 * Set the reply message of this response.
	 */
	public void setMessage(String message) { this.message = message; }

	/**
	 * Get the packet associated with this authentication response.
	 */
	public Packet getPacket() { return packet; }

	/**
	 * Set the packet associated with this authentication response.
	 */
	public void setPacket(Packet packet) { this.packet = packet; }
}
