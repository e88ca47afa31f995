package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.core.sync.EmptyQueueException;
import com.lanlenix.core.sync.Endpoint;
import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeChangeListener;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

public class LinkController extends ChannelThread implements NodeChangeListener, ConfigurationListener {

	private static CoreLogger logger = new CoreLogger();

	/*
	 * Events handled by the main loop: 6 terminate, 9 init, 12 restart, 1 new link,
	 * 3 in packet, 4 out packet, 5 link terminated, 10 out packet broadcast,
	 * 7 link up, 8 link down.
	 */
	private static final int[] eventCodes = { 6, 9, 12, 1, 3, 4, 5, 10, 7, 8 };

	private TableSender routing = null;
	
	private Acceptor acceptor = null;

	private Endpoint handler = null;

	private Integer defaultLinkId = null;
	
	private LinkedList<Entry> links = new LinkedList<>();
	private Hashtable<Integer, Entry> linksById = new Hashtable<>();
	
	private LinkedList<Integer> neighbourIds = new LinkedList<>();

	// results of routeDecision
	private static final int MODE_ONE = 1;

	private static final int MODE_TWO = 2;

	private static final int MODE_THREE = 3;

	private static final int BROADCAST_ID = 255;
	
	/**
	 * A quarter of the configured queue size bounds how many inbound packets can wait at the
	 * handler; with no setting the limit is 0.
	 */
	private int queueSize = Configuration.getInstance().getInt("com.lanlenix.core.queuesize", 0) / 4;
	
	private int localNodeId = NodeManager.getLocalNodeId();
	
	private InterNodeSettings linkSettings = new InterNodeSettings();
	
	public LinkController(Endpoint handler) {
		this.handler = handler;
		
		/** Loads the InterNodeSettings.
		 * 
		 */
		loadSettings();
		
		/** Subscribes to node objects.
		 * 
		 */
		NodeManager.addListener(this);
		
		/** Subscribes to the InterNodeSettings objects.
		 * 
		 */
		StorageConfiguration.getInstance().addListener((ConfigurationListener) this, InterNodeSettings.class);
		
		start();
	}
	
	
	/** Tries to load the InterNodeSettings objects.
	 * Failures are ignored.
	 * 
	 */
	private void loadSettings() {
		try {
			linkSettings.load();
		} catch (StorageException e) {

		}
	}
	

	public boolean hasPendingNodes() {
		// true while neighbour ids are registered in neighbourIds
		return !neighbourIds.isEmpty();
	}
	
	public void sendTerminateEvent() {
		Channel2 c = new Channel2();
		c.send(this, 6, null);
	}
	
	/**
	 * Returns the links that have been reported up.
	 */
	public Iterator<Entry> linkIterator() {
		Enumeration linkIds = linksById.keys();
		LinkedList<Entry> l = new LinkedList<>();
		while (linkIds.hasMoreElements()) {
			Integer linkId = (Integer)linkIds.nextElement();
			l.add((Entry)linksById.get(linkId));
			
		}
		return l.iterator();
	}

	public Iterator<IdValuePair> linkStatusIterator() {
		Enumeration linkIds = linksById.keys();
		LinkedList<IdValuePair> l = new LinkedList<>();
		while (linkIds.hasMoreElements()) {
			Integer linkId = (Integer)linkIds.nextElement();
			Entry link = (Entry)linksById.get(linkId);
			l.add(new IdValuePair(linkId, link.getStatus()));
		}
		return l.iterator();
	}

