/*
 * Holds one option's id, name, type and display name plus an ordered list of key/value mechanisms,
 * and reports the encoded size of those mechanisms. Build it with either constructor, then add
 * mechanisms one at a time; getMechanisms, getEncodedLength and toString all walk the same Vector
 * in insertion order.
 */
package com.lanlenix.core.linkcontrol;

import java.util.Enumeration;
import java.util.Vector;

/**
 *	ConfigurationOption
 * 
 */
public class ConfigurationOption {
	
	private int id;
	private ByteValue name;
	private int type;
	private ByteValue displayName;
	
	private Vector mechanisms;
	
	public ConfigurationOption(int id, ByteValue name, int type, ByteValue displayName) {
		mechanisms = new Vector();
		this.id = id;
		this.name = name;
		this.type = type;
		this.displayName = displayName;
	}
	
	/**
	 * Each String becomes bytes through ByteValue's String constructor, which uses the platform
	 * default charset; a null name or displayName throws NullPointerException there.
	 */
	public ConfigurationOption(int id, String name, int type, String displayName) {
		mechanisms = new Vector();
		this.id = id;
		this.name = new ByteValue(name);
		this.type = type;
		this.displayName = new ByteValue(displayName);
	}
	
	public void addMechanism(ByteValue key, ByteValue value) {
		mechanisms.add(new KeyValuePair(key, value));
	}

	public ByteValue getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public ByteValue getDisplayName() {
		return displayName;
	}

	public int getType() {
		return type;
	}

	public Enumeration getMechanisms() {
		return mechanisms.elements();
	}

	
	/**
	 * Counts only the mechanisms, not id, name, type or display name: each adds 5 + key length + 5
	 * + value length, so a 3-byte key with a 4-byte value gives 17, and no mechanisms gives 0.
	 */
	public int getEncodedLength() {
		int length = 0;
		for(Enumeration e = mechanisms.elements(); e.hasMoreElements();) {
			KeyValuePair mechanism = (KeyValuePair)e.nextElement();
			length += mechanism.getEncodedLength();
		}
		return length;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n-------- ConfigurationOption ---------");
		buffer.append("\nName:" + name);
		buffer.append("\nId:" + id);
		buffer.append("\nType:" + type);
		buffer.append("\nDisp. name:" + displayName);
		for(Enumeration e = mechanisms.elements(); e.hasMoreElements();) {
			KeyValuePair mechanism = (KeyValuePair)e.nextElement();
			buffer.append("\nMechanism " + mechanism.getKey() + " of size " + 
					mechanism.getValue().getLength());
		}
		return buffer.toString();
	}

}
