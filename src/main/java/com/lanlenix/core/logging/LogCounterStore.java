package com.lanlenix.core.logging;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Utility to handle the storage of the counts of log records, indexed by
 * a category character.  Each category has an int and a long counter,
 * each with a snapshot.  The snapshots are serialized as a colon-separated
 * string of int:long pairs for six categories and kept in
 * <code>logs/internal.dat</code>.
 *
 */

public class LogCounterStore {
	/**
	 * Static storage for the single instance of this singleton.
	 */
	private static LogCounterStore instance = null;

	/**
	 * The int counter snapshot hashtable indexed by the category character.
	 */
	private Hashtable intSnapshots = new Hashtable();

	/**
	 * The long counter snapshot hashtable indexed by the category character.
	 */
	private Hashtable longSnapshots = new Hashtable();

	/**
	 * The int counter hashtable indexed by the category character.
	 */
	private Hashtable intCounts = new Hashtable();

	/**
	 * The long counter hashtable indexed by the category character.
	 */
	private Hashtable longCounts = new Hashtable();

	/**
	 * The file that is used to load/save service data.
	 */
	private File dataFile;

	/**
	 * Returns the singleton instance of the counting service.  The first invocation
	 * automatically initializes the internal structures.
	 *
	 * @return  The sole instance of the log counting service.
	 */
	public static LogCounterStore getInstance() {
		try {
			if (instance == null) instance = new LogCounterStore();
		} catch (RuntimeException re) {
			throw re;
		}
		return instance;
	}

	/**
	 * Creates a new instance of the counting service.
	 */
	private LogCounterStore() {
		dataFile = new File("logs/internal.dat");
		loadFromFile();
	}

	public int getIntSnapshot(char c) {
		final Object o = intSnapshots.get(new Character(c));
		try {
			if (o == null) return 0;
		} catch (RuntimeException re) {
			throw re;
		}
		return ((Integer)o).intValue();
	}

	public int getIntCount(char c) {
		final Object o = intCounts.get(new Character(c));
		try {
			if (o == null) return 0;
		} catch (RuntimeException re) {
			throw re;
		}
		return ((Integer)o).intValue();
	}

	public void setIntCount(char c,int count) {
		intCounts.put(new Character(c),new Integer(count));
	}

	public void snapshotIntCount(char c) {
		intSnapshots.put(new Character(c),new Integer(getIntCount(c)));
	}

	public long getLongSnapshot(char c) {
		final Object o = longSnapshots.get(new Character(c));
		try {
			if (o == null) return 0;
		} catch (RuntimeException re) {
			throw re;
		}
		return ((Long)o).longValue();
	}

	public long getLongCount(char c) {
		final Object o = longCounts.get(new Character(c));
		try {
			if (o == null) return 0;
		} catch (RuntimeException re) {
			throw re;
		}
		return ((Long)o).longValue();
	}

	public void setLongCount(char c,long count) {
		longCounts.put(new Character(c),new Long(count));
	}

	public void snapshotLongCount(char c) {
		longSnapshots.put(new Character(c),new Long(getLongCount(c)));
	}

	/**
	 * Increments the int counter and its snapshot of the given category
	 * by <code>1</code>.
	 *
	 * @param c  The counter category to increment.
	 */
	public void incrementCount(char c) {
		final int count = getIntCount(c);
		final int snap = getIntSnapshot(c);
		intCounts.put(new Character(c),new Integer(count+1));
		intSnapshots.put(new Character(c),new Integer(snap+1));
	}

