/*
 * Identifies the assess endpoint security method through getMethodName. It also holds the
 * property-key names that method uses.
 */
package com.lanlenix.mvpnms.authentication.ep;

/**
 * Endpoint sikkerhedsmetode.
 * 
 */
public class AssessMethod extends EpMethod {

	public static String SCAN_FAILURE_REASON = "ScanFailureReason";
    public static String CLIENT_REGISTRY = "ClientRegistry";
    public static String SHOW_SCAN_FAILURE_REASON = "ShowScanFailureReason";
    public static String SERVER_POLICY = "ServerPolicy";
    public static String CLIENT_REGISTRY_TIME_STAMP = "ClientRegistryTimeStamp";
	/**
	 * This key and SERVER_NOT_TRUSTED in AbolishMethod carry a method prefix, but the other keys
	 * here have none.
	 */
	public static String SERVER_NOT_TRUSTED = "AssessServerNotTrusted";
	public static String REAL_TIME_LOG_OFF = "RealTimeLogOff";

	public AssessMethod() {
	}

	/**
	 * @see com.lanlenix.mvpnms.authentication.ep.EpMethod#getMethodName
	 */
	@Override
	public String getMethodName() {
		return "AssessMethod";
	}
}
