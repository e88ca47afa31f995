/*
 * Unchanging pair of int id and int value; a null Integer id throws NullPointerException.
 */
package com.lanlenix.core.linkcontrol;

public class IdValuePair {

	private int id;
	private int value;
	
	public IdValuePair (Integer id, int value) {
		this.id = id;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getId() {
		return id;
	}
	
}
