package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.ChannelThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The thread of one link to a neighbour node.
 *
 * A client link (built with the peer id) dials the peer's host and port and dials again after the
 * link is lost; a server link (built with an accepted socket) ends when its socket does. After the
 * hello handshake (HelloStateMachine: both sides send a hello request carrying their node id in
 * option 20, then a hello reply) a Receiver reads the socket and the link exchanges packets with
 * the LinkController: 7 link up (payload NodeInfo), 3 incoming packet, 8 link down, 5 terminated;
 * the controller sends 4 for packets to write. Heartbeats (0x0499) go out every heartbeat interval
 * of the InterNodeSettings; a link silent for the missing-heartbeat limit is dropped.
 */
public class Entry extends ChannelThread {

	private static CoreLogger logger = new CoreLogger();

	/* events of the link thread */
	private static final int EV_IN_PACKET = 3;
	private static final int EV_OUT_PACKET = 4;
	private static final int EV_RECEIVER_ENDED = 5;
	private static final int EV_TERMINATE = 6;
	private static final int EV_TICK = 11;

	private static final int[] EVENTS = { EV_TERMINATE, EV_RECEIVER_ENDED, EV_IN_PACKET, EV_OUT_PACKET, EV_TICK };

	/** Time between two dial attempts of a client link, ms. */
	private static final long REDIAL_DELAY = 2000L;

	private final int myNodeId;
	private final LinkController controller;
	private final InterNodeSettings settings;
	private final boolean client;

	/**
	 * Set by the link thread after the hello and read by other threads. For a server link it is 0
	 * until the hello names the peer.
	 */
	private volatile int peerNodeId;
	private volatile int status = HelloStateMachine.STATE_SEND_HELLO_REQUEST;
	private volatile boolean terminated = false;

	private Socket socket;
	private LcpOutputStream output;
	private Receiver receiver;
	private Thread ticker;
	private int silentTicks = 0;

	/**
	 * A server link over an accepted socket.
	 */
	public Entry(int myNodeId, LinkController controller, Socket socket, InterNodeSettings settings) {
		this.myNodeId = myNodeId;
		this.controller = controller;
		this.settings = settings;
		this.socket = socket;
		this.client = false;
		// 0 means unknown; the hello then accepts any id except 0 and this node's own.
		this.peerNodeId = 0;
		setName("lcp-link-in");
		setDaemon(true);
		start();
	}

	/**
	 * A client link that dials the node peerNodeId.
	 */
	public Entry(int myNodeId, LinkController controller, int peerNodeId, InterNodeSettings settings) {
		this.myNodeId = myNodeId;
		this.controller = controller;
		this.settings = settings;
		this.client = true;
		this.peerNodeId = peerNodeId;
		setName("lcp-link-" + peerNodeId);
		setDaemon(true);
		start();
	}

	public int getPeerNodeId() {
		return peerNodeId;
	}

	/**
	 * The handshake state; HelloStateMachine.STATE_DONE while the link is up.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Asks the link to close; the controller then gets the terminated event.
	 */
	public void terminate() {
		terminated = true;
		new Channel2().sendTo(this, EV_TERMINATE);
		Socket s = socket;
		// Once the link is up, EV_TERMINATE closes it by sending an end packet instead.
		if (s != null && status != HelloStateMachine.STATE_DONE) {
			// a blocked connect or handshake read is released by closing the socket
			closeQuietly(s);
		}
	}

	@Override
	public void run() {
		// The ticker runs for the thread's whole life but sends ticks only while the link is up.
		startTicker();
		do {
			// Server links never dial; they use the accepted socket once and then end.
			if (client && !connect()) {
				pause();
				// continue goes to the loop condition, so a terminated client stops dialing.
				continue;
			}
			if (handshake()) {
				serve();
			} else {
				closeLink();
			}
			// Redials come at most every REDIAL_DELAY ms.
			if (client && !terminated) {
				pause();
			}
		} while (client && !terminated);
		// Set before the terminated event, so the controller already sees the final state.
		status = HelloStateMachine.STATE_TERMINATE;
		if (ticker != null) {
			ticker.interrupt();
		}
		clearQueue();
		// Event 5 is sent exactly once, as the thread ends.
		send(controller, 5, null);
	}