	public boolean hasRoute(int destinationId) {
		if (routing != null)
			return routing.hasEntry(destinationId);
		else
			return false;
	}

	
	@Override
	public void run() {
		logger.messageSink.debug("starting " + this);
		boolean done = false;
		int myNodeId = NodeManager.getLocalNodeId();
		
		// init event
		sendTo(this, 9);
		
		while (!done) {
			switch (receiveAny(eventCodes)) {
			case 6:
				logger.messageSink.debug("TERMINATE");

				// The sender is captured before draining because each pollEvent replaces the
				// current sender and payload; replying later to getSender() would go to the last
				// packet's sender instead.
				Endpoint sender = getSender();
				done = true;

				int eventsToWaitFor[] = { 10, 3, 4 };

				// handle the packets still queued; an empty queue ends the loop
				try {
					// The drain loop has no exit of its own; pollEvent throwing
					// EmptyQueueException when none of 10, 3, 4 is queued is what ends it, so the
					// terminate reply is sent only after every pending packet has been handled.
					for (;;) {
						switch (tryReceiveAny(eventsToWaitFor)) {

						case 10:
							sendOutBroadcast();
							break;

						case 3:
							handleInPacket();
							break;

						case 4:
							handleOutPacket();
							break;
						}
					}
				} catch (EmptyQueueException e) {
					resetAll();
					replyTo(sender, null);
				}
				break;

			case 9:
				logger.messageSink.debug("INIT");
				if (myNodeId != 0) {
					startRouting();
				}
				break;

			case 12:
				logger.messageSink.debug("RESTART");
				myNodeId = NodeManager.getLocalNodeId();

				int eventsToWaitFor_init[] = { 12 };

				try {
					/*
					 * Remove all queued restart events until the queue is empty.
					 * Only the payload of the last one is processed.
					 */
					for (;;) {
						// Polling overwrites the current payload each time, so after the queue
						// empties getPayload() holds the node from the last restart event and
						// earlier ones are dropped unread.
						if (tryReceiveAny(eventsToWaitFor_init) == 12) {

						}
					}
				} catch (EmptyQueueException e) {
					// A restart without a node, or while no local id is set, cannot be narrowed to
					// one peer, so everything is torn down and routing restarts only when an id
					// now exists.
					if (getPayload() == null || myNodeId == 0) {
						resetAll();
						if (myNodeId != 0) {
							startRouting();
						}
						break;
					}

					Node payload = (Node) getPayload();
					
					int receivedNodeId = payload.getId();
					
					if (receivedNodeId == myNodeId) {
						/*
						 * Our node has changed. We can not decide whether
						 * it is a deletion or an update.
						 * Just reset all routing parameters.
						 */
						resetAll();
						startRouting();
						break;
					}

					/*
					 * A peer node has been updated or removed.
					 */
					boolean existsInStorage = (lookupNode(receivedNodeId) != null);
					
					boolean hasClientLink = false;
					
					if (existsInStorage) {
						// look for a client link to this node
						Iterator linkIterator = links.iterator();
						boolean abort = false;
						while (linkIterator.hasNext() && !abort) {
							Entry link = (Entry) linkIterator.next();
							if (link.getPeerNodeId() == receivedNodeId) {
								hasClientLink = true;
								abort = true;
							}
						}
					}
					
					// Only the first link to the peer is terminated; a second link to the same
					// peer id stays until its own terminated event arrives.
					if (hasClientLink || !existsInStorage) {
						logger.messageSink.debug("node removed or updated");
						/*
						 * Terminate the client link of the deleted/updated node.
						 */
						
						Iterator linkIterator = links.iterator();
						boolean abort = false;
						
						while (linkIterator.hasNext() && !abort) {
							Entry link = (Entry) linkIterator.next();
							if (link.getPeerNodeId() == receivedNodeId) {
								logger.messageSink.debug("found client link, terminating it " + link);
								link.terminate();
								abort = true;
							}
						}
					}
					
					// The neighbour is re-evaluated against our own stored type, so an updated
					// peer gets a new client link if the type rules call for one; if our node
					// cannot be looked up, nothing is reconnected.
					if (existsInStorage) {
						logger.messageSink.debug("node added or updated");
						Node managedNode = lookupNode(myNodeId);
						if (managedNode != null) {
							processNeighbour(myNodeId, managedNode.getType(), payload);
						}
					}
				}
				break;

			case 1:
				logger.messageSink.debug("NEW_LINK");
	
				logger.messageSink.info("received link-new for link {0}", getPayload());
				
				links.add(new Entry(myNodeId, this, (Socket) getPayload(), linkSettings));
	
				break;

			case 7:
				logger.messageSink.debug("LINK_UP");

				NodeInfo evPayload = (NodeInfo) getPayload();

				if (evPayload != null) {
					logger.messageSink.debug("received link-up for link " + evPayload);
	
					// The link is keyed by the peer node id, so a second link-up from the same
					// peer replaces the earlier entry in linksById while both stay in links.
					linksById.put(evPayload.getId(), (Entry) getSender());
	
					send(handler, 1, getSender());
					
					// routing is created only in startRouting, so link events arriving while the
					// local id is 0 would hit a null table here and in the link-down and
					// terminated cases.
					routing.addSubscriber(evPayload.getId());
					
					addNeighbourId(evPayload.getId());
					
					NodeRole.getInstance().onLinkUp(evPayload.getId());

				} else {
					logger.messageSink.warning("LCP peer handshake", "no peer id or host info, terminating");

					((Entry) getSender()).terminate();
				}
				break;

			case 8:
				logger.messageSink.debug("LINK_DOWN");
	
				// getLinkId matches by identity, so a link that never came up, or was replaced in
				// linksById, yields null and its down event is ignored.
				Integer linkDownLinkId = getLinkId((Entry) getSender());
	
				if (linkDownLinkId != null) {
					logger.messageSink.debug("received link-down for link " + linkDownLinkId);
	
					NodeRole.getInstance().onLinkDown(linkDownLinkId.intValue());
					
					routing.removeSubscriber(linkDownLinkId.intValue());
				}
				break;

			case 5:
				logger.messageSink.debug("LINK_TERMINATED");
	
				// Removal from links happens for every terminated link, even one that never came
				// up; the id-based cleanup below only runs for links found in linksById.
				links.remove(getSender());
	
				Integer linkTerminatedLinkId = getLinkId((Entry) getSender());
	
				if (linkTerminatedLinkId != null) {
					logger.messageSink.debug("received link-terminated for link " + linkTerminatedLinkId);
	
					NodeRole.getInstance().onNodeLost(linkTerminatedLinkId.intValue());

					routing.removeSubscriber(linkTerminatedLinkId.intValue());

					send(handler, 5, linkTerminatedLinkId);
	
					// The handler is told before the map entry is removed; getLinkId must run
					// before this removal, because afterwards the link can no longer be found.
					linksById.remove(linkTerminatedLinkId);

					removeNeighbourId(linkTerminatedLinkId);
				}
				break;

			case 3:
				handleInPacket();
				break;

			case 4:
				handleOutPacket();
				break;

			case 10:
				logger.messageSink.debug("OUT_PACKET_BROADCAST");
				sendOutBroadcast();
				break;
			}
		}
		logger.messageSink.debug("ending " + this);
		
		handler = null;
	}

