package com.lanlenix.core.linkcontrol;

/**
 *  A name, verbName, value tuple.
 */
public class NameValueAttribute {

	/**
	 * Any part may be null; the byte and String constructors store what they are given.
	 */
	private ByteValue name = null;
	private ByteValue firstValue = null;
	private ByteValue secondValue = null;


	/**
	 *  Constructs a new three-arg name-verb attribute.
	 *
	 *@param  name  The name of the pairing.
	 *@param  firstValue Value 1.
	 *@param  secondValue Value 2.
	 */
	public NameValueAttribute(ByteValue name, ByteValue firstValue,
			ByteValue secondValue) {
		this.name = name;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}


	/**
	 *  Constructs a new three-arg name-verb attribute. 
	 *  All parts are Strings.
	 *
	 *@param  name  The name of the pairing. Converted to byte array
	 *@param  firstValue Value 1 as String. Converted to byte array
	 *@param  secondValue Value 2 as String. Converted to byte array
	 */
	public NameValueAttribute(String name, String firstValue,
			String secondValue) {
		// Each String is converted with the platform default charset and must not be null.
		this.name = new ByteValue(name);
		this.firstValue = new ByteValue(firstValue);
		this.secondValue = new ByteValue(secondValue);
	}
	
	
	/**
	 *  Constructs a new three-arg name-verb attribute. Second value is a short
	 *
	 *@param  name  The name of the pairing.
	 *@param  firstValue Value 1.
	 *@param  secondValue Value 2. Converted to byte array
	 */
	public NameValueAttribute(ByteValue name, ByteValue firstValue,
			short secondValue) {
		this.name = name;
		this.firstValue = firstValue;
		// The second value is stored as 2 big-endian bytes, which getSecondValueAsShort reads
		// back.
		this.secondValue = new ByteValue(secondValue);
	}


	/**
	 *  Gets the firstValue attribute of the tuple
	 *
	 *@return    The first Value
	 */
	public ByteValue getFirstValue() {
		return this.firstValue;
	}


	/**
	 *  Gets the name part of the tuple.
	 *
	 *@return    The name.
	 */
	public ByteValue getName() {
		return this.name;
	}


	/**
	 *  Gets the secondValue attribute of the tuple
	 *
	 *@return    The second Value
	 */
	public ByteValue getSecondValue() {
		return this.secondValue;
	}


	/**
	 *  Gets the secondValue attribute as a short.
	 *
	 *@return    The secondValue.getShort() value.
	 */
	public int getSecondValueAsShort() {
		// Returns -1 unless the second value is exactly 2 bytes; throws NullPointerException if it
		// is null.
		return this.secondValue.getShort();
	}


	/**
	 *  Sets the firstValue attribute of the tuple.
	 *
	 *@param  firstValue The first Value.
	 */
	public void setFirstValue(ByteValue firstValue) {
		this.firstValue = firstValue;
	}


	/**
	 *  Sets the name attribute of the tuple.
	 *
	 *@param  name  The name
	 */
	public void setName(ByteValue name) {
		this.name = name;
	}


	/**
	 *  Sets the secondValue attribute of the tuple. The short will be converted to a 2-byte ByteValue. 
	 *
	 *@param  secondValue  The second value
	 */
	public void setSecondValue(short secondValue) {
		this.secondValue = new  ByteValue(secondValue);
	}	
}
