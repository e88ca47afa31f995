/*
 * Storage entity acting as an authorization state that holds one resource access rule and a vector
 * of reusable rules, which the interface calls mechanisms. getAttributes returns a new vector with
 * every reusable rule followed by the resource rule. describe and toString both return the fixed
 * entity name.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationState;

import java.util.Vector;

/**
 * Global access rule holding a resource access rule and reusable access rules.
 */
public class GlobalAccessRule extends SuperStorageEntity 
		implements AuthorizationState {
	private ResourceAccessRule mResourceAccessRule = new ResourceAccessRule(); 
	private Vector mReusableAccessRules = new Vector();
	
	public final static int[] defaultIds = {1};
	public final static int[] emptyIds = new int[0];
	
	public String describe() {
		return getEntityName();
	}

	@Override
	public String getEntityName() {
		return "Global Access Rule";
	}

	@Override
	public String toString() {
		return describe();
	}
	
	// for AuthorizationState Interface
	
	// access to Resource Access Rule
	@Override
	public ResourceAccessRule getRule() {
		return mResourceAccessRule;
	}
	@Override
	public void setRule(ResourceAccessRule rule) {
		mResourceAccessRule = rule;
	}
	
	// access to Reusable Access Rules(mechanisms)
	@Override
	public Vector getMechanisms() {
		return mReusableAccessRules;
	}
	/**
	 * Replaces the reusable rules that getMechanisms returns.
	 */
	@Override
	public void setAttributes(Vector mechanisms) {
		mReusableAccessRules = mechanisms;
	}
	@Override
	public Vector getAttributes() {
		Vector ret = new Vector();
		ret.addAll(getMechanisms());
		// The resource rule is left out when it is null, has no group list or has an empty group
		// list, so a new state gives an empty vector.
		if (getRule()!= null && getRule().getAccessRuleItemGroups()!= null && getRule().getAccessRuleItemGroups().size() > 0) {
			ret.add(getRule());
		}
		return ret;		
	}	
	
}