	/**
	 * Method used to send a broadcast from the current endpoint
	 */
	private void sendOutBroadcast() {
		
		((Packet) getPayload()).appendAttribute(new LcpOption(22, BROADCAST_ID)); // set destination id to broadcast
												   // id	
		
		forwardPacket((Packet) getPayload(), BROADCAST_ID, localNodeId);
	}

	private void handleOutPacket() {
		/*
		 * A packet with a destination id is forwarded, otherwise it is sent
		 * down the link it came from, otherwise down the default or first link.
		 */

		
		Packet packet = (Packet) getPayload();

		// log the packet, or only the size limit when it is too large
		if (logger.isLoggable()) {
			if (packet.length > logger.getMaxPacketSize()) {
		    		logger.messageSink.debug("Received an OUT packet: (Packet larger than " + logger.getMaxPacketSize() + ")");
			} else {
			    logger.messageSink.trace("Received an OUT packet: {0}", getPayload());
			}
		}
		
		//check if we should forward the packet or if we send it out
		LcpOption attr = packet.getAttribute(22);
		// The origin link is taken from the packet itself, not from the event sender, so a reply
		// goes back over the link the request arrived on.
		Endpoint linkOrigin = ((Packet) getPayload()).getLinkId();
		if (attr != null) {// forward:
			
			forwardPacket(packet, attr.getIntegerValue().intValue(), localNodeId);
		}
		else if (linkOrigin != null) { // send packet down on the link it came from
			
			sendToLink(packet, (Entry) linkOrigin);
		}
		else { // send packet down on the default link or the first link found
			
			sendToAnyLink(packet);
		}
	}

	private void handleInPacket() {
		
		Packet packet = (Packet) getPayload();

		if (logger.isLoggable())
			logger.messageSink.trace("Received packet from {0}. Packet {1}.", new Object[] { getSender(), packet.describe() });
		
		// Packets carrying our id in a visited attribute (24) were already handled here and are
		// dropped, which stops loops between nodes.
		if (!hasPassed(packet, localNodeId)) {
			switch (routeDecision(localNodeId, packet)) {
			case MODE_ONE:
				// broadcast: handle the packet, then forward it
				((Packet) getPayload()).setLinkId(getSender());
				handleControlPacket(((Packet) getPayload()));
				break;

			case MODE_TWO:
				// packet is for us, handle it without forwarding
				((Packet) getPayload()).setLinkId(getSender());
				handleControlPacket(((Packet) getPayload()));
				return;

			case MODE_THREE:
				// forward only
				
				break;

			default:
				return;
			}

			// Only MODE_ONE and MODE_THREE reach here, both of which come from a packet that has
			// attribute 22, so attr is never null at this point.
			LcpOption attr = packet.getAttribute(22);
			// forward of broadcast and unicast packets
			forwardPacket(packet, attr.getIntegerValue().intValue(), localNodeId);
			return;
		}
		logger.messageSink.debug("packet " + packet + " passed us before, dropping");
	}

