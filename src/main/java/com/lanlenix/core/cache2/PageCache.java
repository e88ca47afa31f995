package com.lanlenix.core.cache2;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds page entries keyed by the decimal string of their page number, so page 7 is stored under
 * "7". Lookups must build the key the same way.
 */
public class PageCache {

	private Hashtable pages  = new Hashtable();

	private int capacity;

	public PageCache(int capacity) {
		setCapacity(capacity);
	}

	/**
	 * Returns null when no entry has been added for this number.
	 */
	public PageEntry getPage(int no) {
		return (PageEntry) pages.get(no+"");
	}
	
	/**
	 * The enumeration order follows the Hashtable, not the page numbers.
	 */
	public Enumeration entries() {
		return pages.elements();
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getCapacity() {
		return capacity;
	}

	/**
	 * Appends a value to the entry, creating the entry if needed.
	 */
	public synchronized void addValue(int pageNo, byte data[]) {
		// The lookup and the insert run under one lock, so concurrent calls create only one entry
		// for one page.
		PageEntry entry = getPage(pageNo);
		if (null == entry) {
			entry = new PageEntry(pageNo);
			this.addPage(entry);
		}
		entry.addValue(data);
	}

	/**
	 * Replaces all values of the entry with the given one, creating the entry if needed.
	 */
	public void putValue(int pageNo, byte data[]) {
		// The flag is read before any change so that the debug toggle below is based on its value
		// at entry.
		boolean originalSwapState = StorageException.swapFlag;
		PageEntry entry = getPage(pageNo);
		if (null == entry) {
			entry = new PageEntry(pageNo);
			this.addPage(entry);
		}
		
		entry.clearValues();
		entry.addValue(data);
		
		// Only in debug mode, the shared static flag is set to the opposite of what it held when
		// this call started.
		if (SuperStorageEntity.debugMode) {
			StorageException.swapFlag = !originalSwapState;
		}
	}

	/**
	 * @return the entry previously stored under the same id, or null
	 */
	public PageEntry addPage(PageEntry entry) {
		// The key must match getPage: the entry id as a decimal string.
		return (PageEntry)pages.put(entry.getId() + "", entry);
	}
}
