package com.lanlenix.mvpnms.controller.authentication;

import com.lanlenix.core.util.MultiValueMap;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is the data structure for passing the attributes of an
 * authentication. A key may hold multiple values.
 */
public class AuthenticationAttributes
{
    /**
     * One key can hold several values, in the order they were put.
     */
    private MultiValueMap values = new MultiValueMap();

    /**
     * Key names are lower case because put lower-cases every key before storing it.
     */
    public static final String NODE_ID_KEY = "nodeid";
    public static final String DEVICE_KEY = "device";
    public static final String HEADERS_KEY = "headers";

    /**
     * Calling multiple times with the same key, causes to add
     * multiple values for that key.
     */
    public void put(String _key, byte[] _value)
    {
	if (_key == null) return;

	// A null value is stored as given, and toString would then throw reading its length.
	values.put(_key.toLowerCase(), _value);
    }


    /**
     * Retrieves the possibly multiple values for the given key.
     */
    public List get(String _key)
    {
	// Returns null for a null key; for an absent key the result is whatever MultiValueMap gives.
	if (_key == null) return null;

	return (List) values.get(_key.toLowerCase());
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
	return values.keySet();
    }



    public String toString()
    {
	StringBuffer ret = new StringBuffer();

	ret.append("AuthenticationAttributes(");

	if (size() > 0)
	    {
		Set keys = values.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		    {
                	String key = (String) iter.next();

                	// Throws if a key somehow maps to no list.
                	Iterator i = get(key).iterator();

                	byte[] v;
                	ret.append(" key="+ key);
                	while(i.hasNext())
                    	    {
                		v = (byte[]) i.next();

                		ret.append(":value.size="+ v.length);

                		if (AuthenticationParameters.toggle != 0) break;
                	    }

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