	/**
	 * Looks up a node from the NodeManager
	 * Tries to find the node with the selected identification
	 * number.
	 * 
	 * @param nodeId The node's identification number
	 * @return The node found in the NodeManager's collection or
	 * 	null if the node was not found.
	 */
	private Node lookupNode(int nodeId) {
		try {
			return NodeManager.getInstance().getNode(nodeId);
		} catch (StorageException e) {
			return null;
		}
	}
	
	/**
	 * Adds a node id to the list of neighbour ids.
	 * A known node is only added if it is an administration server
	 * or a policy server; an id not found in storage is always added.
	 * 
	 * @param nodeId The id of the node.
	 */
	private void addNeighbourId(int nodeId) {
		Node node = lookupNode(nodeId);
		if (node != null) {
			// Only types 5 and 1 are counted, so hasPendingNodes reports true only for these
			// servers or for peers not yet in storage.
			if (node.getType() != 5 && node.getType() != 1) {
				return;
			}
			neighbourIds.add(Integer.valueOf(nodeId));
			return;
		}

		neighbourIds.add(Integer.valueOf(nodeId));
	}
	
	// this method removes the node from the neighbours list
	private void removeNeighbourId(Integer nodeId) {
		neighbourIds.remove(nodeId);
	}

	// initialize routing and start listening
	// for connection requests
	private void startRouting() {
		logger.messageSink.debug("");
		
		// A new TableSender is made on each start; resetAll must have stopped the previous one, or
		// two tables would run at once.
		routing = new TableSender(this);

		// set up listener
		startAcceptor();

		scanNeighbours();
	}

	// reset routing and stop listening
	// disconnect all links
	private void resetAll() {
		logger.messageSink.debug("");
		
		if (routing != null) {
			routing.requestStop();
			routing = null;
		}
		if (acceptor != null) {
			acceptor.shutdown();
			acceptor = null;
		}
		Iterator i = links.iterator();
		
		while (i.hasNext()) {
			((Entry) i.next()).terminate();
		}
		// Terminate is only requested here; the terminated events that follow find the links
		// already gone from both collections and are ignored by the id-based cleanup.
		links.clear();
		linksById.clear();
		neighbourIds.clear();
	}

	/**
	 * Starts the acceptor that listens for incoming connections.
	 * Looks up the node object of this node. Only policy server,
	 * authentication server and administration server nodes listen.
	 */
	private void startAcceptor() {
		try {
			Node node = NodeManager.getInstance().getLocalNode();
			if (node != null) {
				// node types 1, 5 and 4 listen
				if (node.getType() == 1
						|| node.getType() == 5
						|| node.getType() == 4) {
					
					if (node.listensOnAllInterfaces()) {
						logger.messageSink.trace("Acceptor starting listening on all interfaces.");
						acceptor = new Acceptor(this, "0.0.0.0", node.getPort());
					} else {
						logger.messageSink.error("Acceptor starting listening on interface. Host {0} port {1}",
								new Object[] { node.getHost(), Integer.valueOf(node.getPort()) });
						acceptor = new Acceptor(this, node.getHost(), node.getPort());
					}
				}
			} else {
				logger.messageSink.error("acceptor not started", "could not find my node settings");
			}
		} catch (StorageException e) {
			logger.messageSink.error("acceptor not started (could not find my node settings), ", e.getMessage());
		}
	}

