package com.lanlenix.core.filesync;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.settings2.SharedCounters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Provides access to the shared folders.
 */
public class FileManager extends SharedCounters {
	private static FileManager instance = null;

	private LocalFileStore localStore = new LocalFileStore();

	private RemoteFileStore remoteStore = new RemoteFileStore();

	private static CoreLogger logger = new CoreLogger();

	private FileManager() {
	}

	/**
	 * Created lazily on first use. Synchronized so that concurrent callers get the same instance.
	 */
	public static synchronized FileManager getInstance() {
		if (instance==null) {
			instance = new FileManager();
		}

		return instance;
	}

	/**
	 * Compares the localContent against a nodes remoteContent. In case nodeId
	 * denotes the local node the comparison will be made to only the local file system,
	 * otherwise the local file list will be compared to the file system of the specified
	 * node by sending a LCP request.
	 *
	 * @param nodeId the id of the node whose content will be compared to localContent
	 * @param localContent the local content that is compared to nodeId
	 * @param remoteContent the remote content to be compared
	 * @return the set describing the changes between localContent and remoteContent
	 */
	public ChangeSet compareFolders(int nodeId, Directories localContent, String remoteContent) throws SyncException {
		if (nodeId == NodeManager.getLocalNodeId()) {
			logger.messageSink.debug("Do local call");
			return localStore.diffFolders(localContent, remoteContent);

		} else {
			logger.messageSink.debug("Do remote call");
			return remoteStore.fetchSnapshot(nodeId, localContent, remoteContent);
		}
	}

	/**
	 * Applies a change set by adding, removing and modifying files according to the
	 * changeSet passed. Added and changed files are fetched from the node specified
	 * by nodeId.
	 *
	 * @param changeSet the ChangeSet that is applied to the file system
	 * @param nodeId the id of the node the files are fetched from
	 * @param localRoot the root of the changes (e.g. FILES/policy-service/)
	 */
	public void applyChanges(ChangeSet changeSet, int nodeId, String localRoot, String remoteRoot) {
		// Both roots need a trailing separator because entry paths are joined by plain string
		// concatenation. For example, "FILES/a" plus "b.txt" would otherwise become
		// "FILES/ab.txt".
		if (!isFolderPath(localRoot)) {
			localRoot += '/';
		}
		if (!isFolderPath(remoteRoot)) {
			remoteRoot += '/';
		}

		String completeLocalRoot = Directories.completePath(localRoot);

		// Removals run first, and files go before folders, because File.delete only removes an
		// empty directory.
		Vector changes = changeSet.getRemovedFiles();
		for (int i = 0; i < changes.size(); i++) {
			File f = new File(completeLocalRoot + pathOf(changes.get(i)));
			// Entries that resolve outside the local root, for example through "..", are logged
			// and skipped instead of applied.
			if (!isInside(completeLocalRoot, f)) {
				logger.messageSink.error("The file {0} is outside of the folder", f);
				continue;
			}

			if (!f.delete()) {
				logger.messageSink.error("The file {0} could not be removed", f);
			}
		}

		changes = changeSet.getRemovedFolders();
		for (int i = 0; i < changes.size(); i++) {
			File f = new File(completeLocalRoot + pathOf(changes.get(i)));
			if (!isInside(completeLocalRoot, f)) {
				logger.messageSink.error("The directory {0} is outside of the folder", f);
				continue;
			}

			if (!f.delete()) {
				logger.messageSink.error("The directory {0} could not be removed", f);
			}
		}

		// Folders are created before files are written. mkdirs also creates missing parents, and
		// an existing folder is left alone.
		changes = changeSet.getAddedFolders();
		for (int i = 0; i < changes.size(); i++) {
			File f = new File(completeLocalRoot + pathOf(changes.get(i)));
			if (!isInside(completeLocalRoot, f)) {
				logger.messageSink.error("The directory {0} is outside of the folder", f);
				continue;
			}
			if (!f.exists()) {
				if (!f.mkdirs()) {
					logger.messageSink.error("The directory {0} could not be created", f);
				}
			}
		}

		// Added and changed files are handled alike: each is fetched from nodeId under the remote
		// root and written under the local root. A failed fetch is logged at info level, and the
		// loop goes on with the next entry.
		changes = changeSet.getAddedFiles();
		changes.addAll(changeSet.getChangedFiles());
		for (int i = 0; i < changes.size(); i++) {
			String absolutePath = completeLocalRoot + pathOf(changes.get(i));
			if (!isInside(completeLocalRoot, new File(absolutePath))) {
				logger.messageSink.error("The file {0} is outside of the folder", absolutePath);
				continue;
			}

			String path = remoteRoot + pathOf(changes.get(i));
			try {
				FileContent fc = fetchFile(nodeId, path);
				try {
					writeFile(absolutePath, fc);
				} catch (SyncException e) {
					logger.messageSink.error("The file {0} could not be created", absolutePath);
				}
			} catch (SyncException e) {
				logger.messageSink.info("The file {0} could not be retrieved ({1})", new Object[] {path, e.getMessage()});
			}
		}
	}

	/**
	 * Returns path of change from ChangeSet. It can be either a
	 * String or a FileEntry, depending if folder or file item.
	 */
	private String pathOf(Object change) {
		if (change instanceof FileEntry) {
			return ((FileEntry)change).getPath();
		} else {
			return (String) change;
		}
	}

	/**
	 * Returns true if f lies within the folder root.
	 */
	private boolean isInside(String root, File f) {
		// Both paths are made absolute and normalized, so ".." segments are resolved before the
		// check. Path.startsWith compares whole name elements, so "FILES/ab" is not inside
		// "FILES/a".
		java.nio.file.Path base = new File(root).getAbsoluteFile().toPath().normalize();
		java.nio.file.Path target = f.getAbsoluteFile().toPath().normalize();
		return target.startsWith(base);
	}

	/**
	 * Returns true if the supplied path is a directory,
	 * i.e. ends with a '/' or '\' character. Returns false
	 * otherwise.
	 */
	private boolean isFolderPath(String path) {
		// Null or empty counts as not a folder, so applyChanges appends a separator and an empty
		// root becomes "/".
		if ((path == null) || (path.length() == 0)) {
			return false;
		}

		char c = path.charAt(path.length() - 1);
		return (c == '/') || (c == '\\');
	}

	/**
	 * Get the file content either from a remote node or
	 * from the local config store.
	 *
	 * @param path path to the file
	 * @return the FileContent instance representing the file content
	 */
	public FileContent fetchFile(int nodeId, String path) throws SyncException {
		if (nodeId == NodeManager.getLocalNodeId()) {
			logger.messageSink.debug("Do local call");
			return localStore.loadFile(path);

		} else {
			logger.messageSink.debug("Do remote call");
			return remoteStore.fetchFile(nodeId, path);
		}
	}

	/**
	 * Write a file to a local file system.
	 *
	 * @param localPath the path of the file to write
	 * @param content the file content
	 */
	public void writeFile(String localPath, FileContent content) throws SyncException {
		// Only IOException is turned into a SyncException, and it is logged before being thrown.
		try {
			// the files folder of a node that has received no file yet is made first
			new File(localPath).getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(localPath);
			fos.write(content.getContent());
			fos.close();

			File f = new File(localPath);
			// The written file takes over the source's modification time instead of the time of
			// writing.
			f.setLastModified(content.getModified().getTime());
		} catch (IOException e) {
			String message = "Problem creating file " + localPath;
			logger.messageSink.error(message);
			throw new SyncException(message);
		}
	}
}
