package com.garlatec.standin;

import java.io.IOException;

/**
 * STAND-IN, not product code: the SMC gateway a node connects to (setting SMC_GATEWAY_ADDRESS); it accepts HELLO and RELAY lines.
 * Run: java com.garlatec.standin.SmcGatewayStandIn [port].
 */
public final class SmcGatewayStandIn extends LineServer {

	public SmcGatewayStandIn(int port) throws IOException {
		super(port);
	}

	protected String answer(String line) {
		return line.equals("HELLO") || line.startsWith("RELAY ") ? "OK" : "ERR unknown request";
	}

	public static void main(String[] args) throws Exception {
		runForever(new SmcGatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
