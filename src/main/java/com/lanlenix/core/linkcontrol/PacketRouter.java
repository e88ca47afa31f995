package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.CacheInvalidator;
import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.pool.WorkerPool;
import com.lanlenix.core.queue.QueueHandle;
import com.lanlenix.core.storageconfiguration.ConfigPublisher;
import com.lanlenix.core.storageconfiguration.RemoteConfigurationReader;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.core.sync.Endpoint;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The node's packet switch. It owns the LinkController (the links to other nodes) and the
 * JobHandler worker pool, and hands out LcpCommands handles.
 *
 * Events: 4 a packet to send (from a handle, a JobHandler or this node), 10 a packet to send to
 * every node, 3 a packet that came in
 * over a link, 1 a link came up (payload the Entry), 5 a link ended (payload the peer id),
 * 6 terminate. A packet sent without a reference gets a fresh one, and its sender waits for the
 * reply under it; incoming reply types (Packet.expectsReply) go to that sender, every other
 * incoming packet is a job for the worker pool. A packet addressed (option 22) to this node is
 * looped back without a link.
 */
public class PacketRouter extends ChannelThread {

	private static CoreLogger logger = new CoreLogger();

	private static final int[] EVENTS = { 6, 1, 5, 3, 4, 10 };

	/** Requests waiting for a reply longer than this are forgotten, ms. */
	private static final long PENDING_LIFETIME = 10 * 60 * 1000L;

	private static PacketRouter instance = null;

	private static NodeEventListener nodeListener = null;

	private final LinkController linkController;
	private final QueueHandle jobQueue;
	private final WorkerPool workers;
	private final Thread heartbeat;

	private final Map<Integer, Pending> pending = new Hashtable<>();
	private final Set<Integer> linkedNodes = new HashSet<>();
	private int nextReference = 1;
	private volatile boolean stopped = false;

	private static final class Pending {
		final Endpoint requester;
		final int destination;
		final long since;

		Pending(Endpoint requester, int destination) {
			this.requester = requester;
			this.destination = destination;
			this.since = System.currentTimeMillis();
		}
	}

	private PacketRouter() {
		setName("packetrouter");
		setDaemon(true);
		Configuration configuration = Configuration.getInstance();
		jobQueue = new QueueHandle();
		jobQueue.start("jobs");
		workers = new WorkerPool(jobQueue);
		// At least one worker, so a zero or negative setting still serves jobs.
		int workerCount = Math.max(1, configuration.getInt("com.lanlenix.core.workers", 4));
		for (int i = 0; i < workerCount; i++) {
			workers.startWorker(new JobHandler());
		}
		start();
		linkController = new LinkController(this);
		heartbeat = startHeartbeat(configuration.getInt("com.lanlenix.core.heartbeat", 30));
	}

	/**
	 * The router, created and started on first use.
	 */
	public static synchronized PacketRouter getInstance() {
		if (instance == null) {
			instance = new PacketRouter();
			// cache invalidations from other nodes arrive as jobs once this is registered
			CacheInvalidator.getInstance();
		}
		return instance;
	}

	/**
	 * A command handle whose requests go through the router.
	 */
	public static LcpCommands createHandle() {
		return new LcpCommands(getInstance());
	}

	/**
	 * Sets the listener of this node's role for node events.
	 */
	public static synchronized void setInstance(NodeEventListener listener) {
		nodeListener = listener;
	}

	/**
	 * Whether the node can be reached: a link to it is up or the routing table knows a way.
	 */
	public boolean hasRef(int nodeId) {
		// linkedNodes is changed by the router thread and read by callers of hasRef, so every use
		// locks it.
		synchronized (linkedNodes) {
			if (linkedNodes.contains(Integer.valueOf(nodeId))) {
				return true;
			}
		}
		return linkController.hasRoute(nodeId);
	}

	/**
	 * Stops the links, the workers and the router.
	 */
	public void shutdown() {
		synchronized (PacketRouter.class) {
			if (instance == this) {
				instance = null;
			}
		}
		stopped = true;
		heartbeat.interrupt();
		// The links are stopped first, waiting at most 5 s, then the workers and the queue; the
		// router thread ends last.
		new Channel2().sendAndReceiveTimeout(linkController, 6, null, 5000L);
		workers.stopWorkers();
		jobQueue.stop();
		new Channel2().sendTo(this, 6);
	}

