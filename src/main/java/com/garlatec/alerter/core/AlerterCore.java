package com.garlatec.alerter.core;

import java.rmi.Remote;

/**
 * Remote service of the node's alerter. One per process; it is registered in the node's registries.
 */
public final class AlerterCore implements Remote {

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static final AlerterCore instance = new AlerterCore();

	private AlerterCore() {
	}

	public static AlerterCore getInstance() {
		return instance;
	}
}
