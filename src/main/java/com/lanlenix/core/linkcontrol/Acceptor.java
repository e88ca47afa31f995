package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.sync.ChannelThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for links from other nodes and hands each accepted socket to the link controller as a
 * new-link event (code 1).
 */
public class Acceptor extends ChannelThread {

	private static CoreLogger logger = new CoreLogger();

	private final LinkController controller;
	private final ServerSocket serverSocket;
	private volatile boolean stopped = false;

	public Acceptor(LinkController controller, String host, int port) {
		this.controller = controller;
		ServerSocket socket = null;
		try {
			socket = new ServerSocket();
			// Lets a restarted server bind the port while old connections are still in TIME_WAIT.
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
			logger.messageSink.info("listening for node links on {0}:{1}", new Object[] { host, Integer.toString(port) });
		} catch (IOException e) {
			logger.messageSink.error("cannot listen on {0}:{1}: {2}", new Object[] { host, Integer.toString(port), e.getMessage() });
			closeQuietly(socket);
			// If binding fails, serverSocket stays null and the thread is never started, so run
			// never sees null.
			socket = null;
		}
		this.serverSocket = socket;
		setName("lcp-acceptor-" + port);
		// Daemon, so this thread does not keep the JVM running.
		setDaemon(true);
		if (serverSocket != null) {
			start();
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				Socket socket = serverSocket.accept();
				// Disables Nagle's algorithm, so small packets are sent at once.
				socket.setTcpNoDelay(true);
				// From here the controller owns the socket.
				send(controller, 1, socket);
			} catch (IOException e) {
				// shutdown closes the server socket, which makes accept throw; that error is
				// expected and not logged.
				if (!stopped) {
					logger.messageSink.warning("accepting a node link failed: {0}", e.getMessage());
				}
			}
		}
	}

	public void shutdown() {
		stopped = true;
		closeQuietly(serverSocket);
	}

	private static void closeQuietly(ServerSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
