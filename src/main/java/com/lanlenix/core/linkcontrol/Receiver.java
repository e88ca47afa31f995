/*
 * Runs a thread that reads packets from a socket and forwards each one to an output endpoint,
 * throttled by a token bucket. The constructor queues a state-0 message to itself and starts the
 * thread. run consumes that message, opens the input stream, then loops reading packets until an
 * IOException or a state-6 message from shutdown ends the loop. On exit it closes the stream and
 * the socket, then sends code 5 with the reason to the output.
 */
package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.core.sync.Endpoint;
import com.lanlenix.core.sync.EmptyQueueException;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

public class Receiver extends ChannelThread {

	private boolean terminated;
	private Socket socket;
	private Endpoint output;

	private static CoreLogger logger;

	private static final int[] STATES;

	private static final int[] TERMINATE_STATE;
	private int queueSize;
	private int tokens;
	// in ms
	private long lastRefillTime;
	private PacketChannel input;

	static {
		logger = new CoreLogger();
		STATES = new int[1];
		STATES[0] = 0;
		TERMINATE_STATE = new int[1];
		TERMINATE_STATE[0] = 6;
	}

	public Receiver(Endpoint output, Socket socket) {
		this.socket = null;
		this.output = null;
		terminated = false;
		tokens = 0;
		lastRefillTime = 0;
		// The bound passed to sendWithLimit is a quarter of the configured queue size, so the
		// default of 0 gives 0.
		queueSize = Configuration.getInstance().getInt("com.lanlenix.core.queuesize", 0) / 4;

		this.output = output;
		this.socket = socket;

		// Queues the state-0 message that run consumes first. The input stream is opened only when
		// that selector arrives.
		send(this, 0, null);
		start();
	}

	@Override
	public void run() {
		assert logger.trace((new StringBuilder()).append("starting ").append(this).toString());
		LcpInputStream input = null;
		Object value = "Received termination.";
		int selector = receiveAny(STATES);
		switch (selector) {
		case 0:
			try {
				input = new LcpInputStream(new BufferedInputStream(socket.getInputStream()));
			} catch (IOException exceptionIO) {
				assert logger.trace((new StringBuilder()).append("caught ").append(exceptionIO).append(" creating secure input stream").toString());
				logger.messageSink.error("Receiver.run() error: {0}", exceptionIO.getMessage());
			}
			break;
		default:
			logger.messageSink.error("Receiver.run(): unexpected state, {0}", Integer.valueOf(selector));
			break;
		}
		if (input != null) {
			do {
				if (terminated) {
					break;
				}
				Packet packet = null;
				try {
					packet = new Packet(input);
					// Polls with 100 ms sleeps until the bucket grants a token. Interrupts are
					// ignored, so the wait goes on.
					for (boolean acquired = tryAcquireToken(); !acquired; acquired = tryAcquireToken()) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException exception) {
							// keep waiting for a token
						}
					}
					
				} catch (IOException exceptionIO) {
					assert logger.trace((new StringBuilder()).append("caught ").append(exceptionIO).append(" receiving packet").toString());
					value = exceptionIO;
					terminated = true;
				}
				try {
					// Checks for a pending shutdown message without blocking. When none is queued,
					// EmptyQueueException leaves terminated unchanged.
					tryReceiveAny(TERMINATE_STATE);
					terminated = true;
				} catch (EmptyQueueException e) {
				}
				if (!terminated) {
					// Skipped once terminated, so the null packet left by a failed read is never
					// forwarded.
					sendWithLimit(output, 3, packet, queueSize);
				}
			} while (true);
		}
		closeInput(input);
		send(output, 5, value);
		output = null;
		assert logger.trace((new StringBuilder()).append("ending ").append(this).toString());
	}

	private void closeInput(LcpInputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException exceptionIO) {
				assert logger.trace((new StringBuilder()).append("caught ").append(exceptionIO).append(" closing socket input stream").toString());
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException exceptionIO) {
				assert logger.trace((new StringBuilder()).append("caught ").append(exceptionIO).append(" closing socket").toString());
			}
			socket = null;
		}
	}

	/**
	 * Queues state 6 for this thread. The loop checks for it only after each read returns.
	 */
	public synchronized void shutdown() {
		Channel2 channel = new Channel2();
		channel.sendTo(this, 6);
	}

	/**
	 * Once the bucket is empty, a refill happens only after more than 1000 ms. The refill sets
	 * tokens to whole elapsed seconds times the rate, capped at the bucket size, and spends one at
	 * once. Example with defaults: 2500 ms elapsed gives 2*65000 = 130000, capped to 65000,
	 * leaving 64999. Because lastRefillTime starts at 0, the first refill always reaches the cap.
	 */
	private boolean tryAcquireToken() {
		if (tokens > 0) {
			tokens--;
			return true;
		}
		long currentTimeMillis = System.currentTimeMillis();
		if ((currentTimeMillis - lastRefillTime) > 1000L) {
			tokens = (int) ((currentTimeMillis - lastRefillTime) / 1000L);
			tokens = tokens
					* Configuration.getInstance().getInt("com.lanlenix.core.tokenbucketrate", 65000);
			tokens = Math.min(tokens, Configuration.getInstance().getInt(
					"com.lanlenix.core.tokenbucketsize", 65000));
			lastRefillTime = currentTimeMillis;
			tokens--;

			return true;
		}
		return false;
	}

}
