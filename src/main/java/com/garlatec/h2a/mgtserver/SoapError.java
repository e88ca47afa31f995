package com.garlatec.h2a.mgtserver;

import java.rmi.Remote;

/**
 * Remote service the management server reads a node's SOAP errors from. One per process; it is registered in the node's registries.
 */
public final class SoapError implements Remote {

	/**
	 * Created with the class, so getInstance() never returns null and every caller gets the same
	 * object.
	 */
	private static final SoapError instance = new SoapError();

	private SoapError() {
	}

	public static SoapError getInstance() {
		return instance;
	}
}
