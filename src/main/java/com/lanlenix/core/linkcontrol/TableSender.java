/*
 * Keeps a routing table for this node, whose id comes from configuration, and periodically
 * publishes the node's subscriber list. Every 2 s the thread drops stale nodes, re-adds a link
 * from this node to each subscriber and recomputes routes. After 10 such rounds it sends a
 * snapshot packet to the connection. handleResponse merges links reported by other nodes into the
 * same table. run, handleResponse and lookupCost lock routeTable, and subscriber changes lock
 * subscribedIds.
 */
package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.core.sync.Endpoint;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class TableSender extends ChannelThread {

	private boolean stopRequested;
	private int nodeId;
	private RoutingTable routeTable;
	private HashSet<Integer> subscribedIds;
	private Endpoint connection;

	public TableSender(Endpoint connection) {
		this.stopRequested = false;
		this.nodeId = 0;
		this.subscribedIds = new HashSet<Integer>();
		this.connection = null;

		this.connection = connection;
		this.nodeId = Integer.parseInt(Configuration.getInstance().getText("com.lanlenix.core.id",
				"0"));
		this.routeTable = new RoutingTable(nodeId);
		// With id 0 the thread never starts, so no snapshots are sent and only handleResponse
		// changes links.
		if (nodeId != 0) {
			start();
		}
	}

	public void requestStop() {
		stopRequested = true;
	}

	public void addSubscriber(int nodeId) {
		synchronized (subscribedIds) {
			subscribedIds.add(nodeId);
		}
	}

	public void removeSubscriber(int nodeId) {
		synchronized (subscribedIds) {
			subscribedIds.remove(nodeId);
		}
	}

	private void flushTable() {
		routeTable.removeStaleNodes();
	}

	public void handleResponse(Packet packet) {
		// Attribute 20 names the reporting node and each attribute 21 names a node linked to it.
		// Without attribute 20 no links are added, but routes are still recomputed and printed.
		LcpOption option = packet.getAttribute(20);
		int majorId = option != null ? option.getIntValue() : 0;
		Enumeration minorEnumeration = packet.getAttributeElements(21);
		int minorId;
		if (option != null) {
			synchronized (routeTable) {
				routeTable.touchNode(majorId);
				do {
					if (!minorEnumeration.hasMoreElements())
						break;
					LcpOption terminalOption = (LcpOption) minorEnumeration.nextElement();
					minorId = terminalOption.getIntValue();
					routeTable.addLink(majorId, minorId);
				} while (true);
			}
		}
		synchronized (routeTable) {
			routeTable.computeRoutes();
			routeTable.dumpRoutingTable(new PrintWriter(System.out));
		}
	}

	/**
	 * Only updates the local table by touching this node and linking it to each subscriber. No
	 * packet is sent here. Callers hold both locks.
	 */
	private void sendEntries(int nodeId, Iterator<Integer> subscriberiterator) {
		routeTable.touchNode(nodeId);
		int terminalCount = 0;
		do {
			if (!subscriberiterator.hasNext())
				break;
			int subscriberId = subscriberiterator.next().intValue();
			routeTable.addLink(nodeId, subscriberId);
		} while (true);
		routeTable.computeRoutes();
	}

	/**
	 * The packet carries attribute 20 with this node's id, then one attribute 21 per subscriber in
	 * set iteration order. The append in the loop update runs after each new option is built.
	 */
	private void sendSnapshot() {
		Packet packet = new Packet(Packet.TYPE_04D3);
		LcpOption option = new LcpOption(20, nodeId);
		packet.appendAttribute(option);
		synchronized (subscribedIds) {
			int subscriberId;
			for (Iterator<Integer> iterator = subscribedIds.iterator(); iterator.hasNext(); packet
					.appendAttribute(option)) {
				subscriberId = iterator.next().intValue();
				option = new LcpOption(21, subscriberId);
			}

		}
		send(connection, 10, packet);
	}

	public int lookupCost(int i) {
		int j;
		synchronized (routeTable) {
			j = routeTable.getNextHop(i);
		}
		return j;
	}

	public boolean hasEntry(int nodeId) {
		// A value of -1 from getNextHop counts as no route. This check does not take the table
		// lock.
		return routeTable.getNextHop(nodeId) != -1;
	}

	@Override
	public void run() {
		// A stop request is seen only after the current ten-round cycle and its snapshot finish,
		// which is about 20 s.
		while (!stopRequested) {
			for (int i = 0; i < 10; i++) {
				synchronized (routeTable) {
					flushTable();
					synchronized (subscribedIds) {
						sendEntries(nodeId, subscribedIds.iterator());
					}
					routeTable.computeRoutes();
				}
				try {
					sleep(2000L);
				} catch (InterruptedException e) {
				}
			}

			sendSnapshot();
		}
	}

	public Vector<Vector<Integer>> getTableRows() {
		if (routeTable != null)
			return routeTable.getLinkPairs();
		else
			return new Vector<Vector<Integer>>();
	}
	
}
