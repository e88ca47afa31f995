/*
 * Hashtable subclass whose four constructors pass their arguments straight to Hashtable; it adds
 * no behaviour.
 */
package com.lanlenix.core.entity;

import java.util.Hashtable;
import java.util.Map;

public class EntityRule extends Hashtable
{
	public EntityRule()
	{}

	public EntityRule(int initialCapacity)
	{
		super(initialCapacity);
	}

	public EntityRule(int initialCapacity,
		float loadFactor)
	{
		super(initialCapacity,
			loadFactor);
	}

	public EntityRule(Map map)
	{
		super(map);
	}
}
