package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;

import java.io.File;
import java.util.Vector;

/**
 * Publishes the configuration to one node: writes the node's copy into the files folder of its
 * node type (as RemoteConfiguration.xml; empty content writes nothing) and asks the node to
 * synchronise its files from this node (packet 0x0503, option 22 the node, option 63 this node).
 * The result is one ConfigNode for the node: status 4 when the request went out, else the error.
 */
public class PublishWorker extends Thread {

	private static final CoreLogger log = new CoreLogger();

	/** Status of a node the configuration was sent to. */
	private static final int STATUS_SENT = 4;

	private final Integer nodeId;

	private final ByteValue content;

	private final Vector results = new Vector();

	public PublishWorker(Integer nodeId, ByteValue content) {
		// The thread is named after the node, e.g. PublishWorker-7.
		super("PublishWorker-" + nodeId);
		this.nodeId = nodeId;
		this.content = content;
	}

	@Override
	public void run() {
		ConfigNode result;
		try {
			// Null or empty content skips the file, but the synchronise request is still sent.
			if (content != null && content.getLength() > 0) {
				Node node = NodeManager.getInstance().getNode(nodeId.intValue());
				if (node == null)
					throw new Exception("node " + nodeId + " is not configured");
				File target = new File(FileFacade.folderForNodeType(node.getType()), "RemoteConfiguration.xml");
				if (!ConfigurationRegistry.writeFile(target, content.getBytes()))
					throw new Exception("cannot write " + target);
			}
			Packet request = new Packet(Packet.TYPE_0503);
			request.appendAttribute(new LcpOption(22, nodeId.intValue()));
			request.appendAttribute(new LcpOption(63, NodeManager.getLocalNodeId()));
			PacketRouter.createHandle().sendOneWay(request);
			result = new ConfigNode(nodeId.intValue());
			result.setStatus(STATUS_SENT);
		} catch (Exception e) {
			log.messageSink.error("Publishing to node {0} failed: {1}", new Object[] { nodeId, e.getMessage() });
			Vector parameters = new Vector();
			// String.valueOf turns a null message into "null", so the parameter is never null.
			parameters.add(String.valueOf(e.getMessage()));
			result = new ConfigNode(nodeId.intValue(), 1, "Publishing failed", ConfigNode.SEVERITY_CRITICAL, parameters);
		}
		// This is locked because getResults() hands out the same Vector to other threads. It holds
		// exactly one result once run() ends.
		synchronized (results) {
			results.add(result);
		}
	}

	/**
	 * The result, once run; empty before.
	 */
	public Vector getResults() {
		return results;
	}

	@Override
	public String toString() {
		return Integer.toString(nodeId.intValue());
	}
}
