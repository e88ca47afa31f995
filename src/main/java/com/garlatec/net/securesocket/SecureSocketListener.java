package com.garlatec.net.securesocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;

/**
 * The node's secure listener: TLS connections on which peers send request lines, each answered
 * with one line by the handler set with setHandler.
 */
public final class SecureSocketListener implements Runnable {

	/**
	 * Answers one request line of an authenticated peer.
	 */
	public interface Handler {
		String handle(String request, SSLSession session);
	}

	private static final Logger logger = Logger.getLogger("com.garlatec.net.securesocket");

	/**
	 * Holds all started listeners, so stopAll can close them at shutdown.
	 */
	private static final List<SecureSocketListener> listeners = new ArrayList<SecureSocketListener>();

	/**
	 * Volatile and read once per line, so a handler set later takes effect on open connections at
	 * their next request.
	 */
	private static volatile Handler handler;

	private final ServerSocket serverSocket;
	private Thread thread;

	private SecureSocketListener(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	public static void setHandler(Handler requestHandler) {
		handler = requestHandler;
	}

	public static SecureSocketListener start(int port, SecureServerSocketFactory factory) throws IOException {
		SecureSocketListener listener = new SecureSocketListener(factory.createServerSocket(port));
		synchronized (listeners) {
			listeners.add(listener);
		}
		// A daemon thread, so a listener never keeps the JVM alive.
		listener.thread = new Thread(listener, "SecureSocketListener-" + port);
		listener.thread.setDaemon(true);
		listener.thread.start();
		logger.info("Secure listener on port " + port);
		return listener;
	}

	public static void stopAll() {
		synchronized (listeners) {
			for (SecureSocketListener listener : listeners) {
				listener.close();
			}
			listeners.clear();
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Closes the listener and waits for its thread, whose pending accept holds the port.
	 */
	public void close() {
		try {
			serverSocket.close();
			// Closing makes the pending accept throw, so run leaves its loop. join waits at most 5
			// s for that to happen.
			thread.join(5000);
		} catch (IOException e) {
			// closing anyway
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void run() {
		// A closed socket ends the loop. An accept error on an open socket is logged and accepting
		// goes on.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				// Each connection gets its own daemon thread, so a slow peer does not hold up
				// accept.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve((SSLSocket) socket);
					}
				}, "SecureSocketConnection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					logger.error("Secure listener accept failed.", e);
				}
			}
		}
	}

	private static void serve(SSLSocket socket) {
		try {
			// The explicit handshake drops a peer that fails client authentication before any line
			// is read or handled.
			socket.startHandshake();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			String line;
			while ((line = in.readLine()) != null) {
				Handler current = handler;
				// Every request line gets exactly one reply line. Without a handler, the reply
				// starts with ERR.
				out.println(current != null ? current.handle(line, socket.getSession()) : "ERR no handler");
			}
		} catch (IOException e) {
			// The end of a connection, including a failed handshake, is logged only at debug
			// level.
			logger.debug("Secure connection ended: " + e);
		} finally {
			try {
				// Runs on every path, also when the handler throws a RuntimeException.
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