	@Override
	public void run() {
		boolean done = false;
		while (!done) {
			switch (receiveAny(EVENTS)) {
			case 6:
				done = true;
				break;
			case 1: {
				Entry link = (Entry) getPayload();
				synchronized (linkedNodes) {
					linkedNodes.add(Integer.valueOf(link.getPeerNodeId()));
				}
				publishConfiguration();
				break;
			}
			case 5: {
				Integer nodeId = (Integer) getPayload();
				synchronized (linkedNodes) {
					linkedNodes.remove(nodeId);
				}
				failPending(nodeId.intValue());
				break;
			}
			case 3:
				incoming((Packet) getPayload());
				break;
			case 4:
				outgoing((Packet) getPayload(), getSender());
				break;
			case 10:
				// to every node (LcpCommands.addMapping, clearState)
				send(linkController, 10, getPayload());
				break;
			}
		}
		logger.messageSink.debug("ending " + this);
	}

	private void incoming(Packet packet) {
		if (packet.expectsReply()) {
			// The entry is removed, so a second reply with the same reference is dropped.
			Pending waiting = pending.remove(Integer.valueOf(packet.getReference()));
			if (waiting != null) {
				replyTo(waiting.requester, packet);
			} else {
				logger.messageSink.debug("reply 0x{0} ref {1} has no requester, dropped",
						new Object[] { Integer.toHexString(packet.type), Integer.valueOf(packet.getReference()) });
			}
			return;
		}
		jobQueue.put(packet);
	}

	private void outgoing(Packet packet, Endpoint sender) {
		// A reply to a looped-back request keeps this router as its link id; clearing it and
		// routing it inward hands it to the waiting requester.
		if (packet.getLinkId() == this) {
			// the answer to a request this node sent to itself
			packet.setLinkId(null);
			incoming(packet);
			return;
		}
		LcpOption destination = packet.getAttribute(22);
		int destinationId = destination == null ? -1 : destination.getIntValue();
		// Packets from a JobHandler get no reference and no pending entry here.
		if (packet.getReference() == 0 && !(sender instanceof JobHandler)) {
			int reference = nextReference++;
			// After Integer.MAX_VALUE the counter wraps back to 1, so 0, which means no reference,
			// is never handed out.
			if (nextReference <= 0) {
				nextReference = 1;
			}
			packet.setReference(reference);
			// Requests older than 10 minutes (600,000 ms) are dropped here without any reply to
			// their senders.
			purgePending();
			pending.put(Integer.valueOf(reference), new Pending(sender, destinationId));
		}
		// Without option 22 the id is -1, which never matches the local node.
		if (destinationId > 0 && destinationId == NodeManager.getLocalNodeId()) {
			packet.setLinkId(this);
			incoming(packet);
			return;
		}
		send(linkController, 4, packet);
	}

	/**
	 * Requests to a node whose link ended get a null reply, so their senders stop waiting.
	 */
	private void failPending(int nodeId) {
		for (Iterator<Map.Entry<Integer, Pending>> it = pending.entrySet().iterator(); it.hasNext();) {
			Pending p = it.next().getValue();
			if (p.destination == nodeId) {
				// Removing through the iterator keeps the Hashtable iteration valid.
				it.remove();
				// The null reply tells the waiting sender that the node is gone.
				new Channel2().replyTo(p.requester, null);
			}
		}
	}

	private void purgePending() {
		long limit = System.currentTimeMillis() - PENDING_LIFETIME;
		for (Iterator<Map.Entry<Integer, Pending>> it = pending.entrySet().iterator(); it.hasNext();) {
			if (it.next().getValue().since < limit) {
				it.remove();
			}
		}
	}

	/**
	 * When a node links to the administration node, the administration node publishes: with a
	 * published configuration that is verified, cut per node type and sent, else the nodes are only
	 * told to synchronise their files.
	 */
	private void publishConfiguration() {
		try {
			Node local = NodeManager.getInstance().getLocalNode();
			// Only a local node of type 5 publishes; a failure to read the local node also means
			// nothing is published.
			if (local == null || local.getType() != 5) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		// The flag is true when a published configuration exists.
		new ConfigPublisher(RemoteConfigurationReader.readPublishedXml() != null).start();
	}

	/**
	 * The administration node sends a heartbeat (0x0502) to every node at the interval; the nodes
	 * synchronise their files from it on each one.
	 */
	private Thread startHeartbeat(final int seconds) {
		final PacketRouter router = this;
		Thread t = new Thread("lcp-node-heartbeat") {
			@Override
			public void run() {
				Channel2 channel = new Channel2();
				while (!stopped) {
					try {
						// At least 1 s, so a zero or negative interval does not spin; an interrupt
						// from shutdown ends the thread.
						Thread.sleep(Math.max(1, seconds) * 1000L);
					} catch (InterruptedException e) {
						return;
					}
					try {
						Node local = NodeManager.getInstance().getLocalNode();
						if (local != null && local.getType() == 5) {
							channel.send(router.linkController, 10, new Packet(Packet.TYPE_0502));
						}
					} catch (Exception e) {
						logger.messageSink.debug("no heartbeat: {0}", e.getMessage());
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}
}
