package com.lanlenix.core.filesync;

import com.lanlenix.core.common.CoreSettings;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A snapshot of a folder of the config store: every file and sub-folder below the root, as a
 * FileEntry with its '/'-separated path relative to the root and its modification time (0 for
 * folders, see FileEntry.isFolder). Snapshots are compared to find what a node has to fetch or
 * delete, and travel between nodes in folder requests (packet 1314).
 * <p>
 * Also holds the paths of the store: relative paths are taken from base, the server's working
 * directory.
 */
public class Directories {

	/** Root of the config store; relative paths are resolved against it. */
	public static final String base = ".";

	/** Folder of the key files (shared.key, internal.key): the data directory. */
	public static final String keyPath = base + "/" + CoreSettings.APP_ID;

	/** Same folder as keyPath. */
	public static final String keyDirectory = keyPath;

	/** Folder request (1314) option holding the root folder the peer compares against. */
	private static final int OPTION_ROOT = 128;

	/** Folder request option with the path of one entry. */
	private static final int OPTION_ENTRY_PATH = 135;

	/** Folder request option with the modification time of one entry, in the order of the paths. */
	private static final int OPTION_ENTRY_MODIFIED = 134;

	/** Option with the id of the node a request goes to. */
	private static final int OPTION_NODE_ID = 22;

	private final FileEntry root;

	/** Entries in walk order, a folder before its content. */
	private final Vector entries = new Vector();

	/**
	 * Snapshot of the whole folder root (relative to base); a missing folder gives no entries.
	 */
	public Directories(String root) {
		// Time 0 marks the root as a folder.
		this.root = new FileEntry(root, 0);
		File dir = new File(completePath(root));
		if (dir.isDirectory()) {
			// An empty prefix makes the paths relative to the root, with no leading '/'.
			walk(dir, "");
		}
	}

	/**
	 * Snapshot of only the named files directly in root; missing ones are left out.
	 */
	public Directories(String root, String[] fileNames) {
		this.root = new FileEntry(root, 0);
		File dir = new File(completePath(root));
		for (int i = 0; i < fileNames.length; i++) {
			File f = new File(dir, fileNames[i]);
			// A listed name that is a folder is left out as well.
			if (f.isFile()) {
				entries.add(new FileEntry(fileNames[i], fileTime(f)));
			}
		}
	}

	/**
	 * The snapshot a peer sent in a folder request (see createRequest). The root is the folder the
	 * peer wants compared on this node.
	 */
	public Directories(Packet request) {
		LcpOption rootOption = request.getAttribute(OPTION_ROOT);
		this.root = new FileEntry((rootOption == null) ? "" : rootOption.getLCPStringValue().toString(), 0);
		Enumeration paths = request.getAttributeElements(OPTION_ENTRY_PATH);
		Enumeration times = request.getAttributeElements(OPTION_ENTRY_MODIFIED);
		// Paths and times are paired by position; any surplus in either list is dropped.
		while (paths.hasMoreElements() && times.hasMoreElements()) {
			String path = ((LcpOption) paths.nextElement()).getLCPStringValue().toString();
			long modified = ((LcpOption) times.nextElement()).getLongValue();
			entries.add(new FileEntry(path, modified));
		}
	}

	private void walk(File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting gives the same walk order on every run.
		java.util.Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String path = prefix + f.getName();
			if (f.isDirectory()) {
				// The folder is added before it is walked, so foldersMissingFrom lists a parent
				// before its children.
				entries.add(new FileEntry(path, 0));
				walk(f, path + "/");
			} else {
				entries.add(new FileEntry(path, fileTime(f)));
			}
		}
	}

	/** A file's time; never 0, which would mark a folder. */
	private static long fileTime(File f) {
		long modified = f.lastModified();
		// lastModified gives 0 when the time cannot be read; 1 keeps such a file from being taken
		// for a folder.
		return (modified == 0) ? 1 : modified;
	}

	/**
	 * Builds the folder request (1314) asking nodeId to compare this snapshot with its folder
	 * remoteRoot.
	 */
	public Packet createRequest(int nodeId, String remoteRoot) {
		Packet request = new Packet(1314);
		// The receiving constructor pairs paths and times by position, so each path option must be
		// followed by its own time option.
		request.appendAttribute(new LcpOption(OPTION_NODE_ID, nodeId));
		request.appendAttribute(new LcpOption(OPTION_ROOT, new ByteValue(remoteRoot)));
		for (int i = 0; i < entries.size(); i++) {
			FileEntry e = (FileEntry) entries.get(i);
			request.appendAttribute(new LcpOption(OPTION_ENTRY_PATH, new ByteValue(e.getPath())));
			request.appendAttribute(new LcpOption(OPTION_ENTRY_MODIFIED, e.getModified()));
		}
		return request;
	}

	/** The root folder, as a folder entry with the path given. */
	public FileEntry getRoot() {
		return root;
	}

	/** All entries (FileEntry), a folder before its content. */
	public List getEntries() {
		return entries;
	}

	/**
	 * Files of this snapshot that other lacks.
	 */
	public List filesMissingFrom(Directories other) {
		Map theirs = other.index();
		Vector result = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			FileEntry e = (FileEntry) entries.get(i);
			FileEntry o = (FileEntry) theirs.get(e.getPath());
			// A path that is a folder on the other side also counts as a missing file.
			if (!e.isFolder() && (o == null || o.isFolder())) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Folders of this snapshot that other lacks, a folder before its sub-folders.
	 */
	public List foldersMissingFrom(Directories other) {
		Map theirs = other.index();
		Vector result = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			FileEntry e = (FileEntry) entries.get(i);
			FileEntry o = (FileEntry) theirs.get(e.getPath());
			// A path that is a file on the other side also counts as a missing folder.
			if (e.isFolder() && (o == null || !o.isFolder())) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Files in both snapshots whose modification times differ by a second or more; the entries
	 * returned are this snapshot's.
	 */
	public List filesChangedFrom(Directories other) {
		Map theirs = other.index();
		Vector result = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			FileEntry e = (FileEntry) entries.get(i);
			FileEntry o = (FileEntry) theirs.get(e.getPath());
			// Times are compared in whole seconds: 1500 ms and 1999 ms both give 1 and match,
			// while 1999 ms and 2000 ms give 1 and 2 and count as changed.
			if (!e.isFolder() && o != null && !o.isFolder()
				&& (e.getModified() / 1000) != (o.getModified() / 1000)) {
				result.add(e);
			}
		}
		return result;
	}

	private Map index() {
		Map map = new HashMap();
		for (int i = 0; i < entries.size(); i++) {
			FileEntry e = (FileEntry) entries.get(i);
			// If a path occurs twice, the later entry wins.
			map.put(e.getPath(), e);
		}
		return map;
	}

	/**
	 * The path of a store-relative path; an absolute path is returned as it is.
	 */
	public static String completePath(String path) {
		if (path == null) {
			// Null becomes the empty path, which resolves to the store root.
			path = "";
		}
		if (new File(path).isAbsolute()) {
			return path;
		}
		// E.g. "conf/a.xml" becomes "./conf/a.xml".
		return base + "/" + path;
	}

	/**
	 * The canonical path of a store-relative path (the absolute path if it cannot be made
	 * canonical).
	 */
	public static String resolvePath(String path) {
		File f = new File(completePath(path));
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}

	/**
	 * Creates the folder (and its parents) of a store-relative path.
	 *
	 * @return true if the folder exists afterwards
	 */
	public static boolean create(String path) {
		File f = new File(completePath(path));
		// Also false when a plain file already holds the path.
		return f.isDirectory() || f.mkdirs();
	}
}
