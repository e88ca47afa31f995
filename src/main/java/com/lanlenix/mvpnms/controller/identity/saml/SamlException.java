/*
 * Checked exception with a message and an integer code; the code stays DEFAULT_ERROR_CODE unless
 * the two-argument constructor is used.
 */
package com.lanlenix.mvpnms.controller.identity.saml;

public class SamlException extends Exception
{
	private int errorCode;

	public static final int DEFAULT_ERROR_CODE = 0;

	public SamlException()
	{
	}

	public SamlException(int code, String message)
	{
		super(message);
		errorCode = code;
	}

	public SamlException(String message)
	{
		super(message);
	}
}
