package com.garlatec.util.settings;

/**
 * How a node's log records are routed: the log channel they are sent on.
 */
public final class LogSettings {

	private final int channel;

	/**
	 * The channel is fixed when made; there is no setter.
	 */
	public LogSettings(final int channel) {
		this.channel = channel;
	}

	public int getChannel() {
		return channel;
	}
}
