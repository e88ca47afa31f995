package com.garlatec.h2a.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether a server process runs on this machine: a running server keeps its status port open
 * on the loopback address (see ServerStarter).
 */
public final class ServiceStatus {

	/**
	 * Status port of the authentication server.
	 */
	public static final int AUTH_SERVER_STATUS_PORT = 5681;

	private ServiceStatus() {
	}

	public static boolean isAuthServerRunning() {
		return isRunning(AUTH_SERVER_STATUS_PORT);
	}

	public static boolean isRunning(int statusPort) {
		// Probes the loopback address only, so a server on another machine counts as not running.
		return isRunning(InetAddress.getLoopbackAddress().getHostAddress(), statusPort);
	}

	public static boolean isRunning(String host, int port) {
		try (Socket socket = new Socket()) {
			// A refused connection, or none within 2 s, reads as not running.
			socket.connect(new InetSocketAddress(host, port), 2000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
