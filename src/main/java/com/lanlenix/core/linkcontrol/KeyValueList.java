package com.lanlenix.core.linkcontrol;

import java.util.Iterator;
import java.util.LinkedList;

public class KeyValueList {

	private LinkedList entries=new LinkedList();
	
	/**
	 * Duplicates are allowed; use containsEntry to check first.
	 */
	public void addEntry(KeyValuePair pair){
		this.entries.add(pair);
	}
	
	public boolean hasEntries(){
		return !this.entries.isEmpty();
	}
	
	public KeyValuePair takeFirstEntry(){
		// Throws NoSuchElementException when empty; check hasEntries first.
		return (KeyValuePair)this.entries.removeFirst();
	}
	
	public Iterator iterator(){
		return this.entries.iterator();
	}
	

	/**
	 * @return	encoded size of the entries in bytes
	 */
	public int getEncodedLength(){
		// 15 bytes of headers per entry plus key and value bytes, e.g. key "a", value "bc" gives
		// 18.
		int size=0;
		Iterator iter=this.entries.iterator();
		while(iter.hasNext()){
			KeyValuePair tmp = (KeyValuePair)iter.next(); 
			size+=5; // size of Type
			size+=5; // size of Length
			size+=tmp.getKey().getLength(); // Key size
			size+=5; // Value length
			size+=tmp.getValue().getLength(); // Value size
		}
		return size;
	}
	
	/**
	 * A null entry gives false rather than being searched for.
	 */
	public boolean containsEntry(KeyValuePair newEntry){
		if (newEntry == null)
			return false;
		else
			return this.entries.contains(newEntry);
	}
	
}
