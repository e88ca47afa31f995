/*
 * Declares the single log method that accounting sinks implement, plus the shared integer codes
 * and lookup tables that requests carry. Action and result codes are array positions into
 * ACTION_NAMES and RESULT_NAMES, and the string keys join an action name and a result name with a
 * space.
 */
package com.lanlenix.mvpnms.controller.accounting;

/**  Receiver of accounting requests, with the action and result codes
 * and their names.
 */
public interface AccountingServer {

	/**
	 * Each action code equals its position in ACTION_NAMES; a new action needs its name placed at
	 * the matching index.
	 */
	public final static int ACTION_AUTHORIZATION=0;
	public final static int ACTION_AUTHENTICATION=1;
	public final static int ACTION_SSO=2;
	public final static int ACTION_SESSION=3;
	
	public final static String ACTION_NAMES[]={"AUTHORIZATION", 
	                                           "AUTHENTICATION",
	                                           "SSO",
											   "SESSION"};

	/**
	 * Result codes run from 0 to 13 with no gaps, matching the fourteen entries of RESULT_NAMES.
	 */
	public final static int RESULT_ACCESS_GRANTED=0;
	public final static int RESULT_ACCESS_DENIED=1;
	public final static int RESULT_ACCESS_CHALLENGED=2;
	public final static int RESULT_USER_AUTHENTICATED=3;
	public final static int RESULT_USER_NOT_AUTHENTICATED=4;
	public final static int RESULT_USER_CHALLENGED=5;
	public final static int RESULT_NOT_AVAILABLE_AUTH_SERVICE=6;
	public final static int RESULT_SSO_GET_SUCCESS=7;
	public final static int RESULT_SSO_GET_FAILED=8;
	public final static int RESULT_SSO_REMOVE_SUCCESS=9;
	public final static int RESULT_SSO_REMOVE_FAILED=10;
	public final static int RESULT_SSO_UPDATE_SUCCESS=11;
	public final static int RESULT_SSO_UPDATE_FAILED=12;
	public final static int RESULT_SESSION_REMOVE=13;

	/**
	 * Order must match the result codes, since AccountingRequest.toString reads
	 * RESULT_NAMES[result] directly.
	 */
	public final static String RESULT_NAMES[]={"ACCESS_GRANTED", 
	                                           "ACCESS_DENIED",
	                                           "ACCESS_CHALLENGED",
	                                           "USER_AUTHENTICATED",
	                                           "USER_NOT_AUTHENTICATED",
	                                           "USER_CHALLENGED",
	                                           "NOT_AVAILABLE_AUTHENTICATION_SERVICE",
	                                           "SSO_GET_SUCCESS",
	                                           "SSO_GET_FAILED",
	                                           "SSO_REMOVE_SUCCESS",
	                                           "SSO_REMOVE_FAILED",
	                                           "SSO_UPDATE_SUCCESS",
	                                           "SSO_UPDATE_FAILED",
	                                           "SESSION_REMOVE"};

	/**
	 * Each key is an action name, a space and a result name; ACTION_NAMES[2] and RESULT_NAMES[11]
	 * give SSO SSO_UPDATE_SUCCESS.
	 */
	public final static String SSO_UPDATE_SUCCESS_KEY="SSO SSO_UPDATE_SUCCESS";
	public final static String SSO_UPDATE_FAILED_KEY="SSO SSO_UPDATE_FAILED";        
	public final static String SSO_REMOVE_SUCCESS_KEY="SSO SSO_REMOVE_SUCCESS";
	public final static String SSO_REMOVE_FAILED_KEY="SSO SSO_REMOVE_FAILED";
	public final static String SSO_GET_SUCCESS_KEY="SSO SSO_GET_SUCCESS";
	public final static String SSO_GET_FAILED_KEY="SSO SSO_GET_FAILED";
	
	/**
	 * Built the same way from ACTION_NAMES[1] and RESULT_NAMES[6], so the key uses the long result
	 * name rather than the constant's shorter one.
	 */
	public final static String AUTH_NOT_AVAILABLE_KEY="AUTHENTICATION NOT_AVAILABLE_AUTHENTICATION_SERVICE";
	public final static String AUTH_USER_CHALLENGED_KEY="AUTHENTICATION USER_CHALLENGED";
	public final static String AUTH_USER_NOT_AUTHENTICATED_KEY="AUTHENTICATION USER_NOT_AUTHENTICATED";
	public final static String AUTH_USER_AUTHENTICATED_KEY="AUTHENTICATION USER_AUTHENTICATED";
	
	/**
	 * Authorization keys start with ACTION_NAMES[0]; with RESULT_NAMES[1] that gives AUTHORIZATION
	 * ACCESS_DENIED.
	 */
	public final static String AUTHZ_ACCESS_CHALLENGED_KEY="AUTHORIZATION ACCESS_CHALLENGED";
	public final static String AUTHZ_ACCESS_DENIED_KEY="AUTHORIZATION ACCESS_DENIED";	
	public final static String AUTHZ_ACCESS_GRANTED_KEY="AUTHORIZATION ACCESS_GRANTED";
	
	/** Logs an accounting request.
	 */
	public void log(AccountingRequest e);
	
}
