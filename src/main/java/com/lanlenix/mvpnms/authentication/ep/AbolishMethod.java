/*
 * Identifies an endpoint security method by the name returned from getMethodName. It also holds
 * the property-key names the method uses, each of which starts with "Abolish".
 */
package com.lanlenix.mvpnms.authentication.ep;

/**
 * Endpoint sikkerhedsmetode.
 * 
 */
public class AbolishMethod extends EpMethod {

	public static String SCAN_FAILURE_REASON = "AbolishScanFailureReason";
	public static String CLIENT_REGISTRY = "AbolishClientRegistry";
	public static String SHOW_SCAN_FAILURE_REASON = "AbolishShowScanFailureReason";
	public static String SERVER_POLICY = "AbolishServerPolicy";
	public static String SERVER_NOT_TRUSTED = "AbolishServerNotTrusted";

	public AbolishMethod() {
	}

	/**
	 * @see com.lanlenix.mvpnms.authentication.ep.EpMethod#getMethodName
	 */
	@Override
	public String getMethodName() {
		return "AbolishMethod";
	}
}
