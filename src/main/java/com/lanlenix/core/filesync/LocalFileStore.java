/*
 * Serves the sync operations from the local file system. diffFolders builds a ChangeSet by
 * comparing a client's Directories snapshot with a fresh snapshot of a server path. loadFile reads
 * one file's bytes and timestamp for transfer. FileManager uses it for the local node, and
 * SyncRequestHandler uses it to answer other nodes.
 */
package com.lanlenix.core.filesync;

import com.lanlenix.core.logging.CoreLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LocalFileStore {
	private static CoreLogger logger = new CoreLogger();

	/**
	 * Compare client to the current state of the config store.
	 *
	 * @return the ChangeSet containing the changes
	 */
	public ChangeSet diffFolders(Directories clientContent, String serverContentPath) throws SyncException {
		logSnapshot(clientContent, "--- client folder snapshot ---");

		Directories serverContent = new Directories(serverContentPath);

		logSnapshot(serverContent, "--- server folder snapshot ---");

		ChangeSet snapShot = new ChangeSet();
		// Added means present on the server and absent from the client; removed is the reverse, so
		// the same two calls with their arguments swapped give both directions.
		Vector addedFolders = (Vector) serverContent.foldersMissingFrom(clientContent);
		snapShot.setAddedFolders(addedFolders);

		Vector removedFolders = (Vector) clientContent.foldersMissingFrom(serverContent);
		snapShot.setRemovedFolders(removedFolders);

		Vector addedFiles = (Vector) serverContent.filesMissingFrom(clientContent);
		snapShot.setAddedFiles(addedFiles);

		Vector removedFiles = (Vector) clientContent.filesMissingFrom(serverContent);
		snapShot.setRemovedFiles(removedFiles);

		Vector changedFiles = (Vector) serverContent.filesChangedFrom(clientContent);
		snapShot.setChangedFiles(changedFiles);

		logger.messageSink.info("--- added folders:");
		logChanges(addedFolders);

		logger.messageSink.info("--- removed folders:");
		logChanges(removedFolders);

		logger.messageSink.info("--- added files:");
		logChanges(addedFiles);

		logger.messageSink.info("--- removed files:");
		logChanges(removedFiles);

		logger.messageSink.info("--- changed files:");
		logChanges(changedFiles);

		return snapShot;
	}

	/**
	 * Loads a file into a FileContent instance.
	 */
	public FileContent loadFile(String path) throws SyncException {
		String completePath = Directories.completePath(path);
		File f = new File(completePath);
		// The containment check runs on the normalized absolute path before any existence test, so
		// a path whose '..' segments escape the store root is rejected even when the target
		// exists.
		if (!isInsideConfigStore(f)) {
			throw new SyncException("file " + path + " is outside the config store!");
		}

		if (!f.exists()) {
			throw new SyncException("file " + f.getAbsolutePath() + " is missing!");
		}

		if (f.isDirectory()) {
			throw new SyncException(f.getAbsolutePath() + " is a directory!");
		}

		logger.messageSink.info("Loading file " + f.getAbsolutePath());

		try {
			FileInputStream fis = new FileInputStream(f);
			byte[] dataArray = new byte[fis.available()];
			fis.read(dataArray);
			fis.close();

			// The file's own last-modified time travels with the content so the receiver can
			// restore it.
			return new FileContent(dataArray, new Date(f.lastModified()));
		} catch (IOException e) {
			logger.messageSink.error("Trouble reading file " + f.getAbsolutePath() + ", " + e.getMessage());
			throw new SyncException(e.getMessage());
		}
	}

	private boolean isInsideConfigStore(File f) {
		// Completing the empty path yields the store root; normalizing both sides removes '.' and
		// '..', and Path.startsWith compares whole name elements rather than string prefixes.
		Path base = new File(Directories.completePath("")).getAbsoluteFile().toPath().normalize();
		Path target = f.getAbsoluteFile().toPath().normalize();
		return target.startsWith(base);
	}

	private void logChanges(List files) {
		Iterator i = files.iterator();
		while (i.hasNext()) {
			FileEntry fe = (FileEntry)i.next();
			String logMessage;
			// Entries with a modified time of zero are logged as folders; files show the timestamp
			// as a date, in milliseconds and in seconds.
			if (fe.isFolder()) {
				logMessage = "folder " + fe.getPath();
			}
			else {
				logMessage = "file " + fe.getPath() + " modified " + new Date(fe.getModified()) + "(" + fe.getModified() + "/" + fe.getModified() / 1000 + ")";
			}
			logger.messageSink.info(logMessage);
		}

		logger.messageSink.info("\n");
	}

	private void logSnapshot(Directories dir, String logMessage) {
		logger.messageSink.info(logMessage);
		List files = dir.getEntries();
		logChanges(files);
	}
}
