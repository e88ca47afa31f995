package com.lanlenix.core.linkcontrol;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 *	This structure holds many twovalue (verbName) attributes in 
 * a list. 
 * */
public class AttributeList {
	
	/**
	 * Holds NameValueAttribute items in insertion order.
	 */
	private LinkedList attributes=new LinkedList();

	public AttributeList() {
		super();
	}
	
	public void addAttribute(NameValueAttribute twoValue){
		this.attributes.add(twoValue);
	}
	
	public boolean hasAttributes(){
		return !attributes.isEmpty();
	}
	
	/**
	 * Throws NoSuchElementException on an empty list; check hasAttributes first.
	 */
	public NameValueAttribute removeFirstAttribute(){
		return (NameValueAttribute)attributes.removeFirst();
	}

	public ListIterator getIterator(){
		return this.attributes.listIterator();
	}
	
	public int getSize(){
		return attributes.size();
	}
	
	/**
	 * Matches case-insensitively on the name decoded as a String and returns the first match, or
	 * null if none.
	 */
	public NameValueAttribute getTwoValueAttribute(String name){
		ListIterator listIter=this.attributes.listIterator();
		NameValueAttribute tmp=null;
		while(listIter.hasNext()){
			tmp=(NameValueAttribute)listIter.next();
			if(tmp.getName()!=null && tmp.getName().toString().equalsIgnoreCase(name)){
				return tmp;
			}
		}
		return null;
	}
	
	/**
	 * Removes given attribute from this list. See LinkedList.remove(Object o) 
	 * @param attr
	 * 						NameValueAttribute we want to remove
	 * @return false if this list does not contain the element, true otherwise
	 */
	public boolean removeAttribute(NameValueAttribute attr){
		// Relies on NameValueAttribute.equals; without an override this compares identity.
		return attributes.remove(attr);
	}
	
}
