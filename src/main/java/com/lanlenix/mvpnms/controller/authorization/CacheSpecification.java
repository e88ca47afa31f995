/*
 * Holds a cached authorization's resource path, timeout, recursion flag and excluded resources.
 * Everything is fixed at construction, since the class has no setters.
 */
package com.lanlenix.mvpnms.controller.authorization;

import java.util.Enumeration;

public class CacheSpecification {

	private String resource = null;
	private long timeout = 0;
	private boolean recursive = true;
	/**
	 * An Enumeration can be walked only once, so the first caller that iterates it consumes it for
	 * all later callers.
	 */
	private Enumeration excludedResources = null;

	public CacheSpecification(String resource, long timeout, boolean recursive, Enumeration excludedResources) {

		this.resource = resource;
		this.timeout = timeout;
		this.recursive = recursive;
		this.excludedResources = excludedResources;
	}

	public String getResource() {
		return resource;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public Enumeration getExcludedResources() {
		return excludedResources;
	}
}
