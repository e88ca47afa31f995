package com.garlatec.standin;

import java.io.IOException;

/**
 * STAND-IN, not product code: the management server a node reports to (setting
 * MGT_SERVER_ADDRESS). It accepts the node's session (HELLO id type host), keeps the node's
 * registry ports (NODE host clientPort serverPort), its status (STATUS s), and answers PING,
 * RESUME and CALL. Run: java com.garlatec.standin.ManagementServerStandIn [port].
 */
public final class ManagementServerStandIn extends LineServer {

	private volatile String status;

	public ManagementServerStandIn(int port) throws IOException {
		super(port);
	}

	/**
	 * The status the node reported last, or null.
	 */
	public String getStatus() {
		return status;
	}

	protected String answer(String line) {
		String[] words = line.split(" ");
		switch (words[0]) {
		case "HELLO":
			return words.length == 4 ? "OK" : "ERR usage: HELLO id type host";
		case "PING":
			return "PONG";
		case "STATUS":
			status = words.length > 1 ? words[1] : null;
			return "OK";
		case "NODE":
		case "RESUME":
		case "CALL":
			return "OK";
		default:
			return "ERR unknown request";
		}
	}

	public static void main(String[] args) throws Exception {
		runForever(new ManagementServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
