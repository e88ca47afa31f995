/*
 * Builds the list of file entries, each a path with a modification time, that a folder-structure
 * option carries.
 */
package com.lanlenix.core.linkcontrol;

import com.lanlenix.core.filesync.FileEntry;

import java.util.Enumeration;
import java.util.Vector;

/**
 *	Object that implements LCP option for sending folder structures.
 *	Reading and writing the option is done in LcpOption class, but
 *	here we make the list
 * 
 */
public class FolderStructureOption {
	private Vector entries;
	
	public FolderStructureOption() {
		this.entries = new Vector();
	}
	
	/**
	 * Keeps the given Vector itself, so addEntry calls and changes made through getEntries show up
	 * in the caller's Vector too.
	 */
	public FolderStructureOption(Vector value) {
		this.entries = value;
	}
	
	/**
	 * Entries stay in call order, and the same path added twice is kept twice.
	 */
	public void addEntry(String filePath, long modificationTime){
		this.entries.add(new FileEntry(filePath, modificationTime));
	}
	
	public Vector getEntries() {
		return this.entries;
	}
	
	public int getEncodedLength() {
		int length = 0;
		for(Enumeration e = this.entries.elements(); e.hasMoreElements();) {
			KeyValuePair keyValuePair = (KeyValuePair)e.nextElement();
			length += keyValuePair.getEncodedLength();
		}
		return length;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n-------- FolderStructureOption ---------");
		for(Enumeration e = this.entries.elements(); e.hasMoreElements();) {
			KeyValuePair keyValuePair = (KeyValuePair)e.nextElement();
			buffer.append("\nFile path " + keyValuePair.getKey() + 
					" modificationTime " + keyValuePair.getValue().getLength());
		}
		return buffer.toString();
	}
}
