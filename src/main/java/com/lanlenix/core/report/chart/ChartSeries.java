/*
 * Holds one chart series as a type code and an untyped Vector of values, both fixed at
 * construction and neither checked. The type codes 0 to 13 double as positions in NAMES, so
 * NAMES[type] gives a code's upper-case name.
 */
package com.lanlenix.core.report.chart;

import java.util.Vector;

/**
 * Pairs a series type (one of the constants below) with its values.
 */
public class ChartSeries {
	
	public static final int ACCESS_POINT = 0;
	public static final int ADMINISTRATION_SERVICE = 1;
	public static final int POLICY_SERVICE = 2;
	public static final int DEVICE = 3;
	public static final int RESOURCE_HOST = 4;
	public static final int USER_ID = 5;
	public static final int ASSESSMENT_RULE = 6;
	public static final int AUTHENTICATION_METHOD = 7;
	public static final int AUTHENTICATION_SERVICE = 8;
	public static final int CLIENT_IP = 9;
	public static final int TUNNEL_RESOURCE = 10;
	public static final int TUNNEL_PROTOCOL = 11;
	public static final int TUNNEL_IP = 12;
	public static final int TUNNEL_PORT = 13;
	
	/**
	 * The order must match the constants: CLIENT_IP is 9 and NAMES[9] is "CLIENTIP". A code
	 * outside 0 to 13 throws ArrayIndexOutOfBoundsException when used as an index here.
	 */
	public static final String[] NAMES = {
		"ACCESSPOINT",
		"ADMINISTRATIONSERVICE",
		"POLICYSERVICE",
		"DEVICE",
		"RESOURCEHOST",
		"USERID",
		"ASSESSMENTRULE",
		"AUTHENTICATIONMETHOD",
		"AUTHENTICATIONSERVICE",
		"CLIENTIP",
		"TUNNELRESOURCE",
		"TUNNELPROTOCOL",
		"TUNNELIP",
		"TUNNELPORT"
	};
	
	private int type;
	/**
	 * Raw Vector, so elements come back as Object and callers must cast them.
	 */
	private Vector values;
	
	public ChartSeries(int type, Vector values) {
		this.type = type;
		this.values = values;
	}
	
	public int getType() {
		return type;
	}
	
	public Vector getValues() {
		return values;
	}
}
