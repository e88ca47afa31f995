/*
 * Groups incoming and outgoing firewall rules under a display name as a storage entity. The rule
 * Vectors have no setters and are changed in place through their getters.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Vector;

public class InternetFirewallConfiguration extends SuperStorageEntity
{
	private String mDisplayName = null;
	
	private Vector mIncomingFirewallRules = new Vector();
	private Vector mOutgoingFirewallRules = new Vector();

	public InternetFirewallConfiguration()
	{
		super();
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setDisplayName(String aDisplayName)
	{
		mDisplayName = aDisplayName;
		// Copies the display name into the inherited second value.
		setValue2(mDisplayName);
	}

	public Vector getIncomingFirewallRules()
	{
		return mIncomingFirewallRules;
	}

	public Vector getOutgoingFirewallRules()
	{
		return mOutgoingFirewallRules;
	}

	public String toString() {
		return mDisplayName;
	}

}
