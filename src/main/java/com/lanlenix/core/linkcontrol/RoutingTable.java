package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.logging.CoreLogger;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

/**
 *	This class implements a routing table as a large
 *  graph, where each object has a lookup table with
 *  routes. Add nodes and links and let it loose.
 * 
 */
public class RoutingTable {

	private static CoreLogger mLogger = new CoreLogger();
	
	private static final int SMALL_CAPACITY = 10000;
	private static final int LARGE_CAPACITY = 20000;

	/**
	 * links[a][b] is true when there is a directed edge a->b; node IDs range over 0..254.
	 */
	private boolean links[][];
	private long lastSeen[];
	
	private int nextHop[];
	private int hopCount[];
	private int predecessor[];
	
	private int ownId;
	
	public RoutingTable(int ownId) {
		this.ownId = ownId;
		this.links = new boolean[255][255];
		this.lastSeen = new long[255];
		this.nextHop = new int[255];
		this.hopCount = new int[255];
		this.predecessor = new int[255];
		
		// -1 marks "unknown" in every per-node table, including lastSeen.
		for (int i=0; i<255; i++) {
			this.nextHop[i] = -1;
			this.hopCount[i] = -1;
			this.predecessor[i] = -1;
			this.lastSeen[i] = -1;
			
			for (int j=0; j<255; j++) {
				this.links[i][j] = false;
			}
		}
	}
	
	/**
	 *  Returns the next hop node for a specified destination.
	 *
	 *@param  target  The ID of the target node.
	 *@return         The ID of the next hop node, or -1 if the target_id
	 *      is invalid
	 */
	public int getNextHop(int target) {
		// Node 0 is rejected here even though the other methods accept it.
		if (target > 0 && target < 255) {
			return this.nextHop[target];
		}
		return -1;
	}
	
	/** Updates the time stamp of a node and clears its outgoing links */
	public void touchNode(int node_id) {
		if (node_id >= 0 && node_id < 255) {
			this.lastSeen[node_id] = System.currentTimeMillis();
			
			for (int i = 0; i < 255; i++) {
				this.links[node_id][i] = false;
			}
		}
	}
	
	/** Removes all nodes that have not been seen for 30 seconds */
	public Enumeration<Integer> removeStaleNodes() {
		Vector removedNodes = new Vector();
		// millis
		long stale_time = 30 * 1000;
		long cur_time = System.currentTimeMillis();
		for (int i = 0; i < 255; i++) {
			// Strictly more than 30000 ms; nodes never seen (-1) are skipped.
			if (this.lastSeen[i] != -1 &&
					stale_time < (cur_time - this.lastSeen[i])) {
				mLogger.log.debug("node " + i + " has not responded in " + (cur_time-lastSeen[i]) + " it is now cleaned");
				touchNode(i);
				// Reset after touchNode so the node is not reported again on later calls.
				this.lastSeen[i] = -1;
				removedNodes.add(new Integer(i));
			}
		}
		return removedNodes.elements();
	}
	
	/** Adds a directed link to the routing table */
	public void addLink(int source, int target) {
		if (source >= 0 && source < 255 && 
				target >= 0 && target < 255) {
			this.links[source][target] = true;
		}
	}
	
	/** Computes the routes and populates the table. */
	public void computeRoutes() {
		computeRoutesFrom(this.ownId);
	}
	
	/**
	 * Computes the route from the given node to all others.
	 *
	 * @param sourceId the source node ID
	 */
	private void computeRoutesFrom(int sourceId) {
		int u;
		LinkedList queue = new LinkedList();
		int[] cost = new int[255];
		
		if (sourceId < 0 || sourceId >= 255) {
			return;
		}
		
		// cost 0 means unvisited, 1 means queued and 2 means done, so each node is enqueued at
		// most once.
		for (int i = 0; i < 255; i++) {
			cost[i] = 0;
			this.hopCount[i] = -1;
			this.predecessor[i] = -1;
			this.nextHop[i] = -1;
		}
		
		cost[sourceId] = 1;
		this.hopCount[sourceId] = 0;
		this.predecessor[sourceId] = -1;
		// A node is its own next hop.
		this.nextHop[sourceId] = sourceId;
		
		queue.addLast(new Integer(sourceId));
		
		while (0 < queue.size()) {
			u = ((Integer)queue.removeFirst()).intValue();
			// now we look at all the neighbors of u
			for (int i = 0; i < 255; i++) {
				// if there is a link from node u to node i
				if (this.links[u][i] && cost[i] == 0) {
					cost[i] = 1;
					// we record its hopcount (u's hopcount +1)
					this.hopCount[i] = this.hopCount[u] + 1;
					// we record the predecessor of this node will be u
					this.predecessor[i] = u;
					
					// if u is the source_id, then we make the next-hop to i
					if (u == sourceId) {
						this.nextHop[i] = i;
					} else {
						// Inherits the first hop out of the source along the path.
						this.nextHop[i] = this.nextHop[u];
					}
					// now we add this to the end of the queue
					queue.addLast(new Integer(i));
				}
			}
			// after investigating all the neighbors of node u, we
			// mark it as ``black'', i.e. processed
			cost[u] = 2;
		}
	}
	
	public Vector<Vector<Integer>> getLinkPairs() {
		Vector linkPairs = new Vector();
		for (int n = 0; n < 255; n++) {
			for (int m = 0; m < 255; m++) {
				if (this.links[n][m]) {
					Vector linkPair = new Vector();
					linkPair.addElement(new Integer(n));
					linkPair.addElement(new Integer(m));
					linkPairs.addElement(linkPair);
				}
			}
		}
		return linkPairs;
	}
	
	public void dumpRoutingTable(PrintWriter writer) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nConnected graph\n");
		long time = System.currentTimeMillis();
		for (int n = 0; n < 255; n++) {
			for (int m = 0; m < 255; m++) {
				if (this.links[n][m]) {
					buffer.append(n + "->" + m + "(" + 
								(time - this.lastSeen[n]) + ")\n");
				}
			}
		}
		buffer.append("\nRouting table\n");
		buffer.append("Node Id\tNexthop\tDest\tPre\n");
		for (int i = 0; i < 255; i++) {
			// Only nodes reached by the last computeRoutes are listed.
			if (this.nextHop[i] != -1) {
				buffer.append(i + "\t\t" + this.nextHop[i] + 
						"\t" + this.hopCount[i] + "\t" + 
						this.predecessor[i] + "\t\n");
			}
		}
		buffer.append("\n");
		mLogger.log.debug(buffer.toString());
	}
}
