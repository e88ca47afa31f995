package com.lanlenix.core.linkcontrol;

/**
 * Marks a file synchronisation ordered by another node (packet 0x0503). While one runs, heartbeat
 * syncs are suspended so the two do not write the same files.
 */
public class FileSyncState {

	private static final FileSyncState instance = new FileSyncState();

	private int depth = 0;
	private int requesterId = 0;

	public static FileSyncState getInstance() {
		return instance;
	}

	public static boolean isSuspended() {
		synchronized (instance) {
			return instance.depth > 0;
		}
	}

	/**
	 * @param nodeId the node that ordered the sync (option 63)
	 */
	public synchronized void begin(int nodeId) {
		// Begins nest: two begins need two ends before isSuspended turns false again.
		depth++;
		requesterId = nodeId;
	}

	public synchronized void end() {
		// An extra end is ignored, so depth never drops below zero.
		if (depth > 0) {
			depth--;
		}
		if (depth == 0) {
			requesterId = 0;
		}
	}
}