	/**
	 * Processes every node found in storage as a neighbour of our
	 * own node and creates the client links that are needed.
	 */
	private void scanNeighbours() {
		// The local id is read from configuration here, while run uses NodeManager; both must
		// agree or neighbours are processed for a different id than routing uses.
		int myNodeId = Integer.parseInt(Configuration.getInstance().getText("com.lanlenix.core.id", "0"));
		
		// no node id configured
        if (myNodeId == 0)
            return;
		
		Enumeration neighbours = null;
		
		try {
			neighbours = NodeManager.getInstance().getNodes();
		} catch (StorageException e) {
			
		}
		
		Node myNode = null;
		try {
			myNode = NodeManager.getInstance().getNode(myNodeId);
		} catch (StorageException e) {
			logger.messageSink.error("trouble when trying to find my node object in storage", e.getMessage());
		}
		
		if (myNode == null) {
			logger.messageSink.error("can't find ourselves (node id " + myNodeId + ") in storage", "");
			return;
		}
				
		while (neighbours != null && neighbours.hasMoreElements()) {
			Node temp = (Node) neighbours.nextElement();
			
			processNeighbour(myNodeId, myNode.getType(), temp);			
		}
	}

	private void processNeighbour(int myNodeId, int nodeOwnType, Node temp) {
		if (temp.getId() != myNodeId) {
		
			Entry linkToGet;
			String neighbourHost = temp.getHost();
			int neighbourId = temp.getId();
			int neighbourType = temp.getType();
			
			logger.messageSink.error("Processing neighbour nodes. Our node id: {0}. Neighbour host {1} (id {2}).",
					new Object[] { Integer.valueOf(myNodeId), neighbourHost, Integer.valueOf(neighbourId) });
			
			/*
			 * Node types: 1 policy server, 2 agent, 3 access point,
			 * 4 authentication server, 5 administration server.
			 */
				switch (neighbourType) {
					case 1: {
						logger.messageSink.trace("Neighbour TYPE_POLICY_SERVER");
						/*
						 * Agents, access points and authentication servers connect as a client.
						 * Another policy server only connects if its node id is not larger
						 * than the neighbour's and the license allows High Availability.
						 */
						switch (nodeOwnType) {
						case 1:
							// Of two policy servers, only the one with the lower id dials; for ids
							// 3 and 7, node 3 connects and node 7 waits, so exactly one link forms
							// between them.
							if (myNodeId > neighbourId) {
								logger.messageSink.trace("Acting as a server towards this neighbour PS node.");
								break;
							}
							if (!isHighAvailability()) {
								logger.messageSink.trace("Not allowed to connect to another PS according to license.");
								break;
							}
							// fall through and connect
						case 2:
						case 3:
							logger.messageSink.trace("Connect to Policy server as a client.");
							linkToGet = new Entry(myNodeId, this, neighbourId, linkSettings);
							links.add(linkToGet);
							break;
						case 4:
							logger.messageSink.trace("Other end an AS. It is no client to me.");
							break;
						
						case 5:
							logger.messageSink.trace("Other end an PS. It is a client to me.");
							break;
						}
						break;
					}
					case 2:
					case 3: {
						logger.messageSink.info("Neighbour {0}", (neighbourType == 3) ? "TYPE_ACCESS_POINT" : "TYPE_AGENT");
						
						if (nodeOwnType == 1
								|| nodeOwnType == 5) {
							logger.messageSink.trace("An AS/Agent. Expected as a client to me.");
						} else {
							logger.messageSink.trace("An AS/Agent. Dont bother since they wont connect to me.");
						}
						
					} break;
					case 4: {
						logger.messageSink.trace("Neighbour TYPE_AUTHENTICATION_SERVER");
						switch (nodeOwnType) {
							case 2:
							case 3:
								logger.messageSink.trace("Other end an AS. Wont connect to it.");
								break;
							case 1:
								if (License.checkSection("Authentication Method/LanleNix OATH", false)) {
									logger.messageSink.trace("OATH is enabled in license, PS connects to AS as a client.");
									linkToGet = new Entry(myNodeId, this, neighbourId, linkSettings);
									links.add(linkToGet);
								} 
								break;
							case 4:
								// The same lower-id-dials rule as for policy servers applies
								// between authentication servers.
								if (myNodeId > neighbourId) {
									logger.messageSink.trace("Acting as a server towards this neighbour AS node.");
									break;
								}
								if (!isHighAvailability()) {
									logger.messageSink.trace("Not allowed to connect to another AS according to license.");
									break;
								}
								
								logger.messageSink.trace("Connecting as a client.");
								linkToGet = new Entry(myNodeId, this, neighbourId, linkSettings);
								links.add(linkToGet);
								break;
							case 5:
								logger.messageSink.trace("Other end an AS. Client to me.");
								break;
						}
						break;
					}
					case 5: {
						logger.messageSink.trace("Neighbour TYPE_ADMINISTRATION_SERVER");
						/*
						 * Every other node type connects to the administration server
						 * as a client. A second administration server gets no connection.
						 */
						switch (nodeOwnType) {
							case 1:
							case 2:
							case 3:
							case 4:
								logger.messageSink.trace("Connect to the Administration server as a client.");
								linkToGet = new Entry(myNodeId, this, neighbourId, linkSettings);
								links.add(linkToGet);
								break;
							case 5:
								logger.messageSink.error("Multiple Administration Servers detected. Disabling connection.");
								break;
						}
					} break;
			}
				
		}
	}
	

	
	/**
	 * Checks whether the license enables High Availability.
	 */
	private boolean isHighAvailability() {
		return License.checkSection("Feature/" + "High Availability", false);
	}


