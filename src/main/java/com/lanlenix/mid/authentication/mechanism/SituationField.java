package com.lanlenix.mid.authentication.mechanism;

/**
 * This enum lists the value and name of the fields that are supported by MID to log messages for SMC.
 */
public enum SituationField
{
	/**
	 * Each constant carries the field label used when logging situations for SMC.
	 */
	AUTH_METHOD			("Authentication Method"),
	
	USER_NAME			("User Name"),
	SRC_IP				("Source IP"),
	
	MESSAGE				("Message"),
	
	SESSION_ID			("Session ID"),

	SESSION_TIME		("Session Time"),
	
	SITUATION_ID		("Situation ID"),
	
	RADIUS_ACCOUNTING_TYPE	("RADIUS Accounting Type"),
	BYTES_RCVD				("Bytes received"),
	BYTES_SENT				("Bytes sent"),
	
	RESULT				("Result");
	
	
	private final String _fieldName;
	
	private SituationField(String fieldName)
	{
		this._fieldName=fieldName;
	}//end constructor
	
	
	/**
	 * Returns the label, not the constant's name().
	 */
	public final String getName(){return _fieldName;}
	
	
	/**
	 * Log names for the authentication and accounting situations.
	 */
	public final static String AUTH_LOG			= "SMC-AUTH-SITUATION";
	public final static String ACCOUNTING_LOG	= "SMC-ACCOUNTING-SITUATION";
}//end enum
