package com.lanlenix.core.linkcontrol;

/**
 *  Container for arrays of bytes.
 */
public class ByteValue {

	private byte[] bytes = null;

	/**
	 *  Takes the bytes of the argument.
	 *
	 *@param  str  The String whose bytes are taken.
	 */
	public ByteValue(String str) {
		// Uses the platform default charset, so the byte length can differ from str.length() for
		// non-ASCII text.
		this.bytes = str.getBytes();
	}


	/**
	 *  Constructs a new ByteValue from an array of bytes.
	 *
	 *@param  bytes  The array of bytes.
	 */
	public ByteValue(byte[] bytes) {
		// Keeps the caller's array itself, so later changes to it show through this value.
		this.bytes = bytes;
	}


	/**
	 *  Creates a value from an array of bytes.
	 *
	 *@param  bytes   The array to be copied
	 *@param  offset  The starting offset within "bytes"
	 *@param  length  Length to copy
	 */
	public ByteValue(byte[] bytes, int offset, int length) {
		// Copies only the requested slice, so this value is independent of the source array.
		this.bytes = new byte[length];
		System.arraycopy(bytes, offset, this.bytes, 0, length);
	}


	/**
	 *  Constructs a ByteValue from an int.
	 *
	 *@param  i  An int to be converted to a byte[4].
	 */
	public ByteValue(int i) {
		this.bytes = new byte[4];
		this.bytes[0] = (byte) ((i & 0xff000000) >> 24);
		this.bytes[1] = (byte) ((i & 0x00ff0000) >> 16);
		this.bytes[2] = (byte) ((i & 0x0000ff00) >> 8);
		this.bytes[3] = (byte) ((i & 0x000000ff) >> 0);
	}


	/**
	 *  Constructs a ByteValue from a short.
	 *
	 *@param  s  A short to be converted.
	 */
	public ByteValue(short s) {
		this.bytes = new byte[2];
		this.bytes[0] = (byte) ((s & 0x0000ff00) >> 8);
		this.bytes[1] = (byte) ((s & 0x000000ff) >> 0);
	}


	/**
	 *  Gets the int attribute of the ByteValue object
	 *
	 *@return    The int value
	 */
	public int getInt() {
		// Only a 4-byte value decodes; any other length or null gives -1, the same result as
		// {0xFF, 0xFF, 0xFF, 0xFF}.
		if (this.bytes != null && this.bytes.length == 4) {
			int i = 0;
			// The masks drop the sign extension that Java applies when a byte is promoted to int.
			i |= (bytes[0] << 24) & 0xff000000;
			i |= (bytes[1] << 16) & 0x00ff0000;
			i |= (bytes[2] << 8) & 0x0000ff00;
			i |= bytes[3] & 0x000000ff;
			return i;
		} else {
			return -1;
		}
	}


	/**
	 *  Gets the short attribute of the ByteValue object
	 *
	 *@return    The short value
	 */
	public int getShort() {
		// Returns 0..65535 with no sign, e.g. {0xFF, 0xFE} gives 65534; any length other than 2
		// gives -1.
		if (this.bytes != null && this.bytes.length == 2) {
			int s = 0;
			s |= (bytes[0] << 8) & 0x0000ff00;
			s |= bytes[1] & 0x000000ff;
			return s;
		} else {
			return -1;
		}
	}


	/**
	 *  Returns the bytes of the internal value.
	 *
	 *@return    An array of bytes.
	 */
	public byte[] getBytes() {
		// Returns the internal array, not a copy.
		return this.bytes;
	}


	/**
	 *  Returns the length of the byte array.
	 *
	 *@return    An int value of the length of the array.
	 */
	public int getLength() {
		// Throws NullPointerException when built from a null array.
		return this.bytes.length;
	}


	/**
	 *  Converts the ByteValue to a String
	 *
	 *@return    A String.
	 */
	public String toString() {
		return new String(this.bytes);
	}
	
	/**
	 * Equal when both arrays are null or hold the same bytes in the same order.
	 */
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof ByteValue)) {
			return false;
		}
		ByteValue tmp=(ByteValue)o;
		if(getBytes()==null && tmp.getBytes()==null){
			return true;
		}else if(getBytes()==null && tmp.getBytes()!=null || getBytes()!=null && tmp.getBytes()==null ){
			return false;
		}else if(getBytes().length!=tmp.getBytes().length){
			return false;
		}
		else{
			for(int i=0; i<getBytes().length; i++){
				if(getBytes()[i]!=tmp.getBytes()[i]){
					return false;
				}
			}
		}
		
		
		return true;
	}
	

}
