package com.garlatec.h2a.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A text link to one of the servers a node talks to (management server, SMC gateway, log server,
 * traffic broker): one request line, one reply line. Replies starting with "ERR" fail the request.
 */
public final class LineConnection {

	private final String address;
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	/**
	 * Connects to host:port and sends the hello line; the server must answer OK.
	 */
	public LineConnection(String address, String hello) throws IOException {
		// The last colon separates host from port, so "host:8080" gives separator 4. A missing
		// colon or an empty host such as ":8080" is rejected.
		int separator = address == null ? -1 : address.lastIndexOf(':');
		if (separator <= 0) {
			throw new IOException("Invalid server address: " + address);
		}
		int port;
		try {
			// A port that is not a number fails here. An out-of-range port fails in
			// InetSocketAddress instead.
			port = Integer.parseInt(address.substring(separator + 1).trim());
		} catch (NumberFormatException e) {
			throw new IOException("Invalid server address: " + address);
		}
		this.address = address;
		socket = new Socket();
		try {
			// Connecting gives up after 5 s. Each later read waits at most 10 s before a
			// SocketTimeoutException.
			socket.connect(new InetSocketAddress(address.substring(0, separator).trim(), port), 5000);
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			request(hello);
		} catch (IOException e) {
			// Any failure, including a refused hello, closes the socket before rethrowing, so no
			// half-open link remains.
			socket.close();
			throw e;
		}
	}

	/**
	 * Synchronized so that concurrent callers never interleave their request and reply lines.
	 */
	public synchronized String request(String line) throws IOException {
		out.println(line);
		// PrintWriter does not throw on write errors. checkError is the only way to see them.
		if (out.checkError()) {
			throw new IOException("Connection to " + address + " lost");
		}
		String reply = in.readLine();
		if (reply == null) {
			throw new IOException("Connection to " + address + " closed");
		}
		if (reply.startsWith("ERR")) {
			throw new IOException(address + " refused \"" + line + "\": " + reply);
		}
		return reply;
	}

	public String getAddress() {
		return address;
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
