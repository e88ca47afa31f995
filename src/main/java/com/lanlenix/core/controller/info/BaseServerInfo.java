package com.lanlenix.core.controller.info;

import java.util.Date;

/**
 * The server's clock and version as reported to clients.
 */
public class BaseServerInfo {
	private final Date serverTime;
	private final String version;

	public BaseServerInfo(Date serverTime, String version) {
		this.serverTime = serverTime;
		this.version = version;
	}

	/**
	 * The copy holds the same Date object as the original, not a new one.
	 */
	public BaseServerInfo(BaseServerInfo info) {
		this(info.getServerTime(), info.getVersion());
	}

	public Date getServerTime() {
		return serverTime;
	}

	public String getVersion() {
		return version;
	}
}
