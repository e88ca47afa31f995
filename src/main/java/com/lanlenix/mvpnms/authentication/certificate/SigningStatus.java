package com.lanlenix.mvpnms.authentication.certificate;

/**
 * Outcome of a certificate signing, sent to the user's client in the "status" parameter.
 */
public enum SigningStatus
{
	OK("ok"),
	FAIL("fail"),
	ERROR("error");

	/**
	 * The lower-case value sent in the parameter, apart from the constant's name().
	 */
	private final String name;

	private SigningStatus(String name)
	{
		this.name = name;
	}

	/** The value sent in the status parameter. */
	public String getName()
	{
		return name;
	}
}
