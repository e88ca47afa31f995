package com.lanlenix.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple implementation of a HashMap capable of storing multiple values for one key. Multiple values are stored as
 * elements of a List.
 */
public class MultiValueMap extends HashMap {

	/**
	 * Each put appends to the key's list rather than replacing. The returned value is the same
	 * list object as before, or null on the first value.
	 */
	public Object put(Object key, Object value) {
		Object values = get(key);
		if (values == null) {
			values = new ArrayList(2);
		}
		((List) values).add(value);
		// Putting the list again makes a new key's list visible and leaves an existing key's list
		// in place.
		return super.put(key, values);
	}
}
