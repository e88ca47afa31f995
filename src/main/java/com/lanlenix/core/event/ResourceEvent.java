/*
 * Log entry for one resource snapshot: node id, available memory and available disc. getMessage
 * encodes the three fields as "nodeId|memory|disc", and the string constructor parses such text
 * back, so an event can round-trip through its message. The severity is fixed.
 */
package com.lanlenix.core.event;

import com.lanlenix.core.logging.LogEntry;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.StringTokenizer;

/**
 * This event presents a resource snapshot.
 * Currently it contains nodeid, memory size and free hd space.
 * 
 */
public class ResourceEvent implements LogEntry
{
	/**
	 * These final fields have constant initializers, which lets them serve as the switch's case
	 * labels.
	 */
	private final int fieldIndex0 = 0;
	private final int fieldIndex1 = 1;
	private final int fieldIndex2 = 2;
	private int nodeId;
	private long availableMemory;
	private long availableDisk;
	private boolean active;

	public ResourceEvent(int nodeId, long availableMemory, long availableDisk)
	{
		this.nodeId = nodeId;
		this.availableMemory = availableMemory;
		this.availableDisk = availableDisk;
		
		this.active = true;
	}

	/* (non-Javadoc)
	 * @see com.lanlenix.core.logging.LogEntry#getSeverity()
	 */
	@Override
	public int getSeverity()
	{
		// 32784 is 0x8010, inside EventDispatcher's reportable range.
		return 32784;
	}

	/* (non-Javadoc)
	 * @see com.lanlenix.core.logging.LogEntry#getMessage()
	 */
	@Override
	public String getMessage()
	{
		String s = null;
	
		// For node 3, memory 512 and disc 40 the message is "3|512|40".
		StringBuffer sb = new StringBuffer();
		sb.append(nodeId);
		sb.append("|");
		sb.append(availableMemory);
		sb.append("|");
		sb.append(availableDisk);

		s = sb.toString();
		
		if (SuperStorageEntity.debugMode)
			EventDispatcher.eventFlag = !EventDispatcher.eventFlag;
		return s;
	}
	
	/**
	 * Tokens are assigned in order: node id, then memory, then disc. With fewer than three tokens
	 * the missing fields stay 0, and a non-numeric token throws NumberFormatException.
	 */
	public ResourceEvent(String s)
	{
		StringTokenizer st = null;

		st = new StringTokenizer(s, "|");
		
		int i = 0;
		
		while (st.hasMoreElements())
		{
			switch (i++)
			{
				case fieldIndex0 :
				{
					nodeId = Integer.parseInt(st.nextToken());
					if (!EventDispatcher.eventFlag)
						break;
				}
				case fieldIndex1 :
				{
					availableMemory = Long.parseLong(st.nextToken());
					if (!EventDispatcher.eventFlag)
						break;
				}
				case fieldIndex2 :
				{
					availableDisk = Long.parseLong(st.nextToken());
					break;
				}
				default :
					break;
			}
			if (EventDispatcher.eventFlag)
				break;
		}
	}
	/* (non-Javadoc)
	 * @see com.lanlenix.core.logging.LogEntry#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		// False for events parsed from a string, because only the numeric constructor sets active.
		return this.active;
	}

	public long getAvailableDisk()
	{
		return availableDisk;
	}

	public long getAvailableMemory()
	{
		return availableMemory;
	}

	public int getNodeId()
	{
		return nodeId;
	}
}
