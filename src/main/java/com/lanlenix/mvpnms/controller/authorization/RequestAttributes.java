/*
 * A multi-valued attribute bag whose names ignore case. Names are lower-cased on both put and get,
 * and each name maps to a list of byte-array values.
 */
package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.core.util.MultiValueMap;

import java.util.List;
import java.util.Set;

public class RequestAttributes {

	private MultiValueMap values = new MultiValueMap();

	public static final String DEVICE = "device";

	public static final String ENCRYPTION = "encryption";

	public static final String CLIENT_IP = "clientip";

	public static final String QUERY = "query";

	public static final String RA = "ra";

	public static final String NODE_ID = "nodeid";

	public static final String SSL = "ssl";

	public static final String BROWSER_CACHE = "browsercache";

	public static final String MISLA = "misla";

	public static final String SA = "sa";

	public static final String CLIENT_CERTIFICATE = "client_certificate";

	public void putAttribute(String name, byte value[]) {

		// A null name is ignored; a null value is passed on to the map unchanged.
		if (name == null) return;
		values.put(name.toLowerCase(), value);
	}

	public List getAttribute(String name) {

		if (name == null) return null;
		// Returns null for a null name. Otherwise it returns the list from the map under the
		// lower-cased name.
		return (List) values.get(name.toLowerCase());
	}

	public int size() {

		return values.size();
	}

	public Set getAttributeNames() {

		// Names come back lower-cased, as they were stored.
		return values.keySet();
	}
}