	private boolean connect() {
		try {
			Node peer = NodeManager.getInstance().getNode(peerNodeId);
			if (peer == null) {
				logger.messageSink.warning("link to node {0}: node not found", Integer.valueOf(peerNodeId));
				return false;
			}
			Socket s = new Socket();
			// Stored before connecting, so terminate can close it and release a blocked connect.
			socket = s;
			s.connect(new InetSocketAddress(peer.getHost(), peer.getPort()), timeout());
			s.setTcpNoDelay(true);
			// A terminate that arrives during the connect counts as a failed dial.
			return !terminated;
		} catch (Exception e) {
			logger.messageSink.debug("link to node {0}: connect failed: {1}",
					new Object[] { Integer.valueOf(peerNodeId), e.getMessage() });
			closeLink();
			return false;
		}
	}

	/**
	 * Runs the hello exchange on the bare socket, before the Receiver takes the input over.
	 */
	private boolean handshake() {
		Socket s = socket;
		int state = HelloStateMachine.STATE_SEND_HELLO_REQUEST;
		try {
			// Reads get the same limit, so a silent peer cannot hold up the hello indefinitely.
			s.setSoTimeout(timeout());
			output = new LcpOutputStream(new BufferedOutputStream(s.getOutputStream()));
			// a one-byte buffer never reads past the hello, so the Receiver gets every later byte
			LcpInputStream input = new LcpInputStream(new BufferedInputStream(s.getInputStream(), 1));
			int peer = 0;
			while (state != HelloStateMachine.STATE_DONE && state != HelloStateMachine.STATE_TERMINATE) {
				// Publishes progress for getStatus and terminate.
				status = state;
				switch (state) {
				case HelloStateMachine.STATE_SEND_HELLO_REQUEST:
					writePacket(hello(Packet.HELLO_REQUEST));
					state = HelloStateMachine.nextState(state, Packet.HELLO_REQUEST);
					break;
				case HelloStateMachine.STATE_SEND_HELLO_REPLY:
					writePacket(hello(Packet.HELLO_REPLY));
					state = HelloStateMachine.nextState(state, Packet.HELLO_REPLY);
					break;
				case HelloStateMachine.STATE_RECEIVE_HELLO_REQUEST:
				case HelloStateMachine.STATE_RECEIVE_HELLO_REPLY: {
					Packet p = new Packet(input);
					LcpOption idOption = p.getAttribute(20);
					if (idOption != null) {
						// A hello without option 20 leaves peer at 0, which fails the check below.
						peer = idOption.getIntValue();
					}
					state = HelloStateMachine.nextState(state, p.type);
					break;
				}
				case HelloStateMachine.STATE_ANALYZE_HELLO_REPLY: {
					// Refuses an unnamed peer, a link to this node itself, and, for a client, any
					// peer other than the one dialed.
					boolean accepted = peer != 0 && peer != myNodeId && (!client || peer == peerNodeId);
					state = HelloStateMachine.nextState(state,
							accepted ? HelloStateMachine.EVENT_REPLY_ACCEPTED : Packet.CONTROL_END);
					break;
				}
				default:
					state = HelloStateMachine.STATE_TERMINATE;
				}
				// Checked after every step, so terminate stops the hello between packets.
				if (terminated) {
					state = HelloStateMachine.STATE_TERMINATE;
				}
			}
			status = state;
			if (state != HelloStateMachine.STATE_DONE) {
				logger.messageSink.warning("link hello failed with peer {0}", Integer.valueOf(peer));
				return false;
			}
			// Once the link is up, reads have no time limit; a silent peer is caught by the
			// heartbeat count.
			s.setSoTimeout(0);
			// A server link learns its peer's id here.
			peerNodeId = peer;
			return true;
		} catch (IOException e) {
			logger.messageSink.debug("link hello failed in {0}: {1}",
					new Object[] { HelloStateMachine.stateName(state), e.getMessage() });
			status = HelloStateMachine.STATE_TERMINATE;
			return false;
		}
	}

	private Packet hello(int type) {
		Packet p = new Packet(type);
		p.appendAttribute(new LcpOption(20, myNodeId));
		return p;
	}

