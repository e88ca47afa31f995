/*
 * Holds the settings of one EPS access rule, which EpsLookupHolder reads straight from the public
 * fields. A rule names the client data section to inspect, carries a map of requirements, and can
 * hand the decision to a plugin chosen by name. mMatchResult decides whether a match grants or
 * denies access. Both constructors start with an empty requirement map, so
 * getAccessRuleRequirements never returns null unless null is passed to the setter.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.storage.StorageResettable;

import java.util.HashMap;

public class EpsLookupAccessRule implements StorageResettable
{
	public String mDisplayName;
	public String mClientData;
	/**
	 * EpsLookupHolder casts each key to String and each value to EpsLookupAccessRuleRequirement.
	 */
	public HashMap mAccessRuleRequirements;
	public boolean mPassToPlugin;
	public String mPluginName;
	public String mPluginParams;
	/**
	 * True grants access when the requirements or plugins succeed, while false inverts the outcome
	 * so that a failed match grants access.
	 */
	public boolean mMatchResult;
	
	public EpsLookupAccessRule() 
	{
		this.mAccessRuleRequirements = new HashMap();
		this.mPassToPlugin = false;
	}

	public EpsLookupAccessRule(
		String displayName,
		String clientData,
		boolean passToPlugin,
		String pluginName,
		String pluginParams,
		boolean matchResult) 
	{
		this.mAccessRuleRequirements = new HashMap();
		this.mDisplayName = displayName;
		this.mClientData = clientData;
		this.mPassToPlugin = passToPlugin;
		this.mPluginName = pluginName;
		this.mPluginParams = pluginParams;
		this.mMatchResult = matchResult;
	}

	@Override
	public String toString() 
	{
		StringBuffer rVal = new StringBuffer();
		rVal.append("<");
		rVal.append("DisplayName=");
		rVal.append(this.mDisplayName);
		rVal.append(",ClientData=");
		rVal.append(this.mClientData);
		rVal.append(",PassToPlugin=");
		rVal.append(this.mPassToPlugin);
		rVal.append(",PluginName=");
		rVal.append(this.mPluginName);
		rVal.append(",PluginParams=");
		rVal.append(this.mPluginParams);
		rVal.append(",MatchResult=");
		rVal.append(this.mMatchResult);
		rVal.append(">");
		return rVal.toString();
	}
	
	/**
	 * Stores the given map reference in place of the current one.
	 */
	public void setAccessRuleRequirements(HashMap accessRuleRequirements) {
		this.mAccessRuleRequirements = accessRuleRequirements;
	}
	
	public HashMap getAccessRuleRequirements() {
		return this.mAccessRuleRequirements;
	}
	
	@Override
	public void clear() 
	{
		
	}
}
