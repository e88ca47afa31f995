package com.lanlenix.core.linkcontrol;

/**
 *	This class implements a pair of bytevalues, but it 
 * doesn't allow for modification. 
 *
 */
public class KeyValuePair {

	private ByteValue key;
	private ByteValue value;
	
	/** Constructs a pair of bytevalues */
	public KeyValuePair(ByteValue firstValue, ByteValue secondValue) {
		this.key = firstValue;
		this.value = secondValue;
	}
	
	/** Constructs a pair of strings */
	public KeyValuePair(String firstString, String secondString) {
		this.key = new ByteValue(firstString);
		this.value = new ByteValue(secondString);
	}

	/** Gets the key */
	public ByteValue getKey() {
		return key;
	}

	/** Gets the value */
	public ByteValue getValue() {
		return value;
	}

	/** Gets the packet encoded byte length of this object */
	int getEncodedLength() {
		// Each part costs a 5-byte header plus its bytes: keys "ab" and "cde" give 5+2+5+3 = 15.
		return 5 + this.key.getLength() + 
				5 + this.value.getLength();
	}
	
	public boolean equals(Object obj){
		// Identity short-circuit; otherwise key and value are compared by content.
		if (super.equals(obj)) 
			return true;
		else if (obj instanceof KeyValuePair){
			KeyValuePair other= (KeyValuePair)obj;
			// Throws NullPointerException if this pair's key or value is null.
			if (this.getKey().equals(other.getKey()) && this.getValue().equals(other.getValue()) )
				return true;
		}
		return false;
	}
	

}
