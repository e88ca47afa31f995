/*
 * Carries out the sync operations against another node over LCP packets. fetchSnapshot sends the
 * local folder snapshot and turns the answer's string options into a ChangeSet of plain path
 * Strings. fetchFile requests one file and rebuilds its bytes and timestamp. Both first check
 * reachability and fail with a SyncException naming the node.
 */
package com.lanlenix.core.filesync;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class RemoteFileStore {
	private static CoreLogger logger = new CoreLogger();

	public RemoteFileStore() {
	}

	public ChangeSet fetchSnapshot(int nodeId, Directories localContent, String remoteContent) throws SyncException {
		boolean nodeReachable = true;
		if (nodeId != StorageConfiguration.getInstance().getNodeId()) {

			// check if the remote node is reachable by looking at the global node status
			nodeReachable = PacketRouter.getInstance().hasRef(nodeId);

		} else {
			// the local node uses its own status
			nodeReachable = StorageConfiguration.getInstance().isReachable();
		}

		if (!nodeReachable) {
			String hostname;
			try {
				// Any failure to look up the node falls back to the numeric id in the message.
				hostname = NodeManager.getInstance().getNode(nodeId).getHostname();
			} catch (Exception e) {
				hostname = Integer.toString(nodeId);
			}

			String logMessage = "Node " + hostname + " is unreachable";

			if (KeyManager2.getInstance().sharedKeyFileExists()) {
				logger.messageSink.error(logMessage);
			} else {
				// without a shared key file this is only logged at debug level
				logger.messageSink.debug(logMessage);
			}
			throw new SyncException(logMessage);
		}

		// The snapshot builds its own request, addressed to the node and carrying the remote path
		// to compare against.
		Packet request = localContent.createRequest(nodeId, remoteContent);
		logger.messageSink.debug("Sending LCP request: {0}", request);

		// wait at most 20 seconds for the answer
		Packet response = PacketRouter.createHandle().sendMessageWithTimeout(request, 20 * 1000);

		// A null response means no answer arrived within the timeout.
		if (response == null) {
			String logMessage = "Request timed out";
			logger.messageSink.debug(logMessage);
			throw new SyncException(logMessage);
		}

		logger.messageSink.debug("Received LCP packet: {0}", response);

		ChangeSet changeSet = new ChangeSet();
		// Each change category arrives as repeated options of its own attribute type, 129 to 133,
		// matching the types SyncRequestHandler writes; removed and changed files are 130 and 131,
		// not in the order of these calls, so keep the pairs aligned with the handler.
		changeSet.setAddedFiles(readStringOptions(response, 129));
		changeSet.setChangedFiles(readStringOptions(response, 131));
		changeSet.setRemovedFiles(readStringOptions(response, 130));
		changeSet.setAddedFolders(readStringOptions(response, 132));
		changeSet.setRemovedFolders(readStringOptions(response, 133));

		return changeSet;
	}

	/**
	 * The Vector is always newly created, so the caller gets an empty list rather than null when
	 * no options of that type arrive.
	 */
	private Vector readStringOptions(Packet response, int attributeType) {
		Vector v = new Vector();
		Enumeration enm = response.getAttributeElements(attributeType);
		while (enm.hasMoreElements()) {
			LcpOption lcpOption = (LcpOption)enm.nextElement();
			v.add(lcpOption.getLCPStringValue().toString());
		}

		return v;
	}

	public FileContent fetchFile(int nodeId, String path) throws SyncException {
		boolean nodeReachable = true;
		if (nodeId != StorageConfiguration.getInstance().getNodeId()) {
			// check if the remote node is reachable by looking at the global node status
			nodeReachable = PacketRouter.getInstance().hasRef(nodeId);

		} else {
			// the local node uses its own status
			nodeReachable = StorageConfiguration.getInstance().isReachable();
		}

		if (!nodeReachable) {
			String hostname;
			try {
				hostname = NodeManager.getInstance().getNode(nodeId).getHostname();
			} catch (Exception e) {
				hostname = Integer.toString(nodeId);
			}

			String msg = "Node " + hostname + " is unreachable";
			logger.messageSink.error(msg);
			throw new SyncException(msg);
		}

		// remote file request
		Packet request = new Packet(1316);
		logger.messageSink.debug("Adding nodeID {0}", Integer.valueOf(nodeId));
		request.appendAttribute(new LcpOption(22, nodeId));
		logger.messageSink.debug("Adding filePath {0}", path);
		request.appendAttribute(new LcpOption(128, new ByteValue(path)));

		logger.messageSink.debug("Sending LCP request: {0}", request);

		Packet response = PacketRouter.createHandle().sendMessage(request);

		// Packets above the logger's size limit are summarized instead of dumped, since the
		// response holds the whole file.
		if (response.length > logger.getMaxPacketSize()) {
			logger.messageSink.info("Received LCP packet: (Packet larger than " + logger.getMaxPacketSize() + ")");
		} else {
			logger.messageSink.debug("Received LCP packet: {0}", response);
		}

		// remote file result
		if (response.type != 1317) {
			String msg = "Received an unexpected packet type (type=" + response.type + ")";
			logger.messageSink.error(msg);
			throw new SyncException(msg);
		}

		// result code 0 means the file could not be read
		LcpOption optionRC = response.getAttribute(4);
		// A missing result code is not treated as failure; only an explicit 0 aborts.
		if (optionRC != null && optionRC.getIntValue() == 0) {
			String msg = "Couldn't read file: " + path;

			logger.messageSink.debug(msg);
			throw new SyncException(msg);
		}

		// Without attribute 134 the date stays null, and FileContent then stamps the content with
		// the current time.
		Date lastModified = null;
		LcpOption opt = response.getAttribute(134);
		if (opt!=null) {
			lastModified = new Date(opt.getLongValue());
		}

		LcpOption optionFileContent = response.getAttribute(256);
		if (optionFileContent != null) {
			// The content is the bytes of the option's string value; a present content option is
			// the only way this method returns normally.
			byte[] cont = optionFileContent.getLCPStringValue().getBytes();
			return new FileContent(cont, lastModified);
		}

		String msg = "Received packet does not contain a FILE_CONTENT option";
		logger.messageSink.error(msg);
		throw new SyncException(msg);
	}
}
