/*
 * Pairs an endpoint with a name, both fixed at construction and exposed through getters only.
 */
package com.lanlenix.core.session;

import com.lanlenix.core.sync.Endpoint;

class SessionOwner {
	private Endpoint owner;

	private String name;

	SessionOwner(Endpoint owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	public Endpoint getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

}
