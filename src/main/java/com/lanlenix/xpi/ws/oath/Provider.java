package com.lanlenix.xpi.ws.oath;

import java.io.Serializable;

/**
 * An OATH token provider as a web-service client names it: the provider id, in decimal.
 */
public class Provider implements Serializable {

	/**
	 * Kept as text; nothing here checks that it holds a decimal number.
	 */
	private String id;

	public Provider() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
