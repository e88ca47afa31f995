package com.garlatec.h2a.mgtserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The definition of an authentication method sent by the management server: name, type, port
 * (null when it has none) and extended properties by key.
 */
public class AuthMethodDefinition {

	private final String name;
	private final AuthenticationType type;
	private final Integer port;
	private final Map<PropertyKey, ExtendedProperty> extendedProperties = new LinkedHashMap<PropertyKey, ExtendedProperty>();

	public AuthMethodDefinition(final String name, final AuthenticationType type, final Integer port) {
		this.name = name;
		this.type = type;
		this.port = port;
	}

	public void addExtendedProperty(final ExtendedProperty property) {
		// A property whose key is already present replaces the earlier value and keeps the earlier
		// position in iteration order.
		extendedProperties.put(property.getKey(), property);
	}

	public String getName() {
		return name;
	}

	public AuthenticationType getType() {
		return type;
	}

	public Integer getPort() {
		return port;
	}

	public Map<PropertyKey, ExtendedProperty> getExtendedProperties() {
		// The live map, so changes through it change this definition.
		return extendedProperties;
	}
}
