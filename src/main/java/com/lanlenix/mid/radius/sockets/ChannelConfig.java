package com.lanlenix.mid.radius.sockets;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mid.authentication.mechanism.WorkerPool;
import com.lanlenix.mid.controller.authentication.AuthenticationMechanismServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Vector;

/**
 * One RADIUS service: a UDP socket on the address and port its stored
 * {@link AuthenticationMechanismServer} names, and a thread that hands every datagram it
 * receives, with the service's mechanism, to the {@link WorkerPool}. configure() opens, moves or
 * closes the socket to match the settings.
 */
public class ChannelConfig
{
	private static CoreLogger log = new CoreLogger();

	/** Status texts shown on the status page. */
	public static final String STATUS_RUNNING = "Running";
	public static final String STATUS_DISABLED = "Disabled";
	public static final String STATUS_NOT_CONFIGURED = "Not configured";
	public static final String STATUS_FAILED = "Failed";

	/** The largest RADIUS packet (RFC 2865 section 3). */
	private static final int MAX_PACKET = 4096;

	private final PasswordMechanism mechanism;
	private DatagramSocket socket = null;
	private Thread receiver = null;
	private String address = null;
	private int port = 0;
	private String status = STATUS_NOT_CONFIGURED;

	public ChannelConfig(PasswordMechanism mechanism)
	{
		this.mechanism = mechanism;
	}

	public PasswordMechanism getMechanism()
	{
		return mechanism;
	}

	/**
	 * Brings the socket in line with the service: none when the service is missing or disabled, a
	 * new one when the address or port changed. A socket that cannot be opened adds a message to
	 * errors and leaves the service failed.
	 */
	public synchronized void configure(AuthenticationMechanismServer service, Vector errors)
	{
		if (service == null || !service.isEnabled())
		{
			close();
			// A disabled service keeps its address and port for the status page. A missing one
			// keeps the previous values.
			status = service == null ? STATUS_NOT_CONFIGURED : STATUS_DISABLED;
			if (service != null)
			{
				address = service.getHost();
				port = service.getPort();
			}
			return;
		}

		String host = service.getHost();
		// An open socket on the same host and port is kept with its thread. With a configured port
		// of 0, port holds the bound one, so this never matches and each call reopens.
		if (socket != null && !socket.isClosed() && port == service.getPort()
			&& (host == null ? address == null : host.equals(address)))
			return;

		close();
		address = host;
		port = service.getPort();
		try
		{
			// A null or empty host binds every local address.
			InetSocketAddress bindAddress = (host == null || host.length() == 0)
				? new InetSocketAddress(port) : new InetSocketAddress(host, port);
			socket = new DatagramSocket(bindAddress);
			// Read back because a configured port of 0 binds to a free port chosen by the system.
			port = socket.getLocalPort();
			status = STATUS_RUNNING;
			receiver = new Thread(new Receiver(socket), "RADIUS " + mechanism.getMechanismName() + " " + host + ":" + port);
			// Daemon, so the receiver does not keep the JVM running.
			receiver.setDaemon(true);
			receiver.start();
			log.messageSink.info("{0} RADIUS service listening on {1}:{2}",
				new Object[] { mechanism.getMechanismName(), host, String.valueOf(port) });
		}
		catch (SocketException e)
		{
			// Address and port keep the values that were attempted.
			socket = null;
			status = STATUS_FAILED;
			String message = "Could not open " + mechanism.getMechanismName() + " RADIUS service on " + host + ":" + port + ": " + e.getMessage();
			log.messageSink.error(message);
			errors.add(message);
		}
	}

	/**
	 * Stops the service; it stays stopped until the next configure().
	 */
	public synchronized void close()
	{
		// Closing the socket makes the receiver's blocked receive fail and its loop end; the
		// thread is not joined.
		if (socket != null)
			socket.close();
		socket = null;
		receiver = null;
		// The failed and not-configured states are kept.
		if (STATUS_RUNNING.equals(status))
			status = STATUS_DISABLED;
	}

	public String getAddress()
	{
		return address;
	}

	/** The configured port, or the bound one once the socket is open. */
	public int getPort()
	{
		return port;
	}

	public String getStatus()
	{
		return status;
	}

	/**
	 * Reads datagrams until its socket is closed.
	 */
	private class Receiver implements Runnable
	{
		/**
		 * Each receiver keeps its own socket, so after a move the old thread ends on its closed
		 * socket rather than reading the new one.
		 */
		private final DatagramSocket own;

		Receiver(DatagramSocket own)
		{
			this.own = own;
		}

		public void run()
		{
			while (!own.isClosed())
			{
				// A new buffer for each datagram, since the packet is handed on to the worker
				// pool.
				DatagramPacket datagram = new DatagramPacket(new byte[MAX_PACKET], MAX_PACKET);
				try
				{
					own.receive(datagram);
				}
				catch (IOException e)
				{
					// Failures after close are the normal way to stop, so they are not logged.
					if (!own.isClosed())
						log.messageSink.error("Receiving on the {0} RADIUS service failed: {1}",
							new Object[] { mechanism.getMechanismName(), e.getMessage() });
					continue;
				}
				WorkerPool.getInstance().dispatch(own, datagram, mechanism);
			}
		}
	}
}
