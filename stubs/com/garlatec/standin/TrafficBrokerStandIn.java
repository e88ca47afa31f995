package com.garlatec.standin;

import java.io.IOException;

/**
 * STAND-IN, not product code: the traffic broker that collects a node's traffic records (setting TRAFFIC_BROKER_ADDRESS); it accepts HELLO and TRAFFIC lines.
 * Run: java com.garlatec.standin.TrafficBrokerStandIn [port].
 */
public final class TrafficBrokerStandIn extends LineServer {

	public TrafficBrokerStandIn(int port) throws IOException {
		super(port);
	}

	protected String answer(String line) {
		return line.equals("HELLO") || line.startsWith("TRAFFIC ") ? "OK" : "ERR unknown request";
	}

	public static void main(String[] args) throws Exception {
		runForever(new TrafficBrokerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
