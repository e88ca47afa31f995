package com.lanlenix.core.event;

import java.util.StringTokenizer;

/**
 * The stored form of a node status event (code 32784, written as a ResourceEvent
 * "nodeId|memory|disk").
 */
public class NodeStatusEvent
{
	private int nodeKey = -1;
	private long status = -1;
	private long content = -1;

	/**
	 * Fields come in the order nodeId, memory, disk. Missing trailing fields keep -1; a
	 * non-numeric field throws NumberFormatException.
	 */
	public NodeStatusEvent(String message)
	{
		StringTokenizer st = new StringTokenizer(message, "|");
		if (st.hasMoreTokens())
			nodeKey = Integer.parseInt(st.nextToken().trim());
		if (st.hasMoreTokens())
			status = Long.parseLong(st.nextToken().trim());
		if (st.hasMoreTokens())
			content = Long.parseLong(st.nextToken().trim());
	}

	/**
	 * The id of the node that sent the event.
	 */
	public int getNodeKey()
	{
		return nodeKey;
	}

	/**
	 * Available memory in MB, -1 if unknown.
	 */
	public long getStatus()
	{
		return status;
	}

	/**
	 * Available disc space in GB, -1 if unknown.
	 */
	public long getContent()
	{
		return content;
	}
}
