/*
 * Holds a mutable pair of strings; the setters can replace the key and value after construction.
 */
package com.lanlenix.core.report.chart;

/**
 * A key and its value.
 */
public class KeyValue {
	private String key;
	private String value;
	
	public KeyValue(String k, String v) {
		key = k;
		value = v;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setKey(String k) {
		key = k;
	}
	
	public void setValue(String v) {
		value = v;
	}
}
