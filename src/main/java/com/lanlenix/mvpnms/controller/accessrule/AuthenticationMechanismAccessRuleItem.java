/*
 * Holds a Vector of authentication mechanisms. apply() and clear() have empty bodies, so applying
 * this item stores nothing and sets no expressions.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import java.util.Vector;

public class AuthenticationMechanismAccessRuleItem extends AccessRuleItem {

	private Vector	mAuthenticationMechanisms	= new Vector();

	public Vector getAuthenticationMechanisms() {
		return mAuthenticationMechanisms;
	}

	/**
	 * Stores the caller's Vector itself, not a copy.
	 */
	public void setAuthenticationMechanisms(Vector authenticationMechanisms) {
		mAuthenticationMechanisms = authenticationMechanisms;
	}

	@Override
	public void apply() {
    }
    
    @Override
    public void clear() {
    	//stub
    }

}