	/**
 	 * Method used to fetch a linkId from the linkId/link pairs
 	 * @param linkDown The link whose id you want to find
 	 * @return returns the linkId if found returns null if not found
 	 */
	private Integer getLinkId(Entry linkDown) {
		
		Enumeration i = linksById.keys();
		Integer key = null;

		while (i.hasMoreElements()) {
			key = (Integer) i.nextElement();

			// Identity comparison is used, so a replaced entry with the same peer id is not
			// matched.
			if (linksById.get(key) == linkDown) {
				break;
			}
			// key is cleared on each miss so that running off the end returns null rather than the
			// last key seen.
			key = null;
		}
		return key;
	}

	private void handleControlPacket(Packet p) {
		switch (p.type) {
		// Only packet type 1184 reaches the switch handling below; 1235 goes to the routing table
		// and every other type is passed to the handler with a queue limit.
		case Packet.TYPE_04A0:
			break;

		case Packet.TYPE_04D3:
			routing.handleResponse(p);
			return;

		default:
			sendWithLimit(handler, 3, getPayload(), queueSize);
			return;
		}

		// switch packet: attribute 39 holds a host, 40 a port and 20 the link id
		if (p.getAttribute(39) == null || p.getAttribute(40) == null || p.getAttribute(20) == null) {
			return;
		}
		setSwitchingLinkAndPeerId(p.getAttribute(39).getValue().toString(), p
				.getAttribute(40).getIntValue(), p.getAttribute(20).getIntValue());
	}
	
	private boolean hasPassed(Packet p, int nodeId) {
		Enumeration tids = p.getAttributeElements(24);

		while (tids.hasMoreElements()) {
			LcpOption option = (LcpOption) tids.nextElement();
			if (option.getIntValue() == nodeId) {
				return true;
			}
		}

		return false;
	}

	private void forwardPacket(Packet packet, int dest, int myNodeId) {

		// mark this node as visited
		packet.appendAttribute(new LcpOption(24, myNodeId));
		
		// broadcast
		if (dest == 255) {
			Enumeration visited = packet.getAttributeElements(50);
			// A copy is used so visited destinations can be removed without altering the live link
			// table.
			Hashtable allLinks = (Hashtable) linksById.clone();

			/*
			 * To prevent a loop send broadcast to all subscribed
			 * destinations except the ones that have been visited.
			 */
			while (visited.hasMoreElements()) {
				LcpOption option = (LcpOption) visited.nextElement();
				int visitedId = (Integer) option.getValue();
				if (linksById.containsKey(visitedId)) {
					allLinks.remove(Integer.valueOf(visitedId));
				}
			}

			/*
			 * Append the ids of the remaining destinations to the packet,
			 * then send the packet to them.
			 */
			for (Integer key : (Set<Integer>)allLinks.keySet()) {
				// The remaining ids are added to attribute 50 before sending, so receivers will
				// not forward the broadcast back to any node already reached by this round.
				packet.appendAttribute(new LcpOption(50, key.intValue()));
			}

			Iterator<Entry> links = (allLinks.values()).iterator();

			while (links.hasNext()) {
				Entry link = links.next();
				// The visited check skips a peer that already appears in attribute 24, so the
				// broadcast is never sent back to a node it came through.
				if (!hasPassed(packet, link.getPeerNodeId())) {
					send(link, 4, packet);
				}
			}
		} else {
			// unicast
			Entry link = linksById.get(dest);

			if (link == null) { // no direct link to the destination
				int cost = routing.lookupCost(dest); // lookup an alt route
				// lookupCost returns -1 when no route exists; otherwise its result is used as the
				// id of the next-hop link.
				if (cost == -1 || (link = linksById.get(cost)) == null) { // if no alt routes, drop packet
					logger.messageSink.error("no out link found for destination {0}, dropping packet ",
							new Object[] { Integer.valueOf(dest), packet.toString() });

					return;
				}
			}
			send(link, 4, packet);
		}
	}

