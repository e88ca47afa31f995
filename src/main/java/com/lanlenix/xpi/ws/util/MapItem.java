/*
 * Serializable key/value pair whose value is raw bytes, used as the element of the arrays that
 * ArrayMap builds and reads; the String constructor encodes with the platform default charset.
 */
package com.lanlenix.xpi.ws.util;

import java.io.Serializable;

public class MapItem implements Serializable {

	private String key;
	private byte[] value;
	public static boolean flagged;

	public MapItem() {

	}

	public MapItem(String key, String value) {

		this.key = key;
		this.value = value.getBytes();

	}

	public MapItem(String key, byte[] value) {

		this.key = key;
		this.value = value;

	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

}
