package com.garlatec.util.pool;

import com.garlatec.alerter.trafficbroker.message.PacketSender;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The node's pool of traffic broker senders. acquire hands out an idle sender, makes a new one
 * while fewer than max are out, else waits for one to be released.
 */
public final class ConnectionPool {

	private static final ConnectionPool instance = new ConnectionPool();

	private final Deque<PacketSender> idle = new ArrayDeque<PacketSender>();
	private int out;

	private ConnectionPool() {
	}

	public static ConnectionPool getInstance() {
		return instance;
	}

	/**
	 * @param max     how many senders may be out at once
	 * @param timeout how long to wait (ms) for a free sender
	 * @param fail    whether to fail at once instead of waiting when all are out
	 * @param channel the log channel the sender is for
	 */
	public synchronized Object acquire(final int max, final int timeout, final boolean fail, final int channel)
			throws IOException, InterruptedException {
		final long end = System.currentTimeMillis() + timeout;
		// A loop, not one wait: a waiter woken by notifyAll may find the sender already taken, so
		// the limit is checked again.
		while (idle.isEmpty() && out >= max) {
			final long left = end - System.currentTimeMillis();
			// With fail set, or a timeout of 0, a full pool throws at once.
			if (fail || left <= 0) {
				throw new IOException("No free connection for channel " + channel);
			}
			wait(left);
		}
		out++;
		// out counts only senders handed out; idle ones are reused newest first.
		return idle.isEmpty() ? new PacketSender(this) : idle.pop();
	}

	public synchronized void release(final PacketSender sender) {
		out--;
		idle.push(sender);
		notifyAll();
	}
}
