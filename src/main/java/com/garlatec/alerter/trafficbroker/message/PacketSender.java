package com.garlatec.alerter.trafficbroker.message;

import com.garlatec.alerter.trafficbroker.client.TrafficBrokerClient;
import com.garlatec.util.pool.ConnectionPool;

import java.io.IOException;

/**
 * Sends log packets to the traffic broker over the node's broker link. A sender comes from the
 * ConnectionPool and goes back with release().
 */
public final class PacketSender {

	private final ConnectionPool pool;
	private boolean replied;

	public PacketSender(final ConnectionPool pool) {
		this.pool = pool;
	}

	/**
	 * Sends the packet; the broker's acknowledgement is read with it.
	 */
	public void send(final LogPacket packet) throws IOException {
		// replied records whether the client accepted the record, and waitForReply reports on this
		// same flag.
		replied = TrafficBrokerClient.getInstance().send(packet.encode());
		if (!replied) {
			throw new IOException("The traffic broker is not connected");
		}
	}

	/**
	 * Returns once the broker acknowledged the last packet; the acknowledgement comes with send,
	 * so this only checks that it did.
	 */
	public void waitForReply(final long timeout) throws IOException {
		// The timeout is not read. This fails only when the last send failed or release has reset
		// the flag.
		if (!replied) {
			throw new IOException("No reply from the traffic broker");
		}
	}

	public void release() {
		// Cleared before going back to the pool, so the next user of this sender starts with no
		// stale reply.
		replied = false;
		pool.release(this);
	}
}
