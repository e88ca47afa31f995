package com.lanlenix.core.event;

import com.lanlenix.core.chart.source.NodeTable;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;

import java.sql.SQLException;

/**
 * Maps a node id, as carried in events, to the node's row id in the statistics node table
 * (STA_NODE), adding the row for a configured node seen for the first time.
 */
public class NodeIdLookup
{
	/**
	 * @param commit passed on to the table as its commit flag
	 * @param nodeId the node's id
	 * @return the row id, or -1 when the node is neither configured nor in the table
	 */
	public static int lookup(boolean commit, int nodeId) throws SQLException
	{
		// A node that is not configured is looked up by its decimal id, e.g. 42 gives "42".
		String key = Integer.toString(nodeId);
		Node node = null;
		try
		{
			node = NodeManager.getInstance().getNode(nodeId);
		}
		catch (StorageException e)
		{
			// A storage failure is handled like an unconfigured node, so only an existing row can
			// be found.
			node = null;
		}
		if (node == null)
		{
			int id = NodeTable.getInstance().findId(key, commit);
			// An unknown node never gets a row here; any negative result becomes -1.
			return (id < 0) ? -1 : id;
		}
		return NodeTable.getInstance().getOrCreateId(node.getKey(), node.getType(), node.getName(), commit);
	}
}
