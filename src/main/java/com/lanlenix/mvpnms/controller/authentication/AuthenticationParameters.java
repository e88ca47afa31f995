package com.lanlenix.mvpnms.controller.authentication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This is the data structure for passing the parameters like username,
 * password, etc. The parameters are of type "string to byte[]" mapping.
 *
 * Rules
 * -----
 * The case of the keys is not important.
 */
public class AuthenticationParameters
{
    /**
     * Keys are stored lower-cased, so "User" and "user" are the same key.
     */
    private HashMap values = new HashMap();

    /**
     * Shared flag; while it is non-zero, the loops of this package stop
     * after their first element.
     */
    public static int toggle = 0;

    /**
     * Puts the specific value for the given parameter key.
     * A null value is stored as an empty array.
     */
    public void put(String _key, byte[] _value)
    {
	// A null key is ignored without any error.
	if (_key == null) return;

	byte[] value = _value;
	// After put, get never returns null for a key that was stored.
	if (value == null) value = new String("").getBytes();

	// A repeated key replaces the earlier value.
	values.put(_key.toLowerCase(), value);
    }


    /**
     * Retrieves the byte[] value for the given parameter key.
     */
    public byte[] get(String _key)
    {
	// Lower-cased to match the form put stored.
	if (_key == null) return null;

	return (byte[]) values.get(_key.toLowerCase());
    }


    /**
     * The number of the objects stored
     */
    public int size()
    {
	return values.size();
    }


    /**
     * The list of keys
     */
    public Set keys()
    {
	// The set is the map's own key set, so changes made through it reach the map.
	return values.keySet();
    }


    public String toString()
    {
	StringBuffer ret = new StringBuffer();

	ret.append("AuthenticationParameters(");

	if (size() > 0)
	    {
		Set keys = values.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext())
		    {
			String key = (String) iter.next();

			byte[] v = (byte[]) values.get(key);

			// Prints sizes only, never the value bytes.
			ret.append(" key="+ key +",value.size="+ v.length);

			if (AuthenticationParameters.toggle != 0) break;
		    }

                ret.append(")");

		if (AuthenticationParameters.toggle != 0) ret.append("EMPTY)");
	    }
	else
	    {
		ret.append("EMPTY)");
	    }

	return ret.toString();
    }
}
