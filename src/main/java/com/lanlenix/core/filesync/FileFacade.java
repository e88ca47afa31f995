/*
 * Static entry points that pass folder comparison, change application and file transfer on to the
 * FileManager singleton, plus the mapping from node type to the FILES subfolder holding that
 * type's files.
 */
package com.lanlenix.core.filesync;

import com.lanlenix.core.node.NodeManager;

public class FileFacade {
	/**
	 * Returns the name of the folder where the config of a specific node should be stored.
	 */
	public static String getFolderForNode(int nodeId) throws SyncException {
		// Any failure while looking up the local node is reported as a SyncException naming the
		// node id; a local node of any type other than 5 uses FILES directly.
		try {
			// 5: administration service
			if (NodeManager.getInstance().getLocalNode().getType() != 5) {
				return "FILES";
			} else {
				return folderForNodeType(nodeId);
			}
		} catch (Exception e) {
			throw new SyncException("Problem getting node " + nodeId);
		}
	}

	public static String folderForNodeType(int nodeType) throws SyncException {

		// Types 1 and 2 share the policy-service folder; any type not listed falls through to the
		// exception.
		switch (nodeType) {
		case 1:
		case 2:
			return "FILES/policy-service";
		case 4:
			return "FILES/authentication-service";
		case 3:
			return "FILES/access-point";
		case 5:
			return "FILES/administration-service";

		}

		throw new SyncException("Illegal node type: " + nodeType);
	}

	public static ChangeSet compareFolders(int nodeId, Directories localFolder, String remoteFolder)
			throws SyncException {
		return FileManager.getInstance().compareFolders(nodeId, localFolder, remoteFolder);
	}

	public static void applyChanges(ChangeSet changeSet, int nodeId, String localFolder, String remoteFolder) {
		FileManager.getInstance().applyChanges(changeSet, nodeId, localFolder, remoteFolder);
	}

	public static FileContent fetchFile(int nodeId, String path) throws SyncException {
		return FileManager.getInstance().fetchFile(nodeId, path);
	}

	public static void saveFile(String location, FileContent file) throws SyncException {
		FileManager.getInstance().writeFile(location, file);
	}
}
