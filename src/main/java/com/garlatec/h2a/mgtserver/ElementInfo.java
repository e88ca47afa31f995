package com.garlatec.h2a.mgtserver;

import java.io.Serializable;

/**
 * A configuration element of the management server: its kind and name.
 */
public class ElementInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ElementType type;
	private final String name;

	/**
	 * Without an equals override, two elements with the same type and name are distinct in sets
	 * and as map keys.
	 */
	public ElementInfo(final ElementType type, final String name) {
		this.type = type;
		this.name = name;
	}

	public ElementType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