	/**
	 * The link is up: packets flow until the socket ends, heartbeats stop or terminate is asked.
	 */
	private void serve() {
		// Created only after the hello, so the Receiver never reads handshake bytes.
		receiver = new Receiver(this, socket);
		silentTicks = 0;
		// Event 7 goes out before any event 3 or 8 for this connection.
		send(controller, 7, new NodeInfo(socket.getInetAddress().getHostAddress(), peerNodeId));
		logger.messageSink.info("link up with node {0}", Integer.valueOf(peerNodeId));
		boolean up = true;
		while (up) {
			switch (receiveAny(EVENTS)) {
			case EV_TERMINATE:
				writeQuietly(new Packet(Packet.CONTROL_END));
				up = false;
				break;
			case EV_RECEIVER_ENDED:
				// Only the current receiver's end counts; one left over from an earlier connection
				// is ignored.
				if (getSender() == receiver) {
					logger.messageSink.info("link with node {0} lost: {1}",
							new Object[] { Integer.valueOf(peerNodeId), getPayload() });
					up = false;
				}
				break;
			case EV_IN_PACKET: {
				// Any incoming packet proves the peer is alive, not only a heartbeat.
				silentTicks = 0;
				Packet p = (Packet) getPayload();
				// Heartbeats and end packets are handled here and never reach the controller.
				if (p.type == Packet.CONTROL_HEARTBEAT) {
					break;
				}
				if (p.type == Packet.CONTROL_END) {
					up = false;
					break;
				}
				send(controller, 3, p);
				break;
			}
			case EV_OUT_PACKET:
				if (!writeQuietly((Packet) getPayload())) {
					up = false;
				}
				break;
			case EV_TICK:
				silentTicks++;
				// E.g. with a limit of 3 and an interval of 10 s, the link drops on the fourth
				// silent tick, after about 40 s.
				if (silentTicks > settings.getMissingHeartbeatLimit()) {
					logger.messageSink.warning("link with node {0}: no heartbeat, dropping it", Integer.valueOf(peerNodeId));
					up = false;
				} else if (!writeQuietly(new Packet(Packet.CONTROL_HEARTBEAT))) {
					up = false;
				}
				break;
			}
		}
		// Set first, so the ticker stops sending ticks.
		status = HelloStateMachine.STATE_TERMINATE;
		receiver.shutdown();
		closeLink();
		// Event 8 is sent only after the socket is closed.
		send(controller, 8, null);
	}

	private void startTicker() {
		final Entry link = this;
		ticker = new Thread("lcp-heartbeat") {
			@Override
			public void run() {
				Channel2 channel = new Channel2();
				while (!terminated) {
					try {
						// An interval below 1 s is raised to 1 s.
						Thread.sleep(Math.max(1, settings.getHeartbeatInterval()) * 1000L);
					} catch (InterruptedException e) {
						// run interrupts the ticker when the link thread ends.
						return;
					}
					if (status == HelloStateMachine.STATE_DONE) {
						channel.sendTo(link, EV_TICK);
					}
				}
			}
		};
		ticker.setDaemon(true);
		ticker.start();
	}

	private void writePacket(Packet p) throws IOException {
		p.writeTo(output);
	}

	private boolean writeQuietly(Packet p) {
		try {
			writePacket(p);
			return true;
		} catch (IOException | RuntimeException e) {
			logger.messageSink.debug("link with node {0}: write failed: {1}",
					new Object[] { Integer.valueOf(peerNodeId), e.getMessage() });
			return false;
		}
	}

	private int timeout() {
		// Three heartbeat intervals, e.g. 10 s gives 30000 ms; an interval of 0 gives 3000 ms.
		return Math.max(1, settings.getHeartbeatInterval()) * 1000 * 3;
	}

	private void pause() {
		try {
			// An interrupt only cuts the wait short, and the next dial comes sooner.
			Thread.sleep(REDIAL_DELAY);
		} catch (InterruptedException e) {
			// dial again
		}
	}

	private void closeLink() {
		Socket s = socket;
		// The fields are cleared before closing, so a later terminate finds no socket to close.
		socket = null;
		output = null;
		closeQuietly(s);
	}

	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public String toString() {
		return "link(" + myNodeId + "->" + peerNodeId + ")";
	}
}
