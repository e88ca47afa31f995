/*
 * Carries one method request: a code, key, value, extra and data byte values, and a Class, all
 * fixed at construction except data, which setData can replace.
 */
package com.lanlenix.core.linkcontrol;

/**
 *	The object used to call a method. 
 * 
 */
public class MethodCall {
	
	public static final int CODE_FIRST = 1;
	public static final int CODE_EIGHTH = 8;
	public static final int CODE_NINTH = 9;
	public static final int CODE_TENTH = 10;
	
	private int method;
	private ByteValue key;
	private ByteValue value;
	private ByteValue extra;
	private ByteValue data;
	private Class type;
	
	
	public MethodCall(int method, ByteValue key, ByteValue value, ByteValue extra, ByteValue data, Class type) {
		this.method=method;
		this.key=key;
		this.value=value;
		this.extra=extra;
		this.data=data;
		this.type=type;
	}
	
	
	public ByteValue getKey() {
		return key;
	}
	public int getMethod() {
		return method;
	}
	public ByteValue getValue() {
		return value;
	}
	
	public ByteValue getExtra() {
		return extra;
	}
	
	public ByteValue getData() {
		return data;
	}
	
	public void setData(ByteValue data){
		this.data=data;
	}

	public Class getType() {
		return type;
	}
	
	/**
	 * Counts characters of data decoded as a String, which can differ from its byte count, and
	 * adds the method only when data is set.
	 */
	public String toString(){
		String ret = "data length ";
		if(this.data != null) {
			ret += this.data.toString().length() + "; method " + getMethod();
		} else {
			ret += "0";
		}
		return ret;
	}
	
}
