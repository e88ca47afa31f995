package com.garlatec.h2a.mgtserver;

import java.io.Serializable;

/**
 * The administrator on whose behalf the management server calls a node; audit records name him.
 */
public final class Administrator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public Administrator(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// The bare name, so audit and log text show the name alone.
		return name;
	}
}
