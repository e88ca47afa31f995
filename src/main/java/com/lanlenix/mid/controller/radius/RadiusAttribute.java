package com.lanlenix.mid.controller.radius;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.storage.StorageResettable;

/**
 * A simple Radius attribute that is used as part of Radius settings to be
 * attached to responses that are sent to a particular Radius client.
 */
public class RadiusAttribute extends Attribute2 implements StorageResettable {

	/**
	 * Creates a new RadiusAttribute with the input type value.
	 * 
	 * @param type The type of this attribute.
	 */
	public RadiusAttribute(int type) {
		super(type);
	}
	
	/**
	 * Creates a new RadiusAttribute with the input type and value.
	 * 
	 * @param type The type of this attribute.
	 * @param value The value of this attribute.
	 */
	public RadiusAttribute(int type, Object value) {
		super(type, value);
	}

	/**
	 * Creates a new RadiusAttribute with a default type and no value.
	 */
	public RadiusAttribute() {
		// Uses type 0 as the placeholder type for an attribute created without arguments.
		super(0);
	}
	
	/**
	 * Nothing is reset for a RADIUS attribute.
	 */
	@Override
	public void clear() {
		
	}
}