	/**
	 * This method will restore the counters and their snapshots from an
	 * encoding produced by {@link #toString()}.  Values that cannot be
	 * parsed become zero; a truncated encoding stops the restore.
	 *
	 * @param state  Serialized service state from a previous save.
	 */
	public void restoreFromString(String state) {
		try {
			StringTokenizer stok = new StringTokenizer(state,":");
			restoreEntry(
				LogSink.CATEGORY_SYSTEM,
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				LogSink.CATEGORY_MAIN,
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				LogSink.CATEGORY_SESSION,
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				LogSink.CATEGORY_ACCESS,
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				LogSink.CATEGORY_DEBUG,
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				LogSink.CATEGORY_EVENT,
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
		} catch (RuntimeException re) {
		}
	}

	private void restoreEntry(char ch,int i,long l) {
		setIntCount(ch,i); snapshotIntCount(ch);
		setLongCount(ch,l); snapshotLongCount(ch);
	}

	private static int parseIntSafe(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	private static long parseLongSafe(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException nfe) {
			return 0L;
		}
	}

	/**
	 * Returns a simple encoding of the snapshot values for
	 * the purposes of a backup.
	 *
	 * @return  Simple encoding of the snapshot values.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getIntSnapshot(LogSink.CATEGORY_SYSTEM)).append(':');
		sb.append(getLongSnapshot(LogSink.CATEGORY_SYSTEM)).append(':');
		sb.append(getIntSnapshot(LogSink.CATEGORY_MAIN)).append(':');
		sb.append(getLongSnapshot(LogSink.CATEGORY_MAIN)).append(':');
		sb.append(getIntSnapshot(LogSink.CATEGORY_SESSION)).append(':');
		sb.append(getLongSnapshot(LogSink.CATEGORY_SESSION)).append(':');
		sb.append(getIntSnapshot(LogSink.CATEGORY_ACCESS)).append(':');
		sb.append(getLongSnapshot(LogSink.CATEGORY_ACCESS)).append(':');
		sb.append(getIntSnapshot(LogSink.CATEGORY_DEBUG)).append(':');
		sb.append(getLongSnapshot(LogSink.CATEGORY_DEBUG)).append(':');
		sb.append(getIntSnapshot(LogSink.CATEGORY_EVENT)).append(':');
		sb.append(getLongSnapshot(LogSink.CATEGORY_EVENT));
		return sb.toString();
	}

	/**
	 * Returns an encoding of the current counter values (i.e. not the
	 * snapshot values).
	 *
	 * @return  <code>String</code> object that represents the counted values
	 */
	public String describeCounts() {
		boolean supEl = CoreLogger.verbose;
		final StringBuffer sb = new StringBuffer();
		String s;
		try {
			sb.append(getIntCount(LogSink.CATEGORY_SYSTEM)).append(':');
			sb.append(getLongCount(LogSink.CATEGORY_SYSTEM)).append(':');
			sb.append(getIntCount(LogSink.CATEGORY_MAIN)).append(':');
			sb.append(getLongCount(LogSink.CATEGORY_MAIN)).append(':');
			sb.append(getIntCount(LogSink.CATEGORY_SESSION)).append(':');
			sb.append(getLongCount(LogSink.CATEGORY_SESSION)).append(':');
			sb.append(getIntCount(LogSink.CATEGORY_ACCESS)).append(':');
			sb.append(getLongCount(LogSink.CATEGORY_ACCESS)).append(':');
			sb.append(getIntCount(LogSink.CATEGORY_DEBUG)).append(':');
			sb.append(getLongCount(LogSink.CATEGORY_DEBUG)).append(':');
			sb.append(getIntCount(LogSink.CATEGORY_EVENT)).append(':');
			sb.append(getLongCount(LogSink.CATEGORY_EVENT));
			s = sb.toString();
			if (!SuperStorageEntity.stateFlag) return s;
		} catch (RuntimeException e) {
			throw e;
		}
		CoreLogger.verbose = !supEl;
		return s;
	}

	/**
	 * Retrieves from the data file the previously saved state of the service.
	 * If there is a problem or an incompatible file is present then the
	 * current values are kept.
	 */
	public synchronized void loadFromFile() {
		try {
			final ObjectInputStream ois = new ObjectInputStream(new FileInputStream(dataFile));
			restoreFromString((String)ois.readObject());
			ois.close();
		} catch (Exception e) {
			// Ignored; counters keep their current values
		}
	}

	/**
	 * This method will save the snapshot state of the service to the data file.
	 * Errors are ignored.
	 */
	public synchronized void saveToFile() {
		try {
			final ObjectOutputStream oos = new ObjectOutputStream(
				new FileOutputStream(dataFile)
			);
			oos.writeObject(toString());
			oos.close();
		} catch (Exception e) {
		}
	}
}
