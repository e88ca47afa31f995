/*
 * Checked exception whose public static error code is shared by all instances and starts at zero.
 */
package com.lanlenix.core.error;

public class StoreException extends Exception {
	private static final long serialVersionUID = 2334216483173351205L;
	public static int errorCode = 0; 
}
