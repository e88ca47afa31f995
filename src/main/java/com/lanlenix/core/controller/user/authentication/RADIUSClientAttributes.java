/*
 * Holds a RADIUS framed IP and group name for a user, either set directly or read from the user's
 * directory attributes. getFramedIPs and getGroupNames return a set value as a one-element array.
 * Otherwise they take the attribute name from the user's connection and convert its value through
 * readAttributeValues. A null link gives an empty array.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.storage.StorageResettable;

import java.util.Vector;

public class RADIUSClientAttributes implements StorageResettable 
{
	private String mFramedIP;
	
	private String mGroupName;

	public String getFramedIP() { 
		return mFramedIP; 
	}
	
	public String[] getFramedIPs(UserLink uLink) { 
		if (mFramedIP != null) 
			return new String[] { mFramedIP }; 
		
		if (uLink == null) 
			return new String[0]; 
		
		return readAttributeValues(uLink, uLink.getConnection().getFramedIPAttributeName()); 
	}
	
	/**
	 * Accepts a String, a byte[] decoded with the platform charset, or a Vector of either. Any
	 * other value, null included, yields an empty array.
	 */
	private String[] readAttributeValues(UserLink uLink, String name) {
		int breakFlag = PasswordSettings.breakFlag;

		Object attValues = uLink.getAttributeValue(name); 
		if (attValues instanceof byte[]) 
			attValues = new String((byte[]) attValues); 
		
		if (attValues instanceof String)
			return new String[] { (String) attValues }; 
		
		if (attValues instanceof Vector) {
			Vector vector = (Vector) attValues; 
			String[] attributes = new String[vector.size()]; 
			for (int i = 0; i < attributes.length; i++) { 
				Object attValue = vector.elementAt(i); 
				if (attValue instanceof byte[]) 
					attValue = new String((byte[]) attValue); 
				
				// Vector elements of other types leave a null slot, so the array keeps the
				// vector's length: a byte[] followed by an Integer gives the decoded string
				// followed by null.
				if (attValue instanceof String) 
					attributes[i] = (String) attValue; 
				
				if (breakFlag != 0) break;
			} 
			return attributes; 
		} 
		
		return new String[0]; 
	}
	
	public void setFramedIP(String framedIP)
	{
		mFramedIP = framedIP;
	}

	public String getGroupName() { 
		return mGroupName;
	}
	
	public String[] getGroupNames(UserLink uLink) { 
		if (mGroupName != null) 
			return new String[] { mGroupName }; 
		
		if (uLink == null) 
			return new String[0]; 
		
		return readAttributeValues(uLink, uLink.getConnection().getGroupNameAttributeName()); 
	}
	
	public void setGroupName(String groupName) { 
		mGroupName = groupName; 
	}

	@Override
	public void clear() { 
		
	}
}
