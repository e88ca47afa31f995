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
				'\u0010',
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				'\b',
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				'\u0004',
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				'\u0002',
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				'\u0001',
				parseIntSafe(stok.nextToken()),
				parseLongSafe(stok.nextToken())
			);
			restoreEntry(
				' ',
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
		sb.append(getIntSnapshot('\u0010')).append(':');
		sb.append(getLongSnapshot('\u0010')).append(':');
		sb.append(getIntSnapshot('\b')).append(':');
		sb.append(getLongSnapshot('\b')).append(':');
		sb.append(getIntSnapshot('\u0004')).append(':');
		sb.append(getLongSnapshot('\u0004')).append(':');
		sb.append(getIntSnapshot('\u0002')).append(':');
		sb.append(getLongSnapshot('\u0002')).append(':');
		sb.append(getIntSnapshot('\u0001')).append(':');
		sb.append(getLongSnapshot('\u0001')).append(':');
		sb.append(getIntSnapshot(' ')).append(':');
		sb.append(getLongSnapshot(' '));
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
			sb.append(getIntCount('\u0010')).append(':');
			sb.append(getLongCount('\u0010')).append(':');
			sb.append(getIntCount('\b')).append(':');
			sb.append(getLongCount('\b')).append(':');
			sb.append(getIntCount('\u0004')).append(':');
			sb.append(getLongCount('\u0004')).append(':');
			sb.append(getIntCount('\u0002')).append(':');
			sb.append(getLongCount('\u0002')).append(':');
			sb.append(getIntCount('\u0001')).append(':');
			sb.append(getLongCount('\u0001')).append(':');
			sb.append(getIntCount(' ')).append(':');
			sb.append(getLongCount(' '));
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
