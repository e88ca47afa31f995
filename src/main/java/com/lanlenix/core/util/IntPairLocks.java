package com.lanlenix.core.util;

import java.util.Hashtable;

/**
 * Hands out one lock object for each pair of integer indices, so that
 * threads can synchronize on the same object for a given pair.
 */
public class IntPairLocks {
	private Hashtable table = new Hashtable();

	public IntPairLocks() {
	}

	/**
	 * Equal index pairs always get the same object, so callers can synchronize on it. Entries are
	 * never removed, so the table grows with every distinct pair.
	 */
	public Object get(int primary, int secondary) {
		Integer po = new Integer(primary);
		Integer so = new Integer(secondary);

		return (lockFor(po, so));
	}

	/**
	 * Synchronized so two threads asking for a new pair cannot create two different lock objects.
	 */
	private synchronized Object lockFor(Integer primaryObject,
			Integer secondaryObject) {
		Hashtable ht = (Hashtable) table.get(primaryObject);
		if (ht == null) {
			ht = new Hashtable();
			table.put(primaryObject, ht);
		}
		Object o = ht.get(secondaryObject);
		if (o == null) {
			o = new Object();
			ht.put(secondaryObject, o);
		}
		return (o);
	}
}
