package com.lanlenix.core.event;

import java.sql.SQLException;

/**
 * The code stored with report events for the node an event came from: its row id in the
 * statistics node table.
 */
public class EventCodeTable
{
	/**
	 * @see NodeIdLookup#lookup(boolean, int)
	 */
	public static int getOrCreateCode(boolean commit, int nodeId) throws SQLException
	{
		// Gives -1 for a node that is neither configured nor already in the table.
		return NodeIdLookup.lookup(commit, nodeId);
	}
}
