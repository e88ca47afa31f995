package com.garlatec.mpf.runtime;

import com.garlatec.h2a.util.RuntimeMode;

/**
 * Runtime settings of the plugin framework.
 */
public final class MpfRuntime {

	private MpfRuntime() {
	}

	/**
	 * Shares its state with RuntimeMode.setCurrent. The last call wins.
	 */
	public static void setMode(RuntimeMode mode) {
		RuntimeMode.setCurrent(mode);
	}

	public static RuntimeMode getMode() {
		return RuntimeMode.getCurrent();
	}
}
