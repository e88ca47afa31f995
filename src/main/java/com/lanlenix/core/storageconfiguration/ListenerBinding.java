/*
 * Holds a listener binding: a class, a key and a notify type, plus an optional name, label and
 * alias. There are no setters, and the three-argument constructor leaves the optional fields null.
 */
package com.lanlenix.core.storageconfiguration;

public class ListenerBinding {

	private Class type = null;
	private String name = null;
	private String key = null;
	private int notifyType;
	private String label= null;
	private String alias = null;
	
	public ListenerBinding(Class type, String key, int notifyType) {
		
		this(type, key, notifyType, null, null, null);
		
	}

	public ListenerBinding(Class type, String key, int notifyType, String name, String label, String alias) {
		
		this.type = type;
		this.key = key;
		this.notifyType = notifyType;
		this.name = name;
		this.label = label;
		this.alias = alias;
		
	}

	/**
	 * @return the type
	 */
	public Class getType() {
	
		return type;
		
	}

	/**
	 * @return the key
	 */
	public String getKey() {
	
		return key;
		
	}

	/**
	 * @return the notifyType
	 */
	public int getNotifyType() {
	
		return notifyType;
		
	}

	/**
	 * @return the name
	 */
	public String getName() {
	
		return name;
		
	}

	/**
	 * Prints the type name, key and notify type, and the name only when set; label and alias never
	 * appear, and a null type throws here. For example, String.class, key a and type 2 give
	 * "java.lang.String, key a, notify type 2".
	 */
	public String toString() {
		
		StringBuffer s = new StringBuffer();
		s.append(getType().getName());
		s.append(", key ").append(getKey());
		s.append(", notify type ").append(getNotifyType());
		if (name != null)
			s.append(", name ").append(name);
		return s.toString();

	}

	/**
	 * @return the label
	 */
	public String getLabel() {
	
		return label;
		
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
	
		return alias;
		
	}

}