	private void sendToLink(Packet packet, Entry link) {
		send(link, 4, packet);
	}

	private void sendToAnyLink(Packet packet) {
		
		if (defaultLinkId != null) {
			// If the default id has no entry in linksById, null is passed as the target of send.
			send(linksById.get(defaultLinkId), 4, packet);
			return;
		}
		
		Enumeration i = linksById.keys();
		
		if (i.hasMoreElements()) {
			Integer key = (Integer) i.nextElement();			
			
			// destination id 0
			packet.appendAttribute(new LcpOption(22, 0));
			send(linksById.get(key), 4, packet);
		}
	}

	private int routeDecision(int myNodeId, Packet packet) {
	    	// set the mode based on the destination

	    	if (packet.getAttribute(22) != null) {
			// Order matters: an unset local id (0) makes every packet local before broadcast or
			// forwarding are considered.
			int destId = packet.getAttribute(22).getIntValue();

			if (myNodeId == 0) {		// my node id is not set yet
				return MODE_TWO;
			}

			if (destId == myNodeId) {	// packet is to us
				return MODE_TWO;
			}

			if (destId == 0) {			// packet is control, process it
				return MODE_TWO;
			}

			if (destId == BROADCAST_ID) {	// broadcast, process packet
											// and then send it on
				return MODE_ONE;
			}

			return MODE_THREE;			// forward packet
		} else {
			return MODE_TWO;			// no destination, dont forward the packet
		}
	}

	// Makes linkId the default link. A link id with no link yet gets a new
	// entry towards linkId.
	private void setSwitchingLinkAndPeerId(String peerHost, int peerPort, int linkId) {
		Entry link;
		Node myNode;
		int myNodeId;

		String			hostname;
		int				port;
		
		
		try {			
			myNode = NodeManager.getInstance().getLocalNode();
			
			if (myNode != null) {
    				hostname = myNode.getHost();
    				
    				port = myNode.getPort();
    				
    				// nothing to switch when the host or the port is our own
    				if (!peerHost.equals(hostname) && peerPort != port) {
        				// An existing link is kept; an id with no link gets a new entry, so
        				// the default always has a target.
        				if (linksById.get(linkId) == null) {
        					myNodeId = myNode.getId();
    						link = new Entry(myNodeId, this, linkId, linkSettings);
    						linksById.put(linkId, link);
    					} 
    					defaultLinkId = Integer.valueOf(linkId);           	
    				}
			}
		} catch (StorageException e) {
			logger.messageSink.debug("trouble finding my node settings, can't switch default link: {0}", e.getMessage());
		}
	}

	public Vector<Vector<Integer>> getRoutes() {
		if (routing != null) {
			return routing.getTableRows();
		}
		else
			return new Vector<>();
	}



	@Override
	public void reload() {
		/*
		 * Reload the InterNodeSettings.
		 */
		loadSettings();
	}


	@Override
	public void configurationChanged(ListenerBinding binding) {
		/*
		 * Reload the InterNodeSettings.
		 */
		loadSettings();
	}


	@Override
	public void nodeChanged(Node oldNode, Node newNode) {
		/*
		 * Handles added or modified nodes by queueing a restart event.
		 */
		Node changedNode = null;
		if (newNode != null) {
			// oldNode may be null for a newly added node; the comparison is made on newNode for
			// that reason.
			if (newNode.equalsForIntegrationParameters(oldNode)) {
				// the changes are not interesting for us
				return;
			}
			changedNode = newNode;
		} else {
			// A deleted node arrives with newNode null, so the comparison is made from oldNode.
			if (oldNode.equalsForIntegrationParameters(newNode)) {
				// the changes are not interesting for us
				return;
			}			
			changedNode = oldNode;
		}
		logger.messageSink.info("Configuration has changed for node {0}", changedNode);
		
		Channel2 c = new Channel2();
		// post is used so the listener does not wait for the controller thread; restarts queued in
		// bursts are merged by the loop.
		c.send(this, 12, changedNode);
	}
	
}
