package com.garlatec.standin;

import java.io.IOException;

/**
 * STAND-IN, not product code: the log server that collects a node's logs (setting LOG_SERVER_ADDRESS); it accepts HELLO and LOG lines.
 * Run: java com.garlatec.standin.LogServerStandIn [port].
 */
public final class LogServerStandIn extends LineServer {

	public LogServerStandIn(int port) throws IOException {
		super(port);
	}

	protected String answer(String line) {
		return line.equals("HELLO") || line.startsWith("LOG ") ? "OK" : "ERR unknown request";
	}

	public static void main(String[] args) throws Exception {
		runForever(new LogServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
