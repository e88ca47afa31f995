package com.garlatec.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN, not product code: base of the loopback stand-ins for the servers a node talks to
 * (management server, SMC gateway, log server, traffic broker). It speaks the node's text link
 * (com.garlatec.h2a.util.LineConnection): one request line, one reply line, and keeps every line
 * it receives.
 */
public abstract class LineServer implements Runnable {

	private final ServerSocket serverSocket;
	private final List<String> lines = new ArrayList<String>();
	private final List<Socket> connections = new ArrayList<Socket>();

	/**
	 * Listens on 127.0.0.1:port (0 = any free port).
	 */
	protected LineServer(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The reply to a request line; "ERR ..." refuses it.
	 */
	protected abstract String answer(String line);

	public String getAddress() {
		return "127.0.0.1:" + serverSocket.getLocalPort();
	}

	public synchronized List<String> getLines() {
		return new ArrayList<String>(lines);
	}

	/**
	 * Forgets the lines received so far.
	 */
	public synchronized void forget() {
		lines.clear();
	}

	/**
	 * Waits up to timeout ms for a received line equal to the given one.
	 */
	public synchronized boolean waitFor(String line, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!lines.contains(line)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	public synchronized void close() throws IOException {
		serverSocket.close();
		for (Socket socket : connections) {
			socket.close();
		}
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				synchronized (this) {
					connections.add(socket);
				}
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, getClass().getSimpleName() + "-connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			String line;
			while ((line = in.readLine()) != null) {
				synchronized (this) {
					lines.add(line);
					notifyAll();
				}
				System.out.println(getClass().getSimpleName() + " < " + line);
				out.println(answer(line));
			}
		} catch (IOException e) {
			// connection ended
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/**
	 * Keeps a stand-in started from main running until the process is stopped.
	 */
	protected static void runForever(LineServer server) throws InterruptedException {
		System.out.println(server.getClass().getSimpleName() + " listening on " + server.getAddress());
		Thread.currentThread().join();
	}
}
