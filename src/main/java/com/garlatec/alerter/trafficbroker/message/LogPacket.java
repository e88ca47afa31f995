package com.garlatec.alerter.trafficbroker.message;

import java.util.Base64;

/**
 * A log record for the traffic broker: its TLV data, the destination and source ids, the log
 * channel and the record type.
 */
public final class LogPacket {

	private final byte[] data;
	private final int destination;
	private final int source;
	private final int channel;
	private final int type;

	public LogPacket(final byte[] data, final int destination, final int source, final int channel, final int type) {
		this.data = data;
		this.destination = destination;
		this.source = source;
		this.channel = channel;
		this.type = type;
	}

	/**
	 * The packet as one line: "destination source channel type data" with the data in Base64.
	 */
	public String encode() {
		// Fields are separated by single spaces, and Base64 holds no spaces, so the data is always
		// the last field. For example, 5 7 2 1 with data {1,2,3} gives "5 7 2 1 AQID". Empty data
		// leaves a trailing space.
		return destination + " " + source + " " + channel + " " + type + " " + Base64.getEncoder().encodeToString(data);
	}
}
